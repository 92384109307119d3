/*
 * Lets a doctor submit an application for a clinic made of a name and a description of at most 500
 * characters. onCreate lays out the form and prefills the name from the doctor name in the cached
 * home data. It then wires the listeners and fetches the personal-info record, whose good_at text
 * prefills the description. The text watcher keeps num, the remaining characters, up to date; that
 * counter colours the label and also decides whether commit may submit. Commit posts the trimmed
 * name and description. On success it shows a toast and closes; otherwise it shows the server's
 * message, or the network error text on failure.
 */
package com.evrinix.doctor.ui.clinic;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.clinic.dialog.ChangeNameDialog;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
import com.evrinix.doctor.ui.mine.bean.PersonInfoBean;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;

public class ApplyForClinicActivity extends BaseActivity implements View.OnClickListener {
    private EditText clinicInfo;
    private TextView infoNum;
    private LinearLayout changeClinicName;
    private TextView clinicName;
    private TextView commit;
    /**
     * The latest description text from onTextChanged. It is null until the field first changes.
     */
    private CharSequence mInfoChar;
    /**
     * Remaining characters out of 500. It stays 0 until the watcher first fires, so an untouched
     * empty field still passes the commit check.
     */
    private int num;
    private HomeDataBean dataBean;
    private PersonInfoBean.Data mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_apply_clinic);
        initview();
        // Listeners are attached before getInfo, so the prefilled description set from the
        // response runs through the watcher and updates the counter.
        viewEvents();
        getInfo();
    }

    /**
     * Shows a progress dialog, then requests the personal info with an empty parameter map. The
     * reply is parsed as PersonInfoBean.
     */
    private void getInfo() {
        ProgressViewDialog.show(getSupportFragmentManager(),true);
        HashMap<String, Object> m = new HashMap();
        CommonNetHelper infoHelper = new CommonNetHelper(
                ConfigNet.getInstance().personalInfo,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean databean) {
                        ProgressViewDialog.dismissDialog();
                        if (databean != null) {
                            updateViewData(databean);
                        }
                    }
                }, new CommonNetHelper.ErrorListener() {

            @Override
            public void responseErrorData(Object errorInfo) {
                ProgressViewDialog.dismissDialog();
            }
        });
        infoHelper.setModel(PersonInfoBean.class);
        infoHelper.setMap(m);
        infoHelper.setUseSimulation(false);
        infoHelper.setSimulationFilePath("personal_info.json");
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(infoHelper, this);
    }

    /**
     * Only good_at is used. It goes into the description field, and the counter follows through
     * the text watcher. An empty good_at leaves the field unchanged.
     */
    public void updateViewData(FamilyDoctorBean databean) {
        PersonInfoBean bean = (PersonInfoBean) databean.getBean();
        if (bean.getData() != null) {
            mData = bean.getData();
            if(!TextUtils.isEmpty(mData.getGood_at())){
                LogUtils.d("goodat: " + mData.getGood_at() );
                clinicInfo.setText(""+mData.getGood_at());
            }
        }
    }

    private void viewEvents() {
        commit.setOnClickListener(this);
        changeClinicName.setOnClickListener(this);
        clinicInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mInfoChar = s;
                LogUtils.d("s: " + s);
                LogUtils.d("s.length: " + s.length());

                changeInfoNum();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void changeInfoNum() {
        if (mInfoChar != null) {
            // For example, 480 characters gives 20, shown in gray. 510 characters gives -10, shown
            // in red. The length is the CharSequence length.
            num = 500 - mInfoChar.length();
            if (num >= 0) {
                infoNum.setText("" + num);
                infoNum.setTextColor(ResUtil.getColor(R.color.color_light_gray));
            } else {
                infoNum.setText("" + num);
                infoNum.setTextColor(ResUtil.getColor(R.color.red_FF756B));
            }
        }

    }

    private void initview() {
        clinicInfo = (EditText) findViewById(R.id.edit_clinic_info);
        infoNum = (TextView) findViewById(R.id.info_num);
        changeClinicName = (LinearLayout) findViewById(R.id.clinic_name_ll);
        clinicName = (TextView) findViewById(R.id.clinic_name);
        commit = (TextView) findViewById(R.id.commit_btn);
        dataBean=GlobalParameters.getInstance().getmHomeDataBean();
        // The name is prefilled only when the cached home data holds a non-empty doctor name;
        // otherwise the layout's own text stays.
        if(dataBean!=null && dataBean.getData()!=null && !TextUtils.isEmpty(dataBean.getData().getDoctor().getDoctorName())){
            LogUtils.d("clinic_name: " + dataBean.getData().getDoctor().getDoctorName());
            clinicName.setText(dataBean.getData().getDoctor().getDoctorName()+"的云诊所");
        }


        setHeaderTitle(R.string.apply_for_clinic);
        setHeadLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clinic_name_ll:
                // The dialog opens with the current name. An empty result is ignored. A non-empty
                // one replaces the name and switches it to the normal black text colour.
                new ChangeNameDialog(this, clinicName.getText().toString(), new ChangeNameDialog.ChangeCallBack() {
                    @Override
                    public void onEnterBack(String name) {
                        if (!TextUtils.isEmpty(name)) {
                            clinicName.setText(name);
                            clinicName.setTextColor(ResUtil.getColor(R.color.color_black_text));
                        }
                    }
                }).show();
                break;
            case R.id.commit_btn:
                // A negative count means the description is over 500 characters. The check uses
                // the untrimmed length, while the text sent is trimmed.
                if (num < 0) {
                    ToastUtil.showMessage("诊所简介太长啦~");
                } else {
                    sendApply();
                }

                break;
        }
    }

    private void sendApply() {
        ProgressViewDialog.show(getSupportFragmentManager(),true);
        HashMap<String, Object> m = new HashMap<String, Object>();
        CommonNetHelper netHelper = new CommonNetHelper(
                ConfigNet.getInstance().applyClinic,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean databean) {
                        ProgressViewDialog.dismissDialog();
                        if (databean != null) {
                            // A ret of 1 counts as success. Any other value shows the server's msg
                            // and keeps the form open.
                            if (databean.getRet() == 1) {
                                ToastUtil.showMessage("申请成功");
                                finish();
                            } else {
                                ToastUtil.showMessage(databean.getMsg().toString());
                            }
                        }
                    }
                }, new CommonNetHelper.ErrorListener() {

            @Override
            public void responseErrorData(Object errorInfo) {
                ProgressViewDialog.dismissDialog();
                ToastUtil.showMessage(R.string.network_error);
            }
        });
        // The clinic name comes from the label, so it is either the prefilled name, a name from
        // the dialog or the layout default.
        m.put("clinic_name",clinicName.getText().toString().trim());
        m.put("description",clinicInfo.getText().toString().trim());
        netHelper.setMap(m);
        netHelper.setUseSimulation(false);
        netHelper.setSimulationFilePath("doc_register.json");
        VolleyRequestController.getInstance(this).sendRequest(netHelper, this);
    }
}
