package com.evrinix.frame.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转工具类
 */
public class Utily {

	/**
	 * Starts the activity to with the optional extras. A null requestCode starts it without
	 * waiting for a result; otherwise it is started for that result.
	 */
	public static void go2Activity(Activity from, Class<?> to, Bundle extras, Integer requestCode) {
		Intent intent = new Intent(from, to);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (requestCode == null) {
			from.startActivity(intent);
		} else {
			from.startActivityForResult(intent, requestCode);
		}
	}
}
