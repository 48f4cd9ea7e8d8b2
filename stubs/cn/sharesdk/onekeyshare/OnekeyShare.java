/*
 * Stand-in for ShareSDK's OnekeyShare: no sharing service here. show() shares nothing: with a
 * callback set, the callback hears through onError (on the main looper) that the platform is not
 * available; without one it only writes that to the log.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private String platform;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void show(Context context) {
        final String name = platform != null ? platform : "OnekeyShare";
        Log.i("ShareSDK", "share \"" + params.get("title") + "\" to " + name + ": platform not available");
        final PlatformActionListener l = callback;
        if (l == null) {
            return;
        }
        // With no platform set, or a name getPlatform does not know, onError gets a null Platform,
        // where ShareSDK's OnekeyShare would show its platform list or share to that platform.
        final Platform plat = platform != null ? ShareSDK.getPlatform(platform) : null;
        final Throwable error = new Throwable("Platform " + name + " is not available: no sharing service here");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(plat, Platform.ACTION_SHARE, error);
            }
        });
    }
}
