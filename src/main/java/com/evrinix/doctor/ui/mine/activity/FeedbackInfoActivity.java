/*
 * Collects feedback text of up to 200 characters and posts it to the personal feedback endpoint.
 * After each edit, EditTextListener updates a remaining-character counter and the submit button's
 * look and enabled state. A tap runs doSubmitFeedBack, which rejects blank input and then calls
 * feedBackRequest. That request strips punctuation with stringFilter, removes emoji and sends the
 * text with in_type 1. updateViewData then shows the result and closes the screen one second after
 * success.
 */
package com.evrinix.doctor.ui.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.ui.mine.bean.PersonInfoBean;
import com.evrinix.doctor.view.CustomEditText;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.EmojiFilter;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 问题反馈
 */
public class FeedbackInfoActivity extends BaseActivity implements View.OnClickListener {
	static final String TAG = "FeedbackInfoActivity";
	private Button mSubmit;
	private CustomEditText mEdit;
	private TextView mCount;//剩余文字数
	/**
	 * Holds the text length captured in beforeTextChanged, so afterTextChanged can tell typing
	 * from deleting.
	 */
	private int mBeforeCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.advice_info);
		setLayoutView(R.layout.activity_user_feedback);
		mSubmit = (Button) findViewById(R.id.bt_submit);
		mEdit = (CustomEditText)findViewById(R.id.edit_main);
		mCount = (TextView)findViewById(R.id.char_count);
		mSubmit.setOnClickListener(this);
		mEdit.addTextChangedListener(new FeedbackInfoActivity.EditTextListener());
		initStatusBar();
	}

	class EditTextListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			mBeforeCount = mEdit.getText() == null ? 0
					: mEdit.getText().toString().length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = mEdit.getText().toString();
			int sumNum = 200;
			int leftNum = sumNum - text.length();
			mCount.setText("" + leftNum);
			// The warning appears only when the text is over the limit and the edit made it
			// longer: going from 201 to 202 characters warns, while deleting from 202 to 201 does
			// not.
			if (leftNum < 0 && text.length() > mBeforeCount) {
				ToastUtil.showMessage(FeedbackInfoActivity.this, "亲，最多只能输入200字哦");
			}
			/** 输入字数不超过200字时 */
			if (text.length() > 0 && text.length() <= sumNum) {
				mSubmit.setBackgroundResource(R.mipmap.btn_away);
				mCount.setTextColor(ResUtil.getColor(R.color.color_black_text));
				mSubmit.setEnabled(true);
			/** 输入字数大于200字时 */
			} else if (text.length() > 0 && text.length() > sumNum) {
				mSubmit.setBackgroundResource(R.mipmap.btn_submit);
				mCount.setTextColor(ResUtil.getColor(R.color.red_FF756B));
				mSubmit.setEnabled(false);
			/** 输入字数为0时 */
			} else if (text.length() == 0) {
				mSubmit.setBackgroundResource(R.mipmap.btn_submit);
				mCount.setTextColor(ResUtil.getColor(R.color.color_black_text));
				mSubmit.setEnabled(true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		doSubmitFeedBack();
	}
	/**
	 * 提交反馈信息
	 **/
	public void doSubmitFeedBack(){
		// Trimming first means input made only of spaces is rejected before any request.
		if (TextUtils.isEmpty(mEdit.getText().toString().trim())) {
			ToastUtil.showMessage(this, "请输入反馈信息");
			return;
		}
		feedBackRequest();
	}
	/**
	 * 用户反馈请求
	 **/
	private void feedBackRequest(){
		HashMap<String, Object> map = new HashMap<>();
		CommonNetHelper commonNetHelper = new CommonNetHelper(ConfigNet.getInstance().personalFeedback, new CommonNetHelper.SuccessListener() {
			@Override
			public void responseData(FamilyDoctorBean data) {
				if(data!=null){
					updateViewData(data);
				}
			}
		}, new CommonNetHelper.ErrorListener() {
			@Override
			public void responseErrorData(Object error) {

			}
		});
		// stringFilter runs first and filterEmoji runs on its result, so the content sent can be
		// shorter than the counted text, or even empty: "!!!" passes the blank check but filters
		// to "".
		String content = stringFilter(mEdit.getText().toString().trim());//过滤后的
		map.put("content", EmojiFilter.filterEmoji(content));
		map.put("in_type","1");//提交问题反馈信息的来源
		commonNetHelper.setModel(PersonInfoBean.class);
		commonNetHelper.setMap(map);
		commonNetHelper.setUseSimulation(false);
		VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(commonNetHelper, this);
	}
	/**
	 * Removes every character in the bracket class, ASCII and full-width symbols alike, then
	 * trims; commas, question marks and hyphens are kept. For example, "a@b！c" becomes "abc".
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[`~!@#$%^&*()+=|''\\[\\].<>/~！@#￥%……&*——+【】、]";
		Pattern   p   =   Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	private void updateViewData(FamilyDoctorBean data){
		/**用户反馈状态 1 表示发送成功 其他表示未发送成功*/
		if(data.getRet() == 1){
			ToastUtil.showMessage(this, "提交成功,感谢您的反馈");
			// The one-second delay lets the success toast show before the activity finishes.
			mEdit.postDelayed(new Runnable() {
				@Override
				public void run() {
					FeedbackInfoActivity.this.finish();
				}
			},1000);
		}else{
			// A failed response with no message falls back to the generic network error toast.
			if(data.getMsg()!=null){
				ToastUtil.showMessage(data.getMsg());
			}else {
				ToastUtil.showNetErrorMessage();
			}
		}
	}
}
