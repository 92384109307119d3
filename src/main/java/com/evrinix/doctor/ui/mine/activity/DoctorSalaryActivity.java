/*
 * Shows the doctor's salary web page and adds a header button that asks the server for the
 * bank-account review state. onCreate builds the page URL from the configured domain and salary
 * path, sends the header back button through the web history, and shows a one-time guide image.
 * Tapping the header button runs getInfo, whose response goes through updateViewData to
 * switchDialog, which either loads the account page or shows an alert. doHandleTitle shows that
 * button only on the salary page, and gotoNative opens IncomeRecordActivity on the page's
 * incomeHistory action.
 */
package com.evrinix.doctor.ui.mine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.base.BaseWebViewActivity;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.PageGuideParameters;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.clinic.bean.DoctorSalaryBean;
import com.evrinix.doctor.utils.NetworkUtils;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSalaryActivity extends BaseWebViewActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.doctor_salary_title);
		setHeadLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Web history is used only while a connection exists; offline, the header back
				// button closes the screen even if the web view has history.
				if(NetworkUtils.isHaveInternet(DoctorSalaryActivity.this) && mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					finish();
				}
			}
		});
		// Runs before loadWebUrl so that mHeaderRightView is in place before doHandleTitle toggles
		// its visibility.
		initRightBtn(getHeaderRightView());
		StringBuilder sb=new StringBuilder().append(ConfigNet.getInstance().domainUrl)
				.append(ConfigNet.getInstance().mySalary);
		loadWebUrl(sb.toString());
		// The guide stays until its image is tapped once; the flag is stored under
		// getLocalClassName, so moving or renaming this class would show it again.
		if(!PageGuideParameters.getGuidePageData(getLocalClassName())){
			setBaseGuideImage(R.mipmap.guide_pic1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PageGuideParameters.setGuidePageData(getLocalClassName(),true);
					dismissGuideImage();
				}
			});
		}
	}
	/**右侧控制
	 **/
	private void initRightBtn(LinearLayout linearLayout){
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Replaces the inherited mHeaderRightView with the inflated button layout, which
		// doHandleTitle later shows or hides.
		mHeaderRightView = (LinearLayout)mInflater.inflate(R.layout.activity_salary_right_btn,null);
		mHeaderRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getInfo();
			}
		});
		linearLayout.addView(mHeaderRightView);
	}
	private void getInfo() {
		// The review-state request carries no parameters.
		HashMap<String, Object> map = new HashMap<>();
		CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().salaryUrl, new CommonNetHelper.SuccessListener() {
			@Override
			public void responseData(FamilyDoctorBean data) {
				if (data != null) {
					updateViewData(data);
				}
			}
		}, new CommonNetHelper.ErrorListener() {
			@Override
			public void responseErrorData(Object error) {
			}
		});
		helper.setModel(DoctorSalaryBean.class);
		helper.setMap(map);
		helper.setSimulationFilePath("doctor_salary.json");
		helper.setUseSimulation(false);
		VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(helper, this);
	}

	private void updateViewData(FamilyDoctorBean data) {
		// The cast matches setModel(DoctorSalaryBean.class) in getInfo; any ret other than 1 only
		// shows the server message.
		DoctorSalaryBean bean = (DoctorSalaryBean) data.getBean();
		if(data.getRet() == 1){
			if(bean.getData()!=null){
				// reviewed picks the action in switchDialog; values other than 1, 2 or 3 leave the
				// screen unchanged.
				int reviewed = bean.getData().getReviewed();
				switchDialog(reviewed);
			}
		}else {
			ToastUtil.showMessage(data.getMsg().toString());
		}

	}

	/**为了之后添加账户进入添加账户界面
	 * 1:表示未进行银行账户认证,进入认证界面
	 * 2:账户冻结失效
	 * 3:需要重新认证
	 **/
	private void switchDialog(int reviewed){
		switch (reviewed){
			case 1://进入银行账户认证界面
				StringBuilder sb=new StringBuilder().append(ConfigNet.getInstance().domainUrl)
						.append(ConfigNet.getInstance().salaryAccount);
				// The account page opens in this same web view, so both back handlers return to
				// the salary page through its history.
				mWebView.loadUrl(sb.toString());
				break;
			case 2://账户冻结失效,请联系客服
				PublicDialogUtils.getInstance().showOneButtonAlertDialog(ResUtil.getString(R.string.account_freezon_title),
						ResUtil.getString(R.string.account_freezon_content), this,
						ResUtil.getString(R.string.account_dialog_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PublicDialogUtils.getInstance().dismissDialog();
							}
						}), false);
				break;
			case 3://需要重新认证
				PublicDialogUtils.getInstance().showOneButtonAlertDialog(ResUtil.getString(R.string.account_reAuth_title),
						ResUtil.getString(R.string.account_reAuth_content), this,
						ResUtil.getString(R.string.account_dialog_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PublicDialogUtils.getInstance().dismissDialog();
							}
						}), false);
				break;
			default:
				break;
		}
	}
	@Override
	protected void initWebViewCookie() {
		super.initWebViewCookie();
	}

	@Override
	protected String getYaoWangCookie() {
		return null;
	}

	@Override
	protected void doHandleTitle(String title) {
		LogUtils.i("onReceivedTitle ==" + title);
		setHeaderTitle(title);
		// The button is visible only while the trimmed title equals the salary title string; a
		// null title hides it. For example, once case 1 loads the account page, its different
		// title hides the button.
		if(!(title!=null && title.trim().equals(ResUtil.getString(R.string.doctor_salary_title)))){
			mHeaderRightView.setVisibility(View.GONE);
		}else{
			mHeaderRightView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected WebViewClient webViewClient() {
		return null;
	}

	@Override
	protected WebChromeClient webChromeClient() {
		return null;
	}

	@Override
	protected void addModuleJavaScriptInterface() {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Hardware back walks the web history first, without the network check used by the header
		// button, and falls through to default handling only when there is no history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			// 返回键退回
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void gotoNative(String pageAction, String message) {
		LogUtils.e("gotoNative:"+pageAction+"---params:"+message);
		// Actions arrive from the page with an optional JSON string; empty and unrecognised
		// actions are ignored.
		if(TextUtils.isEmpty(pageAction)) {
		    return;
		}
		switch (pageAction){
			case "incomeHistory":  //进入收益列表
				try {
				    if(!TextUtils.isEmpty(message)) {
				        // The month field becomes the incomeTime extra that IncomeRecordActivity
				        // splits into year and month; a missing field sends an empty string, and
				        // malformed JSON is only printed without opening the screen.
				        JSONObject jsonObject = new JSONObject(message);
						Intent intent = new Intent(DoctorSalaryActivity.this, IncomeRecordActivity.class);
						intent.putExtra("incomeTime",jsonObject.optString("month"));
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

}
