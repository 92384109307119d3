package com.evrinix.yizhenvideo.permission;

/**
 * <pre>
 * 用户拒绝过（未勾选不再询问）时，再次申请前先给用户解释
 * </pre>
 */
public interface AskagainCallback {

    /**
     * Shows the explanation; the screen reports the user's choice through response: true asks the
     * system again, false gives up and reports the permissions as denied.
     */
    void showRequestPermission(UserResponse response);

    interface UserResponse {
        void result(boolean askagain);
    }
}
