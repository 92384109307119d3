/*
 * Generic request helper: its overrides hand ConnectNetHelper the URL, host and parameter map and
 * receive the raw result in requestSuccess or requestNetDataFail. On success the JSON text is
 * wrapped in a FamilyDoctorBean, two ret codes trigger side effects (an update prompt when an
 * activity was given, and a forced offline), an optional model class is parsed from the same text,
 * and the bean goes to the success listener. Callers set the map and model before requestNetData,
 * as the class comment's usage shows.
 */
package com.evrinix.doctor.nethelper;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.CheckUpdateBean;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.download.DownloadApk;
import com.evrinix.doctor.leancloud.LeancloudManager;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.frame.base.RootActivity;
import com.evrinix.frame.net.ConnectNetHelper;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的网络请求
 * 以后的请求可以都用这个。
 * <p/>
 * 用法：
 * CommonNetHelper netHelper = new CommonNetHelper(ConfigNet.getInstance().domainUrl + URLConfig.check_alert,
 * new CommonNetHelper.SuccessListener() {
 *
 * @Override public void responseData(FamilyDoctorBean bean) {
 * AppBean  appBean = (AppBean)bean.getBean();
 * ToastUtil.showToastNews(appBean.getData().getApp().getUrl());
 * }
 * }, new CommonNetHelper.ErrorListener() {
 * @Override public void responseErrorData(Object result) {
 * ToastUtil.showToast(result.toString());
 * }
 * });
 * netHelper.setMap(dataHashMap);
 * netHelper.setModel(AppBean.class);
 * netHelper.requestNetData();
 */
public class CommonNetHelper extends ConnectNetHelper {

    private String url = "";
    /**
     * Host defaults to the configured domainUrl when the helper is built; setHostUrl replaces it.
     */
    private String hostUrl = ConfigNet.getInstance().domainUrl;
    private HashMap<String, Object> map;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private RootActivity activity;
    /**
     * Raw Class of an optional bean; when non-null, requestSuccess parses the whole response into
     * it and attaches it with setBean.
     */
    private Class model;

    private boolean isUseSimulation = false;
    private String simulationFilePath;

    /**
     * 不带Activity参数，检测到需要更新时不弹更新框
     */
    public CommonNetHelper(String url, SuccessListener successListener, ErrorListener errorListener) {
        this.url = url;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    /**
     * 带上Activity参数，当检测到需要更新时则更新
     *
     */
    public CommonNetHelper(RootActivity activity, String url, SuccessListener successListener, ErrorListener errorListener) {
        this.url = url;
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.activity = activity;
    }

    @Override
    public String initServerUrl() {
        return url;
    }

    @Override
    public String initHostUrl() {
        return hostUrl;
    }

    @Override
    public HashMap<String, Object> initParameter() {

        // Returns null until setMap has been called.
        return map;
    }

    @Override
    public void requestSuccess(Object result) {
        // With no success listener set nothing runs at all, including the 2222 and 1005 handling
        // below.
        if (successListener != null) {
            try {
                // Text that is not a JSON object lands in the catch, which reports null to the
                // error listener instead of calling the success listener.
                JSONObject jsonObj = new JSONObject(result.toString());
                //FamilyDoctorBean前面所有成功的Bean都可以解析为此(jsonObj必须有ret和msg字段)
                FamilyDoctorBean bean = new FamilyDoctorBean(jsonObj);

                // For ret 2222 the progress dialog is closed, the raw JSON is stored with
                // saveCheckUpdateJSON and the text is re-parsed as CheckUpdateBean for update; the
                // success listener still runs afterwards.
                if (bean.getRet() == 2222) {
                    ProgressViewDialog.dismissDialog();
                    SharedPreferencesUtils.saveCheckUpdateJSON(result.toString());
                    update(JSON.parseObject(result.toString(), CheckUpdateBean.class));
                } else if (bean.getRet() == 1005) {
                    //离线
                    if (LeancloudManager.getInstance() != null && LeancloudManager.getInstance().getLeanOffline() != null) {
                        LeancloudManager.getInstance().getLeanOffline().forceOffline();
                    }

                }

                // With a model set, the same response text is parsed twice: once as a JSONObject
                // and once by fastjson into model.
                if (null != model) {
                    bean.setBean(JSON.parseObject(result.toString(), model));
                }

                successListener.responseData(bean);
            } catch (JSONException e) {
                e.printStackTrace();
                if (errorListener != null) {
                    errorListener.responseErrorData(null);
                }
            }
        }
    }

    @Override
    public void requestNetDataFail(Object result) {
        // The toast appears only when an error listener exists, after that listener has run.
        if (errorListener != null) {

            errorListener.responseErrorData(result);
            ToastUtil.showNetErrorMessage();
        }
    }

    @Override
    public Class getModel() {
        return model;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMap(Map<String, ?> map) {
        // Copies the caller's map, so later changes to the passed map do not alter this request's
        // parameters.
        this.map = new HashMap<String, Object>(map);
    }

    @Override
    public void setModel(Class model) {
        this.model = model;
    }

    @Override
    public boolean isUseSimulation() {
        return isUseSimulation;
    }

    @Override
    public String getSimulationFilePath() {
        return simulationFilePath;
    }

    public void setUseSimulation(boolean useSimulation) {
        isUseSimulation = useSimulation;
    }

    public void setSimulationFilePath(String simulationFilePath) {
        this.simulationFilePath = simulationFilePath;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    /**
     * The download helper is built before the dialog so the click listener can close the shared
     * dialog and start the download from getUrl; the last argument makes the prompt
     * non-cancelable.
     */
    public void update(final CheckUpdateBean checkUpdateBean) {

        if (null == activity) {
            return;
        }
        final DownloadApk downloadApk = new DownloadApk(activity);
        PublicDialogUtils.getInstance().showOneButtonAlertDialog(
                checkUpdateBean.getData().getApp().getTitle(),
                checkUpdateBean.getData().getApp().getTxt(),
                activity,
                ResUtil.getString(R.string.immediately_update_app),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                        downloadApk.downLoadApk(checkUpdateBean.getData().getApp().getUrl());
                    }
                }, false);

    }

    public interface SuccessListener {
        void responseData(FamilyDoctorBean bean);
    }

    public interface ErrorListener {
        void responseErrorData(Object result);
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return null;
    }
}
