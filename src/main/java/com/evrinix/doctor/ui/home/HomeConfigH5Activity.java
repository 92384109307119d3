/*
 * Shows a web page described by a HomeH5ConfigBean from the launching intent. onCreate runs
 * initData, which copies the bean's cookie, title and URL into fields, sets the header title and
 * loads the URL. HomeH5WebViewClient reports load errors by saving the failing URL in mFailUrl and
 * showing LoadingView's error view, whose retry reloads that URL. Back presses walk the web
 * history before finishing the activity.
 */
package com.evrinix.doctor.ui.home;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.evrinix.doctor.R;
import com.evrinix.doctor.base.BaseWebViewActivity;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
import com.evrinix.doctor.ui.home.bean.HomeH5ConfigBean;
import com.evrinix.doctor.utils.NetworkUtils;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.frame.utils.StringUtils;
import com.evrinix.frame.utils.ToastUtil;

/**
 * 配置H5界面
 *
 */
public class HomeConfigH5Activity extends BaseWebViewActivity {

    private static final String TAG = HomeConfigH5Activity.class.getSimpleName();
    private LoadingView mLoadView;
    private String mYaoCookie;
    private String mH5Title;
    private String mLoadUrl;
    private HomeH5ConfigBean mH5Bean;
    private View head_layout;
    private String mFailUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        head_layout = findViewById(R.id.head_layout);
        // The header's left button goes through onBackPressed, so it walks web history the same
        // way as the device back key.
        findViewById(R.id.headbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 分享文章
     */
    private void doShare() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:sharewx();");
        }
    }

    @Override
    protected WebChromeClient webChromeClient() {
        return new YaoWebChromeClient();
    }

    @Override
    protected WebViewClient webViewClient() {
        return new HomeH5WebViewClient();

    }

    @Override
    protected void addModuleJavaScriptInterface() {

    }

    @Override
    public void gotoNative(String params, String reMark) {

    }


    @Override
    protected void initWebViewCookie() {
    }

    @Override
    protected String getYaoWangCookie() {
        // Asking for the cookie reloads the saved doctor info into GlobalParameters, while the
        // cookie itself comes back empty.
        initUserData();
        return "";
    }

    public void initUserData() {
        String doctorinfoJson = SharedPreferencesUtils.getDoctorinfoJson(getApplicationContext());
        // With no saved JSON nothing is parsed, and the global HomeDataBean keeps its previous
        // value.
        if(!StringUtils.isEmpty(doctorinfoJson)) {
            GlobalParameters.getInstance().setmHomeDataBean(JSON.parseObject(doctorinfoJson, HomeDataBean.class));
        }
    }

    //获取数据
    private void initData() {
        mLoadView = new LoadingView(this);
        final Bundle extras = getIntent().getExtras();

        // Without the bean the fields stay null, so no title is set, no page loads and only an
        // error is logged.
        if (null != extras && extras.containsKey(ConfigH5Manager.BUNDLE_KEY)) {
            mH5Bean = extras.getParcelable(ConfigH5Manager.BUNDLE_KEY);
            mYaoCookie = mH5Bean.cookie;
            mH5Title = mH5Bean.title;
            mLoadUrl = mH5Bean.loadUrl;
        } else {
            LogUtils.e(TAG, "bundle error");
        }

        initWebViewCookie();

        if (!TextUtils.isEmpty(mH5Title)) {
            setHeaderTitle(mH5Title);
        }

        // Only http or https URLs load; a relative path or file: URL leaves the page blank.
        // mFailUrl starts as this URL so retry has a target.
        if (!TextUtils.isEmpty(mLoadUrl) && (mLoadUrl.startsWith("http://") || mLoadUrl.startsWith("https://"))) {
            mWebView.loadUrl(mLoadUrl);
            LogUtils.e(TAG, "load:" + mLoadUrl);
            mFailUrl = mLoadUrl;
        }

    }

    private class HomeH5WebViewClient extends YaoWebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Retry reloads this failing URL, not the first one.
            mFailUrl = failingUrl;
            LogUtils.d(TAG, "errorCode=" + errorCode + "   description=" + description + "      failingUrl=" + failingUrl);
            displayErrorView();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.e(TAG, url);

            // tel: links go to telePhone and return true so the WebView does not load them.
            if (url.startsWith("tel:")) {// 注意和button、tv、弹出dialog的打电话方式区分
                telePhone(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void displayErrorView() {
        // Empty HTML replaces the WebView's default error page under the error view.
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mLoadView.displayErrorView(new LoadingView.Retry() {

            @Override
            public void retry() {
                // Online, retry steps back one entry if possible, then loads mFailUrl; offline, it
                // shows the error view again with this same Retry and a no-internet toast.
                if (NetworkUtils.isHaveInternet(HomeConfigH5Activity.this)) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                    mWebView.loadUrl(mFailUrl);
                } else {
                    mLoadView.displayErrorView(this);
                    ToastUtil.showMessage(ResUtil.getString(R.string.familydoctor_no_internet));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With history, back steps back only while mLoadView.isVisibility() is false, first
        // restoring the WebView and dismissing both views; otherwise the activity finishes.
        if (mWebView.canGoBack()) {
            if (!mLoadView.isVisibility()) {
                mWebView.setVisibility(View.VISIBLE);
                mLoadView.dismissErrorView();
                mLoadView.dismissLoadView();
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

}
