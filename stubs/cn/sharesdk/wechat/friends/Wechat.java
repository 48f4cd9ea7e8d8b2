/*
 * Stand-in for ShareSDK's WeChat friends platform: no sharing or sign-in service here; every action
 * reports through the listener that the platform is not available (see Platform).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
