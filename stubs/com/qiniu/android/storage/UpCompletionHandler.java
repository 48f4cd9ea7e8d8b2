/*
 * Stand-in for Qiniu's UpCompletionHandler: hears, on the main looper, how one upload to the
 * local stand-in store ended (see UploadManager).
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
