/*
 * Stand-in for RongCloud call's RongCallSession: the ids of one call. There is no call service
 * here, so no session is ever opened by it.
 */
package io.rong.calllib;

public class RongCallSession {

    private final String callId;
    private final String targetId;
    private final String selfUserId;

    public RongCallSession(String callId, String targetId, String selfUserId) {
        this.callId = callId;
        this.targetId = targetId;
        this.selfUserId = selfUserId;
    }

    public String getCallId() {
        return callId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSelfUserId() {
        return selfUserId;
    }
}
