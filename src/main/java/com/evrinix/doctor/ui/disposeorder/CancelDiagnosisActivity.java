/*
 * Screen where a doctor picks one cancellation reason for an order and submits it. The reasons
 * come from a string array and are shown with a per-row status array; tapping a row marks only
 * that row and enables Submit. Submit sends the order ID from the intent with the chosen reason
 * text. A response with ret 1 returns to the home screen; any other response only shows the server
 * message.
 */
package com.evrinix.doctor.ui.disposeorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.CommonBean;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.disposeorder.adapter.CancelDiagnosisAdapter;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;

/**
 * 取消诊单
 */
public class CancelDiagnosisActivity extends BaseActivity {

    private ListView cancelListview;
    private CancelDiagnosisAdapter cancelDiagnosisAdapter;
    private Button submitBtn;
    /**
     * Index into cancelCause that is sent on submit.
     */
    private int selectPos = 0;  //选择某一项
    private String inqueryId;  //诊单ID
    String[] cancelCause;
    /**
     * One entry per reason: 1 for the chosen row and 0 elsewhere. The adapter reads it to draw the
     * radio buttons.
     */
    private int[] radioBtnStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_canceldiagnosis);
        cancelListview = (ListView) findViewById(R.id.cancel_listview);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        setHeaderTitle("诊单取消");
        process();
        // Submit stays off until a reason is picked, so cancelNet cannot send the default index 0
        // without a user choice.
        submitBtn.setEnabled(false);
    }

    public void process() {

        if (getIntent() != null) {
            //接收诊单ID
            inqueryId = getIntent().getStringExtra("inquery_id");
        }
        //取消原因
        cancelCause = getResources().getStringArray(R.array.cancel_cause_array);
        radioBtnStatus = new int[cancelCause.length];
        cancelDiagnosisAdapter = new CancelDiagnosisAdapter(this);
        cancelDiagnosisAdapter.setCancelCause(cancelCause);
        cancelDiagnosisAdapter.setRadioBtnStatus(radioBtnStatus);
        cancelListview.setAdapter(cancelDiagnosisAdapter);

        //提交取消诊单
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelNet();
            }
        });

        //选择取消原因
        cancelListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh zeroed array clears the previous choice; with four reasons, tapping row
                // 2 gives {0,0,1,0}. The new array must be handed to the adapter, because it still
                // holds the old reference.
                radioBtnStatus = new int[cancelCause.length];
                radioBtnStatus[position] = 1;
                selectPos = position;
                cancelDiagnosisAdapter.setRadioBtnStatus(radioBtnStatus);
                cancelDiagnosisAdapter.notifyDataSetChanged();
                if (!submitBtn.isEnabled()) {
                    submitBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * 取消诊单返回
     *
     * @param bean
     */
    public void cancelResponseData(CommonBean bean) {

        if (bean == null) {
            return;
        }

        // ret 1 means success: the home activity is brought to the front with CLEAR_TOP, which
        // drops the screens above it, and this screen finishes.
        if (1 == bean.getRet()) {
            ToastUtil.showMessage(bean.getMsg());
            Intent intent = new Intent(this, SlidingMenHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            ToastUtil.showMessage(bean.getMsg());
        }
    }

    /**
     * 取消诊单网络
     */
    public void cancelNet() {
        // Shown non-cancelable; each of the listeners below dismisses it.
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        HashMap<String, Object> map = new HashMap<>();
        map.put("inquery_id", inqueryId);
        // Sends the reason text, not its index.
        map.put("reason", cancelCause[selectPos]);
        CommonNetHelper commonNetHelper = new CommonNetHelper(this, ConfigNet.getInstance().cancelDiagnosisUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean familyDoctorBean) {
                ProgressViewDialog.dismissDialog();
                // 取消诊单解析数据
                cancelResponseData((CommonBean) familyDoctorBean.getBean());
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object o) {
                // On failure only the dialog closes; the screen stays, so the user can submit
                // again.
                ProgressViewDialog.dismissDialog();
            }
        });
        commonNetHelper.setMap(map);
        // The response is parsed into CommonBean, which the success listener casts back before
        // calling cancelResponseData.
        commonNetHelper.setModel(CommonBean.class);
        VolleyRequestController.getInstance(this).sendRequest(commonNetHelper, this);
    }
}
