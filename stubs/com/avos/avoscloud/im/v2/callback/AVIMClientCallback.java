// Stand-in for LeanCloud's com.avos.avoscloud.im.v2.callback.AVIMClientCallback: told on the main thread how an
// AVIMClient open or close ended.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMClientCallback {

    /** e is null on success. */
    public abstract void done(AVIMClient client, AVIMException e);
}
