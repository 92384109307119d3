// Stand-in for LeanCloud's com.avos.avoscloud.SaveCallback: told on the main thread how an AVObject save ended.
package com.avos.avoscloud;

public abstract class SaveCallback {

    /** e is null when the object was saved. */
    public abstract void done(AVException e);
}
