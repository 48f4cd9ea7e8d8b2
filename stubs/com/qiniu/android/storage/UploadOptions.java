/*
 * Stand-in for Qiniu's UploadOptions. The app always passes null; the local stand-in store has
 * no options.
 */
package com.qiniu.android.storage;

public final class UploadOptions {

    private UploadOptions() {
    }
}
