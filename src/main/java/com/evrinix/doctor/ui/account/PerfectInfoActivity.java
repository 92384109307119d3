/*
 * Hosts a web form in a WebView, loaded from a path passed in the launch intent, and acts as the
 * native side of the page's JavaScript bridge. The page calls gotoNative with a function name;
 * parseXml maps it to a method name, and invokeMethod calls that method by reflection with the
 * JSON argument, reaching getPicture, home, updateCommit or back. getPicture stores the page's
 * call id and opens the photo picker through PhotoHandler. The picked bitmap comes back through
 * onActivityResult and is uploaded as a multipart request. The returned image URL is passed to the
 * page under the stored call id through setJavaScriptMethod. The back key either walks the WebView
 * history or needs a second press within two seconds to close every activity.
 */
package com.evrinix.doctor.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.base.BaseWebViewActivity;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.constant.PageGuideParameters;
import com.evrinix.doctor.leancloud.LeancloudManager;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.account.dialog.BaseAlertDialog;
import com.evrinix.doctor.ui.account.dialog.ChoicePicDialog;
import com.evrinix.doctor.ui.account.fileupload.MultipartDoctorRequest;
import com.evrinix.doctor.ui.account.fileupload.MultipartRequestParams;
import com.evrinix.doctor.ui.account.utils.ParseJson;
import com.evrinix.doctor.ui.account.utils.ParseXml;
import com.evrinix.doctor.ui.account.utils.Utility;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.ui.mine.fragment.PhotoSelectorHandler;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.DeviceInfoUtil;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.PackageUtils;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;

/**
 * 资料填写
 */
public class PerfectInfoActivity extends BaseWebViewActivity implements View.OnClickListener {

    private String TAG = PerfectInfoActivity.class.getSimpleName();

    /**
     * Request code for the camera intent in getPic; the album intent there passes the same literal
     * value 1.
     */
    private static final int TAKE_PHOTO = 1;

    /**
     * Maps function names sent by the page to method names of this class; gotoNative passes its
     * result to invokeMethod.
     */
    private ParseXml parseXml;
    private ParseJson parseJson;
    /**
     * Call id of the page request that asked for a picture; the upload callbacks answer the page
     * under this id.
     */
    private String getPicCallId;
    /**
     * File Uri the camera is told to write to, set each time onTakePho runs.
     */
    private Uri imageUri;

    private PhotoHandler photoHandler;
    /**
     * From the "isBack" extra: true makes back walk WebView history, false makes it a double-press
     * exit.
     */
    private boolean isBack = false;
    /**
     * Time of the last back press that showed the exit toast; 0 means no such press yet.
     */
    private long curTime;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to photoHandler whatever its request code, and super.onActivityResult
        // is not called.
        photoHandler.handlePhotoActivityResult(requestCode,
                resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTitle only reads intent extras, so it can run before the page is loaded.
        initTitle();
        LeancloudManager.getInstance().initSDK(getApplicationContext());
        // The handler and both parsers are created before loadWebUrl, so they exist by the time
        // the page calls the bridge.
        photoHandler = new PhotoHandler(this);
        parseXml = new ParseXml(this, "webview/nativetoweb");
        parseJson = new ParseJson();

        isBack = getIntent().getBooleanExtra("isBack", false);

        String extraUrl = getIntent().getStringExtra("url");

        // The url field becomes domainUrl plus the trimmed extra, e.g. extra " /info " gives
        // domainUrl + "/info". finish() only schedules the close, so the lines below still run
        // with url as it was.
        if (extraUrl != null && !extraUrl.equals("")) {
            url = ConfigNet.getInstance().domainUrl + extraUrl.trim();
        } else {
            finish();
        }
        // Passing false hides the test button; its click listener is still attached.
        isTest(false);

        loadWebUrl(url);

        //用来判断页面引导指示图片
        if (getIntent().getBooleanExtra("isShowGuide", false) && !PageGuideParameters.getGuidePageData(getLocalClassName())) {
            setBaseGuideImage(R.mipmap.guide_pic5, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageGuideParameters.setGuidePageData(getLocalClassName(), true);
                    dismissGuideImage();
                }
            });
        }
    }

    /**
     * 是否显示测试按钮
     *
     * @param isShow 是否显示
     */
    private void isTest(boolean isShow) {
        // The listener is attached in both branches, so isShow only changes visibility and the
        // long-press URL editor.
        btn_take_photo.setOnClickListener(this);
        if (isShow) {
            initOtherBtn();
            btn_take_photo.setVisibility(View.VISIBLE);
        } else {
            btn_take_photo.setVisibility(View.GONE);
        }
    }

    /**
     * 根据传过来的标示设置标题
     */
    private void initTitle() {
        //判断是否是实名认证时的标题
        if (getIntent().getBooleanExtra("isRealName", false)) {
            // In the real-name and video cases the header's left button goes back in WebView
            // history and finishes only when there is none.
            setHeaderTitle(R.string.real_name_title);
            setHeadLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }
            });
            //判断是否是上传视频的标题
        } else if (getIntent().getBooleanExtra("isVideo", false)) {
            setHeaderTitle(R.string.register_video_title);
            setHeadLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            // With neither title extra set, the header is hidden.
            dismissHeader();
        }
    }


    /**
     * Uploads an image given by Uri after resolving it to a file path, reading the call id from
     * GlobalParameters rather than from the field.
     */
    private void uploadPic(Uri imageUri) {
        getPicCallId = GlobalParameters.getInstance().getPicCallId();
        LogUtils.d(TAG, "getpic: " + getPicCallId);

        String filePath = Utility.getPathFromKitKat(this, imageUri);

        LogUtils.d(TAG, "filePath: " + filePath);

        // An empty path only logs, and no request or dialog is shown.
        if (!TextUtils.isEmpty(filePath)) {
            File mFile = new File(filePath);
            LogUtils.d(TAG, mFile.isFile() + ",,," + mFile.exists());

            // The progress dialog is shown before the request; both the success and the error
            // listener dismiss it.
            ProgressViewDialog.show(getSupportFragmentManager(), "玩命加载中...", true);

            MultipartRequestParams multipartRequestParams = new MultipartRequestParams();
            multipartRequestParams.put("file", mFile);
            multipartRequestParams.put("type", "face");
            // Without a home data bean the token is sent as an empty string; getData() itself is
            // not checked for null.
            if (GlobalParameters.getInstance().getmHomeDataBean() != null) {
                multipartRequestParams.put("access_token", GlobalParameters.getInstance().getmHomeDataBean().getData().getAccessToken());
                LogUtils.d(TAG, "ACCESS_TOKEN OK");
            } else {
                multipartRequestParams.put("access_token", "");
                LogUtils.d(TAG, "ACCESS_TOKEN FAILED !");
            }
            // The "" + prefix turns each value into a string, so a null value is sent as "null".
            multipartRequestParams.put("app_version", "" + PackageUtils.getVersionCode());
            multipartRequestParams.put("system", "android");
            multipartRequestParams.put("system_version", "" + DeviceInfoUtil.getVersionRELEASE());
            multipartRequestParams.put("phone_model", "" + DeviceInfoUtil.getBrand());
            multipartRequestParams.put("meid", "" + DeviceInfoUtil.getDeviceId());
            multipartRequestParams.put("p_version", "" + PackageUtils.getVersionName());

            // The target is domainUrl + uploadImg from ConfigNet.
            MultipartDoctorRequest multipartRequest = new MultipartDoctorRequest(ConfigNet.getInstance().domainUrl + ConfigNet.getInstance().uploadImg, multipartRequestParams, new Response.Listener() {

                @Override
                public void onResponse(Object response) {
                    ProgressViewDialog.dismissDialog();
                    if (response != null) {
                        LogUtils.d(TAG, response.toString());
                        // ret "1" sends data.image_url to the page as {"image_url":"..."}; any
                        // other ret toasts the server's msg; a missing ret shows nothing.
                        String mRet = parseJson.getStrFromJson(response.toString(), "ret");
                        if (mRet != null) {
                            if (mRet.equals("1")) {
                                String data = parseJson.getStrFromJson(response.toString(), "data");
                                String image_url = parseJson.getStrFromJson(data, "image_url");
                                setJavaScriptMethod(getPicCallId, "{\"image_url\":\"" + image_url + "\"}");
                                LogUtils.d(TAG, "{\"image_url\":\"" + image_url + "\"}");
                            } else {
                                ToastUtil.showMessage(parseJson.getStrFromJson(response.toString(), "msg"));
                            }
                        }
                    } else {
                        ToastUtil.showMessage(R.string.network_error);
                        return;
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressViewDialog.dismissDialog();
                    ToastUtil.showMessage(R.string.network_error);
                }
            });

            // Queued without cache and tagged with this activity.
            VolleyRequestController.getInstance(DoctorApplication.getApp()).addToRequestQueueWithoutCache(multipartRequest, this);
        } else {
            LogUtils.d("图片上传失败2");
            return;
        }

    }

    @Override
    protected WebViewClient webViewClient() {
        return null;
    }

    @Override
    protected WebChromeClient webChromeClient() {
        return null;
    }

    @Override
    public void gotoNative(String fun, String json) {
        invokeMethod(parseXml.getReflectMethod(fun), json);
    }

    /**
     * Handles the page's picture request: stores the call id in both the field and
     * GlobalParameters, then chooses cropping from "showEdit".
     */
    public void getPicture(String json) {
        getPicCallId = parseJson.getCallIdFromJson(json);
        GlobalParameters.getInstance().setPicCallId(getPicCallId);

        String showEdit = parseJson.getStrFromJson(json, "showEdit");

        LogUtils.d(TAG, "getPicture:" + json);
        // Only the exact string "1" turns cropping on; any other value or a missing key turns it
        // off.
        if (showEdit != null) {
            if (showEdit.equals("1")) {
                photoHandler.setIsCropped(true);
            } else {
                photoHandler.setIsCropped(false);
            }
        } else {
            photoHandler.setIsCropped(false);
        }

        // The picked image returns through onActivityResult, photoHandler, onPhotoSelect and then
        // upLoadPicture.
        photoHandler.showPopupWindow();

    }

    /**
     * Acknowledges the page with "{}", opens the home screen and closes this one.
     */
    public void home(String json) {
        String callId = parseJson.getCallIdFromJson(json);
        LogUtils.d(TAG, "home:" + json);
        ToastUtil.showNetErrorMessage("资料提交成功\n" + "审核时间为1-3个工作日,请耐心等候");
        setJavaScriptMethod(callId, "{}");

        startActivity(new Intent(this, SlidingMenHomeActivity.class));
        finish();
    }

    public void updateCommit(String json) {
        String callId = parseJson.getCallIdFromJson(json);
        LogUtils.d(TAG, "updateCommit:" + json);
        // RESULT_OK is set before finish so the launching activity receives it.
        setResult(RESULT_OK);
        ToastUtil.showNetErrorMessage("资料提交成功\n" + "审核时间为1-3个工作日,请耐心等候");
        setJavaScriptMethod(callId, "{}");
        finish();
    }

    public void back(String json) {
        String callId = parseJson.getCallIdFromJson(json);
        LogUtils.d(TAG, "back:" + json);
        // Replies to the page before finish so the call id is answered.
        setJavaScriptMethod(callId, "{}");
        finish();

    }

    // 通过反射机制调用本类方法.json 调用的方法中要传递的参数
    public void invokeMethod(String methodName, String json) {
        try {
            if (methodName == null || methodName.equals("")) {
                return;
            }
            Method m = getClass().getMethod(methodName, String.class);
            m.invoke(this, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picker used by the test button: camera or album through ChoicePicDialog.
     */
    private void getPic() {
        new ChoicePicDialog(this, new ChoicePicDialog.OnChoicePicBack() {

            @Override
            public void onTakePho() {
                //调用系统相机
                String fileSaveRootPath = Environment.getExternalStorageDirectory().getPath() + "/yzdoctor/photo";

                File dirs = new File(fileSaveRootPath);
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }
                File tempFile = new File(fileSaveRootPath + File.separator + System.currentTimeMillis() + ".jpg");
                imageUri = Uri.fromFile(tempFile);
                LogUtils.d(TAG, "imageUri: " + imageUri);

                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full image to imageUri.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                startActivityForResult(openCameraIntent, TAKE_PHOTO);
            }

            @Override
            public void onChooseFromAlbum() {
                //从系统相册选择图片
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Uses request code 1, the same as TAKE_PHOTO, so both results reach photoHandler
                // with the same code.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel() {

            }
        }).show();

    }

    @Override
    public void onBackPressed() {
        // The back key is handled only by onBack; super.onBackPressed is not called.
        onBack();
    }

    @Override
    protected String getYaoWangCookie() {
        return null;
    }

    @Override
    protected void addModuleJavaScriptInterface() {

    }

    /**
     * With isBack false, a first press, or one more than 2000 ms after the last, records the time
     * and toasts. Pressing at 10000 ms and again at 11500 (1500 < 2000) closes every activity. A
     * second press at 12500 toasts again instead. A press exactly 2000 ms later matches neither
     * test and does nothing.
     */
    private void onBack() {

        if (isBack) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            if (curTime == 0 || System.currentTimeMillis() - curTime > 2000) {
                curTime = System.currentTimeMillis();
                ToastUtil.showMessage(ResUtil.getString(R.string.app_exit));
                return;
            }

            if (curTime != 0 && (System.currentTimeMillis() - curTime) < 2000) {
                // Closes all activities the application tracks, then this one.
                DoctorApplication.getApp().removeAllActivity();
                finish();
            }

        }


    }

    //其他按钮view
    public void initOtherBtn() {
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                View inputView = LayoutInflater.from(PerfectInfoActivity.this).inflate(
                        R.layout.layout_text, null);
                final EditText urlInput = (EditText) inputView.findViewById(R.id.edit_input);
                urlInput.setText(url);
                urlInput.setSelection(url.length());

                new BaseAlertDialog(PerfectInfoActivity.this)
                        .builder()
                        .addView(inputView)
                        .setMsg("设置地址")
                        .setNegativeButton("", null)
                        .setPositiveButton("", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String mUrl = urlInput.getText().toString().trim();

                                if (mUrl != null && !mUrl.equals("")) {
                                    url = mUrl;
                                    LogUtils.d(TAG, url);
                                    loadWebUrl(url);
                                }
                            }
                        }, true).show();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btn_take_photo is handled; other ids fall through.
        switch (v.getId()) {
            case R.id.btn_take_photo:
                getPic();
                break;

        }

    }

    /**
     * Uploads the bitmap handed over by PhotoEditListener with the same fields as uploadPic, but
     * sends the Bitmap itself and answers under the getPicCallId field. A null bitmap returns
     * before any dialog is shown.
     */
    public void upLoadPicture(final Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }

        ProgressViewDialog.show(getSupportFragmentManager(), "玩命加载中...", true);
        MultipartRequestParams multipartRequestParams = new MultipartRequestParams();
        if (GlobalParameters.getInstance().getmHomeDataBean() != null) {
            multipartRequestParams.put("access_token", GlobalParameters.getInstance().getmHomeDataBean().getData().getAccessToken());
            LogUtils.d(TAG, "ACCESS_TOKEN OK");
        } else {
            multipartRequestParams.put("access_token", "");
            LogUtils.d(TAG, "ACCESS_TOKEN FAILED !");
        }
        multipartRequestParams.put("app_version", "" + PackageUtils.getVersionCode());
        multipartRequestParams.put("system", "android");
        multipartRequestParams.put("system_version", "" + DeviceInfoUtil.getVersionRELEASE());
        multipartRequestParams.put("phone_model", "" + DeviceInfoUtil.getBrand());
        multipartRequestParams.put("meid", "" + DeviceInfoUtil.getDeviceId());
        multipartRequestParams.put("p_version", "" + PackageUtils.getVersionName());

        // The file part is a Bitmap here, where uploadPic passes a File.
        multipartRequestParams.put("file", bitmap);
        multipartRequestParams.put("type", "face");

        MultipartDoctorRequest multipartRequest = new MultipartDoctorRequest(ConfigNet.getInstance().domainUrl + ConfigNet.getInstance().uploadImg, multipartRequestParams, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                ProgressViewDialog.dismissDialog();
                if (response != null) {
                    LogUtils.d(TAG, response.toString());
                    String mRet = parseJson.getStrFromJson(response.toString(), "ret");
                    if (mRet != null) {
                        // Same outcome rules as uploadPic: ret "1" forwards image_url to the page,
                        // any other ret toasts msg.
                        if (mRet.equals("1")) {

                            String data = parseJson.getStrFromJson(response.toString(), "data");
                            String image_url = parseJson.getStrFromJson(data, "image_url");
                            setJavaScriptMethod(getPicCallId, "{\"image_url\":\"" + image_url + "\"}");
                            LogUtils.d(TAG, "{\"image_url\":\"" + image_url + "\"}");

                        } else {
                            ToastUtil.showMessage(parseJson.getStrFromJson(response.toString(), "msg"));
                        }
                    }
                } else {
                    ToastUtil.showMessage(R.string.network_error);
                    return;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressViewDialog.dismissDialog();
                ToastUtil.showMessage(R.string.network_error);
            }
        });

        VolleyRequestController.getInstance(DoctorApplication.getApp()).addToRequestQueueWithoutCache(multipartRequest, this);
    }

    /**
     * Adapts PhotoSelectorHandler to this activity. Its intents are started from the activity so
     * the results come back to onActivityResult, and picked photos are sent to upLoadPicture.
     */
    private final class PhotoHandler extends PhotoSelectorHandler {

        /**
         * One listener instance, returned by every getListener call.
         */
        private final PhotoActionListener mPhotoEditorListener = new PhotoEditListener();

        public PhotoHandler(Context context) {
            super(context);
        }

        @Override
        public PhotoActionListener getListener() {
            return mPhotoEditorListener;
        }

        @Override
        public void startPhotoActivity(Intent intent, int requestCode, Uri uri) {

            // The uri argument is not used; only the intent and request code are passed on.
            PerfectInfoActivity.this.startActivityForResult(intent, requestCode);
        }

        private class PhotoEditListener extends PhotoActionListener {

            /**
             * Sends the selected bitmap straight to upLoadPicture.
             */
            @Override
            public void onPhotoSelect(Bitmap bmp) throws FileNotFoundException {

                //图片上传
                upLoadPicture(bmp);
            }

        }
    }
}
