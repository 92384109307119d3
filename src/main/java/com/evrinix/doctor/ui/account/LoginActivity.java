/*
 * Drives a phone-number and SMS-code login screen. Two text watchers record the latest phone and
 * code text and call checkInput, which enables the login button once both lengths pass their
 * thresholds. The send button opens IdentifyDialog, and on its success a Timer posts a message
 * every second to the handler, which counts remainTime down from 60 and restores the button at
 * zero. Login posts both values through CommonNetHelper and, on ret 1, stores the doctor data,
 * starts the messaging SDK and local database, then opens the home screen or the
 * profile-completion page. Eleven taps on the bottom layout within five seconds open a
 * server-environment switch.
 */
package com.evrinix.doctor.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.db.LeanCloudMessageDB;
import com.evrinix.doctor.leancloud.LeancloudManager;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.account.dialog.IdentifyDialog;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
import com.evrinix.frame.base.RootActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.frame.utils.ToastUtil;
import com.evrinix.yizhenvideo.leancloud.LeancloudSDKManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 登陆
 */
public class LoginActivity extends RootActivity implements View.OnClickListener{

    private EditText edit_phone,edit_smsCode;
    private TextView txt_service_mail,txt_service_pho,txt_register;
    private Button btn_send,btn_login;
    /**
     * True only between startTimer and stopTimer; the phone watcher reads it so that editing the
     * number during a countdown cannot re-enable the send button.
     */
    private boolean isTime = false;
    /**
     * Created eagerly for the first countdown; stopTimer nulls it after cancel, and startTimer
     * then builds a fresh one.
     */
    private Timer timer = new Timer();
    /**
     * Seconds left in the resend countdown; stopTimer puts it back to 60 so each countdown starts
     * from the same value.
     */
    private int remainTime = 60;
    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    private long curTime;
    /**
     * Latest text reported by each watcher, or null until that field has been edited; checkInput
     * reads both.
     */
    private CharSequence mPhoneChar,mSmschar;
    private LinearLayout bottomLayout;
    /**
     * Taps on the bottom layout counted toward the hidden environment switch; reset by handler
     * message 2 or when the switch opens.
     */
    private int clickCount = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSystemTitleColor(R.color.transparent);
        initviews();
        viewEvents();
    }

    private void initviews() {
        txt_service_mail = (TextView) findViewById(R.id.txt_service_mail);
        txt_service_pho = (TextView) findViewById(R.id.txt_service_pho);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_smsCode = (EditText) findViewById(R.id.edit_smsCode);
        btn_send = (Button) findViewById(R.id.btn_send_identify);
        btn_login = (Button) findViewById(R.id.btn_login);
        txt_register = (TextView) findViewById(R.id.txt_register);
        txt_register.setText(Html.fromHtml("<u>注册</u>"));
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
    }

    /**
     * 事件处理
     */
    private void viewEvents() {
        bottomLayout.setOnClickListener(this);
        txt_service_pho.setText(R.string.service_pho);
        txt_service_mail.setText(R.string.service_mail);
        txt_register.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        btn_send.setEnabled(false);
        btn_send.setTextColor(ResUtil.getColor(R.color.unenable_textcolor));
        btn_login.setEnabled(false);
        btn_login.setTextColor(ResUtil.getColor(R.color.login_unable_txtcolor));

        /**
         * edittext查看状态
         */
        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPhoneChar = s;
                // More than 10 characters means at least 11; only length is checked here, and the
                // digit and leading-1 rules are applied by isPhoneLegal on click.
                if (s!=null && s.length()>10 ){
                    if (!isTime){
                        btn_send.setEnabled(true);
                        btn_send.setTextColor(ResUtil.getColor(R.color.enable_textcolor));
                    }else {
                        btn_send.setEnabled(false);
                        btn_send.setTextColor(ResUtil.getColor(R.color.unenable_textcolor));
                    }
                }else {
                    btn_send.setEnabled(false);
                    btn_send.setTextColor(ResUtil.getColor(R.color.unenable_textcolor));
                }
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edit_smsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSmschar = s;
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 校验输入，更新登录按钮状态
     */
    private void checkInput(){
        // Loose length gate only: for example "13800000000" with "123456" enables login, and the
        // exact rules are checked again in onClick.
        if (mPhoneChar!=null && mPhoneChar.length()>10
                && mSmschar!=null&& mSmschar.length()>5){
            btn_login.setEnabled(true);
            btn_login.setTextColor(ResUtil.getColor(R.color.login_txt_color));
        }else {
            btn_login.setEnabled(false);
            btn_login.setTextColor(ResUtil.getColor(R.color.login_unable_txtcolor));
        }
    }

    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * 双击退出软件
     */
    private void onBack() {
        // A first press, or one more than 2000 ms after the last, shows the exit toast and starts
        // a new window; a second press inside that window closes every activity.
        if (curTime == 0 || System.currentTimeMillis() - curTime > 2000) {
            curTime = System.currentTimeMillis();
            ToastUtil.showMessage(ResUtil.getString(R.string.app_exit));
        }else{
            if (curTime != 0 && System.currentTimeMillis() - curTime < 2000) {
                DoctorApplication.getApp().removeAllActivity();
                finish();
            }
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Both fields are read on every click, including taps on the hidden switch, since the
        // cases below share them.
        String phone = edit_phone.getText().toString();
        String smsCode = edit_smsCode.getText().toString();
        switch (v.getId()){
            case R.id.bottom_layout://隐藏开关
                // Trace: taps one to ten raise the count to 10, and the eleventh sees 10, resets
                // it and opens the environment dialog.
                if (clickCount < 10){
                    clickCount ++;
                    if (clickCount == 1){
                        // Scheduled on the first tap only, so all eleven taps must land within
                        // five seconds before message 2 clears the count.
                        handler.sendEmptyMessageDelayed(2, 5000);
                    }
                }else {
                    clickCount = 0;
                    initEnvironment();
                }
                break;
            case R.id.txt_register://注册
                // Finishing here means back from the register screen does not return to this login
                // screen.
                RegisterActivity.actionStart(LoginActivity.this, RegisterActivity.HAS_BACK);
                finish();
                break;
            case R.id.btn_send_identify://验证码
                if (isPhoneLegal(phone)){//校验手机号
                    // The dialog handles sending the code; the button is disabled and the
                    // countdown started only when it reports success.
                    IdentifyDialog identifyDialog = new IdentifyDialog(LoginActivity.this, phone, IdentifyDialog.TYPE_LOGIN, new IdentifyDialog.OnIdentifyBack() {
                        @Override
                        public void onSuccess() {
                            btn_send.setEnabled(false);
                            btn_send.setTextColor(ResUtil.getColor(R.color.unenable_textcolor));
                            startTimer();
                        }
                    });
                    identifyDialog.show();
                }else {
                    ToastUtil.showMessage(R.string.phone_imlagel);
                }
                break;
            case R.id.btn_login://登陆
                if (isPhoneLegal(phone)){
                    // Stricter than checkInput: a 7-digit code enables the button but is rejected
                    // here, since exactly six characters are required.
                    if (TextUtils.isEmpty(smsCode) || smsCode.length() != 6){
                        ToastUtil.showMessage("手机或验证码错误");
                    }else {
                        docLogin(phone, smsCode);
                    }
                }else {
                    ToastUtil.showMessage(R.string.phone_imlagel);
                }
                break;
        }
    }

    /**
     * 0：倒计时刷新；2：重置隐藏开关的点击计数
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Ticks are counted here on the main thread, each once, and none after stopTimer.
            if (msg.what == 0 && isTime){
                // The decrement comes before the label update, so the immediate first tick shows
                // "59S重新获取" rather than 60.
                remainTime--;
                btn_send.setText(remainTime + "S"+"重新获取");

                // At zero stopTimer resets the count to 60 and cancels the timer, and the button
                // is re-enabled whatever the phone field then holds.
                if (remainTime == 0){
                    stopTimer();
                    btn_send.setEnabled(true);
                    btn_send.setTextColor(ResUtil.getColor(R.color.enable_textcolor));
                    btn_send.setText("发送验证码");
                }
            }else if(msg.what == 2){
                // Fires five seconds after the first hidden-switch tap, so slower tapping has to
                // start over.
                clickCount = 0;
            }
        }
    };

    /**
     * 检查手机号是否合法,检查规则，是手机号，长度为11，首位为1，位数为纯数字
     * @param mobile
     * @return
     */
    private boolean isPhoneLegal(String mobile) {
        // Rules: exactly 11 characters, first character '1', and all digits. For example
        // "13800000000" passes, while "23800000000" and "1380000000a" fail.
        if ((!TextUtils.isEmpty(mobile)) && (mobile.length() == 11)){
            String firstString = mobile.substring(0, 1);
            if (!firstString.equals("1")){
                return false;
            }
            Pattern p = Pattern.compile("[0-9]*");
            return p.matcher(mobile).matches();
        }else {
            return false;
        }
    }

    /**
     * 开启定时器
     */
    private void startTimer() {
        // A cancelled Timer cannot schedule new tasks, so after stopTimer has nulled it a new one
        // is made here.
        if (timer == null) {
            timer = new Timer();
        }
        // 每秒执行一次，因为定时器是毫秒计，所以这里①秒，即1000毫秒
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }, 0, 1000);
        // Set after scheduling; the handler runs on the main thread, which is still inside this
        // call, so the first tick is handled only after the flag is true.
        isTime = true;
    }

    /**
     * 停止定时器
     */
    private void stopTimer(){
        if(timer!=null){
            timer.cancel();
        }
        // Reset here so the next startTimer counts down from 60 again.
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
     * 医生端登陆
     * @param phone
     * @param smsCode
     */
    public void docLogin(final String phone, final String smsCode){
        // Shown before the request; each listener below dismisses it first.
        ProgressViewDialog.show(getSupportFragmentManager(), "玩命加载中...", true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone_no", phone);
        map.put("verify_code", smsCode);
        CommonNetHelper commonNetHelper = new CommonNetHelper(ConfigNet.getInstance().loginUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                ProgressViewDialog.dismissDialog();
                // A null response only closes the progress dialog, with no message shown.
                if (response != null) {
                    LogUtils.d("doc_login: ret=" + response.getRet());
                    if (response.getRet() == 1) {
                        // The payload is parsed into HomeDataBean and shared through
                        // GlobalParameters, and the raw JSON string is also saved to preferences
                        // along with the phone.
                        HomeDataBean bean = JSON.parseObject(response.getJsonObject().toString(), HomeDataBean.class);
                        GlobalParameters.getInstance().setmHomeDataBean(bean);
                        SharedPreferencesUtils.saveDoctorInfoJson(LoginActivity.this, response.getJsonObject().toString());
                        SharedPreferencesUtils.setUserPhone(getApplicationContext(), phone);
                        //云通讯SDK
                        LeancloudManager.getInstance().initSDK(getApplicationContext());
                        //本地数据库
                        LeanCloudMessageDB.initLeanCloudDB();
                        Intent intent;
                        // An isPerfect value of "1" goes to the home screen; any other value opens
                        // PerfectInfoActivity with the modify-info URL passed as "url".
                        if (GlobalParameters.getInstance().getmHomeDataBean().getData().getIsPerfect().equals("1")){
                            intent = new Intent(LoginActivity.this,SlidingMenHomeActivity.class);
                        }else {
                            intent = new Intent(LoginActivity.this,PerfectInfoActivity.class);
                            intent.putExtra("url", ConfigNet.getInstance().modifyInfoUrl);
                        }
                        startActivity(intent);
                        // The login screen is finished so back from the next screen does not
                        // return to it.
                        finish();
                    } else {
                        // A ret other than 1 shows the server's message and leaves the inputs as
                        // they were.
                        ToastUtil.showMessage(response.getMsg().toString());
                    }
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                ProgressViewDialog.dismissDialog();
                // Any request failure gives the same network-error toast once the progress dialog
                // is closed.
                ToastUtil.showMessage(R.string.network_error);
            }
        });
        commonNetHelper.setMap(map);
        commonNetHelper.setModel(HomeDataBean.class);
        // Simulation is off, so the request goes to loginUrl rather than reading the local file.
        commonNetHelper.setUseSimulation(false);
        commonNetHelper.setSimulationFilePath("main.json");
        LogUtils.d("doc_login_response:" + map.keySet());
        // The helper is sent with the tag "doc_login" through the app-wide controller.
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(commonNetHelper,"doc_login");
    }

    /**
     * 切换网络环境
     */
    private void initEnvironment(){
        // The dialog cannot be cancelled, so one of the three environments must be picked; DEV and
        // Test only call setUrl, while PRD also calls setDebug(true) and initialises LeanCloud
        // again.
        new AlertDialog.Builder(this).setTitle("环境切换").setMessage("设置域名完成之后再重新登录，有内容则设置没有内容则选择的为默认").setPositiveButton("开发环境（DEV）", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfigNet.getInstance().setUrl(ConfigNet.NetType.DEV);
            }
        }).setNegativeButton("测试（Test）", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfigNet.getInstance().setUrl(ConfigNet.NetType.SIT);
            }
        }).setNeutralButton("生产（PRD）", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfigNet.getInstance().setDebug(true);
                ConfigNet.getInstance().setUrl(ConfigNet.NetType.PRD);
                LeancloudSDKManager.getInstance().initLeanCloud(getApplicationContext());
            }
        }).setCancelable(false).show();
    }
}
