/*
 * A Volley request that sends a form-urlencoded body and hands back the raw response text as a
 * String. Built from a ConnectNetHelper, it takes the verb from getHttpType, the URL from host
 * plus server path, and the body from paramstoString. The other constructors take a URL directly
 * and have no helper. parseNetworkResponse decodes the bytes with the charset named in the
 * response headers and logs the request and the reply.
 */
package com.evrinix.frame.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.evrinix.frame.utils.LogUtils;

import java.io.UnsupportedEncodingException;

public class FamilyDoctorRequest extends JsonRequest<String> {

	private ConnectNetHelper connectNetHelper = null;
	private static final String PROTOCOL_CHARSET = "utf-8";

	/**
	 * Replaces JsonRequest's JSON content type so the server reads the body as form fields encoded
	 * in utf-8.
	 */
	private static final String PROTOCOL_CONTENT_TYPE = String.format(
			"application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);

	// requestBody为String
	public FamilyDoctorRequest(int method, String url, String requestBody,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Allows 60 seconds per attempt with no retries; the 0.0 backoff multiplier has no effect
		// when there are no retries.
		super(method, url, requestBody, listener, errorListener);
		// 设置超时时间
		setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

	}

	public FamilyDoctorRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// Sends a GET whose body is an empty string.
		this(Method.GET, url, "", listener, errorListener);

	}

	public FamilyDoctorRequest(ConnectNetHelper connectNetHelper,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Host and server path are joined with no separator, so one of them must supply the slash
		// between them.
		super(connectNetHelper.getHttpType(), connectNetHelper.initHostUrl()
				+ connectNetHelper.initServerUrl(),
				connectNetHelper.paramstoString(), listener, errorListener);
		// 设置超时时间

		setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
		// paramstoString is evaluated again for this log message, which calls initParameter once
		// more.
		LogUtils.e(TAG,
				("request url="
						+ connectNetHelper.initHostUrl()
						+ connectNetHelper.initServerUrl()
						+ "requst params=" + connectNetHelper.paramstoString()));

		this.connectNetHelper = connectNetHelper;
	}

	private static final String TAG = "FamilyDoctorRequest";

	@Override
	public String getBodyContentType() {

		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
		return super.setRetryPolicy(retryPolicy);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// HttpHeaderParser picks the charset from the Content-Type header and uses its own
			// default when none is named.
			String parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// requests built from a plain url carry no ConnectNetHelper
			if (connectNetHelper != null) {
				LogUtils.e("requestUrl:", connectNetHelper.initHostUrl()
						+ connectNetHelper.initServerUrl());
				LogUtils.e("requestParams : " + connectNetHelper.paramstoString());
			}
			LogUtils.e("responseData : " + parsed);

			return Response.success(parsed,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Only an unsupported charset name reaches here; the error listener then gets a
			// ParseError, which VolleyErrorHelper maps to its parse-error message.
			return Response.error(new ParseError(e));
		}
	}

}
