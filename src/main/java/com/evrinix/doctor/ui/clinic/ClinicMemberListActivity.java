/*
 * Shows a clinic's member doctors page by page and lets the clinic creator add or remove members.
 * getDoctorListNet requests the page in pageIndex, and doctorResponseData appends that page's
 * doctors to doctorArrayList and updates totalPage and the footer. Reaching the bottom loads the
 * next page, while pull-to-refresh or a successful delete restarts at page 1 through doRefresh.
 * isRefresh is the shared busy flag: it is set before a load and cleared by the response, which
 * stops scrolling from firing overlapping page requests. A failed load hides the content and
 * offers a retry; tapping a doctor opens DoctorInfoActivity.
 */
package com.evrinix.doctor.ui.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.clinic.adapter.ClinicDoctorListAdapter;
import com.evrinix.doctor.ui.clinic.bean.ClinicMemberListBean;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ClinicMemberListActivity extends BaseActivity{
    private ListView myListView;
    /**
     * Starts true so the first response calls refreshComplete() and clears it. Until then,
     * onScroll requests no further pages. doRefresh() and a next-page request set it again.
     */
    private boolean isRefresh = true;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private LinearLayout emptyLin;
    /**
     * Shown by showLoadErrorView() when a list request fails.
     */
    private LoadingView loadErrorView;
    /**
     * Footer row added to myListView. As the last row it sits at position doctorArrayList.size(),
     * which both click handlers skip. footerLoadmoreTv shows the loading, more-available or
     * no-more text.
     */
    private View loadMoreView;
    private TextView footerLoadmoreTv;
    private String clinicId;
    private String isOneself;   //是否为诊所创建人
    /**
     * Container hidden by showLoadErrorView() and shown again by every successful list response.
     */
    private View parent;

    //医生列表翻页所需变量
    private int pageIndex = 1;
    private String pageSize = "15";

    /**
     * Page count from the last successful response; onScroll asks for more only while it exceeds
     * pageIndex, the 1-based page sent as page_index. It starts at 1, so nothing more is requested
     * until the server reports more pages.
     */
    private int totalPage = 1;

    /**
     * The what code for a delayed doRefresh(), posted 100 ms after a member is deleted.
     */
    private static final int REFRESHLIST = 0;

    private ClinicDoctorListAdapter clinicDoctorListAdapter;
    private ArrayList<ClinicMemberListBean.Doctor> doctorArrayList = new ArrayList<>();
    private TextView addDoctor;
    private String reqType;

    /**
     * Created with the activity, so it runs the delete-triggered refresh and the delayed reload on
     * the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESHLIST){
                doRefresh();
            }
        }
    };

    /**
     * process() must run before initListener(), which reads isOneself to decide whether the add
     * button is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_clinicmemberlist);
        process();
        initView();
        initListener();
        getDoctorListNet(true);
    }

    /**
     * Reads clinic_id and is_oneself from the intent. is_oneself stays null when the extra is
     * absent, and the long-click and add-button checks treat null the same as "2".
     */
    public void process(){
        if(getIntent() != null){
            clinicId = getIntent().getStringExtra("clinic_id");
            isOneself = getIntent().getStringExtra("is_oneself");
            LogUtils.d("clinicId: " + clinicId);

            if(isOneself != null){
                LogUtils.d("isOneself: " + isOneself);
            }
        }
    }

    public void initView(){
        setHeaderTitle("诊所成员");
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_for_sv);

        myListView = (ListView) findViewById(R.id.my_listview);
        emptyLin = (LinearLayout) findViewById(R.id.empty_lin);
        addDoctor = (TextView) findViewById(R.id.btn_addDoctor);

        parent = findViewById(R.id.parent);
        loadErrorView = new LoadingView(this);

        loadMoreView = getLayoutInflater().inflate(R.layout.item_loadmore_layout, null);
        footerLoadmoreTv = (TextView) loadMoreView.findViewById(R.id.footer_loadmore_tv);
        // Added before any adapter is set; the footer then counts in totalItemCount and in item
        // positions.
        myListView.addFooterView(loadMoreView);
    }

    public void initListener(){
        setHeadLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClinicMemberListActivity.this.finish();
            }
        });

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                doRefresh();
            }
        });

        myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row, the footer, is on screen. Example: 15 doctors plus the
                // footer make totalItemCount 16; with firstVisibleItem 9 and 7 rows visible, 9 + 7
                // = 16 passes the check.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    // No page is requested while isRefresh is true, that is, before the first
                    // response, during a pull refresh or while a next page loads.
                    if (!isRefresh && totalPage > pageIndex) {
                        isRefresh = true;
                        // pageIndex is raised before the request, so a retry from the error view
                        // asks for this same new page.
                        pageIndex = pageIndex + 1;

                        footerLoadmoreTv.setText(R.string.load_msg);
                        getDoctorListNet(false);
                    }
                }
            }
        });

        myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //只有创建人对诊所成员有删除的权限
                if(isOneself!=null){
                    LogUtils.d("isOneself: " + isOneself);
                }
                // Any non-null value other than "2" blocks deletion and returns false, leaving the
                // long press unhandled; null is let through.
                if((isOneself != null) && !isOneself.equals("2")){
                    return false;
                }
                // A position equal to doctorArrayList.size() is the footer row, which has no
                // doctor behind it; the press is still consumed.
                if(position != doctorArrayList.size()){
                    deleteDialog(position);
                }
                return true;
            }
        });

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //此处获取医生id进入诊所医生详情页面
                if(doctorArrayList.size() != i){
                    Intent intent = new Intent(ClinicMemberListActivity.this, DoctorInfoActivity.class);
                    intent.putExtra("doctor_id", doctorArrayList.get(i).getDoctor_id());
                    intent.putExtra("clinic_id", clinicId);
                    startActivity(intent);
                }
            }
        });

        // Hides the add button for any non-null isOneself other than "2", the same rule as the
        // long press; with no extra the button stays as laid out.
        if(isOneself != null){
            if(!isOneself.equals("2")){
                addDoctor.setVisibility(View.GONE);
            }
        }

        addDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAddMemCheck();

            }
        });
    }

    //添加成员前向服务器校验，通过后进入添加成员页面
    private void sendAddMemCheck() {
        // Asks the server whether a member may be added to clinic_id. Only ret 1 opens
        // AddMemberActivity; any other ret shows the server msg, and a failure shows the
        // network-error text. The map is filled after the helper is built but before setMap and
        // sendRequest.
        HashMap<String, Object> map = new HashMap<>();
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().addClinicMemCheck, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean familyDoctorBean) {
                ProgressViewDialog.dismissDialog();
                if (familyDoctorBean != null) {
                    if (familyDoctorBean.getRet() == 1) {
                        Intent intent = new Intent(ClinicMemberListActivity.this, AddMemberActivity.class);
                        intent.putExtra("clinic_id", clinicId);
                        startActivity(intent);
                    } else {
                        ToastUtil.showMessage(familyDoctorBean.getMsg());
                    }
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object responseBean) {
                ProgressViewDialog.dismissDialog();
                ToastUtil.showNetErrorMessage(ResUtil.getString(R.string.network_error));
            }
        });
        map.put("clinic_id", clinicId);
        helper.setMap(map);
        VolleyRequestController.getInstance(getApplicationContext()).sendRequest(helper, this);
    }

    /**
     * pos is the row index from the long press; the doctor id is read from doctorArrayList only
     * when the user confirms.
     */
    public void deleteDialog(final int pos){
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "确定删除该医生？", this, ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                        String doctorId = doctorArrayList.get(pos).getDoctor_id();
                        LogUtils.d("doctorId: " + doctorId);
                        sendDelMember(doctorId);
                    }
                });
    }

    /**
     * Posts clinic_id, doctor_id and req_type 1 to the delete endpoint. On ret 1 it schedules
     * REFRESHLIST, so the handler runs doRefresh() 100 ms later, which waits another 100 ms before
     * asking for page 1. A failure only shows a toast and keeps the list unchanged.
     */
    private void sendDelMember(final String doctorId) {
        HashMap<String, Object> map = new HashMap<>();
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().delClinicMember, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean familyDoctorBean) {
                ProgressViewDialog.dismissDialog();
                if (familyDoctorBean != null) {
                    if (familyDoctorBean.getRet() == 1) {
                        ToastUtil.showMessage("删除医生成功");
                        mHandler.sendEmptyMessageDelayed(REFRESHLIST,100);
                    } else {
                        ToastUtil.showMessage(familyDoctorBean.getMsg());
                    }
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object responseBean) {
                ProgressViewDialog.dismissDialog();
                ToastUtil.showMessage(R.string.network_error);
            }
        });
        map.put("clinic_id", clinicId);
        map.put("doctor_id", doctorId);
        map.put("req_type", "1");
        helper.setMap(map);
        helper.setUseSimulation(false);
        helper.setSimulationFilePath("doc_register.json");
        VolleyRequestController.getInstance(getApplicationContext()).sendRequest(helper, this);
    }

    /**
     * Resets to page 1, drops pending page requests, empties the list and hides the footer text,
     * then reloads without the progress dialog after 100 ms. isRefresh stays true until that
     * response, which blocks onScroll paging in the meantime.
     */
    public void doRefresh(){

        isRefresh = true;
        pageIndex = 1;
        // A next page still on its way would land in the emptied list.
        VolleyRequestController.getInstance(getApplicationContext()).cancelPendingRequests(myListView);
        doctorArrayList.clear();
        footerLoadmoreTv.setVisibility(View.GONE);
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
                getDoctorListNet(false);
            }
        }, 100);
    }

    /**
     * isShow selects the blocking progress dialog, used for the first load and for error retries;
     * refreshes and next pages rely on the pull or footer indicators instead. Sends clinic_id,
     * req_type 0 and page_index.
     */
    public void getDoctorListNet(boolean isShow){
        if(isShow){
            ProgressViewDialog.show(getSupportFragmentManager(), false);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("clinic_id", clinicId);
        map.put("req_type", "0");
        map.put("page_index", pageIndex);
        CommonNetHelper helper = new CommonNetHelper(this, ConfigNet.getInstance().clinicMemberUrl,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean familyDoctorBean) {

                        ProgressViewDialog.dismissDialog();
                        // Undoes showLoadErrorView(): any successful reply makes the content
                        // visible again.
                        parent.setVisibility(View.VISIBLE);
                        if (isRefresh) {
                            ptrClassicFrameLayout.refreshComplete();
                            isRefresh = false;
                        }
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
                        // The error path clears the flag as well, so a failed page request does
                        // not leave paging blocked.
                        if(isRefresh){
                            ptrClassicFrameLayout.refreshComplete();
                            isRefresh = false;
                        }

                        showLoadErrorView();
                    }
                });
        helper.setMap(map);
        helper.setModel(ClinicMemberListBean.class);
        helper.setUseSimulation(false);
        helper.setSimulationFilePath("clinicdotcorlist.json");
        // myListView is passed as the request's second argument; doRefresh() passes the same
        // object to cancelPendingRequests().
        VolleyRequestController.getInstance(getApplicationContext()).sendRequest(helper, myListView);
    }

    /**
     * Hides the whole content area and shows the error view. Its retry repeats
     * getDoctorListNet(true) with the current pageIndex.
     */
    private void showLoadErrorView() {
        parent.setVisibility(View.GONE);
        loadErrorView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                getDoctorListNet(true);
            }
        });
    }

    /**
     * Page-aware version of the list handling: totalPage is taken from each response, and the rows
     * are appended after those of earlier pages.
     */
    public void doctorResponseData(ClinicMemberListBean clinicMemberListBean){

        if (clinicMemberListBean != null) {
            if (1 == clinicMemberListBean.getRet()) {
                if (clinicMemberListBean.getData() != null) {
                    totalPage = clinicMemberListBean.getData().getTotal_page();
                    // Footer example: with totalPage 3, pageIndex 1 or 2 shows the load-more hint
                    // and pageIndex 3 shows the no-more text. A single page at pageIndex 1 leaves
                    // the footer as it was, which is hidden after doRefresh().
                    if(totalPage > pageIndex){
                        footerLoadmoreTv.setVisibility(View.VISIBLE);
                        footerLoadmoreTv.setText(R.string.load_success_msg);
                    }else if(pageIndex>1){
                        footerLoadmoreTv.setVisibility(View.VISIBLE);
                        footerLoadmoreTv.setText(R.string.no_moredata_msg);
                    }

                    if (clinicMemberListBean.getData().getDoc_list() != null && clinicMemberListBean.getData().getDoc_list().size() > 0) {
                        // Appends after earlier pages; doRefresh() empties the list before page 1
                        // comes back, so pages are not doubled.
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
                // A ret other than 1 leaves totalPage and the footer unchanged and shows the
                // server msg.
                showEmpty();
                ToastUtil.showMessage(clinicMemberListBean.getMsg());
            }
        }
    }


    /**
     * Switches between the pull-to-refresh list and the empty layout by whether any doctor is
     * loaded; the footer lives inside the list and is hidden along with it.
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
