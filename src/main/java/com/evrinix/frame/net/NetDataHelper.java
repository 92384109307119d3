package com.evrinix.frame.net;

import com.evrinix.doctor.nethelper.PublicParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the helpers that build their own requests: the common parameters and the form body.
 */
public class NetDataHelper {

	/**
	 * The parameters every request carries (access_token, app_version, system, ...).
	 */
	protected HashMap<String, Object> publicParameters() {
		return PublicParameter.getPublicParams();
	}

	/**
	 * Form body k=v&k=v, values URL-encoded in utf-8; a null value gives "k=".
	 */
	protected String paramstoString(HashMap<String, Object> params) {
		StringBuilder encodeParams = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (encodeParams.length() > 0) {
				encodeParams.append('&');
			}
			encodeParams.append(entry.getKey());
			encodeParams.append('=');
			if (entry.getValue() != null) {
				try {
					encodeParams.append(URLEncoder.encode(entry.getValue().toString(), "utf-8"));
				} catch (UnsupportedEncodingException uee) {
					uee.printStackTrace();
				}
			}
		}
		return encodeParams.toString();
	}
}
