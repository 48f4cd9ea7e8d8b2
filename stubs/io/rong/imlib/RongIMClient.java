/*
 * Stand-in for RongCloud's RongIMClient: there is no IM service here, so the client is never
 * connected (DISCONNECTED) and connecting fails with RC_NET_UNAVAILABLE (see RongIM.connect).
 */
package io.rong.imlib;

public class RongIMClient {

    private static final RongIMClient instance = new RongIMClient();

    public static RongIMClient getInstance() {
        return instance;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED
        }
    }

    public enum ErrorCode {
        RC_NET_UNAVAILABLE("IM service not available: not connected");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
