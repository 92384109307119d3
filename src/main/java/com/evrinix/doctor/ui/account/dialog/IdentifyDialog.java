/*
 * Shows a picture code that must be typed before the server sends an SMS code to a phone. onCreate
 * loads the picture, and the response's ValidCache header token is kept in validCache; sendSms
 * posts that token with the typed code, the phone and the send type. On ret 1 the dialog cancels
 * itself and calls OnIdentifyBack.onSuccess. Other results either close the dialog (ret 1001) or
 * clear the input and load a new picture. The context must be a FragmentActivity, because both
 * requests show the progress dialog through its fragment manager.
 */
package com.evrinix.doctor.ui.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;

public class IdentifyDialog extends Dialog implements View.OnClickListener {
	private ImageView img_identify;
	private Button btn_enter;
	private EditText edit_identify;
	/**
	 * Token from the ValidCache header of the latest picture response, sent as image_token; stays
	 * empty until a response carries that header.
	 */
	private String validCache = "";
	/**
	 * True until the user taps the picture to refresh it. While true, a failed picture load closes
	 * the dialog; afterwards, failures leave it open.
	 */
	private boolean isDismiss = true;
	private Context context;
	private RelativeLayout parentView;
	private OnIdentifyBack onBack;
	private String phone;
	private int type;
	/**
	 * Sent as send_type in the SMS request.
	 */
	public final static int TYPE_REGISTER = 1;
	public final static int TYPE_LOGIN = 2;

	public IdentifyDialog(Context context, String phone, int type,
			OnIdentifyBack onIdentifyBack) {
		super(context, R.style.IdentifyDialog);
		this.context = context;
		onBack = onIdentifyBack;
		this.phone = phone;
		this.type = type;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_identify);
		initViews();
		viewEvents();
		getPicCode();
	}

	private void initViews() {
		parentView = (RelativeLayout) findViewById(R.id.parent);
		img_identify = (ImageView) findViewById(R.id.img_identify);
		btn_enter = (Button) findViewById(R.id.btn_enter);
		edit_identify = (EditText) findViewById(R.id.edit_identify);
	}

	private void viewEvents() {
		// The content stays hidden until the first picture arrives in getPicCode.
		parentView.setVisibility(View.GONE);
		img_identify.setOnClickListener(this);
		btn_enter.setOnClickListener(this);
		edit_identify.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_identify:
			// A manual refresh makes the dialog stay open if this load fails.
			isDismiss = false;
			getPicCode();
			break;
		case R.id.btn_enter:
			// The picture code must be exactly 4 characters; anything else only shows a toast.
			if (!TextUtils.isEmpty(edit_identify.getText().toString())
					&& edit_identify.getText().toString().length() == 4) {
				sendSms(phone, edit_identify.getText().toString(), type);
			} else {
				ToastUtil.showMessage("请输入正确的验证码");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证短信
	 * 
	 * @param phone
	 * @param code
	 * @param type
	 */
	private void sendSms(String phone, String code, int type) {
		ProgressViewDialog.show(
				((FragmentActivity) context).getSupportFragmentManager(),
				"玩命加载中...", true);
		HashMap<String, Object> map = new HashMap<>();
		map.put("phone_no", phone);
		map.put("pic_verify_code", code);
		map.put("send_type", type);
		map.put("image_token", validCache);
		CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance()
				.sendSmsUrl, new CommonNetHelper.SuccessListener() {
			@Override
			public void responseData(FamilyDoctorBean baseBean) {
				ProgressViewDialog.dismissDialog();
				if (baseBean != null) {
					LogUtils.d("sendSms: " + baseBean.getJsonObject().toString());
					if (baseBean.getRet() == 1) {
						ToastUtil.showMessage(context
								.getString(R.string.send_sms_success));
						// The dialog is cancelled before onSuccess runs, so the caller starts its
						// countdown after the dialog has closed.
						cancel();
						onBack.onSuccess();
					} else {
						ToastUtil.showMessage(baseBean.getMsg().toString());
						// ret 1001 closes the dialog; any other failure clears the input and loads
						// a new picture, which may also replace validCache.
						if (baseBean.getRet()==1001) {
							dismiss();
						}else {
							edit_identify.setText("");
							getPicCode();
						}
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
		LogUtils.d("send_sms_response:" + map);
		VolleyRequestController.getInstance(DoctorApplication.getApp())
				.sendRequest(helper, "sendSms");
	}

	/**
	 * 自定义ImageRequest
	 * 
	 */
	class GetImageRequest extends ImageRequest {

		public GetImageRequest(String url, Response.Listener<Bitmap> listener,
				int maxWidth, int maxHeight, ImageView.ScaleType scaleType,
				Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
			super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig,
					errorListener);
		}

		@Override
		protected com.android.volley.Response<Bitmap> parseNetworkResponse(
				NetworkResponse response) {
			// Runs on Volley's network thread before the bitmap is decoded; an empty or missing
			// header keeps the previous token.
			String headerToken = response.headers.get("ValidCache");
			LogUtils.d("头部：", response.headers.toString());
			LogUtils.d("头部：",response.headers.get("ValidCache"));
			if (!TextUtils.isEmpty(headerToken)) {
				validCache = headerToken;
			}
			return super.parseNetworkResponse(response);
		}
	}

	public void getPicCode() {
		ProgressViewDialog.show(
				((FragmentActivity) context).getSupportFragmentManager(),
				"玩命加载中...", true);
		// The picture URL is domainUrl followed by picCoideUrl. The bitmap is scaled to fit within
		// 1000 by 1000 and decoded as RGB_565.
		GetImageRequest imageRequest = new GetImageRequest(ConfigNet
				.getInstance().domainUrl
				+ ConfigNet.getInstance().picCoideUrl,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						ProgressViewDialog.dismissDialog();
						// Every response clears the typed code, since it belonged to the previous
						// picture.
						edit_identify.setText("");
						if (response != null) {
							if (parentView.getVisibility() == View.GONE) {
								parentView.setVisibility(View.VISIBLE);
							}
							img_identify.setImageBitmap(response);
						} else {
							// A null bitmap is handled like a failed load.
							if (isDismiss) {
								dismiss();
							}
							ToastUtil.showMessage(R.string.network_error);
						}

					}
				}, 1000, 1000, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isDismiss) {
							dismiss();
						}
						ProgressViewDialog.dismissDialog();
						ToastUtil.showMessage(R.string.network_error);
					}
				});
		VolleyRequestController.getInstance(DoctorApplication.getApp())
				.sendImageRequest(imageRequest);
	}

	public interface OnIdentifyBack {
		void onSuccess();
	}
}
