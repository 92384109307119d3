/*
 * Shows one electronic prescription named by the RECIPE_ID extra. onCreate reads the ID, binds the
 * views, then sends a request keyed by recipe_id; the success callback hands the parsed
 * ElectronicPrescriptionBean to updateUIView, which fills the patient and doctor labels, shows or
 * hides each of the three seal rows and appends one inflated row per drug. A progress dialog
 * covers the request and is dismissed on both success and error.
 */
package com.evrinix.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.ElectronicPrescriptionBean;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.disposeorder.fragment.SelectSpecificationFragment;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.StringUtils;

import java.util.HashMap;

/**
 * 电子处方
 */

public class ElectronicPrescriptionActivity extends BaseActivity {

    private TextView txtDoctor;
    private TextView txtId;
    private TextView txtPatientName;
    private TextView txtPatientSex;
    private TextView txtPatientAge;
    private TextView txtHealthRecordsId;
    private TextView txtDepartment;
    private TextView txtPatientPhone;
    private TextView txtPreliminaryDiagnosis;
    private TextView txtDate;
    private ImageView imgPhysician;
    private ImageView imgDispensingPhysician;
    private ImageView imgReviewPhysician;
    private LinearLayout llDrugInfo;
    private LinearLayout llDrugs;
    private LinearLayout llPhysician;
    private LinearLayout llDispensingPhysician;
    private LinearLayout llReviewPhysician;

    private String recipeId;
    /**
     * Intent extra key under which callers pass the prescription ID as a String.
     */
    public static final String RECIPE_ID = "RECIPE_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_electronicprescription);

        recipeId = getIntent().getStringExtra(RECIPE_ID);

        // If StringUtils.isEmpty reports the ID empty, onCreate returns after setting the layout,
        // so initView and the request never run and the view fields stay null.
        if (StringUtils.isEmpty(recipeId)){
            return;
        }

        // Views must be bound before the request is sent, because the success callback writes to
        // them.
        initView();

        getElectronicPrescriptionInfo();
    }

    /**
     * Looks up each view once by ID; later methods use these fields directly and assume they are
     * non-null.
     */
    private void initView(){
        txtDoctor = (TextView) findViewById(R.id.txtDoctor);
        txtId = (TextView) findViewById(R.id.txtId);
        txtPatientName = (TextView) findViewById(R.id.txtPatientName);
        txtPatientSex = (TextView) findViewById(R.id.txtPatientSex);
        txtPatientAge = (TextView) findViewById(R.id.txtPatientAge);
        txtHealthRecordsId = (TextView) findViewById(R.id.txtHealthRecordsId);
        txtDepartment = (TextView) findViewById(R.id.txtDepartment);
        txtPatientPhone = (TextView) findViewById(R.id.txtPatientPhone);
        txtPreliminaryDiagnosis = (TextView) findViewById(R.id.txtPreliminaryDiagnosis);
        txtDate = (TextView) findViewById(R.id.txtDate);
        imgPhysician = (ImageView) findViewById(R.id.imgPhysician);
        imgDispensingPhysician = (ImageView) findViewById(R.id.imgDispensingPhysician);
        imgReviewPhysician = (ImageView) findViewById(R.id.imgReviewPhysician);
        llDrugInfo = (LinearLayout) findViewById(R.id.llDrugInfo);
        llDrugs = (LinearLayout) findViewById(R.id.llDrugs);
        llPhysician = (LinearLayout) findViewById(R.id.llPhysician);
        llDispensingPhysician = (LinearLayout) findViewById(R.id.llDispensingPhysician);
        llReviewPhysician = (LinearLayout) findViewById(R.id.llReviewPhysician);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getElectronicPrescriptionInfo(){
        // The dialog is shown before the request and each of the two callbacks dismisses it, so
        // success and failure both clear it.
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        HashMap<String, Object> map = new HashMap<>();
        map.put("recipe_id", recipeId);
        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().recipeInfoUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean bean) {
                ProgressViewDialog.dismissDialog();
                // A null bean or null payload leaves the screen unfilled; otherwise the payload is
                // cast to ElectronicPrescriptionBean, the model class set on the helper below.
                if (bean != null && bean.getBean() != null) {
                    updateUIView((ElectronicPrescriptionBean)bean.getBean());
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object object) {
                // Errors only clear the dialog; nothing is shown and the labels stay unset.
                ProgressViewDialog.dismissDialog();
            }
        });
        helper.setMap(map);
        // Registers ElectronicPrescriptionBean as the model type, which the success callback
        // relies on when casting getBean().
        helper.setModel(ElectronicPrescriptionBean.class);
        VolleyRequestController.getInstance(this).sendRequest(helper, ElectronicPrescriptionActivity.this);
    }

    /**
     * Fills the screen from the response; a null bean or null data skips everything. Drug rows are
     * appended to llDrugs rather than replaced, so this should run once per layout.
     */
    private void updateUIView(ElectronicPrescriptionBean dataBean){
        if (dataBean != null && dataBean.getData() != null){
            ElectronicPrescriptionBean.Data data = dataBean.getData();
            // Each label is a fixed prefix plus the raw value, so a null getter result shows as
            // "null" after the prefix.
            txtDoctor.setText("本处方由" + data.getDoctorName() + "电子签名");
            txtId.setText("NO：" + data.getRecipeCode());
            txtPatientName.setText("姓名：" + data.getName());
            // Only the exact string "F" maps to female; any other value, including null or "f",
            // shows male.
            txtPatientSex.setText("性别：" + ("F".equals(data.getSex()) ? "女" : "男"));
            txtPatientAge.setText("年龄：" + data.getAge());
            txtHealthRecordsId.setText("健康档案号：" + data.getArchiveCode());
            txtDepartment.setText("科别：" + data.getDepartment());
            txtPatientPhone.setText("电话：" + data.getMobile());
            txtPreliminaryDiagnosis.setText("初步诊断：" + data.getDoctorDesc());
            txtDate.setText("开方日期：" + data.getRecipeTime());

            // Each of the three seal images loads from its URL when one is present; an empty URL
            // hides its enclosing row instead.
            if (!StringUtils.isEmpty(data.getDoctorSeal())) {
                ImageLoaderUtils.getImageLoaderUtils().displayImage(data.getDoctorSeal(), imgPhysician, R.mipmap.ic_launcher);
            } else {
                llPhysician.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(data.getDosagePharmacistSeal())) {
                ImageLoaderUtils.getImageLoaderUtils().displayImage(data.getDosagePharmacistSeal(), imgDispensingPhysician, R.mipmap.ic_launcher);
            } else {
                llDispensingPhysician.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(data.getAssessorPharmacistSeal())) {
                ImageLoaderUtils.getImageLoaderUtils().displayImage(data.getAssessorPharmacistSeal(), imgReviewPhysician, R.mipmap.ic_launcher);
            } else {
                llReviewPhysician.setVisibility(View.GONE);
            }

            // With an empty drug list the whole drug section is hidden; otherwise each non-null
            // entry gets its own row and null entries are skipped.
            if (data.getDrugsDetail().size() > 0) {
                for (int i = 0; i < data.getDrugsDetail().size(); i++) {
                    ElectronicPrescriptionBean.DrugsDetail drugsDetail = data.getDrugsDetail().get(i);
                    if (drugsDetail != null) {
                        // A fresh row is inflated per drug with no parent and then added to
                        // llDrugs, so rows appear in list order.
                        View convertView = this.getLayoutInflater().inflate(R.layout.item_druginfo, null);
                        TextView txtDrugName = (TextView) convertView.findViewById(R.id.txtDrugName);
                        TextView txtDrugUnit = (TextView) convertView.findViewById(R.id.txtDrugUnit);
                        TextView txtDrugDesp = (TextView) convertView.findViewById(R.id.txtDrugDesp);

                        txtDrugName.setText(drugsDetail.getDrugName());
                        // For example, specification "10mg" and count 3 give "10mg   x3".
                        txtDrugUnit.setText(drugsDetail.getSpecification() + "   x" + drugsDetail.getCount());

                        // Take type, frequency and unit codes are turned into display text by
                        // SelectSpecificationFragment's static helpers.
                        String takeType = SelectSpecificationFragment.getTakingType(drugsDetail.getTakeType());
                        String frequencyType = SelectSpecificationFragment.getFrequency(drugsDetail.getFrequencyType());
                        // With unitCount 2 this reads "每次2" followed by the unit text, meaning 2
                        // units per dose.
                        String drugUnitType = "每次" + drugsDetail.getUnitCount() + SelectSpecificationFragment.getDosageUnit(drugsDetail.getUnitType());

                        txtDrugDesp.setText(takeType + "，" + frequencyType
                                + "," + drugUnitType);
                        llDrugs.addView(convertView);
                    }
                }
            } else {
                llDrugInfo.setVisibility(View.GONE);
            }

        }
    }
}
