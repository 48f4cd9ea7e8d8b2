/*
 * Stand-in for RongCloud call kit's one-to-one call screen: there is no call service here, so no
 * call ever rings or connects. It is a plain Activity with the call callbacks as no-ops, except
 * that getTime() counts the seconds since onCallConnected (0 before it).
 */
package io.rong.callkit;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

public class SingleCallActivity extends Activity {

    private long connectedAt = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SingleCallActivity", "no call service here");
    }

    public void onIncomingCallRinging() {
    }

    public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) {
    }

    public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
        connectedAt = SystemClock.elapsedRealtime();
    }

    public void onCallDisconnected(RongCallSession callSession,
                                   RongCallCommon.CallDisconnectedReason reason) {
        connectedAt = -1;
    }

    public void onError(RongCallCommon.CallErrorCode errorCode) {
    }

    public void onRemoteCameraDisabled(String userId, boolean disabled) {
    }

    /** Seconds since the call connected, 0 when it is not connected. */
    public long getTime() {
        return connectedAt < 0 ? 0 : (SystemClock.elapsedRealtime() - connectedAt) / 1000;
    }
}
