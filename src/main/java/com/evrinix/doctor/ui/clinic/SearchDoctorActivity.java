/*
 * Runs a paged doctor search for one clinic and lets the user open a result in DoctorInfoActivity.
 * Submitting the search text, pulling to refresh or retrying after an error all go through
 * doRefresh. doRefresh resets to page 1, cancels requests tagged with the list view, empties the
 * adapter and calls getInfo. Scrolling to the footer moves to the next page and calls getInfo
 * again. Each response reaches updateViewData, which stores the total page count, appends rows and
 * picks between the list, the empty view and the footer text. mIsRefresh, mCurrentPage and
 * mTotalPage are shared by these paths to keep more than one page load from starting at once.
 */
package com.evrinix.doctor.ui.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.clinic.adapter.AddMemberListAdapter;
import com.evrinix.doctor.ui.clinic.bean.ClinicMemberListBean;
import com.evrinix.doctor.utils.CommonUtils;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/****************************************************************
 *
 * @Description: 添加成员搜索界面
 */
public class SearchDoctorActivity extends BaseActivity {
    /**
     * Wraps the list; its visibility doubles as the "results are showing" test in updateViewData
     * and the error listener.
     */
    private PtrClassicFrameLayout mPtrClassicFrameLayout;

    //搜索内容
    EditText mEditText;
    private LinearLayout headbarRightLin;
    ImageView mLeftBtn;

    ListView mListView;
    LinearLayout mEmptyView;
    LoadingView mLoadErrView;
    private View loadMoreView;
    private TextView footerLoadmoreTv;
    //页码标记
    private int mCurrentPage = 1;
    /**
     * Replaced by total_page from every response, and next-page loads run only while it exceeds
     * mCurrentPage. With 3 pages, scrolling loads page 2, then page 3, then stops.
     */
    private int mTotalPage = 1;
    /**
     * Sent as the page_size parameter of every search request.
     */
    private String page_size = "15";
    private boolean mCanLoadMore = false;
    /**
     * True from doRefresh or a next-page request until the response arrives. While true, the
     * scroll listener will not start a next-page load.
     */
    private boolean mIsRefresh = false;

    AddMemberListAdapter mAdapter;

    /**
     * Read from the "clinic_id" extra, sent with every search, and handed to the adapter and to
     * DoctorInfoActivity.
     */
    private String mClinicId;

    /**
     * Only a non-empty submitted text replaces it, so a pull-to-refresh before any search sends an
     * empty doctor_name.
     */
    private String mSearchName="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClinicId = getIntent().getStringExtra("clinic_id");
        if (mClinicId == null) {
            finish();
        }
        dismissHeader();
        setLayoutView(R.layout.activity_search_doctor);
        initView();
    }

    /**
     * @Description: 获取医生列表
     */
    private void getInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().searchDoctorUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean bean) {
                ProgressViewDialog.dismissDialog();
                // Ends the pull animation of a refresh and clears the flag of a refresh or
                // next-page load.
                if (mIsRefresh) {
                    mPtrClassicFrameLayout.refreshComplete();
                    mIsRefresh = false;
                }
                // A null bean leaves the list and flags as they were, apart from the refresh reset
                // above.
                if (bean != null) {
                    updateViewData(bean);
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object volleyErrorobject) {
                ProgressViewDialog.dismissDialog();
                // The pull state is reset only while the list container is showing.
                if (mPtrClassicFrameLayout.getVisibility() == View.VISIBLE) {
                    if (mIsRefresh) {
                        mPtrClassicFrameLayout.refreshComplete();
                        mIsRefresh = false;
                    }
                }
                // Any failure, including a next-page load, swaps the whole screen for the error
                // view.
                showLoadError();
            }
        });
        // Each request carries the clinic, the current search text, the page number and the page
        // size.
        map.put("clinic_id", mClinicId);
        map.put("doctor_name", mSearchName);
        map.put("page_index", mCurrentPage);
        map.put("page_size", page_size);
        helper.setModel(ClinicMemberListBean.class);
        helper.setMap(map);
        helper.setUseSimulation(false);
        helper.setSimulationFilePath("add_member.json");
        // The request is tagged with mListView so that doRefresh can cancel it with
        // cancelPendingRequests using the same tag.
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(helper, mListView);
    }

    private void initView() {
        mPtrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_for_sv);
        //搜索框
        mEditText = (EditText) findViewById(R.id.edit_content);
        mEditText.setFocusable(true);
        mEditText.requestFocus();
        //搜索退出键
        mLeftBtn = (ImageView) findViewById(R.id.left_btn);
        //搜索提交键
        headbarRightLin = (LinearLayout) findViewById(R.id.headbar_right_lin);
        mListView = (ListView) findViewById(R.id.orderList);
        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        //网络出错的layout
        mLoadErrView = new LoadingView(this, R.id.loading_view);
        //加载更多
        loadMoreView = getLayoutInflater().inflate(R.layout.item_loadmore_layout, null);
        footerLoadmoreTv = (TextView) loadMoreView.findViewById(R.id.footer_loadmore_tv);
        // The footer is added before setAdapter, which older Android releases require for list
        // footers.
        mListView.addFooterView(loadMoreView);
        //界面管理者代表添加成员的数据
        mAdapter = new AddMemberListAdapter(this, mClinicId);
        mListView.setAdapter(mAdapter);

        //上下拉刷新
        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doRefresh();
            }
        });

        //上拉加载
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer. With 15 rows plus the footer the total is
                // 16, so when the first visible item is 10 and 6 are visible, 10 + 6 = 16 and a
                // next page is requested if one exists.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && !mIsRefresh) {
                    if (mTotalPage > mCurrentPage) {//加载更多的条件判断
                        mIsRefresh = true;
                        mCurrentPage = mCurrentPage + 1;
                        footerLoadmoreTv.setText(R.string.load_msg);//显示正在加载更多,请等待
                        getInfo();
                    }
                }
            }
        });
        //listview的item事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer's position equals the row count, so the size check keeps a footer tap
                // from reaching get.
                ArrayList<ClinicMemberListBean.Doctor> data = mAdapter.getList();
                if(data!=null&&position<data.size()){
                    ClinicMemberListBean.Doctor doctor = data.get(position);
                    String doctor_id = doctor.getDoctor_id();
                    Intent intent = new Intent(SearchDoctorActivity.this, DoctorInfoActivity.class);
                    intent.putExtra("doctor_id",doctor_id);
                    intent.putExtra("clinic_id",mClinicId);
                    intent.putExtra("add_type",doctor.getAdd_type());
                    intent.putExtra("status",doctor.getStatus());
                    // The row's add_type and status travel with the ids so the detail screen can
                    // show the same membership state.
                    startActivity(intent);
                }
            }
        });
        //退出键
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //搜索提交键
        headbarRightLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty checks only length, so whitespace-only text still starts a
                // search. Empty text shows a toast and searches nothing.
                if(!TextUtils.isEmpty(mEditText.getText().toString())){
                    mSearchName = mEditText.getText().toString();
                    CommonUtils.hideKeyboard(SearchDoctorActivity.this);
                    doRefresh();
                }else{
                    ToastUtil.showNetErrorMessage("请输入手机号/姓名");
                }
            }
        });
        //键盘搜多按钮
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(mEditText.getText().toString())){
                        mSearchName = mEditText.getText().toString();
                        CommonUtils.hideKeyboard(SearchDoctorActivity.this);
                        doRefresh();
                    }else{
                        ToastUtil.showNetErrorMessage("请输入手机号/姓名");
                    }
                    // The listener returns false in both branches, so the editor's default
                    // handling of the action still runs.
                    return false;
                }
                return false;
            }
        });
    }

    private void updateViewData(FamilyDoctorBean b) {
        // The cast matches the model class set on the helper in getInfo.
        ClinicMemberListBean bean = (ClinicMemberListBean) b.getBean();
        mTotalPage = bean.getData().getTotal_page();
        ArrayList<ClinicMemberListBean.Doctor> data = bean.getData().getDoc_list();
        // The adapter appends, so each page extends the list; only doRefresh clears it.
        if (data != null && data.size() > 0) {
            mPtrClassicFrameLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        } else {
            // An empty page after page 1 keeps the rows already shown.
            if (mCurrentPage == 1) {
                mPtrClassicFrameLayout.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
        // If more pages remain, the footer shows load_success_msg. On a last page beyond page 1 it
        // shows no_moredata_msg. With a single page (total 1, current 1) it stays hidden, as
        // doRefresh left it.
        if (mPtrClassicFrameLayout.getVisibility() == View.VISIBLE) {
            if (mTotalPage > mCurrentPage) {
                footerLoadmoreTv.setVisibility(View.VISIBLE);
                footerLoadmoreTv.setText(R.string.load_success_msg);
            } else {
                if (mCurrentPage > 1) {
                    footerLoadmoreTv.setVisibility(View.VISIBLE);
                    footerLoadmoreTv.setText(R.string.no_moredata_msg);
                }
            }
        }
    }

    private void doRefresh() {
        mIsRefresh = true;
        mCurrentPage = 1;
        // A page of an earlier search still on its way would land in the emptied list.
        VolleyRequestController.getInstance(DoctorApplication.getApp()).cancelPendingRequests(mListView);
        // The footer stays hidden until a response reports further pages.
        footerLoadmoreTv.setVisibility(View.GONE);
        mAdapter.clearData();
        mAdapter.notifyDataSetChanged();
        getInfo();
    }

    private void showLoadError() {
        // Both the list and the empty view are hidden so only the error view shows. Retry restarts
        // at page 1 with the current mSearchName.
        mPtrClassicFrameLayout.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadErrView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                doRefresh();
            }
        });
    }

}
