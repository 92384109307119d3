/*
 * Base screen that hosts one WebView page and links it to native code. onCreate inflates the
 * layout, finds the views and then configures the WebView, using the subclass's chrome and page
 * clients when they are non-null and the inner default ones otherwise. Pages call native code
 * through the object registered as EvriNixJSBridge, whose enterNativeWithData goes to the
 * subclass's gotoNative. Native code answers through setJavaScriptMethod, which calls
 * window.nativeCallBack on the UI thread. The url field keeps the last address passed to
 * loadWebUrl so the error view's retry can reload it.
 */
package com.evrinix.doctor.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.nethelper.PublicParameter;
import com.evrinix.doctor.ui.account.utils.ParseJson;
import com.evrinix.doctor.utils.NetworkUtils;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.PackageUtils;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;

public abstract class BaseWebViewActivity extends BaseActivity {
    private static final String TAG = BaseWebViewActivity.class
            .getSimpleName();

    /**
     * Set in initView; loadWebUrl does nothing while it is still null.
     */
    protected WebView mWebView;

    /**
     * Only set by initWebViewCookie on API levels below 21, which is why onDestroy checks it for
     * null.
     */
    protected CookieManager mCookieManager;
    protected ProgressBar mWebProgressBar;
    protected Button btn_take_photo;

    /**
     * May return null, in which case YaoWebViewClient is installed; initWebView calls it twice,
     * and the instance from the second call is the one installed.
     */
    protected abstract WebViewClient webViewClient();

    /**
     * Same null rule as webViewClient, with YaoWebChromeClient as the fallback.
     */
    protected abstract WebChromeClient webChromeClient();

    protected abstract void addModuleJavaScriptInterface();

    protected abstract String getYaoWangCookie();

    /**
     * Receives the type and JSON string a page passes to enterNativeWithData; it is called on the
     * WebView's JavaScript bridge thread, not the UI thread.
     */
    public abstract void gotoNative(String target,String data);

    private LoadingView mLoadView;

    private ParseJson mParseJson;

    /**
     * Starts empty; the error view's retry reloads whatever was last stored here.
     */
    public String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setLayoutView(R.layout.activity_webview);
        // initView must run first because initWebView works on the mWebView field it assigns.
        initView();
        initWebView(mWebView);
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView);
        mWebProgressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
        btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
        mParseJson = new ParseJson();
        mLoadView = new LoadingView(this);
    }

    /**
     * Stores the address, then posts loadUrl to the view's queue so the load runs on the UI thread
     * even when called from a bridge method.
     */
    public void loadWebUrl(String url) {
        if (mWebView != null) {
            this.url = url;
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            });
        }
    }

    /**
     * Uses the field for the interface removals and the parameter for the rest; onCreate passes
     * the field itself, so both refer to the same view.
     */
    protected void initWebView(WebView mWebView) {
        // These three names are removed again after the bridge is added, so none of them is left
        // registered at the end.
        this.mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.mWebView.removeJavascriptInterface("accessibility");
        this.mWebView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages can tell they run inside this app by the ";yzdocandroid" suffix on the user agent.
        settings.setUserAgentString(NetworkUtils.getUserAgent() + ";yzdocandroid");

        mWebView.requestFocus();
        mWebView.setWebChromeClient(webChromeClient() == null ? new YaoWebChromeClient() : webChromeClient());
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        /**
         * 开启DomStorage缓存
         * */
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);
        // getDir("databases") gives the app-private "app_databases" directory.
        settings.setDatabasePath(mWebView.getContext().getDir("databases", android.content.Context.MODE_PRIVATE).getPath());
        settings.setSavePassword(false);

        // Downloads are not saved here; the listener hands the URL to another app.
        mWebView.setDownloadListener(new WebViewDownListener());
        mWebView.setWebViewClient(webViewClient() == null ? new YaoWebViewClient() : webViewClient());

        // Only methods annotated @JavascriptInterface on WebDefaultInterface can be called from
        // pages through this name.
        mWebView.addJavascriptInterface(addJavaInterface(this), "EvriNixJSBridge");
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
    }


    /**
     * 设置标题
     *
     * @param title 标题
     */
    protected void doHandleTitle(String title) {
        setHeaderTitle(title);
    }

    /**
     * 添加JS交互模块
     *
     * @param context
     */
    protected final WebViewInterface addJavaInterface(BaseWebViewActivity context) {
        return new WebDefaultInterface(context);
    }

    /**
     * Uses the outer activity's mParseJson and sends navigation to the activity passed in.
     */
    protected class WebDefaultInterface implements WebViewInterface {
        private BaseWebViewActivity parent;

        public WebDefaultInterface(BaseWebViewActivity context) {
            this.parent = context;
        }

        @JavascriptInterface
        public String getParamters() {
            LogUtils.d("do getParam");
            // Any empty serialisation becomes "{}", so pages always get a JSON object string; the
            // map is fetched and serialised up to three times per call.
            if(!TextUtils.isEmpty(mParseJson.getJsonStringFromHashMap(PublicParameter.getPublicParams()))){
                LogUtils.d("" + mParseJson.getJsonStringFromHashMap(PublicParameter.getPublicParams()));
                return mParseJson.getJsonStringFromHashMap(PublicParameter.getPublicParams());
            }
            return "{}";
        }

        @JavascriptInterface
        public String getLocation() {
            LogUtils.d("do getLocation");
            String city = GlobalParameters.getInstance().getLocationCity();
            String province = GlobalParameters.getInstance().getLocationProvince();
            // Both values must be non-empty, otherwise "{}" is returned; the province goes under
            // the key "provice" exactly as written.
            if(!TextUtils.isEmpty(city) && !TextUtils.isEmpty(province)){
                HashMap<String,Object> map = new HashMap<>();
                map.put("city", city);
                map.put("provice", province);
                return mParseJson.getJsonStringFromHashMap(map);
            }
            return "{}";
        }

        @JavascriptInterface
        public void toast(String message) {
            LogUtils.d("do toast");
            ToastUtil.showMessage(message);
        }


        @JavascriptInterface
        public void shareSocial(String jsonParams) {
            LogUtils.d("nativebridge", "shareData:"+jsonParams);
        }

        @JavascriptInterface
        public void enterNativeWithData(String type,String jsonParams) {
            parent.gotoNative(type, jsonParams);
        }

    }

    /**
     * Declares only shareSocial; the other bridge methods are reachable through their own
     * annotations on WebDefaultInterface.
     */
    public interface WebViewInterface {
        @JavascriptInterface
        public void shareSocial(String jsonParams);
    }


    /**
     * The id goes inside double quotes unescaped, so it must contain no double quote; backslashes
     * are escaped before single quotes so the backslashes added for quotes are not doubled.
     * Example: id "a1" and payload it's gives javascript:window.nativeCallBack("a1",'it\'s').
     */
    public void setJavaScriptMethod(final String id, final String jsString) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The payload goes in a single-quoted script string, so its backslashes and quotes are escaped.
                String js = "javascript:window.nativeCallBack(\"" + id + "\",'" + jsString.replace("\\", "\\\\").replace("'", "\\'") + "')";//调用js函数
                LogUtils.d(TAG,js);
                mWebView.loadUrl(js);
            }
        });
    }

    /**
     * Below API 21 CookieSyncManager.createInstance must run before CookieManager is used; all
     * cookies are cleared, then the app version name and code are set for domainUrl.
     */
    protected void initWebViewCookie() {
        //设置cookie
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
            mCookieManager = CookieManager.getInstance();
            mCookieManager.setAcceptCookie(true);
            mCookieManager.removeAllCookie();
            mCookieManager.setCookie(ConfigNet.getInstance().domainUrl, "appVersion=" + PackageUtils.getVersionName());
            mCookieManager.setCookie(ConfigNet.getInstance().domainUrl, "appVersionCode=" + PackageUtils.getVersionCode());
        }
    }


    public class WebViewDownListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Only the URL is used: it is opened with ACTION_VIEW, and the user agent,
            // disposition, type and length are ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }


    public class YaoWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.d(TAG, "onProgressChanged:" + newProgress);
            // Example: 40 shows the bar at 40; 100 hides it.
            if (newProgress < 100) {
                mWebProgressBar.setVisibility(View.VISIBLE);
                mWebProgressBar.setProgress(newProgress);
            } else {
                mWebProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtils.d(TAG, "onReceivedTitle");
            super.onReceivedTitle(view, title);
            // The header title is also set again from view.getTitle() in onPageFinished, so it can
            // change twice per load.
            doHandleTitle(title);
        }

        @Override
        public void onRequestFocus(WebView view) {
            LogUtils.d(TAG, "onRequestFocus");
            super.onRequestFocus(view);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            LogUtils.d(TAG, "onJsAlert");
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            LogUtils.d(TAG, "onJsConfirm");
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            LogUtils.d(TAG, "onJsPrompt");
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url,
                                        String message, JsResult result) {
            LogUtils.d(TAG, "onJsBeforeUnload");
            return super.onJsBeforeUnload(view, url, message, result);
        }
    }


    public class YaoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d(TAG, "shouldOverrideUrlLoading");
            // The default returns false, so the WebView loads the link itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.d(TAG, "onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.d(TAG, "onPageFinished");
            super.onPageFinished(view, url);
            doHandleTitle(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            LogUtils.e(TAG, "onReceivedError");
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Called after the default handling, so the failed page is replaced by the blank page
            // and error view.
            displayErrorView();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            LogUtils.e(TAG, "onReceivedSslError");
            // Cancelling abandons any load that hits a certificate error instead of continuing it.
            handler.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Cookies were only set when initWebViewCookie ran on an old API, so only then are they
        // cleared again.
        if (Build.VERSION.SDK_INT < 21 && mCookieManager != null) {
            mCookieManager.removeAllCookie();
        }
        // History is cleared before the activity's own teardown.
        mWebView.clearHistory();
        super.onDestroy();
    }

    public void telePhone(String telephone){
        // The string is parsed as a URI, so it needs the "tel:" scheme; ACTION_CALL places the
        // call directly and needs the CALL_PHONE permission.
        startActivity(new Intent(Intent.ACTION_CALL,Uri.parse(telephone)));
    }

    private void displayErrorView(){
        // Loads an empty document so the failed page's content is not left behind the error view.
        mWebView.loadDataWithBaseURL(null, "","text/html", "utf-8", null);
        mLoadView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                // With a connection the view goes back one entry if it can and then reloads the
                // stored url; without one it shows the error view again with this same retry and a
                // toast.
                if (NetworkUtils.isHaveInternet(BaseWebViewActivity.this)) {
                    if(mWebView.canGoBack()){
                        mWebView.goBack();
                    }
                    mWebView.loadUrl(url);
                } else {
                    // Here this is the anonymous Retry, so the next tap runs the same check again.
                    mLoadView.displayErrorView(this);
                    ToastUtil.showMessage(ResUtil.getString(R.string.familydoctor_no_internet));
                }
            }
        });
    }
}
