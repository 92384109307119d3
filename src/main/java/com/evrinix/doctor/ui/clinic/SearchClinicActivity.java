/*
 * Searches clinics by keyword and shows the results as a paged list that grows as the user
 * scrolls. A search from the header button or the keyboard's search key, or a pull-down refresh,
 * cancels the pending request, empties clinicLists and asks for page 1 through searchNet.
 * Scrolling to the end asks for the next page instead. searchNet's callbacks close the pull-down
 * header, clear isRefresh and hand parsed data to responseNetData, which appends rows, stores
 * totalPage and switches between the list and the empty view. isRefresh marks a request in flight,
 * while currentPage and totalPage decide whether another page exists.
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
import com.evrinix.doctor.ui.clinic.adapter.ClinicListAdapter;
import com.evrinix.doctor.ui.clinic.bean.ClinicSearchListBean;
import com.evrinix.doctor.utils.CommonUtils;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchClinicActivity extends BaseActivity{

    private EditText searchEdit;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private ListView clinicListview;
    private LinearLayout emptyLin;

    private TextView footerLoadmoreTv;
    private View loadMoreView;

    //搜索关键字
    private String keyWord;
    //搜索类型
    private String search_type = "1";

    /**
     * True from the moment a request is sent until its success or error callback runs, and while
     * true the scroll listener asks for no further page. It starts false, but with currentPage and
     * totalPage both 1 no next page can be asked for before a search.
     */
    private boolean isRefresh = false;

    /**
     * Page last requested, 1-based. The scroll listener raises it before a request and the failure
     * paths lower it again, never below 1.
     */
    private int currentPage = 1;
    /**
     * Page count from the last successful response; load-more runs only while it exceeds
     * currentPage.
     */
    private int totalPage = 1;
    private ClinicListAdapter clinicListAdapter;
    /**
     * Rows of every page loaded for the current search, in arrival order. The adapter is given
     * this same list, so clearing it or appending to it changes what the list shows after
     * notifyDataSetChanged.
     */
    private List<ClinicSearchListBean.ClinicList> clinicLists = new ArrayList<ClinicSearchListBean.ClinicList>();

    //下拉刷新延时请求
    private Handler mHandler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_searchclinic);
        dismissHeader();

        // initView must run first, because initListener uses the views it looks up: searchEdit,
        // ptrClassicFrameLayout, clinicListview and footerLoadmoreTv.
        initView();
        initListener();

    }

    public void initView() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_for_sv);
        clinicListview = (ListView) findViewById(R.id.clinic_listview);
        emptyLin = (LinearLayout) findViewById(R.id.empty_lin);
        //底部刷新
        loadMoreView = getLayoutInflater().inflate(R.layout.item_loadmore_layout, null);
        footerLoadmoreTv = (TextView) loadMoreView.findViewById(R.id.footer_loadmore_tv);
        // The footer sits after the data rows, so it takes position clinicLists.size() in item
        // clicks and is counted in totalItemCount when scrolling.
        clinicListview.addFooterView(loadMoreView);

        clinicListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // This check lets only data rows open the detail screen. For example, with 15 rows
                // the footer is at position 15 and a tap on it is ignored.
                if (clinicLists.size() > position) {
                    Intent intent = new Intent(SearchClinicActivity.this, ClinicDetailActivity.class);
                    intent.putExtra("clinic_id", clinicLists.get(position).getClinicId());
                    startActivity(intent);
                }
            }
        });

    }

    public void initListener() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(SearchClinicActivity.this);
                finish();
            }
        });

        findViewById(R.id.headbar_right_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search drops a page still on its way, empties the accumulated list and
                // restarts at page 1, so the results replace the previous ones. isRefresh holds
                // off load-more until page 1 arrives. Empty text keeps the previous keyword.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    keyWord = searchEdit.getText().toString();
                    isRefresh = true;
                    VolleyRequestController.getInstance(getApplicationContext()).cancelPendingRequests(clinicListview);
                    //清除之前搜索记录
                    clinicLists.clear();
                    // The adapter is created on the first search and reused afterwards. It is
                    // pointed at the same emptied list, so the old rows vanish before the new page
                    // arrives.
                    if (clinicListAdapter == null) {
                        clinicListAdapter = new ClinicListAdapter(SearchClinicActivity.this);
                        clinicListAdapter.setClinicLists(clinicLists);
                        clinicListview.setAdapter(clinicListAdapter);
                    } else {
                        clinicListAdapter.setClinicLists(clinicLists);
                        clinicListAdapter.notifyDataSetChanged();
                    }
                    CommonUtils.hideKeyboard(SearchClinicActivity.this);
                    currentPage = 1;
                    searchNet();
                } else {
                    ToastUtil.showNetErrorMessage(ResUtil.getString(R.string.search_clinic_title_msg));
                }
            }
        });

        //下拉刷新
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down reloads page 1 for the current keyWord.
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
                // totalItemCount includes the footer. With 15 rows plus the footer, this fires
                // when firstVisibleItem 8 plus visibleItemCount 8 equals 16; with totalPage 3 and
                // currentPage 1 it then asks for page 2. The !isRefresh check stops the repeated
                // onScroll calls from sending a second request while one is pending.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !isRefresh && totalPage > currentPage) {
                    // Set before the request so that the onScroll calls that follow see a request
                    // in flight.
                    isRefresh = true;
                    currentPage = currentPage + 1;
                    footerLoadmoreTv.setText(R.string.load_msg);
                    searchNet();
                }
            }
        });

        //软件盘搜索键
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is handled. Returning false leaves every action, this one
                // included, to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Same steps as the header search button: set keyWord, cancel pending
                    // requests, clear the list, reset to page 1 and search.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        keyWord = searchEdit.getText().toString();
                        isRefresh = true;
                        VolleyRequestController.getInstance(getApplicationContext()).cancelPendingRequests(clinicListview);
                        //清除之前搜索记录
                        clinicLists.clear();
                        if (clinicListAdapter == null) {
                            clinicListAdapter = new ClinicListAdapter(SearchClinicActivity.this);
                            clinicListAdapter.setClinicLists(clinicLists);
                            clinicListview.setAdapter(clinicListAdapter);
                        } else {
                            clinicListAdapter.setClinicLists(clinicLists);
                            clinicListAdapter.notifyDataSetChanged();
                        }
                        CommonUtils.hideKeyboard(SearchClinicActivity.this);
                        currentPage = 1;
                        searchNet();
                    } else {
                        ToastUtil.showNetErrorMessage(ResUtil.getString(R.string.search_clinic_title_msg));
                    }

                }
                return false;
            }
        });

    }

    public void doRefresh() {
        // Resets to page 1 and empties the list at once. Hiding the footer keeps stale load-more
        // text off screen until the first page sets it again.
        isRefresh = true;
        currentPage = 1;
        VolleyRequestController.getInstance(getApplicationContext()).cancelPendingRequests(clinicListview);
        clinicLists.clear();
        footerLoadmoreTv.setVisibility(View.GONE);
        // Unlike the search paths, no adapter is created here, so a refresh before any search has
        // nothing to redraw.
        if (clinicListAdapter != null) {
            clinicListAdapter.setClinicLists(clinicLists);
            clinicListAdapter.notifyDataSetChanged();
        }
        // The search runs 100 ms later on the thread mHandler was created on. That is the main
        // thread, because the field is set when the activity is constructed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchNet();
            }
        }, 100);
    }

    /**
     * 搜索诊所列表
     */
    public void searchNet() {
        // Every request sends the same fixed filters: empty department, title, province and city,
        // and 15 rows per page. Only keyWord and currentPage vary.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("req_type", search_type);
        map.put("key_word", keyWord);
        map.put("department_id", "");
        map.put("title_id", "");
        map.put("province", "");
        map.put("city", "");
        // The 1-based currentPage sent as text, for example "2" for the first load-more.
        map.put("page_index", currentPage + "");
        map.put("page_size", "15");
        CommonNetHelper netHelper = new CommonNetHelper(this, ConfigNet.getInstance().searchClinicList, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                // Reset before the body is checked, so the pull-down header closes and load-more
                // is allowed again even when the body is null.
                if (isRefresh) {
                    ptrClassicFrameLayout.refreshComplete();
                    isRefresh = false;
                }
                if (response != null && response.getBean() != null) {
                    responseNetData((ClinicSearchListBean)response.getBean());
                }

            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {

                if (isRefresh) {
                    ptrClassicFrameLayout.refreshComplete();
                    isRefresh = false;
                }
                // A failed next page is asked for again on the next scroll.
                if (currentPage > 1) {
                    currentPage--;
                }
            }
        });
        netHelper.setMap(map);
        netHelper.setModel(ClinicSearchListBean.class);
        netHelper.setUseSimulation(false);//是否使用临时数据
        netHelper.setSimulationFilePath("search_clinic_list.json");
        // The list view passed here is the same object that cancelPendingRequests receives in the
        // search and refresh paths.
        VolleyRequestController.getInstance(getApplicationContext()).sendRequest(netHelper, clinicListview);
    }

    /**
     * 处理返回的数据
     */
    public void responseNetData(ClinicSearchListBean response){
        // Only ret == 1 is treated as success. Any other value shows the server message and leaves
        // the list unchanged; a refused next page is asked for again on the next scroll.
        if (response != null) {
            if (1 == response.getRet()) {
                if (response.getData() != null) {
                    // Every successful response overwrites totalPage, so any page can change the
                    // limit that load-more checks.
                    totalPage = response.getData().getTotalPage();
                    // More pages to come shows load_success_msg, and the last page of a multi-page
                    // result shows no_moredata_msg. A single-page result leaves the footer as it
                    // was, for example hidden after a refresh. With totalPage 3 and currentPage 3,
                    // the footer shows no_moredata_msg.
                    if (totalPage > currentPage) {
                        footerLoadmoreTv.setVisibility(View.VISIBLE);
                        footerLoadmoreTv.setText(R.string.load_success_msg);
                    } else if (currentPage > 1){
                        footerLoadmoreTv.setVisibility(View.VISIBLE);
                        footerLoadmoreTv.setText(R.string.no_moredata_msg);
                    }

                    if (response.getData().getClinicList() != null) {
                        // Rows are appended, not replaced, which is why every page-1 path clears
                        // clinicLists first.
                        clinicLists.addAll(response.getData().getClinicList());
                    }

                    // The check covers the whole accumulated list, so an empty later page keeps
                    // the earlier rows visible.
                    if (clinicLists != null && clinicLists.size() > 0) {
                        ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                        emptyLin.setVisibility(View.GONE);
                        if (clinicListAdapter == null) {
                            clinicListAdapter = new ClinicListAdapter(this);
                            clinicListAdapter.setClinicLists(clinicLists);
                            clinicListview.setAdapter(clinicListAdapter);
                        } else {
                            clinicListAdapter.setClinicLists(clinicLists);
                            clinicListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ptrClassicFrameLayout.setVisibility(View.GONE);
                        emptyLin.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A successful response without data shows the empty view, whatever rows were
                    // loaded before.
                    ptrClassicFrameLayout.setVisibility(View.GONE);
                    emptyLin.setVisibility(View.VISIBLE);
                }
            } else {
                ToastUtil.showNetErrorMessage("", response.getMsg());
                if (currentPage > 1) {
                    currentPage--;
                }
            }
        }

    }

}
