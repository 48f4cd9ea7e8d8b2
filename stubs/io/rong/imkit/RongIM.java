/*
 * Stand-in for RongCloud IM kit, which can't be had here: there is no IM service. connect()
 * answers the callback's onError (on the main looper) with RC_NET_UNAVAILABLE; opening chats and
 * disconnecting only write to the log; the listeners and providers set are only kept.
 */
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final String TAG = "RongIM";
    private static final RongIM instance = new RongIM();
    private static UserInfoProvider userInfoProvider;

    private OnSendMessageListener sendMessageListener;

    public static RongIM getInstance() {
        return instance;
    }

    public static RongIMClient connect(String token, final RongIMClient.ConnectCallback callback) {
        Log.i(TAG, "connect: no IM service here");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
            }
        });
        return RongIMClient.getInstance();
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void startCustomerServiceChat(Context context, String customerServiceId, String title,
                                         CSCustomServiceInfo info) {
        Log.i(TAG, "startCustomerServiceChat " + customerServiceId + ": no IM service here");
    }

    public void disconnect() {
        Log.i(TAG, "disconnect: no IM service here");
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    /** Why a sent message failed. No message is ever sent here, so there are none. */
    public enum SentMessageErrorCode {
    }
}
