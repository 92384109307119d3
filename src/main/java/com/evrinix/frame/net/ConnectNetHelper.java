/*
 * Describes one network call for a subclass to fill in: host and path, private parameters, a
 * simulation switch, result callbacks, headers and a model class. paramstoString merges the shared
 * public parameters with the subclass's own and encodes them as the form body that
 * FamilyDoctorRequest sends. VolleyRequestController then routes the outcome back through
 * requestSuccess or requestNetDataFail.
 */
package com.evrinix.frame.net;

import com.android.volley.Request;
import com.evrinix.doctor.nethelper.PublicParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class ConnectNetHelper {

    /**
     * Defaults to POST; setmHttpType changes the verb that FamilyDoctorRequest passes to Volley.
     */
    private int mHttpType = Request.Method.POST;

    public int getHttpType() {
        return mHttpType;
    }

    /**
     * When true, VolleyRequestController answers from the asset at getSimulationFilePath and sends
     * nothing.
     */
    public abstract boolean isUseSimulation();

    public abstract String initServerUrl();

    public abstract HashMap<String, Object> initParameter();

    public abstract void requestSuccess(Object obj);

    public abstract void requestNetDataFail(Object error);

    public abstract String initHostUrl();

    public abstract String getSimulationFilePath();

    public abstract Class getModel();

    public abstract void setModel(Class model);

    public abstract HashMap<String, String> getHeaders();

    public void setmHttpType(int httpType) {
        this.mHttpType = httpType;
    }

    /**
     * 1.得到公用参数 2.得到子类需要的特别的私有参数 3.与公共参数合并成需要提交的参数
     *
     * @return 用&分割的参数
     */
    protected String paramstoString() {
        // Counts the separators written so far, so no '&' follows the last pair; for a map {a=1,
        // b=x y} the result is a=1&b=x+y in the map's iteration order.
        int count = 0;
        Map params = PublicParameter.getPublicParams();

        // 最后得到需要提交的参数，请注意：此段代码认为，子类的私有参数与公共参数没有可能重复的
        Map<String, Object> privateParams = initParameter();
        // putAll overwrites, so a private key with the same name as a public one replaces the
        // public value.
        if (initParameter() != null) {
            params.putAll(privateParams);
        }

        // With no parameters at all, the method returns null rather than an empty string.
        if (params == null || params.size() <= 0) {
            return null;
        }
        StringBuilder encodeParams = new StringBuilder();
        for (Object item : params.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            encodeParams.append(entry.getKey());
            encodeParams.append('=');
            try {
                // A null value still writes its key, giving "key=" with nothing after it.
                if (entry.getValue() != null) {
                    encodeParams.append(URLEncoder.encode(entry.getValue().toString(), "utf-8"));
                }

            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }
            if (count < params.size() - 1) {
                encodeParams.append('&');
                count++;
            } else
                break;
        }
        return encodeParams.toString();
    }
}
