package com.miverex.mood.rongim;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.Counselor;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;

public class RongImUtils {

    public static void connectService(final Context context) {
        // The token is read on each call; unlike connect, no connection status check happens here.
        String token = SharedPreferenceAPI.getInstance(context).getRongToken();
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                Log.e("rongToken", "onTokenIncorrect");
            }
            @Override
            public void onSuccess(String s) {
                CSCustomServiceInfo csInfo = new CSCustomServiceInfo.Builder()
                        .nickName("融云")
                        .build();

                RongIM.getInstance().startCustomerServiceChat(context, "CUSTOMER_SERVICE_ID_PLACEHOLDER", "在线客服", csInfo);
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("rongToken", errorCode.getMessage());
            }
        });
    }

    public static void connect(final Context context, final Counselor counselor, final String targetName) {
        String token = SharedPreferenceAPI.getInstance(context).getRongToken();
        // An already open connection is reused; any other status goes through RongIM.connect.
        if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            startConversation(context, counselor, targetName);
            return;
        }

        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {

                Log.e("rongToken", "onTokenIncorrect");
            }

            @Override
            public void onSuccess(String s) {
                // The user id passed to onSuccess is not used.
                startConversation(context, counselor, targetName);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("rongToken", errorCode.getMessage());
            }
        });
    }

    private static void startConversation(Context context, Counselor counselor, String targetName) {
        String targetUserId = counselor.getRongUserId();

        // Fails fast on a null context or a counselor without a RongIM user id.
        if (context == null || TextUtils.isEmpty(targetUserId)) {
            throw new IllegalArgumentException();
        }

        if (RongContext.getInstance() == null) {
            throw new ExceptionInInitializerError("RongCloud SDK not init");
        }

        // ConversationActivity reads targetId, consultsId and title back from this URI and expects
        // targetId to hold an underscore followed by an integer, so the counselor's RongIM user id
        // must have that form.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("targetId", targetUserId)
                .appendQueryParameter("consultsId", String.valueOf(counselor.getId()))
                .appendQueryParameter("title", targetName)
                .build();

        context.startActivity(new Intent("android.intent.action.VIEW", uri));
    }
}
