/*
 * Shows the service agreement page in the shared web-view screen. onCreate sets the header title,
 * prepares the status bar and loads an address built from two configured strings. The remaining
 * overrides add no JavaScript interface, ignore native actions and return null for the cookie and
 * for both web clients.
 */
package com.evrinix.doctor.ui.mine.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.evrinix.doctor.R;
import com.evrinix.doctor.base.BaseWebViewActivity;
import com.evrinix.doctor.constant.ConfigNet;

public class ServiceProInfoActivity extends BaseWebViewActivity {
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.service_protocol);
		initStatusBar();
		// The domain and the agreement path are joined as they stand with no separator added, so
		// any slash between them must already be part of one of the two strings.
		loadWebUrl(ConfigNet.getInstance().domainUrl
				+ ConfigNet.getInstance().serProtocol);
	}
	@Override
	protected void addModuleJavaScriptInterface() {
			
	}
	@Override
	public void gotoNative(String action, String data) {
		
	}
	@Override
	protected String getYaoWangCookie() {
		return null;
	}
	@Override
	protected WebChromeClient webChromeClient() {
		return null;
	}
	@Override
	protected WebViewClient webViewClient() {
		return null;
	}
}
