/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra. For a
 * pass-through message it acknowledges receipt to the SDK, then opens LoginActivity when no doctor
 * info is stored, or SlidingMenHomeActivity when the payload parses as JSON. A missing payload
 * goes straight to the home screen. A client-ID event passes the ID to sendPushCid, which posts it
 * to the server together with the device ID and an environment flag. Online-state and tag-result
 * events are only logged.
 */
package com.evrinix.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.ui.account.LoginActivity;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.DeviceInfoUtil;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.PackageUtils;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.frame.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推的广播接收者
 */
public class GTPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtils.e("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        // Each action value selects one SDK event, and values not listed fall through to the
        // default and are ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decodes the payload bytes with the platform default charset.
                    String data = new String(payload);
                    LogUtils.e("GetuiSdkDemo", "receiver payload : " + data);
                    // A non-empty stored doctor info string is taken as the sign that a doctor is
                    // logged in.
                    boolean loginFlag = !StringUtils.isEmpty(SharedPreferencesUtils.getDoctorinfoJson(context.getApplicationContext()));
                    if (!loginFlag) {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        // NEW_TASK is needed because a receiver's context is not an Activity and
                        // cannot start one into an existing task.
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(loginIntent);
                    } else {
                        if (payload != null) {
                            LogUtils.e("PushReceiver", "receiver payload : " + data);
                            try {
                                // 校验消息内容是否为 JSON
                                new JSONObject(data);
                                Intent homeIntent = new Intent(context,
                                        SlidingMenHomeActivity.class);
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(homeIntent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent homeIntent = new Intent(context, SlidingMenHomeActivity.class);
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(homeIntent);
                        }
                    }

                } else {
                    // With no payload at all, the home screen opens without checking the login
                    // state.
                    Intent homeIntent = new Intent(context, SlidingMenHomeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
                }
                break;

            case 10002:
                // 获取ClientID(CID)，并上传到服务器
                String cid = bundle.getString("clientid");
                LogUtils.e("cid"+cid);
                // Sends the client ID to the server each time the SDK reports it, so the server
                // can address pushes to this install.
                sendPushCid(context,cid);
                break;

            case 10007:
                // SDK服务状态通知
                boolean online = bundle.getBoolean("onlineState");
                LogUtils.e("GetuiSdkDemo", "online = " + online);
                break;

            case 10009:
                // 设置标签结果
                String sn = bundle.getString("sn");
                String code = bundle.getString("code");

                String text = "设置标签失败, 未知异常";
                // The code string is parsed to an int to pick a message, and any code not listed
                // keeps the unknown-error text set above.
                switch (Integer.valueOf(code)) {
                    case 0:
                        text = "设置标签成功";
                        break;

                    case 20001:
                        text = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;

                    case 20002:
                        text = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;

                    case 20003:
                        text = "设置标签失败, 标签重复";
                        break;

                    case 20004:
                        text = "设置标签失败, 服务未初始化成功";
                        break;

                    case 20005:
                        text = "设置标签失败, 未知异常";
                        break;

                    case 20006:
                        text = "设置标签失败, tag 为空";
                        break;

                    case 20008:
                        text = "还未登陆成功";
                        break;

                    case 20009:
                        text = "该应用已经在黑名单中,请联系售后支持!";
                        break;

                    case 20010:
                        text = "已存 tag 超过限制";
                        break;

                    default:
                        break;
                }

                // The chosen text is only written to the log and is never shown to the user.
                LogUtils.e("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code);
                LogUtils.e("GetuiSdkDemo", "settag result sn = " + text);
                break;

            default:
                break;
        }
    }


    /**
     * 上传cid 及设备对应值
     * @param cid
     */
    public void sendPushCid(Context context, String cid){
        // Request body with three entries: client_id, device_token and env.
        final HashMap<String,Object> map = new HashMap();
        map.put("client_id",cid);
        map.put("device_token", DeviceInfoUtil.getDeviceId());
        // env is 2 for a debuggable build and 1 for a release build.
        if(PackageUtils.debuggableApp()) {
            map.put("env",2);
        }else {//线上版本 1
            map.put("env",1);
        }
        // Both listeners are empty, so the server's reply and any error are ignored.
        CommonNetHelper netHelper = new CommonNetHelper(ConfigNet.getInstance().setPushTokenUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean familyDoctorBean) {

            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object object) {

            }
        });
        netHelper.setMap(map);
        // Queues the request on the shared request controller for this context.
        VolleyRequestController.getInstance(context).sendRequest(netHelper,context);
    }


}
