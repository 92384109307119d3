/*
 * Shows a read-only preview of the doctor's advice and submits it to the diagnosis-finish
 * endpoint. The data comes from the "drugBean" and "druglist" intent extras. onCreate reads the
 * service type, initView binds the views and wires the save button, and process fills each section
 * and turns the drug list into the `drug` JSON string. saveNet sends that string together with the
 * DrugBean fields. When the server returns ret 1, saveNet deletes the locally stored drug info for
 * the inquiry and opens either the chat screen or the home screen. saveNet reads drugBean and
 * drug, which process sets first.
 */
package com.evrinix.doctor.ui.disposeorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.DiagnosisFinishBean;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.bean.ServiceTypeBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.disposeorder.bean.DrugBean;
import com.evrinix.doctor.ui.disposeorder.bean.DrugListBean;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.ui.home.fragment.ChatActivity;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.StringUtils;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医嘱预览
 */
public class PreviewActivity extends BaseActivity {

    private TextView doctorDescText;
    private TextView initialCheckText;
    private TextView consultText;
    private TextView medicineAdviseText;
    private LinearLayout medicineAdviseLin; // 添加医嘱LinearLayout
    private TextView saveText; // 保存到服务器、开处方button
    private DrugBean drugBean;

    /**
     * JSON array text built by arrayToJson during process and sent as the "drug" parameter; it
     * stays the empty string when druglist is null or empty.
     */
    private String drug = "";
    public ArrayList<DrugListBean> druglist;// 药品列表

    /**
     * Intent extra key for the service type; the value ServiceTypeBean.SERVICE_P relabels the
     * button as "开处方" and sends a successful save back to ChatActivity.
     */
    public static final String SERVICE_TYPE = "service_type";

    private String service_type; // 服务类型
    private LinearLayout recipeCheckLin;
    private TextView recipeCheckText;
    private LinearLayout medicineAdviseTitleLin; // 标题linearlayout
    private TextView initialCheckTitle; // 初步检查title
    private LinearLayout initialCheckLin; // 初步检查
    private LinearLayout medicineLin; // 添加药品lin
    private LinearLayout doctorDescLin; // 问诊描述lin
    private LinearLayout consultTextLin; // 诊断建议lin

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_preview);
        setHeaderTitle("医嘱预览");

        // getStringExtra returns null when the extra is absent, so every later use checks
        // StringUtils.isEmpty before calling equals.
        if (getIntent() != null) {
            service_type = getIntent().getStringExtra(SERVICE_TYPE);
        }

        // service_type is read before initView because initView picks the button label from it,
        // and initView runs before process because process writes into the views bound there.
        initView();
        process();
    }

    public void initView() {
        // 问诊描述
        doctorDescText = (TextView) findViewById(R.id.doctor_desc_text);
        // 初步检查
        initialCheckText = (TextView) findViewById(R.id.initial_check_text);
        // 初步检查标题
        initialCheckTitle = (TextView) findViewById(R.id.initial_check_title);
        // 诊断建议
        consultText = (TextView) findViewById(R.id.consult_text);
        // 添加医嘱
        medicineAdviseText = (TextView) findViewById(R.id.medicine_advise_text);
        // 添加医嘱linearlayout
        medicineAdviseLin = (LinearLayout) findViewById(R.id.medicine_advise_lin);
        // 开处方、保存button
        saveText = (TextView) findViewById(R.id.save_text);
        if (!StringUtils.isEmpty(service_type) && service_type.equals(ServiceTypeBean.SERVICE_P)) {
            saveText.setText("开处方");
        }
        // 诊断
        recipeCheckLin = (LinearLayout) findViewById(R.id.recipe_check_lin);
        recipeCheckText = (TextView) findViewById(R.id.recipe_check_text);
        // 添加医嘱标题linearlayout
        medicineAdviseTitleLin = (LinearLayout) findViewById(R.id.medicine_advise_title_lin);
        // 初步检查
        initialCheckLin = (LinearLayout) findViewById(R.id.initial_check_lin);
        // 添加药品
        medicineLin = (LinearLayout) findViewById(R.id.medicine_lin);
        // 问诊描述lin
        doctorDescLin = (LinearLayout) findViewById(R.id.doctor_desc_lin);
        // 诊断建议lin
        consultTextLin = (LinearLayout) findViewById(R.id.consult_text_lin);

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNet();
            }
        });
    }

    public void process() {
        if (getIntent() != null) {
            // Both extras are read by key; either can be null, and every use in process checks for
            // that.
            drugBean = (DrugBean) getIntent().getSerializableExtra("drugBean");
            druglist = (ArrayList<DrugListBean>) getIntent().getSerializableExtra("druglist");
        }

        if (drugBean != null) {
            // Each section becomes visible only when its text is non-empty; this method never
            // hides a section that has text.
            if (!TextUtils.isEmpty(drugBean.doctor_desc)) {
                doctorDescLin.setVisibility(View.VISIBLE);
                doctorDescText.setText(drugBean.doctor_desc);
            }

            if (!TextUtils.isEmpty(drugBean.consult)) {
                consultTextLin.setVisibility(View.VISIBLE);
                consultText.setText(drugBean.consult);
            }

            if (!TextUtils.isEmpty(drugBean.initial_check)) {
                initialCheckLin.setVisibility(View.VISIBLE);
                initialCheckTitle.setVisibility(View.VISIBLE);
                initialCheckText.setVisibility(View.VISIBLE);
                initialCheckText.setText(drugBean.initial_check);
            }
            // The diagnosis row gets a "诊断: " prefix, but the else branch below hides it again
            // whenever there are no drugs.
            if (!TextUtils.isEmpty(drugBean.recipe_check)) {
                recipeCheckLin.setVisibility(View.VISIBLE);
                recipeCheckText.setText("诊断: " + drugBean.recipe_check);
            }
            // A "Y" flag only relabels the section heading as a prescription; what is actually
            // sent is decided in saveNet.
            if ("Y".equals(drugBean.isCanMakeRecipe)) {
                medicineAdviseText.setText("处方");
            }

        }

        // The container is cleared before one row is added per drug, so whatever the layout put
        // there is replaced rather than kept alongside the drug rows.
        if (druglist != null && druglist.size() > 0) {
            drug = arrayToJson();
            medicineAdviseLin.removeAllViews();
            medicineLin.setVisibility(View.VISIBLE);
            for (int i = 0; i < druglist.size(); i++) { // 添加所有药品, 将建议添加进去
                View view = getLayoutInflater().inflate(R.layout.item_druglist, null);
                TextView drugNameText = (TextView) view.findViewById(R.id.drug_name_text);
                TextView frequencyText = (TextView) view.findViewById(R.id.frequency_text);
                ImageView lineImage = (ImageView) view.findViewById(R.id.line_image);

                // The row title is the drug name, then "x", then the package count; for example a
                // name "A" with specificationNum "2" gives "Ax2".
                drugNameText.setText(druglist.get(i).drug_name + "x" + druglist.get(i).specificationNum);
                // A dosageNum of "0" drops the number: frequency "F" with unit "U" shows "用法: F,
                // 每次U", while dosageNum "2" would show "每次2U".
                if ("0".equals(druglist.get(i).dosageNum)) {
                    frequencyText.setText("用法: " + druglist.get(i).frequency + ",   每次" + druglist.get(i).dosageUnit);
                } else {
                    frequencyText.setText(
                            "用法: " + druglist.get(i).frequency + ",   每次" + druglist.get(i).dosageNum + druglist.get(i).dosageUnit);
                }

                // Only the last row hides its divider, so n rows show n-1 dividers.
                if (i == (druglist.size() - 1)) {
                    lineImage.setVisibility(View.GONE);
                } else {
                    lineImage.setVisibility(View.VISIBLE);
                }

                medicineAdviseLin.addView(view);
            }
        } else {
            // With no drugs, both the drug section and the diagnosis row are hidden, even if
            // recipe_check made the row visible above.
            medicineLin.setVisibility(View.GONE);
            recipeCheckLin.setVisibility(View.GONE);
        }
    }

    /**
     * 保存到服务器
     **/
    public void saveNet() {
        // The progress dialog is dismissed in both the success callback and the error callback.
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The text fields are copied straight from drugBean, which is dereferenced here without a
        // null check.
        map.put("inquery_id", drugBean.inquery_id); // 问诊id
        map.put("doctor_desc", drugBean.doctor_desc); // 问诊描述
        map.put("initial_check", drugBean.initial_check); // 初步检查
        map.put("consult", drugBean.consult); // 诊断建议
        map.put("recipe_check", drugBean.recipe_check); // 诊断
        // A "Y" prescription flag is sent only when at least one drug exists; "Y" with an empty
        // list becomes "N", and any other value, including null, is sent as it is.
        if ("Y".equals(drugBean.isCanMakeRecipe)) {
            if (druglist != null && druglist.size() > 0) {
                map.put("recipe_status", drugBean.isCanMakeRecipe); // 处方状态
            } else {
                map.put("recipe_status", "N"); // 处方状态
            }
        } else {
            map.put("recipe_status", drugBean.isCanMakeRecipe); // 处方状态
        }
        // The empty string is sent when no drugs were listed, because process skips arrayToJson in
        // that case.
        map.put("drug", drug);// 药品s

        CommonNetHelper commonNetHelper = new CommonNetHelper(PreviewActivity.this,
                ConfigNet.getInstance().diagnosisFinishUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean result) {
                ProgressViewDialog.dismissDialog();

                if (result != null) {
                    // Any ret other than 1 only shows the server message and keeps this screen
                    // open; a null result does nothing beyond closing the dialog.
                    if (1 == result.getRet()) { // 当返回1的时候,可以正常开处方或者诊断结束
                        // 将药品信息从本地删除
                        removeMedicineInfoByLocal();
                        // The cast relies on setModel(DiagnosisFinishBean.class) below, which
                        // names the type the response is parsed into.
                        DiagnosisFinishBean diagnosisFinishBean = (DiagnosisFinishBean) result.getBean();
                        // The chat screen is chosen only when the response carries data and the
                        // service type is SERVICE_P; a missing data object falls through to the
                        // home screen.
                        if (diagnosisFinishBean.getData() != null && !StringUtils.isEmpty(service_type) && service_type.equals(
                                ServiceTypeBean.SERVICE_P)) { // 返回聊天页面
                            ToastUtil.showMessage(result.getMsg());
                            Intent intent = new Intent(PreviewActivity.this, ChatActivity.class);
                            // The prescription id assigned by the server is handed to ChatActivity
                            // under "recipe_id".
                            intent.putExtra("recipe_id", diagnosisFinishBean.getData().getId()); // 将有真实处方id的东西传过去
                            // CLEAR_TOP reuses an existing instance of the target activity in the
                            // task and finishes the activities above it, which include this
                            // preview.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else { // 返回主页
                            ToastUtil.showMessage(result.getMsg());
                            Intent intent = new Intent(PreviewActivity.this, SlidingMenHomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        // The preview also finishes itself, on both navigation branches.
                        finish();
                    } else {
                        ToastUtil.showMessage(result.getMsg());
                    }
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object result) {
                // A failed request only closes the dialog; no message is shown and the screen
                // stays open so the doctor can tap save again.
                ProgressViewDialog.dismissDialog();
            }
        });
        commonNetHelper.setMap(map);
        commonNetHelper.setModel(DiagnosisFinishBean.class);
        commonNetHelper.setUseSimulation(false);
        commonNetHelper.setSimulationFilePath("diagnosisfinish.json");
        VolleyRequestController.getInstance(this).sendRequest(commonNetHelper, this);
    }

    /**
     * Builds the JSON array text by hand, appending one JSONObject per drug. It sends the code
     * fields (takingTypeCode, dosageUnitCode, frequencyCode), not the display text used in the
     * rows. JSONObject.put with a null value removes that key, so null fields are left out of the
     * object.
     */
    public String arrayToJson() {
        StringBuffer jsonStr = new StringBuffer();
        jsonStr.append("[");
        for (int i = 0; i < druglist.size(); i++) {
            JSONObject object = new JSONObject();
            // If a put throws, the stack trace is logged and the partly filled object is still
            // appended.
            try {
                object.put("drugCode", druglist.get(i).drug_code);
                object.put("drugName", druglist.get(i).drug_name);
                object.put("brand", druglist.get(i).brand);
                object.put("specification", druglist.get(i).specification);
                object.put("specificationNum", druglist.get(i).specificationNum);
                object.put("takingType", druglist.get(i).takingTypeCode);
                object.put("dosageNum", druglist.get(i).dosageNum);
                object.put("dosageUnit", druglist.get(i).dosageUnitCode);
                object.put("frequency", druglist.get(i).frequencyCode);
                object.put("picture", druglist.get(i).picture);
                object.put("productUrl", druglist.get(i).productUrl);
                object.put("prescription", druglist.get(i).prescription);
                object.put("drugDesc", druglist.get(i).drugDesc);
                object.put("productNo", druglist.get(i).productNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A comma goes before every element except the first; for example, three drugs produce
            // "[{...},{...},{...}]".
            if (i > 0) {
                jsonStr.append(",");
                jsonStr.append(object.toString());
            } else {
                jsonStr.append(object.toString());
            }
        }
        jsonStr.append("]");
        LogUtils.e("保存医嘱药品数据:", jsonStr.toString());
        return jsonStr.toString();
    }

    /**
     * 将保存在本地的药品信息移除
     */
    private boolean removeMedicineInfoByLocal() {
        // Returns true only when drugBean exists and commit reports that the write succeeded;
        // otherwise it returns false.
        boolean isSuc = false;
        // Drug drafts are stored in the preferences file named by
        // WriteDoctorAdviceActivity.MEDICINE_INFO, with one entry per inquiry id.
        SharedPreferences preferences = getSharedPreferences(WriteDoctorAdviceActivity.MEDICINE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        if (drugBean != null) {
            edit.remove(drugBean.inquery_id);
            // commit writes synchronously and returns whether the change reached storage.
            if (edit.commit()) { // 移除成功
                isSuc = true;
            }
        }
        return isSuc;
    }
}
