package com.evrinix.yizhenvideo.core;

import com.android.volley.ParseError;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * com.evrinix.frame.net.FamilyDoctorRequest (form body, answer text) whose answer is handed on as
 * a FamilyDoctorBean. An answer that is not a JSON object with ret and msg goes to the error
 * listener as a ParseError.
 */
public class FamilyDoctorRequest extends com.evrinix.frame.net.FamilyDoctorRequest {

	public FamilyDoctorRequest(int method, String url, String requestBody,
			final Response.Listener<FamilyDoctorBean> listener,
			final Response.ErrorListener errorListener) {
		super(method, url, requestBody, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				FamilyDoctorBean bean;
				try {
					bean = new FamilyDoctorBean(new JSONObject(response));
				} catch (JSONException e) {
					if (errorListener != null) {
						errorListener.onErrorResponse(new ParseError(e));
					}
					return;
				}
				listener.onResponse(bean);
			}
		}, errorListener);
	}
}
