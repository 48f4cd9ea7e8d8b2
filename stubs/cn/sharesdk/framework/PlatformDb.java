/*
 * Stand-in for ShareSDK's PlatformDb: no third-party sign-in service here, so no account is ever
 * stored and every getter answers null.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserId() {
        return null;
    }
}
