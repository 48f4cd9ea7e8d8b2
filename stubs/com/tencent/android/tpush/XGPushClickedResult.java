/*
 * Stand-in for XG push's XGPushClickedResult, the notification click that opened an activity.
 * No push arrives here, so XGPushManager never hands one out.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
