/*
 * Extends the SDK's single-call screen to gate incoming rings on the record-audio permission and
 * to warn the user when five minutes of consult time remain. Once a call connects, a once-a-second
 * ticker on the main handler compares the remaining paid time with getTime(). The paid time comes
 * from call info fetched on a retrying background thread. Disconnecting stops the ticker and
 * broadcasts a refresh action. A microphone permission that is refused for good sends the user to
 * an explanation screen.
 */
package com.miverex.mood.rongim;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.RongCallInfo;

import io.rong.callkit.SingleCallActivity;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

import org.json.JSONException;

public class RongCallActivity extends SingleCallActivity {

    /**
     * Set on connect and used for the server lookup; empty until then.
     */
    private String callId = "";
    /**
     * Written by the fetch thread and read by the handler on each tick; it stays null until the
     * fetch succeeds, and each tick before that does nothing.
     */
    private RongCallInfo rongCallInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIncomingCallRinging() {
        if (checkPermission()) {
            // Without the microphone permission the ring is never started.
            super.onIncomingCallRinging();
        }
    }
    private RongCallActivity.UpdateTimeRunnable updateTimeRunnable;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rongCallInfo != null) {
                // Remaining seconds are the consult minutes left times 60 minus getTime(): with 30
                // consult minutes, 10 already used and getTime() at 900, (30 - 10) * 60 - 900 =
                // 300, so the warning shows on that tick.
                if ((rongCallInfo.getConsultMinute() - rongCallInfo.getTotalCallMinute()) * 60 - getTime() == 300) {
                    // Uses the activity context, so no system-alert window type or overlay
                    // permission is needed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(RongCallActivity.this);
                    builder.setTitle("提示").setMessage("您的咨询时间还剩余5分钟，请把握好时间哦").setPositiveButton("确定", null);
                    Dialog dialog = builder.create();

                    dialog.show();
                    // Stopping the ticker means the warning appears at most once per call.
                    handler.removeCallbacks(updateTimeRunnable);
                }
            }
        }
    };

    /**
     * 连接成功 开始计时
     */
    @Override
    public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
        Log.e("onCallConnected:", "onCallConnected");
        // A fresh runnable for each connection; onCallDisconnected removes it through this field.
        updateTimeRunnable = new UpdateTimeRunnable();

        //每过一秒钟检测是否该弹窗
        handler.post(updateTimeRunnable);

        callId = callSession.getCallId();

        super.onCallConnected(callSession, localVideo);

        //成功连接 获取通话信息
        getRongCallInfo();
    }

    private boolean checkPermission() {

        // Below API 23, permissions are granted at install time, so only newer devices are
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int isAudioPermissionOk = checkSelfPermission(Manifest.permission.RECORD_AUDIO);

            if (isAudioPermissionOk != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    private void getRongCallInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Every attempt waits 5 s first. A new thread is started for each retry until
                    // rongCallInfo is non-null or the activity is finishing, failures included.
                    Thread.sleep(5000);
                    String json = ServerAPI.getInstance(RongCallActivity.this).consulterGetCallOfCallId(callId);
                    try {
                        ResponseBean<String> responseBean = new ResponseBean<String>(json);

                        if (responseBean.isSuccess()) {
                            // This local variable shadows the field, and the next line publishes
                            // it to the handler.
                            RongCallInfo rongCallInfo = JSON.parseObject(responseBean.optString("data"), RongCallInfo.class);
                            RongCallActivity.this.rongCallInfo = rongCallInfo;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (RongCallActivity.this.rongCallInfo == null && !RongCallActivity.this.isFinishing()) {
                    getRongCallInfo();
                }
            }
        }).start();

    }

    /**
     * 通话结束
     */
    @Override
    public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason callDisconnectedReason) {
        Log.e("onCallDisconnected:", "onCallDisconnected");
        super.onCallDisconnected(callSession, callDisconnectedReason);

        String targetId = callSession.getTargetId(); //对方
        String userId = callSession.getSelfUserId(); //自己

        // Null when the call ended without ever connecting.
        if (updateTimeRunnable != null) {
            handler.removeCallbacks(updateTimeRunnable);
        }

        // Sends a broadcast with this action and no extras after every disconnect.
        Intent intent = new Intent("broad_cast_refresh_diagnose_fragment");
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class UpdateTimeRunnable implements Runnable {
        @Override
        public void run() {
            // Re-posting before sending keeps the 1000 ms cadence; handleMessage ignores the
            // message's content, so every message triggers the check.
            handler.postDelayed(this, 1000);
            handler.sendEmptyMessage(1);
        }
    }











    @Override
    public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) {
        super.onCallOutgoing(callSession, localVideo);
    }

    @Override
    public void onError(RongCallCommon.CallErrorCode callErrorCode) {
        super.onError(callErrorCode);
    }

    @Override
    public void onRemoteCameraDisabled(String userId, boolean disabled) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 返回 false 时（例如用户选择了不再询问），跳转到权限说明页
        boolean t = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
        // The explanation screen opens, and this call screen closes, only when the permission is
        // missing and the system would no longer show a rationale.
        if (!t && !checkPermission()) {
            Intent intent = new Intent(getApplicationContext(), RongCallPermissionActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
