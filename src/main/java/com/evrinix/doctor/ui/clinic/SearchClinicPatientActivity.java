/*
 * Searches the patients of one clinic by name and shows them as a paged list that grows on scroll.
 * process() reads clinic_id from the launching intent. A name search from the header button or the
 * keyboard, or a pull-down refresh, cancels pending requests, empties patientLists and requests
 * page 1 through searchNet, while scrolling to the end requests pageIndex + 1. searchNet's
 * callbacks close the pull-down header, clear isRefresh and pass parsed data to responseNetData,
 * which appends rows, stores totalPage and switches between the list and the empty view. Tapping a
 * patient opens their case screen with the patient's id, name, sex and age.
 */
package com.evrinix.doctor.ui.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.evrinix.doctor.ui.clinic.adapter.ClinicPatientListAdapter;
import com.evrinix.doctor.ui.clinic.bean.ClinicPatientListBean;
import com.evrinix.doctor.ui.mine.activity.PatientCaseActivity;
import com.evrinix.doctor.utils.CommonUtils;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 诊所搜索患者
 */
public class SearchClinicPatientActivity extends BaseActivity {
    private EditText searchEdit;
    private ListView clinicListview;
    private LinearLayout emptyLin;
    private PtrClassicFrameLayout ptrClassicFrameLayout;

    private TextView footerLoadmoreTv;
    private View loadMoreView;

    //诊所id
    private String clinic_id;
    /**
     * Page last requested, 1-based. It is raised before a load-more request and lowered when that
     * request fails, never below 1.
     */
    private int pageIndex = 1;
    /**
     * Sent as page_size on every request; it is held as text because the request map takes
     * strings.
     */
    private String pageSize = "15";

    //患者姓名
    private String patientName;

    /**
     * Page count from the last successful response. It starts at 0, so no load-more is asked for
     * before a first result.
     */
    private int totalPage;

    private ClinicPatientListAdapter clinicPatientListAdapter;
    /**
     * Starts true, which also blocks load-more until the first response arrives; after that, true
     * means a request is in flight.
     */
    private boolean isRefresh = true;
    //下拉刷新延时请求
    private Handler mHandler = new Handler();

    /**
     * Rows of every page loaded for the current name. The list is shared with the adapter, so
     * clearing or appending changes the list view after notifyDataSetChanged.
     */
    private ArrayList<ClinicPatientListBean.PatientList> patientLists = new ArrayList<ClinicPatientListBean.PatientList>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the clinic search; initView changes the hint so it asks for a
        // patient name.
        setLayoutView(R.layout.activity_searchclinic);
        dismissHeader();

        // onCreate sends no request, so the screen waits for a first search. clinic_id is
        // therefore read by process() before any search can run.
        initView();
        initListener();
        process();

    }

    public void initView() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_for_sv);
        clinicListview = (ListView) findViewById(R.id.clinic_listview);
        emptyLin = (LinearLayout) findViewById(R.id.empty_lin);
        //底部刷新
        loadMoreView = getLayoutInflater().inflate(R.layout.item_loadmore_layout, null);
        footerLoadmoreTv = (TextView) loadMoreView.findViewById(R.id.footer_loadmore_tv);
        // The footer follows the data rows, so its position equals patientLists.size() and it
        // counts in totalItemCount.
        clinicListview.addFooterView(loadMoreView);

        clinicListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(SearchClinicPatientActivity.this, ClinicDetailActivity.class);
                startActivity(intent);
            }
        });

        searchEdit.setHint("请输入患者姓名");
    }

    public void initListener() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(SearchClinicPatientActivity.this);
                finish();
            }
        });

        //右侧搜索
        findViewById(R.id.headbar_right_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows the prompt; patientName, the list and the page stay as
                // they were.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    patientName = searchEdit.getText().toString();
                    isRefresh = true;
                    // Drops a page still on its way for the previous name, so it cannot be
                    // appended to the new results. isRefresh, set just above, holds off load-more
                    // until page 1 arrives.
                    VolleyRequestController.getInstance(getApplicationContext()).cancelPendingRequests(clinicListview);
                    CommonUtils.hideKeyboard(SearchClinicPatientActivity.this);
                    //清除之前搜索记录
                    patientLists.clear();
                    // The adapter is created on the first search and reused afterwards, always
                    // over the same emptied list.
                    if (clinicPatientListAdapter == null) {
                        clinicPatientListAdapter = new ClinicPatientListAdapter(SearchClinicPatientActivity.this);
                        clinicPatientListAdapter.setPatientLists(patientLists);
                        clinicListview.setAdapter(clinicPatientListAdapter);
                    } else {
                        clinicPatientListAdapter.setPatientLists(patientLists);
                        clinicPatientListAdapter.notifyDataSetChanged();
                    }
                    // A new search starts again at page 1.
                    pageIndex = 1;
                    searchNet();
                } else {
                    ToastUtil.showNetErrorMessage("请输入患者姓名");
                }
            }
        });

        // The position check excludes the footer. For example, with 15 rows a tap on position 15
        // does nothing.
        clinicListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (patientLists.size() > position) {
                    Intent intent = new Intent(SearchClinicPatientActivity.this, PatientCaseActivity.class);
                    // The patient id is passed under the key inquiry_id, along with name, sex and
                    // age from the same row.
                    intent.putExtra("inquiry_id", patientLists.get(position).getPatientId());
                    intent.putExtra("name", patientLists.get(position).getName());
                    intent.putExtra("sex", patientLists.get(position).getSex());
                    intent.putExtra("age", patientLists.get(position).getAge());
                    startActivity(intent);
                }
            }
        });

        //下拉刷新
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down reloads page 1 for the current patientName.
                doRefresh();
            }
        });

        //底部滚动事件
        clinicListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 15 rows plus the footer there are 16 items. When firstVisibleItem plus
                // visibleItemCount reaches 16, with totalPage 2 and pageIndex 1, page 2 is
                // requested. The !isRefresh check keeps repeated onScroll calls from sending a
                // second request.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !isRefresh && totalPage > pageIndex) {
                    isRefresh = true;
                    pageIndex = pageIndex + 1;
                    footerLoadmoreTv.setText(R.string.load_msg);
                    searchNet();
                }
            }
        });

        //软件盘搜索键
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is handled, and false is returned for every action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Same steps as the header search button: set patientName, cancel pending
                    // requests, clear the list, reset to page 1 and search.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        patientName = searchEdit.getText().toString();
                        isRefresh = true;
                        VolleyRequestController.getInstance(getApplicationContext()).cancelPendingRequests(clinicListview);
                        CommonUtils.hideKeyboard(SearchClinicPatientActivity.this);
                        //清除之前搜索记录
                        patientLists.clear();
                        if (clinicPatientListAdapter == null) {
                            clinicPatientListAdapter = new ClinicPatientListAdapter(SearchClinicPatientActivity.this);
                            clinicPatientListAdapter.setPatientLists(patientLists);
                            clinicListview.setAdapter(clinicPatientListAdapter);
                        } else {
                            clinicPatientListAdapter.setPatientLists(patientLists);
                            clinicPatientListAdapter.notifyDataSetChanged();
                        }
                        pageIndex = 1;
                        searchNet();
                    } else {
                        ToastUtil.showNetErrorMessage("请输入患者姓名");
                    }

                }
                return false;
            }
        });
    }

    public void process() {
        if (getIntent()!= null) {
            // Read once; if the extra is missing, clinic_id stays null.
            clinic_id = getIntent().getStringExtra("clinic_id");
        }
    }

    public void doRefresh() {
        // Unlike the clinic search, this creates the adapter if none exists yet, so a refresh
        // before any search still attaches the empty list.
        isRefresh = true;
        pageIndex = 1;
        VolleyRequestController.getInstance(getApplicationContext()).cancelPendingRequests(clinicListview);
        patientLists.clear();
        footerLoadmoreTv.setVisibility(View.GONE);
        if (clinicPatientListAdapter == null) {
            clinicPatientListAdapter = new ClinicPatientListAdapter(SearchClinicPatientActivity.this);
            clinicPatientListAdapter.setPatientLists(patientLists);
            clinicListview.setAdapter(clinicPatientListAdapter);
        } else {
            clinicPatientListAdapter.setPatientLists(patientLists);
            clinicPatientListAdapter.notifyDataSetChanged();
        }
        // The search runs 100 ms later on the main thread, where mHandler was created along with
        // the activity.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchNet();
            }
        }, 100);
    }

    /**
     * 搜索患者列表
     */
    public void searchNet() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Only clinic_id, patientName and pageIndex vary between requests; the page size stays at
        // pageSize.
        map.put("clinic_id", clinic_id);
        map.put("patient_name", patientName);
        map.put("page_index", pageIndex + "");
        map.put("page_size", pageSize);

        CommonNetHelper netHelper = new CommonNetHelper(this, ConfigNet.getInstance().clinicPatientListUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                // The dialog and the pull-down header are closed before the body is checked, so
                // both close even when the body is null.
                ProgressViewDialog.dismissDialog();
                if (isRefresh) {
                    ptrClassicFrameLayout.refreshComplete();
                    isRefresh = false;
                }
                if (response != null && response.getBean() != null) {
                    responseNetData((ClinicPatientListBean)response.getBean());
                }

            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                ProgressViewDialog.dismissDialog();
                if (isRefresh) {
                    ptrClassicFrameLayout.refreshComplete();
                    isRefresh = false;
                }
                // A failed next page is asked for again on the next scroll.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
        netHelper.setMap(map);
        netHelper.setModel(ClinicPatientListBean.class);
        // The list view passed here is the same object that cancelPendingRequests receives in the
        // search and refresh paths.
        VolleyRequestController.getInstance(getApplicationContext()).sendRequest(netHelper, clinicListview);
    }

    /**
     * 处理返回的数据
     */
    public void responseNetData(ClinicPatientListBean response){
        if (response != null) {
            if (1 == response.getRet()) {
                if (response.getData() != null) {
                    // Every successful response overwrites totalPage, which the scroll listener
                    // compares with pageIndex.
                    totalPage = response.getData().getTotalPage();
                    // More pages to come shows load_success_msg, and the last page of a multi-page
                    // result shows no_moredata_msg. A single-page result leaves the footer
                    // unchanged. With totalPage 2 and pageIndex 2, the footer shows
                    // no_moredata_msg.
                    if (totalPage > pageIndex) {
                        footerLoadmoreTv.setVisibility(View.VISIBLE);
                        footerLoadmoreTv.setText(R.string.load_success_msg);
                    } else if (pageIndex > 1){
                        footerLoadmoreTv.setVisibility(View.VISIBLE);
                        footerLoadmoreTv.setText(R.string.no_moredata_msg);
                    }

                    if (response.getData().getPatientList() != null) {
                        // Appended, not replaced, which is why every page-1 path clears
                        // patientLists first.
                        patientLists.addAll(response.getData().getPatientList());
                    }

                    // The check covers the whole accumulated list, so an empty later page keeps
                    // earlier rows visible.
                    if (patientLists != null && patientLists.size() > 0) {
                        emptyLin.setVisibility(View.GONE);
                        ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                        if (clinicPatientListAdapter == null) {
                            clinicPatientListAdapter = new ClinicPatientListAdapter(this);
                            clinicPatientListAdapter.setPatientLists(patientLists);
                            clinicListview.setAdapter(clinicPatientListAdapter);
                        } else {
                            clinicPatientListAdapter.setPatientLists(patientLists);
                            clinicPatientListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        emptyLin.setVisibility(View.VISIBLE);
                        ptrClassicFrameLayout.setVisibility(View.GONE);
                    }
                } else {
                    emptyLin.setVisibility(View.VISIBLE);
                    ptrClassicFrameLayout.setVisibility(View.GONE);
                }
            } else {
                // A refused request shows the server message and the empty view. pageIndex keeps
                // the refused page number, and patientLists keeps its rows behind the hidden list.
                ToastUtil.showNetErrorMessage(response.getMsg());
                emptyLin.setVisibility(View.VISIBLE);
                ptrClassicFrameLayout.setVisibility(View.GONE);
            }
        }

    }
}
