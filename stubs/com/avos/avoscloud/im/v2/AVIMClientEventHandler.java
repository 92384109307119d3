// Stand-in for LeanCloud's com.avos.avoscloud.im.v2.AVIMClientEventHandler: connection events of IM clients,
// set once for all clients with AVIMClient.setClientEventHandler. Calls come on the main thread.
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {

    public abstract void onConnectionPaused(AVIMClient client);

    public abstract void onConnectionResume(AVIMClient client);

    /**
     * The client was taken offline by the service; code 4111 means the same client id
     * was opened again elsewhere.
     */
    public abstract void onClientOffline(AVIMClient client, int code);
}
