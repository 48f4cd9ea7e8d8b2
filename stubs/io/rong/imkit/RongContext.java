/*
 * Stand-in for RongCloud IM kit's RongContext: there is no IM service here, so the kit is never
 * initialised and getInstance answers null.
 */
package io.rong.imkit;

public class RongContext {

    public static RongContext getInstance() {
        return null;
    }
}
