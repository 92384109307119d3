/*
 * Shows short text toasts and a custom-layout network-error toast through one shared Toast. Each
 * new toast cancels the one still showing, so only the latest is visible. Calls from a thread
 * without a Looper are reposted to the main thread. show centers the toast before displaying it.
 */
package com.evrinix.frame.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;

/**
 *	功能：Toast 封装类
 */
@SuppressLint("ShowToast")
public class ToastUtil {
	/**
	 * The single current toast; volatile so that one thread sees the toast another thread set
	 * last.
	 */
	private volatile static Toast toast;
	
	private static Object synObj = new Object();
	
	public static void showMessage(Context ctx, int resId, int duration) {
		showMessage(ctx, ResUtil.getString(resId), duration);
	}
	
	public static void showMessage(Context ctx, String msg, int duration) {
		// Null and empty messages are dropped with a debug log.
		if(TextUtils.isEmpty(msg)){
			LogUtils.d("ToastMsg ==null>>>>>>>>>>>>>>>>>>");
			return;
		}
		
		// A thread without a Looper hands the toast to the main thread and goes on at once.
		if (Looper.myLooper() == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showMessage(ctx, msg, duration);
				}
			});
		} else {
			if (toast != null)
				toast.cancel();
			toast = Toast.makeText(ctx, msg, duration);
			show();
		}
	}
	
	public static void showMessage(Context ctx, int resId) {
		showMessage(ctx, resId, Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(Context ctx, String msg) {
		showMessage(ctx, msg, Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(int resId) {
		showMessage(DoctorApplication.getApp(), resId, Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(String msg) {
		showMessage(DoctorApplication.getApp(), msg, Toast.LENGTH_SHORT);
	}
	
	private static void show(){
		// The lock covers only setting gravity and showing, not the replacement of toast in the
		// callers.
		synchronized (synObj) {
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}


	/**
	 * 自定义网络请求失败Toast显示
	 */
	public static void showNetErrorMessage() {
		showNetErrorMessage(null,null);
	}

	public static void showNetErrorMessage(String msg) {
		showNetErrorMessage("",msg);
	}
	/**
	 * 自定义网络请求失败Toast显示
	 */
	public static void showNetErrorMessage(String title, String msg) {

		LayoutInflater inflater = LayoutInflater.from(DoctorApplication.getApp());
		View toastRoot = inflater.inflate(R.layout.toast_layout, null);

		// A null or empty title leaves the title view at its layout visibility. A null or empty
		// message keeps the layout's own text, which is what showNetErrorMessage() displays.
		if(!TextUtils.isEmpty(title)){
			((TextView) toastRoot.findViewById(R.id.toast_title)).setText(title);
			((TextView) toastRoot.findViewById(R.id.toast_title)).setVisibility(View.VISIBLE);
		}

		if(!TextUtils.isEmpty(msg)){
			((TextView) toastRoot.findViewById(R.id.toast_content)).setText(msg);
		}


		// Same Looper handling as showMessage: a thread without a Looper hands it to the main thread.
		if (Looper.myLooper() == null) {
			// The view inflated above is discarded here; the rerun on the main thread inflates its
			// own.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showNetErrorMessage(title, msg);
				}
			});
		} else {
			if (toast != null){
				toast.cancel();
			}
			toast = new Toast(DoctorApplication.getApp());
			toast.setView(toastRoot);
			// Always long, whatever the caller passes.
			toast.setDuration(Toast.LENGTH_LONG);

			show();
		}

	}
}
