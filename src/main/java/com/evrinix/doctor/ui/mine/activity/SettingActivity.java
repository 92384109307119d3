/*
 * Settings screen. initView points the service agreement, version, feedback rows and the logout
 * button at this activity's onClick, which opens the matching activity or starts logout. A hidden
 * gesture on the header counts taps: the first tap asks mHandler to reset the count after four
 * seconds, and a seventh tap inside that window shows a dialog with version and channel details.
 * Logout asks for confirmation, sends a log-off request, clears stored preferences, opens the
 * login screen, resets the video SDK, drops cached home data, removes tracked activities and
 * finishes this screen a second later.
 */
package com.evrinix.doctor.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.nethelper.CommonNetHelper.ErrorListener;
import com.evrinix.doctor.nethelper.CommonNetHelper.SuccessListener;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.account.LoginActivity;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.PackageUtils;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.frame.utils.Utily;
import com.evrinix.yizhenvideo.EvriNixVideoManager;

import java.util.HashMap;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements OnClickListener {
	static final String TAG = "SettingActivity";
	private Button mLogOffBtn;
	private RelativeLayout mSerPro;
	private RelativeLayout mVerInfo;
	private RelativeLayout mFeedbackInfo;
	/**
	 * Header taps counted in the current four-second window; it is set back to 0 by message 2 on
	 * mHandler or when the info dialog opens.
	 */
	private int clickCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.setting_title);
		setLayoutView(R.layout.activity_setting);
		// initView looks up its rows in the layout set just above, so it has to run after
		// setLayoutView.
		initView();
		initStatusBar();
		setHeaderListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Taps one to six only raise the count from 0 to 6; the seventh finds it at 6 and
				// opens the dialog. For example, seven quick taps show the dialog, while four taps
				// followed by a pause let the reset clear the count.
				if(clickCount < 6)
				{
					clickCount++;
					if(clickCount == 1)
					{
						// Only the first tap schedules the reset, so the four-second window is
						// measured from that tap, not from the latest one.
						mHandler.sendEmptyMessageDelayed(2, 4*1000);
					}
				}
				else
				{
					clickCount = 0;
					PublicDialogUtils.getInstance().showOneButtonAlertDialog("",
								"VerCode:"+PackageUtils.getVersionCode()+"\nVername:"+PackageUtils.getVersionName()+
								"\nUmengKey:"+PackageUtils.getUMengAppKey(SettingActivity.this)+
								"\nChannel:"+PackageUtils.getUmengChannel(SettingActivity.this)+
								"\nTestCode:"+PackageUtils.getTestCode(SettingActivity.this), 
								SettingActivity.this, "确定",
									new OnClickListener() {

						@Override
						public void onClick(View v) {
							PublicDialogUtils.getInstance().dismissDialog();
						}
					});
				}
			}
		});
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates it, here the thread
	 * constructing the activity; message 2 is the tap-count reset sent from the header listener.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2)
				clickCount = 0;
		}
	};
	public void initView(){
        // 服务协议
        mSerPro = (RelativeLayout) findViewById(R.id.service_type);
        // 版本信息
        mVerInfo = (RelativeLayout) findViewById(R.id.version_type);
        // 意见反馈
        mFeedbackInfo = (RelativeLayout) findViewById(R.id.advice_type);
        // 注销按钮
        mLogOffBtn = (Button) findViewById(R.id.conform_button);
        // All four views share this activity as their click listener, and onClick tells them apart
        // by view id.
        mSerPro.setOnClickListener(this);
        mVerInfo.setOnClickListener(this);
        mFeedbackInfo.setOnClickListener(this);
        mLogOffBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Ids other than the four rows fall through to default and do nothing.
		switch(v.getId()){
		case R.id.advice_type:
			doFeedBack();
			
			break;
		case R.id.version_type:
			inquireVersionInfo();
			break;
		case R.id.service_type:
			inquireSerInfo();
			break;
		case R.id.conform_button:
			logOff();

			break;

		default:
			break;
		}
	}

	// 意见反馈
	private void doFeedBack(){
		Intent intent = new Intent(SettingActivity.this,FeedbackInfoActivity.class);
		startActivity(intent);
	}
	
	// 版本信息
	private void inquireVersionInfo(){
		Intent intent = new Intent(SettingActivity.this,VersionInfoActivity.class);
		startActivity(intent);
	}
	
	// 服务协议
	private void inquireSerInfo(){
		Intent intent = new Intent(SettingActivity.this,ServiceProInfoActivity.class);
		startActivity(intent);
	}

	// 退出登录
	private void logOff() {
		// The left button only closes the dialog; the right button closes it and then carries out
		// the logout steps.
		PublicDialogUtils.getInstance().showTwoButtonAlertDialog(null,
				getString(R.string.quit_dialog_content), this,
				getString(R.string.quit_dialog_left_btn),
				ResUtil.getColor(R.color.color_blue),
				getString(R.string.quit_dialog_right_btn),
				ResUtil.getColor(R.color.color_blue), new OnClickListener() {

					@Override
					public void onClick(View v) {
						PublicDialogUtils.getInstance().dismissDialog();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						PublicDialogUtils.getInstance().dismissDialog();
						// 退出登录
						notifyDocOff();
						SharedPreferencesUtils.clearSharedPreferences(getApplicationContext());
						Utily.go2Activity(SettingActivity.this, LoginActivity.class, null, null);
						EvriNixVideoManager.getInstance().resetVideoSDK(getApplicationContext());
						GlobalParameters.getInstance().setmHomeDataBean(null);
						DoctorApplication.getApp().removeAllActivity();
						// finish is posted through a view of this screen, so it runs on the UI
						// thread one second (1000 ms) after the other logout steps.
						mSerPro.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								finish();
								
							}
						}, 1000);
					}
				});
	}
	/**
	 * Sends the log-off request with an empty parameter map and simulation switched off. Both
	 * callbacks only write a log line, so the logout steps continue the same way whether the
	 * request succeeds or fails.
	 */
	private void notifyDocOff() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		CommonNetHelper helper = new CommonNetHelper(SettingActivity.this,
				ConfigNet.getInstance().logOffUrl, new SuccessListener() {

					@Override
					public void responseData(FamilyDoctorBean result) {
						Log.i(TAG, "notify success");

					}
				}, new ErrorListener() {

					@Override
					public void responseErrorData(Object result) {
						Log.i(TAG, "notify success");

					}
				});
		helper.setMap(map);
		helper.setUseSimulation(false);
		VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(helper, SettingActivity.this);
	}
}
