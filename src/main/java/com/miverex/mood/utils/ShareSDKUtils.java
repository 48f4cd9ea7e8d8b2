package com.miverex.mood.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.miverex.mood.dynamic.ForwardInfoActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * The app's shares through ShareSDK: links through the one-key share panel, pictures straight
 * to a platform.
 */
public class ShareSDKUtils {

    /**
     * Opens the share panel for a web page: title, the page's url and a line of text.
     */
    public static void share(Context context, String url, String title, String text) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(text);
        oks.setUrl(url);
        oks.setSiteUrl(url);
        oks.show(context);
    }

    /**
     * Offers a post (tweetId) to forward into one of the user's groups, or to share its page
     * through the share panel.
     */
    public static void shareDynamic(final Context context, final String url, final String title, final String text,
                                    final int tweetId) {
        new AlertDialog.Builder(context)
                .setItems(new String[]{"转发到小组", "分享"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            context.startActivity(ForwardInfoActivity.getIntent(context, tweetId));
                        } else {
                            share(context, url, title, text);
                        }
                    }
                })
                .show();
    }

    /**
     * Shares the picture to WeChat friends; the listener hears the outcome.
     */
    public static void shareWeChatImageListComments(Context context, String title, Bitmap bitmap,
                                                    PlatformActionListener listener) {
        shareImage(Wechat.NAME, title, bitmap, null, listener);
    }

    /**
     * Shares the picture, also saved at imagePath, to WeChat friends; the listener hears the
     * outcome.
     */
    public static void shareWeChatImageListComments(Context context, String title, Bitmap bitmap,
                                                    String imagePath, PlatformActionListener listener) {
        shareImage(Wechat.NAME, title, bitmap, imagePath, listener);
    }

    /**
     * Shares the picture to the named platform (Wechat.NAME, WechatMoments.NAME, QQ.NAME,
     * SinaWeibo.NAME); the listener hears the outcome.
     */
    public static void shareWeChatImageListComments(String title, Bitmap bitmap, String platName,
                                                    PlatformActionListener listener) {
        shareImage(platName, title, bitmap, null, listener);
    }

    private static void shareImage(String platName, String title, Bitmap bitmap, String imagePath,
                                   PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setTitle(title);
        sp.setImageData(bitmap);
        if (imagePath != null) {
            sp.setImagePath(imagePath);
        }
        Platform platform = ShareSDK.getPlatform(platName);
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }
}
