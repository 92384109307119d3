/*
 * Volley request that posts MultipartRequestParams as a multipart/form-data body.
 * getBodyContentType names the boundary, getBody has the params write every part with that same
 * boundary into memory, and the answer bytes are decoded to a String and handed to the listener.
 */
package com.evrinix.doctor.ui.account.fileupload;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * multipart/form-data POST of the params; the listener gets the answer text as a String.
 */
public class MultipartDoctorRequest extends Request<String> {

	private final MultipartRequestParams params;

	private final Response.Listener<? super String> listener;

	/**
	 * One boundary per request, fixed at construction, so the header and the body always use the
	 * same value.
	 */
	private final String boundary = "----FormBoundary" + System.currentTimeMillis();

	public MultipartDoctorRequest(String url, MultipartRequestParams params,
			Response.Listener<? super String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.params = params;
		this.listener = listener;
		// the file streams can be read only once: no retry
		setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			params.writeTo(out, boundary);
		} catch (IOException e) {
			VolleyLog.e(e, "multipart body");
			// The IOException is rethrown as AuthFailureError because that is the only checked
			// exception getBody may throw.
			throw new AuthFailureError("multipart body: " + e.getMessage());
		}
		return out.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset from the Content-Type header, or UTF-8 when the header names none.
			String parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
