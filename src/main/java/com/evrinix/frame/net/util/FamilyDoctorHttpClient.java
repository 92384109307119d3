package com.evrinix.frame.net.util;

import android.content.Context;

import org.apache.http.client.HttpClient;

/**
 * HttpClient of the app's Volley queue. It is the video module's client
 * (com.evrinix.yizhenvideo.core.util.FamilyDoctorHttpClient): http on 80, https on 443 and no
 * proxy unless the system reports one. That client reads the network state through
 * EvriNixVideoManager's context, which DoctorApplication sets at start-up.
 */
public class FamilyDoctorHttpClient {

	public static HttpClient createHttpClient(Context context) {
		return com.evrinix.yizhenvideo.core.util.FamilyDoctorHttpClient.createHttpClient();
	}
}
