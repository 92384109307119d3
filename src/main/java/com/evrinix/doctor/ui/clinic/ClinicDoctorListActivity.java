/*
 * Lists the other doctors of a clinic that an inquiry can be handed to, and performs the
 * hand-over. onCreate reads the clinic, inquiry and service type from the intent. getDoctorListNet
 * asks the server for the members, and doctorResponseData appends them to doctorArrayList, which
 * the adapter displays; pull-to-refresh clears that list and reloads it. Tapping a row opens a
 * confirm dialog, and confirming runs transferNet with the inquiry id and the chosen doctor id; a
 * successful reply returns to SlidingMenHomeActivity and closes this screen. showEmpty switches
 * between the list and the empty view by whether doctorArrayList holds any entry.
 */
package com.evrinix.doctor.ui.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.CommonBean;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.clinic.adapter.ClinicDoctorListAdapter;
import com.evrinix.doctor.ui.clinic.bean.ClinicMemberListBean;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description:医生可转给的同诊所的其他医生列表
 */
public class ClinicDoctorListActivity extends BaseActivity{
    private ListView myListView;
    /**
     * True only while a pull refresh is running; the response handlers then call refreshComplete()
     * and reset it. It starts false, so the first load, which is shown with the progress dialog,
     * skips that call.
     */
    private boolean isRefresh = false;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private LinearLayout emptyLin;
    /**
     * Read from the "inquery_id" extra in process() and sent only with the transfer request.
     */
    private String inquery_id;
    private String serviceType;
    private String clinicId;

    private Handler mHandler = new Handler();
    private ClinicDoctorListAdapter clinicDoctorListAdapter;
    /**
     * The single list shared with the adapter: responses append to it and doRefresh() clears it,
     * so it holds what the list view shows. Item clicks index into it by position.
     */
    private ArrayList<ClinicMemberListBean.Doctor> doctorArrayList = new ArrayList<>();

    /**
     * process() must run before getDoctorListNet() so that clinic_id and service_type carry the
     * intent extras. The first load shows the progress dialog instead of the pull indicator.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_clinicdoctorlist);
        initView();
        initListener();
        process();
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        getDoctorListNet();
    }

    public void process(){
        if(getIntent() != null){
            clinicId = getIntent().getStringExtra("clinicId");
            inquery_id = getIntent().getStringExtra("inquery_id");
            serviceType = getIntent().getStringExtra("service_type");
        }
    }

    public void initView(){
        setHeaderTitle("诊所成员");
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_for_sv);

        myListView = (ListView) findViewById(R.id.my_listview);
        emptyLin = (LinearLayout) findViewById(R.id.empty_lin);
    }

    public void initListener(){
        setHeadLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClinicDoctorListActivity.this.finish();
            }
        });

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                doRefresh();
            }
        });

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                // pos is captured as final because the confirm listener runs later; the same index
                // picks the name and department shown here and, on confirm, the doctor id that is
                // sent.
                PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "确定要转给\n" + doctorArrayList.get(pos).getDoctor_name()+" (" +doctorArrayList.get(pos).getDepartment() +") 医生吗？", ClinicDoctorListActivity.this, ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.affirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the request starts; transferNet shows its own
                        // progress dialog.
                        PublicDialogUtils.getInstance().dismissDialog();

                        transferNet(doctorArrayList.get(pos).getDoctor_id());
                    }
                });
            }
        });
    }

    /**
     * Empties the rows at once and hands the adapter the emptied list, creating and attaching the
     * adapter on first use, then loads again through the handler 100 ms later. isRefresh tells the
     * response handlers to end the pull indicator.
     */
    public void doRefresh(){

        isRefresh = true;
        doctorArrayList.clear();
        if (clinicDoctorListAdapter == null) {
            clinicDoctorListAdapter = new ClinicDoctorListAdapter(this);
            clinicDoctorListAdapter.setDoctorArrayList(doctorArrayList);
            myListView.setAdapter(clinicDoctorListAdapter);
        } else {
            clinicDoctorListAdapter.setDoctorArrayList(doctorArrayList);
            clinicDoctorListAdapter.notifyDataSetChanged();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDoctorListNet();
            }
        }, 100);
    }

    /**
     * Sends clinic_id and service_type to the member-transfer endpoint and has the reply parsed as
     * ClinicMemberListBean. Both the success and error paths dismiss the progress dialog and,
     * after a pull refresh, end it; a missing body or a failure leaves doctorArrayList as it is
     * and only updates the empty view.
     */
    public void getDoctorListNet(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("clinic_id", clinicId);
        map.put("service_type", serviceType);
        CommonNetHelper helper = new CommonNetHelper(this, ConfigNet.getInstance().clinicMemberTransferUrl,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean familyDoctorBean) {

                        ProgressViewDialog.dismissDialog();
                        if (isRefresh) {
                            ptrClassicFrameLayout.refreshComplete();
                            isRefresh = false;
                        }
                        // getBean() holds the object parsed into the model class set by setModel
                        // below; without it only the list/empty visibility is refreshed.
                        if (familyDoctorBean != null && familyDoctorBean.getBean() != null) {
                            doctorResponseData((ClinicMemberListBean) familyDoctorBean.getBean());
                        } else {
                            showEmpty();
                        }
                    }
                },
                new CommonNetHelper.ErrorListener() {
                    @Override
                    public void responseErrorData(Object responseBean) {

                        ProgressViewDialog.dismissDialog();
                        if(isRefresh){
                            ptrClassicFrameLayout.refreshComplete();
                            isRefresh = false;
                        }

                        showEmpty();
                    }
                });
        helper.setMap(map);
        helper.setModel(ClinicMemberListBean.class);
        helper.setUseSimulation(false);
        helper.setSimulationFilePath("clinicdotcorlist.json");
        VolleyRequestController.getInstance(getApplicationContext()).sendRequest(helper, this);
    }

    /**
     * Appends doc_list only when ret is 1 and the list is non-empty; there is no paging here, so
     * one response carries the whole list. Any other ret shows the server msg as a toast. A null
     * argument changes nothing, not even the empty view.
     */
    public void doctorResponseData(ClinicMemberListBean clinicMemberListBean){

        if (clinicMemberListBean != null) {
            if (1 == clinicMemberListBean.getRet()) {
                if (clinicMemberListBean.getData() != null) {

                    if (clinicMemberListBean.getData().getDoc_list() != null && clinicMemberListBean.getData().getDoc_list().size() > 0) {
                        // addAll without clearing: the first load starts from an empty list and
                        // doRefresh() clears it before reloading, so these two paths do not double
                        // the rows.
                        doctorArrayList.addAll(clinicMemberListBean.getData().getDoc_list());
                        if (clinicDoctorListAdapter == null) {
                            clinicDoctorListAdapter = new ClinicDoctorListAdapter(this);
                            clinicDoctorListAdapter.setDoctorArrayList(doctorArrayList);
                            myListView.setAdapter(clinicDoctorListAdapter);
                        } else {
                            clinicDoctorListAdapter.setDoctorArrayList(doctorArrayList);
                            clinicDoctorListAdapter.notifyDataSetChanged();
                        }
                        showEmpty();
                    } else {
                        showEmpty();
                    }
                }else{
                    showEmpty();
                }
            }else {
                showEmpty();
                ToastUtil.showMessage(clinicMemberListBean.getMsg());
            }
        }
    }

    /**
     * A ret of 1 means the transfer went through: the server message is shown and the user is sent
     * to the home screen. Any other ret only shows the message and stays here. A null bean does
     * nothing.
     */
    public void transferResponse(CommonBean commonBean){
        if(commonBean != null){
            if(1 == commonBean.getRet()){
                ToastUtil.showMessage(commonBean.getMsg());

                Intent intent = new Intent(this, SlidingMenHomeActivity.class);

                // 清除栈中位于首页之上的所有Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }else{
                ToastUtil.showMessage(commonBean.getMsg());
            }
        }
    }

    /**
     * Posts the inquiry id and target doctor id to the transfer endpoint, with source_doctor_id
     * sent as an empty value, and hands the parsed CommonBean to transferResponse(). A failed
     * request only closes the progress dialog and shows no message.
     */
    public void transferNet(String toDoctorId){
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        HashMap<String, Object> map = new HashMap<>();
        map.put("inquery_id", inquery_id);
        map.put("source_doctor_id", "");
        map.put("to_doctor_id", toDoctorId);
        CommonNetHelper helper = new CommonNetHelper(this, ConfigNet.getInstance().diagnosisTransferUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean familyDoctorBean) {
                ProgressViewDialog.dismissDialog();
                transferResponse((CommonBean) familyDoctorBean.getBean());
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object responseBean) {
                ProgressViewDialog.dismissDialog();
            }
        });
        helper.setModel(CommonBean.class);
        helper.setMap(map);
        VolleyRequestController.getInstance(this).sendRequest(helper, this);
    }

    /**
     * Shows the pull-to-refresh list when doctorArrayList has any row and the empty layout
     * otherwise. It runs after every list response, so an empty first reply hides the list.
     */
    public void showEmpty() {
        if (doctorArrayList.size() > 0) {
            ptrClassicFrameLayout.setVisibility(View.VISIBLE);
            emptyLin.setVisibility(View.GONE);
        } else {
            ptrClassicFrameLayout.setVisibility(View.GONE);
            emptyLin.setVisibility(View.VISIBLE);
        }
    }
}
