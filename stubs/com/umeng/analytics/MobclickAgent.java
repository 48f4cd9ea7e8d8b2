/*
 * Stand-in for Umeng analytics, which can't be had here: page tracking calls do nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
