/*
 * Stand-in for ShareSDK's WeChat Moments platform: no sharing or sign-in service here; every action
 * reports through the listener that the platform is not available (see Platform).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
