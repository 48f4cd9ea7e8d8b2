/*
 * Stand-in for RongCloud call's RongCallCommon: the reasons a call ends and its error codes. There
 * is no call service here, so no call ever starts and none of these is ever reported.
 */
package io.rong.calllib;

public class RongCallCommon {

    public enum CallDisconnectedReason {
    }

    public enum CallErrorCode {
    }
}
