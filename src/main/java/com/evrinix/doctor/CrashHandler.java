package com.evrinix.doctor;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理: logs the crash, then hands it on to the handler that was in place before,
 * so the process ends as it would have. It logs through android.util.Log, because it is only
 * installed in release builds, where LogUtils is silent.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler as the default one; a second call changes nothing.
	 */
	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			return;
		}
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
