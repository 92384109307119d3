/*
 * Transfers an inquiry to another doctor. The department list loads first and then the doctors of
 * the first department; tapping a department reloads the doctor list for it. Tapping a doctor
 * records that doctor's id and asks for confirmation, then posts the transfer and returns to the
 * home screen on success. The click handlers read state that the network callbacks fill in:
 * firstLevelDepartmentList, doctorList and departmentName. transferNet reads to_doctor_id, which
 * is set by the doctor tap.
 */
package com.evrinix.doctor.ui.disposeorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.CommonBean;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.disposeorder.adapter.DepartmentListAdapter;
import com.evrinix.doctor.ui.disposeorder.adapter.DoctorListAdapter;
import com.evrinix.doctor.ui.disposeorder.bean.DepartmentListBean;
import com.evrinix.doctor.ui.disposeorder.bean.DoctorListBean;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 转单
 */
public class TransferOrderActivity extends BaseActivity {

    private ListView departmentListview; // 科室列表
    private ListView doctorListview; // 医生列表
    private LinearLayout emptyLin; // 医生列表空

    private DepartmentListAdapter departmentListAdapter; // 科室列表适配器
    private DoctorListAdapter doctorListAdapter; // 医生列表适配器

    private List<DepartmentListBean.FirstLevelDepartmentList> firstLevelDepartmentList; // 科室列表
    /**
     * Replaced by each successful doctor-list response; the doctor click handler indexes into it,
     * so it has to match what the adapter is showing.
     */
    ArrayList<DoctorListBean.Doctor_list> doctorList; // 医生列表

    private String service_type; // 服务类型
    /**
     * Set when the first department loads or a department is tapped, and used only in the
     * confirmation text.
     */
    private String departmentName; // 科室名称
    private String source_doctor_id; // 原医生id
    private String to_doctor_id; // 目标医生id
    private String inquery_id; // 问诊id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_transfer_order);
        initView();
        // The listeners are attached before process starts the first request; they index into
        // lists that only exist once a response has arrived.
        initListener();
        process(savedInstanceState);
    }

    public void initView() {
        setHeaderTitle(R.string.transferorder_title);
        departmentListview = (ListView) findViewById(R.id.department_listview);
        doctorListview = (ListView) findViewById(R.id.doctor_listview);
        emptyLin = (LinearLayout) findViewById(R.id.empty_lin);
    }

    public void process(Bundle savedInstanceState) {
        // Missing extras stay null and are sent as null values in the request maps.
        if (getIntent() != null) {
            service_type = getIntent().getStringExtra("service_type");
            source_doctor_id = getIntent().getStringExtra("source_doctor_id");
            inquery_id = getIntent().getStringExtra("inquery_id");
        }
        getDepartmentListNet();
    }

    public void initListener() {
        // 科室列表点击事件
        departmentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is marked in the adapter and redrawn at once, before the doctor
                // list for that department arrives.
                departmentListAdapter.setSelectPos(position);
                departmentListAdapter.notifyDataSetChanged();
                departmentName = firstLevelDepartmentList.get(position).getName();
                getDoctorListNet(firstLevelDepartmentList.get(position).getId());

            }
        });
        // 医生列表点击事件
        doctorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target id is recorded before confirmation; cancelling leaves it set, but
                // only transferNet reads it.
                to_doctor_id = doctorList.get(position).getId();
                // The prompt puts the doctor's name on a new line, followed by the department name
                // in parentheses.
                PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "确定要转给\n" + doctorList.get(position).getName() + " ("
                                + departmentName + ") 医生吗？", TransferOrderActivity.this, ResUtil.getString(R.string.cancel),
                        ResUtil.getString(R.string.affirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PublicDialogUtils.getInstance().dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PublicDialogUtils.getInstance().dismissDialog();
                                transferNet();
                            }
                        });
            }
        });
    }

    /**
     * 医生列表数据返回
     **/
    public void doctorListResponse(DoctorListBean doctorListBean) {
        // Only ret 1 updates the list; other codes and null beans are ignored silently, unlike the
        // department response, which shows the message.
        if (doctorListBean != null && 1 == doctorListBean.getRet()) {
            if (doctorListBean.getData() != null) {
                doctorList = doctorListBean.getData().getDoctor_list();
                // An empty list shows the empty view and hides the list view without replacing its
                // adapter.
                if (doctorList != null && doctorList.size() > 0) {
                    emptyLin.setVisibility(View.GONE);
                    doctorListview.setVisibility(View.VISIBLE);
                    // A new adapter is built for each response instead of updating the old one.
                    doctorListAdapter = new DoctorListAdapter(this);
                    doctorListAdapter.setDoctorList(doctorList);
                    doctorListview.setAdapter(doctorListAdapter);
                } else {
                    emptyLin.setVisibility(View.VISIBLE);
                    doctorListview.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 医生列表
     *
     * @param departmentId 科室id
     */
    public void getDoctorListNet(String departmentId) {
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("service_type", service_type);
        map.put("id", departmentId);
        CommonNetHelper commonNetHelper = new CommonNetHelper(ConfigNet.getInstance().departmentOnlineUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean result) {
                ProgressViewDialog.dismissDialog();
                // The cast relies on setModel(DoctorListBean.class) below.
                doctorListResponse((DoctorListBean) result.getBean());
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object result) {
                ProgressViewDialog.dismissDialog();
            }
        });
        commonNetHelper.setMap(map);
        commonNetHelper.setModel(DoctorListBean.class);
        commonNetHelper.setUseSimulation(false);
        commonNetHelper.setSimulationFilePath("doctorlist.json");
        VolleyRequestController.getInstance(this).sendRequest(commonNetHelper, this);
    }

    /**
     * 科室列表数据返回
     **/
    public void departmentResponseData(DepartmentListBean departmentListBean) {
        if (departmentListBean != null) {
            if (1 == departmentListBean.getRet()) {
                // A null data object or a null department list changes nothing and starts no
                // doctor request.
                if (departmentListBean.getData() != null && departmentListBean.getData().getFirstLevelDepartmentList() != null) {
                    firstLevelDepartmentList = departmentListBean.getData().getFirstLevelDepartmentList();
                    // An empty department list leaves the screen without an adapter and starts no
                    // doctor request.
                    if (firstLevelDepartmentList.size() > 0) {
                        departmentListAdapter = new DepartmentListAdapter(this);
                        departmentListAdapter.setFirstLevelDepartmentList(firstLevelDepartmentList);
                        departmentListview.setAdapter(departmentListAdapter);
                        // The first department is preselected by name and its doctors are
                        // requested, so the doctor list is filled without a tap.
                        departmentName = firstLevelDepartmentList.get(0).getName();
                        // 请求第一个科室的医生列表
                        getDoctorListNet(firstLevelDepartmentList.get(0).getId());
                    }
                }
            } else {
                ToastUtil.showMessage(departmentListBean.getMsg());
            }
        }
    }

    /**
     * 科室列表
     **/
    public void getDepartmentListNet() {
        // This request sends no parameters; the callbacks hand the parsed bean to
        // departmentResponseData.
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        CommonNetHelper commonNetHelper = new CommonNetHelper(ConfigNet.getInstance().departmentListUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean result) {
                ProgressViewDialog.dismissDialog();
                departmentResponseData((DepartmentListBean) result.getBean());
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object result) {
                ProgressViewDialog.dismissDialog();
            }
        });
        commonNetHelper.setModel(DepartmentListBean.class);
        commonNetHelper.setSimulationFilePath("departmentlist.json");
        commonNetHelper.setUseSimulation(false);
        VolleyRequestController.getInstance(this).sendRequest(commonNetHelper, this);
    }

    /**
     * 转单数据返回
     **/
    public void transferResponse(CommonBean commonBean) {
        if (commonBean != null) {
            // Ret 1 shows the message and returns to the home screen, with CLEAR_TOP finishing the
            // activities above it; any other ret only shows the message.
            if (1 == commonBean.getRet()) {
                ToastUtil.showMessage(commonBean.getMsg());

                Intent intent = new Intent(TransferOrderActivity.this, SlidingMenHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                ToastUtil.showMessage(commonBean.getMsg());
            }
        }
    }

    /**
     * 转单
     **/
    public void transferNet() {
        // Sends the inquiry id, the original doctor id and the chosen doctor id; the result is
        // handled by transferResponse.
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("inquery_id", inquery_id);
        map.put("source_doctor_id", source_doctor_id);
        map.put("to_doctor_id", to_doctor_id);
        CommonNetHelper commonNetHelper = new CommonNetHelper(TransferOrderActivity.this, ConfigNet.getInstance().diagnosisTransferUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean result) {
                ProgressViewDialog.dismissDialog();
                transferResponse((CommonBean) result.getBean());
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object result) {
                // A failed request only closes the dialog, so the doctor can pick a doctor again
                // and retry.
                ProgressViewDialog.dismissDialog();
            }
        });
        commonNetHelper.setModel(CommonBean.class);
        commonNetHelper.setMap(map);
        VolleyRequestController.getInstance(this).sendRequest(commonNetHelper, this);
    }
}
