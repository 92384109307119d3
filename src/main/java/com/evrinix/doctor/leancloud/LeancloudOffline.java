/*
 * Single-method callback for a forced-offline event, stored by LeancloudManager.
 */
package com.evrinix.doctor.leancloud;

public interface LeancloudOffline {

	/**
	 * 强制下线回调
	 */
	void forceOffline();

}
