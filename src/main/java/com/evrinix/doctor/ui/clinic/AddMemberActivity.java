/*
 * Shows the doctors that can be added to the clinic named by the clinic_id intent extra, loading
 * them from the clinic member endpoint one page at a time. onCreate reads clinic_id, builds the
 * views and requests page 1. Pull-to-refresh and error retry go through doRefresh, which clears
 * the list and starts again from page 1; reaching the end of the list requests the next page.
 * mIsRefresh is the pending-request flag shared by the scroll listener, doRefresh and both
 * response callbacks: while it is set, scrolling starts no new load. Each response drops doctors
 * already marked as clinic members, then switches between the list, the empty view and the error
 * view and sets the footer text.
 */
package com.evrinix.doctor.ui.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加医生页面
 */
public class AddMemberActivity extends BaseActivity {

	ListView mListView;

	LinearLayout mSearchView;
	LoadingView mLoadErrView;
	LinearLayout mEmptyView;

	// 上拉加载更多的View
	private View loadMoreView;
	/**
	 * Pages start at 1. This holds the page last requested and is sent as page_index.
	 */
	private int mCurrentPage = 1; // 记录当前页码
	/**
	 * Updated from total_page on every response. The next page is requested only while this is
	 * greater than mCurrentPage.
	 */
	private int mTotalPage = 1; // 记录总页码数
	private boolean mCanLoadMore = false; // 加载更多是否可用
	/**
	 * Starts true because onCreate sends the first request directly. Without this, a scroll
	 * callback before the first response could request page 2.
	 */
	private boolean mIsRefresh = true;
	private AddMemberListAdapter mAdapter;
	// 下拉刷新
	private PtrClassicFrameLayout mPtrClassicFrameLayout;
	private TextView footerLoadmoreTv;

	private String clinic_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.add_doctor);
		// Read before initView and getInfo, because the adapter is built with this id and the
		// request sends it.
		clinic_id=getIntent().getStringExtra("clinic_id");
		setLayoutView(R.layout.activity_add_member);
		initView();
		getInfo();
	}

	private void initView() {
		mPtrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_for_sv);
		mListView = (ListView) findViewById(R.id.orderList);
		mLoadErrView = new LoadingView(this, R.id.loading_view);
		mSearchView = (LinearLayout) findViewById(R.id.search_view);
		mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
		loadMoreView = getLayoutInflater().inflate(
				R.layout.item_loadmore_layout, null);
		footerLoadmoreTv = (TextView) loadMoreView
				.findViewById(R.id.footer_loadmore_tv);
		mListView.addFooterView(loadMoreView);
		mAdapter = new AddMemberListAdapter(this,clinic_id);
		mListView.setAdapter(mAdapter);

		mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				doRefresh();
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// The footer row counts as an item, so this fires once the footer is in view. For
				// example, first visible 5 plus 5 visible equals total 10. ListView also calls
				// onScroll after layout, so a short list can trigger this without any scrolling.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					// With mCurrentPage 1 and mTotalPage 3, this loads page 2. The flag is set
					// before the request so that repeated onScroll calls do not send duplicates.
					if (!mIsRefresh && mTotalPage > mCurrentPage) {
						mIsRefresh = true;
						mCurrentPage++;
						footerLoadmoreTv.setText(R.string.load_msg);
						getInfo();
					}
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ArrayList<ClinicMemberListBean.Doctor> doctors = mAdapter.getData();
				if (doctors != null) {
					// A click on the footer row gives a position equal to doctors.size(), and this
					// check skips it.
					if (position < doctors.size()) {
						ClinicMemberListBean.Doctor item = doctors.get(position);
						String doctor_id = item.getDoctor_id();
						Intent intent = new Intent(AddMemberActivity.this,
								DoctorInfoActivity.class);
						intent.putExtra("doctor_id", doctor_id);
						intent.putExtra("clinic_id", clinic_id);
						intent.putExtra("add_type", item.getAdd_type());
						intent.putExtra("status", item.getStatus());
						startActivity(intent);
					}
				}
			}
		});

		mSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AddMemberActivity.this, SearchDoctorActivity.class);
				intent.putExtra("clinic_id",clinic_id);
				startActivity(intent);

			}
		});
	}

	/**
	 * Sends clinic_id, req_type "1" and the current page. The reply is parsed as
	 * ClinicMemberListBean, which updateViewData relies on when it casts.
	 */
	private void getInfo() {
		HashMap<String, Object> m = new HashMap();
		CommonNetHelper infoHelper = new CommonNetHelper(
				ConfigNet.getInstance().clinicMemberUrl,
				new CommonNetHelper.SuccessListener() {
					@Override
					public void responseData(FamilyDoctorBean databean) {
						ProgressViewDialog.dismissDialog();
						if (mIsRefresh) {
							// Ends the pull-to-refresh animation and clears the pending flag,
							// which lets scroll loading resume.
							mPtrClassicFrameLayout.refreshComplete();
							mIsRefresh = false;
						}
						if (databean != null) {
							updateViewData(databean);
						}
					}
				}, new CommonNetHelper.ErrorListener() {

					@Override
					public void responseErrorData(Object errorInfo) {
						ProgressViewDialog.dismissDialog();
						// When the list is hidden, the flag stays set. After that, only a retry or
						// refresh, both of which go through doRefresh, starts a new request.
						if (mPtrClassicFrameLayout.getVisibility() == View.VISIBLE && mIsRefresh) {
							mPtrClassicFrameLayout.refreshComplete();
							mIsRefresh = false;
						}
						showLoadError();
					}
				});
		m.put("clinic_id", clinic_id);
		m.put("req_type", "1");
		m.put("page_index", mCurrentPage);
		infoHelper.setModel(ClinicMemberListBean.class);
		infoHelper.setMap(m);
		infoHelper.setUseSimulation(false);
		infoHelper.setSimulationFilePath("add_member.json");
		VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(infoHelper, this);
	}

	/**
	 * The adapter is emptied before the request so rows from the old pages do not mix with the new
	 * page 1.
	 */
	private void doRefresh() {
		mIsRefresh = true;
		mCurrentPage = 1;
		footerLoadmoreTv.setVisibility(View.GONE);
		mAdapter.clearData();
		mAdapter.notifyDataSetChanged();
		getInfo();
	}

	private void updateViewData(FamilyDoctorBean bean) {
		ClinicMemberListBean listDataBean = (ClinicMemberListBean) bean.getBean();
		if (listDataBean.getData() != null) {
			mTotalPage = listDataBean.getData().getTotal_page();
			ArrayList<ClinicMemberListBean.Doctor> doctors = listDataBean.getData().getDoc_list();
			if(listDataBean.getData().getDoc_list()!=null && listDataBean.getData().getDoc_list().size()>0){
				for(int i=0;i<listDataBean.getData().getDoc_list().size();i++){
					// Removes each doctor whose is_clinicer is "Y". The i-- re-checks the index
					// the next item shifted into. For example, with [Y, Y, N], both Y entries are
					// removed and only N remains.
					if("Y".equals(listDataBean.getData().getDoc_list().get(i).getIs_clinicer())){
						doctors.remove(i);
						// 删除后下一项移到当前位置，需重新检查
						i--;
					}
				}
			}
			if ((doctors != null && doctors.size() >0)) {
				mPtrClassicFrameLayout.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				mAdapter.setData(doctors);
				mAdapter.notifyDataSetChanged();
			} else if (mCurrentPage == 1) {
				mPtrClassicFrameLayout.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}

			// 通知底部适配器改变状态
			if (mPtrClassicFrameLayout.getVisibility() == View.VISIBLE) {
				// If more pages remain, the footer shows the load-success text. The no-more-data
				// text appears only after at least one extra page. A single-page result leaves the
				// footer as it was, which is hidden after a refresh.
				if (mTotalPage > mCurrentPage) {
					footerLoadmoreTv.setVisibility(View.VISIBLE);
					footerLoadmoreTv.setText(R.string.load_success_msg);
				} else {
					// 显示到底列表
					if (mCurrentPage > 1) {
						footerLoadmoreTv.setVisibility(View.VISIBLE);
						footerLoadmoreTv.setText(R.string.no_moredata_msg);
					}
				}
			}
		}
	}

	/**
	 * Hides both the list and the empty view so only the error view shows. Retry restarts from
	 * page 1.
	 */
	private void showLoadError() {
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
