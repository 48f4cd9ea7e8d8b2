/*
 * Stand-in for ShareSDK's QQ platform: no sharing or sign-in service here; every action
 * reports through the listener that the platform is not available (see Platform).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
