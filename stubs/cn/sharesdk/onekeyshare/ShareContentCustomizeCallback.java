/*
 * Stand-in for ShareSDK's ShareContentCustomizeCallback. No share is ever sent here, so
 * OnekeyShare never calls it.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
