/*
 * Builds Apache HttpClient instances for the SDK. createHttpClient registers the http and https
 * schemes, adds redirect, cookie and expect-continue settings on top of createHttpParams, and sets
 * the default proxy route from getApnProxy. setParams reapplies only that proxy choice to an
 * existing client. Both read the active network through the manager's context, which must already
 * be set.
 */
package com.evrinix.yizhenvideo.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evrinix.yizhenvideo.EvriNixVideoManager;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class FamilyDoctorHttpClient {
    
	/**
	 * CM_PROXY serves the cmwap, 3gwap and uniwap APNs, and CT_PROXY serves ctwap.
	 */
	private static final String CM_PROXY = "10.0.0.172";
	private static final String CT_PROXY = "10.0.0.200";

	/**
	 * Builds a client with http on port 80 and https on port 443 via EasySSLSocketFactory. It goes
	 * through a carrier proxy when the active network is a WAP APN and the system reports a proxy.
	 */
	public static final DefaultHttpClient createHttpClient() {
		// 建立各个协议的访问方式列表
        SchemeRegistry registry = new SchemeRegistry();
        // 设定HTTP访问对应的端口
        PlainSocketFactory sf = PlainSocketFactory.getSocketFactory(); // 通过SocketFactory创建
        registry.register(new Scheme("http",  sf, 80)); // 登录协议，端口80
        // 设定HTTPS访问对应的端口
        registry.register(new Scheme("https", new EasySSLSocketFactory(), 443)); // https访问端口
        // 创建配置
        HttpParams params = createHttpParams();
        HttpClientParams.setRedirecting(params, true);
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        HttpProtocolParams.setUseExpectContinue(params, false);
        String proxyHost = getApnProxy();
		if ( !TextUtils.isEmpty(proxyHost) ) {
			// The carrier proxy port is fixed at 80; with no proxy host, a null default proxy is
			// written so routes go direct.
			HttpHost proxy = new HttpHost(proxyHost,80);
			params.setParameter(
				 		       "http.route.default-proxy",
						       proxy);
		} else {
			params.setParameter(
				 		       "http.route.default-proxy",
						       null);
		}
        
        
        // A thread-safe connection manager lets one returned client be shared across threads.
        ThreadSafeClientConnManager tscm = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(tscm, params);
    }
	
	/**
	 * Uses the same proxy choice as createHttpClient, but edits the client's own params object,
	 * sets it back and returns the client that was passed in.
	 */
	public static final DefaultHttpClient setParams(DefaultHttpClient httpClient) {
		HttpParams params = httpClient.getParams();
		String proxyHost = getApnProxy();
		
		if ( !TextUtils.isEmpty(proxyHost) ) {
			HttpHost proxy = new HttpHost(proxyHost,80);
			params.setParameter(
				 		       "http.route.default-proxy",
						       proxy);
		} else {
			params.setParameter(
				 		       "http.route.default-proxy",
						       null);
		}
		
		httpClient.setParams(params);
		return httpClient;
	}
    
    /**
     * 创建配置
     * @return HttpParams
     */
    private static final HttpParams createHttpParams() {
    	
        final HttpParams params = new BasicHttpParams();
        // Disabling stale checking skips the check of pooled connections before each request.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // 缓存
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
 
    }  
    
    /**
     * Returns the carrier proxy host for a WAP APN, or null if none applies
     */
	private static String getApnProxy() {
		// A null ConnectivityManager or no active network yields null, meaning a direct
		// connection.
		Context context = EvriNixVideoManager.getInstance().getContext();
		ConnectivityManager conn =
				(ConnectivityManager) context.getSystemService
				(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return null;
		}
		NetworkInfo network = conn.getActiveNetworkInfo();
		if (network == null) {
			return null;
		}
		String typeName = network.getTypeName();
		// Only a mobile network can yield a proxy; Wi-Fi and other types return null.
		if ( "mobile".equalsIgnoreCase(typeName) ){
			String apnTypeName = network.getExtraInfo();
			if (apnTypeName == null) {
				return null;
			}
			VideoLogUtils.d("apn",apnTypeName);
			String proxy = null;
			// APN names match case-insensitively, so CMWAP and cmwap both select CM_PROXY; any
			// other name leaves proxy null.
			if ( "cmwap".equalsIgnoreCase(apnTypeName) ) {
				proxy = CM_PROXY;
			} else if ( "3gwap".equalsIgnoreCase(apnTypeName) ) {
				proxy = CM_PROXY;
			} else if ( "uniwap".equalsIgnoreCase(apnTypeName) ) {
				proxy = CM_PROXY;
			} else if ( "ctwap".equalsIgnoreCase(apnTypeName) ) {
				proxy = CT_PROXY;
			}
			// The carrier proxy is used only while the system reports a proxy for the network.
			if (TextUtils.isEmpty(android.net.Proxy.getDefaultHost())) {
				proxy = null;
			}
			
			return proxy;
		}
		return null;
	}
    
}
