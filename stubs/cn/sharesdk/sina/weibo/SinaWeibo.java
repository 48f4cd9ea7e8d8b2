/*
 * Stand-in for ShareSDK's Sina Weibo platform: no sharing or sign-in service here; every action
 * reports through the listener that the platform is not available (see Platform).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
