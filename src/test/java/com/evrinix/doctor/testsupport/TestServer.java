package com.evrinix.doctor.testsupport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
import com.evrinix.frame.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import stubserver.StubServer;

/** The replacement server in-process, on the address the app's setting names, and a doctor's session. */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    /** A server with the data file's state, listening where ConfigNet points the app. */
    public static StubServer fresh() {
        try {
            if (server != null) {
                server.stop();
                // the app's Volley client keeps pooled connections to the stopped server (no stale check): a new one
                org.robolectric.util.ReflectionHelpers.setStaticField(com.evrinix.frame.net.VolleyRequestController.class, "sInstance", null);
            }
            int port = new URI(ConfigNet.getInstance().domainUrl).getPort();
            server = StubServer.start(port, "stubs/stubserver/data.json");
            return server;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Keeps a doctor of the data file signed in as LoginActivity does: the session bean and doctorinfo_json. */
    public static HomeDataBean signIn(String doctorId) {
        String token = server.getToken(doctorId);
        JSONObject answer = JSON.parseObject(post(ConfigNet.getInstance().mainUrl, "access_token=" + token));
        answer.getJSONObject("data").put("access_token", token);
        HomeDataBean bean = JSON.parseObject(answer.toJSONString(), HomeDataBean.class);
        GlobalParameters.getInstance().setmHomeDataBean(bean);
        SharedPreferencesUtils.saveDoctorInfoJson(DoctorApplication.getApp(), answer.toJSONString());
        return bean;
    }

    /** A plain form POST to the server, as another client (the patient's app, the admin) would send. */
    public static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ConfigNet.getInstance().domainUrl + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
