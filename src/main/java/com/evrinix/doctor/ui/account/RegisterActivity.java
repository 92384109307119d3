/*
 * Registers a doctor account with a phone number and an SMS code. Two text watchers enable the
 * send and register buttons only when the typed lengths allow it. The send button opens
 * IdentifyDialog, and its success starts a Timer whose ticks reach the handler, which runs a
 * 60-second countdown shared through isTime and remainTime. Register posts the phone, code and
 * recommend code. On ret 1 it stores the returned doctor data globally and in preferences, then
 * moves to PerfectInfoActivity. What the back button does depends on the type extra passed through
 * actionStart.
 */
package com.evrinix.doctor.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.leancloud.LeancloudManager;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.account.dialog.IdentifyDialog;
import com.evrinix.doctor.ui.account.utils.SoftInputUtil;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
import com.evrinix.doctor.ui.mine.activity.ServiceProInfoActivity;
import com.evrinix.frame.base.RootActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class RegisterActivity extends RootActivity implements View.OnClickListener {
	private Button btn_register, btn_send;
	private TextView txt_login;
	private TextView txt_service_mail,txt_service_pho;
	private EditText edit_phone,edit_smsCode;
	private EditText edit_commend;
	private TextView txt_agreement;
	/**
	 * Launch mode read from the intent extra: NO_BACK (0) makes a double back press exit the app,
	 * and HAS_BACK (1) makes back return to LoginActivity.
	 */
	private int type = 0;
	/**
	 * True while the countdown runs; the phone watcher keeps the send button disabled while it is
	 * set.
	 */
	private boolean isTime = false;
	/**
	 * stopTimer nulls this after cancelling it, and startTimer creates a new one, because a
	 * cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	private int remainTime = 60;
	/**
	 * Never assigned, so it holds Java's default 0, which is also the value type falls back to
	 * when no extra is given.
	 */
	public static int NO_BACK;
	public static int HAS_BACK = 1;
	/**
	 * Time in ms of the back press that last showed the exit toast; 0 until the first press.
	 */
	private long curTime;

	/**
	 * Runs on the main thread, one message per timer tick. Each tick decrements remainTime here,
	 * so the first label shows 59; ticks after stopTimer are dropped. At 0 it resets the timer
	 * and restores the send button.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0 && isTime) {
				remainTime--;
				btn_send.setText(remainTime + "S重新获取");
				if (remainTime == 0) {
					stopTimer();
					btn_send.setEnabled(true);
					btn_send.setTextColor(ResUtil
							.getColor(R.color.enable_textcolor));
					btn_send.setText("发送验证码");
				}
			}
		}
	};

	/**
	 * Callers pass NO_BACK or HAS_BACK; with any other value no branch of onBack matches and a
	 * back press does nothing.
	 */
	public static void actionStart(Context context, int type) {
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setSystemTitleColor(R.color.transparent);
		SoftInputUtil.assistActivity(this, 130);
		// A missing extra falls back to NO_BACK.
		type = this.getIntent().getIntExtra("type", NO_BACK);
		initViews();
		viewEvents();
	}

	private void initViews() {
		txt_service_mail= (TextView) findViewById(R.id.txt_service_mail);
		txt_service_pho= (TextView) findViewById(R.id.txt_service_pho);
		txt_agreement = (TextView) findViewById(R.id.txt_agreement);
		txt_agreement.setText(Html
				.fromHtml("同意《<u>用户服务协议</u>》"));
		txt_agreement.setOnClickListener(this);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_smsCode = (EditText) findViewById(R.id.edit_smsCode);
		edit_commend = (EditText) findViewById(R.id.edit_commend);
		btn_send = (Button) findViewById(R.id.btn_send_identify);
		txt_login = (TextView) findViewById(R.id.txt_login);
		btn_register= (Button) findViewById(R.id.btn_register);
		txt_login.setText(Html
				.fromHtml("<u>登录</u>"));
	}

	private void viewEvents() {
		txt_service_pho.setText(R.string.service_pho);
		txt_service_mail.setText(R.string.service_mail);
		btn_register.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		txt_login.setOnClickListener(this);
		// Both buttons start disabled; the watchers below enable them once the input is long
		// enough.
		btn_register.setEnabled(false);
		btn_register.setTextColor(ResUtil
				.getColor(R.color.login_unable_txtcolor));
		btn_send.setEnabled(false);
		btn_send.setTextColor(ResUtil
				.getColor(R.color.unenable_textcolor));
		edit_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cached for checkInput, which reads the latest text of both fields. More than 10
				// characters (11 or more) enables send unless a countdown is running; the full
				// format check happens on click in isPhoneLegal.
				mPhoneChar = s;
				if (s != null && s.length() > 10
						&& !isTime) {
					btn_send.setEnabled(true);
					btn_send.setTextColor(ResUtil
							.getColor(R.color.enable_textcolor));
				} else {
					btn_send.setEnabled(false);
					btn_send.setTextColor(ResUtil
							.getColor(R.color.unenable_textcolor));
				}
				checkInput();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edit_smsCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit of either field rechecks the register button.
				mSmschar = s;
				checkInput();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Latest text from the phone watcher; null until the first edit, which keeps register
	 * disabled.
	 */
	private CharSequence mPhoneChar;

	private CharSequence mSmschar;

	/***
	 * 检查手机号和短信验证码
	 */
	private void checkInput() {
		// Only lengths are checked here: 11 or more phone characters and 6 or more code
		// characters. For example, 11 and 6 enable the button, while 11 and 5 disable it.
		if (mPhoneChar != null && mPhoneChar.length() > 10
				&& mSmschar != null && mSmschar.length() > 5) {
			btn_register.setEnabled(true);
			btn_register.setTextColor(ResUtil
					.getColor(R.color.login_txt_color));
		} else {
			btn_register.setEnabled(false);
			btn_register.setTextColor(ResUtil
					.getColor(R.color.login_unable_txtcolor));
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	private void onBack() {
		// The first press, or a press more than 2000 ms after the recorded one, only shows the
		// exit toast and records the time; a second press within 2000 ms closes every activity
		// through the application.
		if (type == NO_BACK) {
			if (curTime == 0
					|| System.currentTimeMillis() - curTime > 2 * 1000) {
				curTime = System.currentTimeMillis();
				ToastUtil.showMessage(ResUtil.getString(R.string.app_exit));
			} else if (curTime != 0
					&& System.currentTimeMillis() - curTime < 2 * 1000) {
				DoctorApplication.getApp().removeAllActivity();
				RegisterActivity.this.finish();
			}

		} else if (type == HAS_BACK) {
			// HAS_BACK reopens the login screen instead of exiting.
			startActivity(new Intent(this, LoginActivity.class));
			RegisterActivity.this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// All three fields are read before the switch, whichever view was clicked.
		String phone = edit_phone.getText().toString();
		String smsCode = edit_smsCode.getText().toString();
		String recommendCode = edit_commend.getText().toString();
		switch (v.getId()) {
		case R.id.btn_register:
			if (isPhoneLegal(phone)) {
				// Register requires an 11-digit phone starting with 1 and a code of exactly 6
				// characters; a 7-character code passes checkInput but is rejected here.
				if (!TextUtils.isEmpty(smsCode) && smsCode.length() == 6) {
				    docRegister(phone, smsCode,recommendCode);
				} else {
					ToastUtil.showMessage("手机或验证码错误");
				}
			} else {
				ToastUtil.showMessage(R.string.phone_imlagel);
			}
			break;
		case R.id.btn_send_identify:
			if (isPhoneLegal(phone)) {
			    // The countdown starts only after the server confirms the SMS was sent.
			    IdentifyDialog dialog = new IdentifyDialog(this, phone, IdentifyDialog.TYPE_REGISTER,
						new IdentifyDialog.OnIdentifyBack() {

							@Override
							public void onSuccess() {
								// Disabled before startTimer sets isTime; after that, the phone
								// watcher keeps it disabled until the handler re-enables it at
								// zero.
								btn_send.setEnabled(false);
								btn_send.setTextColor(ResUtil
										.getColor(R.color.unenable_textcolor));
								startTimer();
							}
						});
				dialog.show();
			} else {
				ToastUtil.showMessage(R.string.phone_imlagel);
			}
			break;
			case R.id.txt_login:
				startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
				finish();
				break;
			case R.id.txt_agreement:
				startActivity(new Intent(RegisterActivity.this,ServiceProInfoActivity.class));
				break;
		default:
			break;
		}
	}

	/**
	 * @param mobile
	 * @return 是否为手机号 true:是 false:不是
	 */
	private boolean isPhoneLegal(String mobile) {
		// Example: "12345678901" has 11 characters, starts with 1 and matches [0-9]* as a whole,
		// so it passes; "1234567890a" fails the pattern and "22345678901" fails the leading 1.
		if (!TextUtils.isEmpty(mobile) && mobile.length() == 11 && mobile.startsWith("1")) {
			Pattern p = Pattern.compile("[0-9]*");
			return p.matcher(mobile).matches();
		} else {
			return false;
		}
		
	 }
	/**
	 * 开始倒计时
	 */
	private void startTimer() {
		// stopTimer leaves this null, so each new countdown gets a fresh Timer.
		if (timer == null) {
			timer = new Timer();
		}
		// First tick with no delay, then every 1000 ms. The handler counts remainTime down and
		// displays it.
		timer.schedule(new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}, 0, 1000);
		isTime = true;
	}

	/**
	 * 停止倒计时
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
		// Reset here so the next countdown starts from 60 again.
		remainTime = 60;
		timer = null;
		isTime = false;
	}

	@Override
	public void onDestroy() {
		// The countdown's timer thread ends with the screen.
		stopTimer();
		super.onDestroy();
	}
	/**
	 * 医生注册
	 */
	public void docRegister(final String phone, final String smsCode,final String recommendCode) {
		// The progress dialog is dismissed in both the success and the error listener.
		ProgressViewDialog.show(getSupportFragmentManager(), "玩命加载中...",
				true);
		HashMap<String, Object> map = new HashMap<>();
		map.put("phone_no", phone);
		map.put("verify_code", smsCode);
		// recommend_code is sent even when empty, since no check above requires it.
		map.put("recommend_code", recommendCode);
		CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance()
				.registerUrl,
				new CommonNetHelper.SuccessListener() {
					@Override
					public void responseData(FamilyDoctorBean baseBean) {
						ProgressViewDialog.dismissDialog();
						// A null bean only dismisses the progress dialog, with no message.
						if (baseBean != null) {
							LogUtils.d("doc_register: "
									+ baseBean.getJsonObject().toString());
							if (baseBean.getRet() == 1) {
								// The response JSON is parsed into HomeDataBean and stored
								// globally before the log below reads its cord URL through
								// GlobalParameters.
								HomeDataBean bean = JSON.parseObject(
										baseBean.getJsonObject().toString(),
										HomeDataBean.class);
								GlobalParameters.getInstance().setmHomeDataBean(bean);
								SharedPreferencesUtils.saveDoctorInfoJson(
										RegisterActivity.this, baseBean.getJsonObject()
												.toString());
								SharedPreferencesUtils.setUserPhone(
										getApplicationContext(), phone);
								LogUtils.d("doc_register all: "+SharedPreferencesUtils.getDoctorinfoJson(RegisterActivity.this));
								LogUtils.d("doc_register cord_url: "+GlobalParameters.getInstance().getmHomeDataBean().getData().getCordUrl());
								ToastUtil.showMessage(R.string.register_success);
								// After saving, the LeanCloud SDK is initialized and the user
								// moves to PerfectInfoActivity with the modify-info URL; finish
								// removes this screen from the back stack.
								LeancloudManager.getInstance().initSDK(getApplicationContext());
								Intent intent = new Intent(RegisterActivity.this,
										PerfectInfoActivity.class);
								intent.putExtra("url",ConfigNet.getInstance().modifyInfoUrl);
								startActivity(intent);
								finish();
							} else {
								// Any ret other than 1 shows the server's message and keeps the
								// user on this screen.
								ToastUtil.showMessage(baseBean.getMsg()
										.toString());
							}
						}
					}
				}, new CommonNetHelper.ErrorListener() {
					@Override
					public void responseErrorData(Object object) {
						ProgressViewDialog.dismissDialog();
						ToastUtil.showMessage(R.string.network_error);
					}
				});
		helper.setMap(map);
		helper.setUseSimulation(false);
		LogUtils.d("doc_register_response:" + map);
		// The request is queued under the tag doc_register.
		VolleyRequestController.getInstance(DoctorApplication.getApp())
				.sendRequest(helper, "doc_register");
	}
}
