/*
 * Stand-in for Qiniu's ResponseInfo: the outcome of one upload to the local folder that stands
 * in for the Qiniu cloud (see UploadManager). OK means the file was stored.
 */
package com.qiniu.android.http;

public class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
