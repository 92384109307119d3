package com.evrinix.frame.net;

import com.android.volley.toolbox.HttpClientStack;

import org.apache.http.client.HttpClient;

/**
 * Volley HttpStack that sends the requests through the app's HttpClient.
 */
public class FamilyDoctorHttpClientStack extends HttpClientStack {

	public FamilyDoctorHttpClientStack(HttpClient client) {
		super(client);
	}
}
