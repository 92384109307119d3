/*
 * Sets up process-wide services when the app starts and keeps a list of open activities. onCreate
 * first stores the instance in the static field that getApp returns, then configures the image
 * loader and analytics. It picks the SIT or PRD setting for both the network and video SDK configs
 * depending on whether the build is debuggable. It then initialises both LeanCloud managers, gives
 * the context to the video manager and starts the video service. Activities register and
 * unregister through addActivity and removeActivity, and removeAllActivity finishes every
 * registered one.
 */
package com.evrinix.doctor;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.leancloud.LeancloudManager;
import com.evrinix.doctor.video.VideoSevice;
import com.evrinix.frame.net.AuthImageDownloader;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.PackageUtils;
import com.evrinix.yizhenvideo.EvriNixVideoManager;
import com.evrinix.yizhenvideo.constants.ConfigSDK;
import com.evrinix.yizhenvideo.leancloud.LeancloudSDKManager;

import java.util.ArrayList;

public class DoctorApplication extends MultiDexApplication{

	public static final String TAG = "DoctorApplication";

	/**
	 * Registered activities in insertion order; the contains checks in add and remove keep each
	 * activity in the list at most once, and it stays referenced until removed.
	 */
	private ArrayList<FragmentActivity> activityList = new ArrayList<FragmentActivity>();

	/**
	 * Null until onCreate runs, so getApp returns null before then.
	 */
	private static DoctorApplication app;

	public static DoctorApplication getApp() {
		return app;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate(){
		super.onCreate();

		// Assigned before any initialisation, so code run by the calls below can already reach
		// getApp.
		app = this;
		initImageLoader(getApplicationContext());
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.enableEncrypt(true);
		LogUtils.e(TAG, "onCreate--------------");
		// Debuggable builds get the SIT URL and SDK type; other builds get PRD and are the only
		// ones that install the crash handler.
		if(PackageUtils.debuggableApp()){
			ConfigNet.getInstance().setUrl(ConfigNet.NetType.SIT);
			ConfigSDK.getInstance().setDevType(ConfigSDK.DevType.SIT);
		}else{
			ConfigNet.getInstance().setUrl(ConfigNet.NetType.PRD);
			ConfigSDK.getInstance().setDevType(ConfigSDK.DevType.PRD);
			CrashHandler.getInstance().init(this);
		}
		LeancloudSDKManager.getInstance().initLeanCloud(this);
		LeancloudManager.getInstance().initSDK(this);

		// The video manager gets the context before the service is started.
		EvriNixVideoManager.getInstance().setmContext(this);
		startService(new Intent(this, VideoSevice.class));
	}

	public void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// Image work runs at priority 3 (NORM_PRIORITY 5 minus 2), below normal threads; LIFO
		// ordering below makes the most recently requested image load first.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with files named by the MD5 of their
		// URI.
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		config.imageDownloader(new AuthImageDownloader(this));

		ImageLoader.getInstance().init(config.build());
	}

	public void addActivity(FragmentActivity activity) {
		if (!activityList.contains(activity))
			activityList.add(activity);
	}

	public void removeActivity(FragmentActivity activity) {
		if (activityList.contains(activity))
			activityList.remove(activity);
	}

	public void removeAllActivity() {
		// finish() only asks each activity to close; the list is emptied by clear() afterwards,
		// not by the loop.
		for (int i = 0; i < activityList.size(); i++) {
			activityList.get(i).finish();
		}
		activityList.clear();
	}

}
