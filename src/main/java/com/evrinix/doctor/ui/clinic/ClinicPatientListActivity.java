/*
 * Shows one clinic's patients as a paged list. process reads the clinic id and asks for page 1,
 * scrolling to the footer asks for the next page, and pull-to-refresh empties the list and starts
 * again from page 1. Each request goes through getPatientListData, whose success callback hands
 * the parsed bean to responseNetData, which appends that page's patients to patientLists and makes
 * the adapter show them. isRefresh doubles as the in-flight flag: it is true while a request is
 * out, so the scroll listener starts no second page until a callback clears it. Tapping a patient
 * opens their case screen, and tapping search opens the clinic search screen with the same clinic
 * id.
 */
package com.evrinix.doctor.ui.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.evrinix.doctor.ui.clinic.adapter.ClinicPatientListAdapter;
import com.evrinix.doctor.ui.clinic.bean.ClinicPatientListBean;
import com.evrinix.doctor.ui.mine.activity.PatientCaseActivity;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 诊所患者列表
 */

public class ClinicPatientListActivity extends BaseActivity {
    private LinearLayout emptyLin;
    private LinearLayout contentLin;

    private LinearLayout searchPatientLin;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private ListView myListview;

    private ClinicPatientListAdapter clinicPatientListAdapter;
    /**
     * Footer under the list. Its text view, footerLoadmoreTv, says whether more pages are loading,
     * can be loaded or are exhausted. Being a footer, it also takes the list position right after
     * the last patient.
     */
    private View loadMoreView;
    private TextView footerLoadmoreTv;
    /**
     * pageIndex is 1-based. It is advanced before the next page is requested, stepped back when
     * that request fails, and reset to 1 on pull-to-refresh.
     */
    private int pageIndex = 1;
    /**
     * Page count from the last successful response. It is 0 until then, so totalPage > pageIndex
     * fails and no scroll load can start before page 1 has arrived.
     */
    private int totalPage;
    /**
     * Sent unchanged as the page_size parameter of each request.
     */
    private String pageSize = "15";
    /**
     * True from the moment a page request is sent until one of its callbacks runs. It starts true
     * because process sends page 1 straight away, so scrolling cannot add a second request.
     */
    private boolean isRefresh = true;
    private Handler mHandler = new Handler();
    /**
     * Patients of all pages loaded so far, appended page by page and cleared on refresh. Item
     * click positions index into this list.
     */
    private ArrayList<ClinicPatientListBean.PatientList> patientLists = new ArrayList<>();

    /**
     * Read from the launching intent in process and sent with each request. It is null when the
     * intent carries no clinic_id extra.
     */
    private String clinic_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_clinicpatientlist);
        initView();
        initListener();
        process();
    }

    public void initView() {

        setHeaderTitle("诊所患者");

        emptyLin = (LinearLayout) findViewById(R.id.empty_lin);
        contentLin = (LinearLayout) findViewById(R.id.content_lin);

        searchPatientLin = (LinearLayout) findViewById(R.id.search_patient_lin);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_for_sv);
        myListview = (ListView) findViewById(R.id.my_listview);
        // Inflated with no parent and added as a footer before any adapter is set on the list.
        loadMoreView = getLayoutInflater().inflate(R.layout.item_loadmore_layout, null);
        footerLoadmoreTv = (TextView) loadMoreView.findViewById(R.id.footer_loadmore_tv);
        myListview.addFooterView(loadMoreView);
    }

    public void initListener() {
        findViewById(R.id.headbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchPatientLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClinicPatientListActivity.this, SearchClinicPatientActivity.class);
                intent.putExtra("clinic_id", clinic_id);
                startActivity(intent);
            }
        });

        myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // the load-more footer has no patient behind it
                if (index >= patientLists.size()) {
                    return;
                }
                Intent intent = new Intent(ClinicPatientListActivity.this, PatientCaseActivity.class);
                // The patient id is passed under the extra key inquiry_id, together with name, sex
                // and age.
                intent.putExtra("inquiry_id",patientLists.get(index).getPatientId());
                intent.putExtra("name", patientLists.get(index).getName());
                intent.putExtra("sex", patientLists.get(index).getSex());
                intent.putExtra("age", patientLists.get(index).getAge());
                startActivity(intent);
            }
        });
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doRefresh();
            }
        });

        myListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row, the footer included, is on screen. The isRefresh check
                // keeps a second request from starting while one is still out.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !isRefresh) {
                    // Example: with totalPage 3 and pageIndex 1 this asks for page 2. Once
                    // pageIndex reaches 3, nothing more is sent.
                    if (totalPage > pageIndex) {
                        // Set before the request goes out, so the many onScroll calls made while
                        // the page loads all fall through the check above.
                        isRefresh = true;
                        pageIndex++;
                        footerLoadmoreTv.setText(R.string.load_msg);
                        getPatientListData();
                    }
                }
            }
        });

    }

    public void process() {
        if (getIntent() != null) {
            clinic_id = getIntent().getStringExtra("clinic_id");
        }
        // Progress dialog for the first load only. Both callbacks of getPatientListData dismiss
        // it, also on later pages where none is shown.
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        getPatientListData();

    }

    public void doRefresh() {
        isRefresh = true;
        pageIndex = 1;
        // A next page still on its way would land in the emptied list.
        VolleyRequestController.getInstance(getApplicationContext()).cancelPendingRequests(myListview);
        // Cleared before the delayed fetch so page 1 is not appended after the old rows. The
        // adapter is told at once, so the emptied list is drawn while page 1 loads.
        patientLists.clear();
        if (clinicPatientListAdapter == null) {
            clinicPatientListAdapter = new ClinicPatientListAdapter(this);
            clinicPatientListAdapter.setPatientLists(patientLists);
            myListview.setAdapter(clinicPatientListAdapter);
        } else {
            clinicPatientListAdapter.setPatientLists(patientLists);
            clinicPatientListAdapter.notifyDataSetChanged();
        }
        // Page 1 is requested 100 ms later through mHandler, on the thread that created it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPatientListData();
            }
        }, 100);
    }

    public void getPatientListData() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("clinic_id", clinic_id);
        map.put("patient_name", "");
        // pageIndex was already moved to the wanted page by the caller: incremented by the scroll
        // listener, reset by doRefresh, or left at 1 by process.
        map.put("page_index", "" + pageIndex);
        map.put("page_size", pageSize);
        CommonNetHelper netHelper = new CommonNetHelper(this, ConfigNet.getInstance().clinicPatientListUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean result) {
                ProgressViewDialog.dismissDialog();
                // Clears the in-flight flag before the data is handled, which reopens the scroll
                // listener for the next page. The same path also runs after a next-page request,
                // since isRefresh is set for those too.
                if (isRefresh) {
                    ptrClassicFrameLayout.refreshComplete();
                    isRefresh = false;
                }
                // A response without a parsed bean changes nothing on screen, and pageIndex stays
                // on the page just asked for.
                if (result != null && result.getBean() != null) {
                    responseNetData((ClinicPatientListBean) result.getBean());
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
        // The list view is the request tag, and doRefresh cancels pending requests by that same
        // tag.
        VolleyRequestController.getInstance(getApplicationContext()).sendRequest(netHelper, myListview);
    }

    public void responseNetData(ClinicPatientListBean result) {
        if (result != null) {
            // ret 1 marks success. Any other value shows the server's message and swaps the list
            // for the empty view.
            if (1 == result.getRet()) {
                if (result.getData() != null) {
                    if (isRefresh) {
                        ptrClassicFrameLayout.refreshComplete();
                    }
                    // Example with totalPage 3: after pages 1 and 2 the footer says more can be
                    // loaded, and after page 3 it says there is no more. A single-page result
                    // (pageIndex 1, totalPage 1) leaves the footer text as it was.
                    totalPage = result.getData().getTotalPage();
                    if (totalPage > pageIndex) {
                        footerLoadmoreTv.setVisibility(View.VISIBLE);
                        footerLoadmoreTv.setText(R.string.load_success_msg);
                    } else if (pageIndex > 1) {
                        footerLoadmoreTv.setVisibility(View.VISIBLE);
                        footerLoadmoreTv.setText(R.string.no_moredata_msg);
                    }
                    // An empty page adds nothing but keeps earlier pages listed. So the empty view
                    // appears only when no page loaded so far had patients.
                    if (result.getData().getPatientList() != null && result.getData().getPatientList().size() > 0) {
                        patientLists.addAll(result.getData().getPatientList());
                    }
                    if (patientLists.size() > 0) {
                        contentLin.setVisibility(View.VISIBLE);
                        emptyLin.setVisibility(View.GONE);

                        // The adapter is created by whichever runs first, this or doRefresh, and
                        // after that it is only given the list and notified.
                        if (clinicPatientListAdapter == null) {
                            clinicPatientListAdapter = new ClinicPatientListAdapter(this);
                            clinicPatientListAdapter.setPatientLists(patientLists);
                            myListview.setAdapter(clinicPatientListAdapter);
                        } else {
                            clinicPatientListAdapter.setPatientLists(patientLists);
                            clinicPatientListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        contentLin.setVisibility(View.GONE);
                        emptyLin.setVisibility(View.VISIBLE);
                    }
                } else {
                    contentLin.setVisibility(View.GONE);
                    emptyLin.setVisibility(View.VISIBLE);
                }
            } else {
                ToastUtil.showNetErrorMessage(result.getMsg());
                contentLin.setVisibility(View.GONE);
                emptyLin.setVisibility(View.VISIBLE);
            }

        }
    }

}
