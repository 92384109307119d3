// Stand-in for LeanCloud's com.avos.avoscloud.im.v2.callback.AVIMConversationCallback: told on the main thread
// how a conversation operation (here: sending a message) ended.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {

    /** e is null on success. */
    public abstract void done(AVIMException e);
}
