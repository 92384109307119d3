package com.evrinix.yizhenvideo;

/**
 * Receives a single string from the video flow; registered through
 * EvriNixVideoManager.setVideoCallBack.
 */
public interface VideoCallBack {

	public void caseCallback(String inqueryId);

}
