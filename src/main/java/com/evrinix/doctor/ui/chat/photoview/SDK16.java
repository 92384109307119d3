package com.evrinix.doctor.ui.chat.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Wrapper class for Android SDK 16 methods
 */
@TargetApi(16)
public class SDK16 {

	/**
	 * View.postOnAnimation exists only from API 16, so call this only on such devices.
	 */
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}

}
