/*
 * Process-wide hub that fans incoming message beans out to registered listeners, holds the
 * forced-offline callback, and starts the video SDK and its service. initSDK without an id looks
 * the IM id up from the cached home data. With or without an id, it installs a video callback that
 * opens the diagnosis screen and starts VideoSevice. Listeners stay registered until
 * removeMessageCallBack is called for them.
 */
package com.evrinix.doctor.leancloud;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.ui.disposeorder.DiagnosisDetailActivity;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
import com.evrinix.doctor.ui.messagecentre.bean.MessageBean;
import com.evrinix.doctor.video.VideoSevice;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.yizhenvideo.VideoCallBack;
import com.evrinix.yizhenvideo.EvriNixVideoManager;

import java.util.ArrayList;

public class LeancloudManager {

	public static final String LEAN_TAG = "mobile";

	private static final String TAG = "LeancloudManager";

	/**
	 * 强制离线接口
	 */
	private LeancloudOffline mLeanOffline;

	private static final int MAX_RETRY = 3;

	private int mCurrentRetry = 0;

	/**
	 * 保存消息回调的接口
	 */
	private ArrayList<LeancloudMessageCallBack> mMessageCallBack = new ArrayList<LeancloudManager.LeancloudMessageCallBack>();

	private LeancloudManager() {
	}

	/**
	 * 单例模式
	 */
	private static LeancloudManager ourInstance = new LeancloudManager();

	public static LeancloudManager getInstance() {
		return ourInstance;
	}

	public LeancloudOffline getLeanOffline() {
		return mLeanOffline;
	}

	public void setLeanOffline(LeancloudOffline leanOffline) {
		this.mLeanOffline = leanOffline;
	}

	/**
	 * leancloud 消息回调
	 */
	public interface LeancloudMessageCallBack {
		void leanMessage(MessageBean msgBean);
	}

	/**
	 * 监听leancloud 消息回调
	 * 
	 * @param callBack
	 */
	public void setMessageCallBack(LeancloudMessageCallBack callBack) {
		// Null is ignored. The same callback can be added more than once and is then notified once
		// per entry.
		if (null != callBack) {
			mMessageCallBack.add(callBack);
		}
	}

	/**
	 * 移除leancloud注册的监听
	 * 
	 * @param callBack
	 */
	public void removeMessageCallBack(LeancloudMessageCallBack callBack) {
		if (mMessageCallBack != null && callBack != null) {
			// List.remove drops only the first matching entry, so a callback added twice needs two
			// removals.
			mMessageCallBack.remove(callBack);
		}
	}

	/**
	 * 推送消息通知
	 * 
	 * @param msgBean
	 */
	public void notifyMessage(MessageBean msgBean) {
		LogUtils.e(TAG, "----------notifyMessage");
		if (mMessageCallBack != null && mMessageCallBack.size() > 0) {
			// Listeners run in registration order, on the caller's thread.
			for (int i = 0; i < mMessageCallBack.size(); i++) {
				mMessageCallBack.get(i).leanMessage(msgBean);
			}
		}
	}

	/**
	 * leancloud初始化
	 * 
	 * @param context
	 */
	public void initSDK(final Context context) {
		HomeDataBean homeDataBean = GlobalParameters.getInstance().getmHomeDataBean();
		if (homeDataBean != null && homeDataBean.getData() != null) {
			// Falls back to a null id when the home data, its data or the IM id is missing. The
			// overload then skips video SDK init but still sets the callback and starts the
			// service.
			if (homeDataBean.getData().getImId() != null) {
				initSDK(context, homeDataBean.getData().getImId());
				return;
			}
		}
		LogUtils.e(TAG, " imid =null");
		initSDK(context, null);
	}

	/**
	 * 初始化视频并启动视频服务
	 * 
	 * @param context
	 * @param imid
	 */
	public void initSDK(final Context context, String imid) {
		// 初始化视频
		if (!TextUtils.isEmpty(imid)) {
			EvriNixVideoManager.getInstance().initVideoSDK(context, imid);
		}
		EvriNixVideoManager.getInstance().setVideoCallBack(new VideoCallBack() {
			@Override
			public void caseCallback(String inqueryId) {
				Intent intent = new Intent(context, DiagnosisDetailActivity.class);
				intent.putExtra("inquery_id", inqueryId);
				// Starting an activity from a non-activity context needs NEW_TASK, so the flag
				// keeps this working whatever context was passed.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		Intent videoIntent = new Intent(context, VideoSevice.class);
		context.startService(videoIntent);

	}

}
