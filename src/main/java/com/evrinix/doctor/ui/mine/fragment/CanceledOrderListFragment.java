/*
 * Lists cancelled consultation orders in a pull-to-refresh ListView, fetched from the server 15 at
 * a time. Showing the page, pulling down, reaching the bottom and retrying after an error all lead
 * into getInfo, which requests currentPage with request type 3. updateViewData appends the rows,
 * stores totalPage, passes on the in-progress count and advances currentPage. doRefresh rewinds to
 * page 1 with an empty list, and showLoadError replaces the list and the empty view with a retry
 * view.
 */
package com.evrinix.doctor.ui.mine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.home.bean.MyDiagnosisListBean;
import com.evrinix.doctor.ui.mine.NumRefreshListener;
import com.evrinix.doctor.ui.mine.activity.ConsultRecordsActivity;
import com.evrinix.doctor.ui.mine.adapter.ConsultRecordsAdapter;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.net.VolleyRequestController;

import java.util.ArrayList;
import java.util.HashMap;

public class CanceledOrderListFragment extends Fragment{
	public static final String TAG = "CanceledOrderListFragment";
	View mContentView;
	ListView list;
	ConsultRecordsAdapter consultRecordsAdapter;
	ArrayList<MyDiagnosisListBean.InqueryList> inquiryList;
	TextView emptyText;

	LinearLayout emptyView;
	LoadingView loadErrView;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	/**
	 * Next page to ask for; it starts at 1, rises after each successful page and is reset by
	 * doRefresh, and setUserVisibleHint fetches only while it is still 1.
	 */
	private int currentPage = 1;
	NumRefreshListener listener;
	ConsultRecordsActivity activity;
	private int totalPage = 1;
	/**
	 * Tells the error callback to close the load-more footer; loadMore sets it before each fetch
	 * from the bottom of the list.
	 */
	private boolean canLoadMore = false;
	private boolean isRefresh = false;
	private Handler mHandler = new Handler();
	/**
	 * One-shot request for the progress dialog, cleared by getInfo as soon as the dialog is shown.
	 */
	private boolean isShowDialog = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);


	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// This cast ties the fragment to ConsultRecordsActivity, whose fragment manager getInfo
		// needs for the progress dialog.
		activity = (ConsultRecordsActivity) context;
	}

	private View initView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflation and setup run once; a later onCreateView returns the same view after removing
		// it from any previous parent, which keeps the rows and the paging state.
		if (mContentView==null){
			mContentView = inflater.inflate(R.layout.fragment_order_list, container, false);
			list = (ListView) mContentView.findViewById(R.id.orderList);
			emptyView = (LinearLayout) mContentView.findViewById(R.id.empty_view);
			emptyText = (TextView) mContentView.findViewById(R.id.empty_txt);
			loadErrView = new LoadingView(getActivity(),mContentView,R.id.fragment_base);
			ptrClassicFrameLayout = (PtrClassicFrameLayout) mContentView.findViewById(R.id.ptr_for_sv);
			initListView();
			initData();
		}else {
			ViewGroup parent = (ViewGroup) mContentView.getParent();
			if (parent != null) {
				parent.removeView(mContentView);
			}
		}
		return mContentView;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			// After 200 ms, each visible transition fetches page 1 with the dialog, unless a page
			// has loaded by then.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (currentPage == 1){
						isShowDialog = true;
						getInfo();
					}
				}
			}, 200);
		}
	}
	private void initListView(){
		ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				doRefresh();
			}
		});
		ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// Setting the flag before the request lets a failure close the footer even when
				// the last page had set it to false.
				canLoadMore = true;
				getInfo();
			}
		});

	}
	public void initData(){
		inquiryList = new ArrayList<>();
		// The adapter gets the same list instance that updateViewData fills and doRefresh clears;
		// its third argument is false here, where the all-orders list passes true.
		consultRecordsAdapter = new ConsultRecordsAdapter(inquiryList,getActivity(),false);
		list.setAdapter(consultRecordsAdapter);

	}
	public void getInfo(){
		if (isShowDialog){
			ProgressViewDialog.show(activity.getSupportFragmentManager(),true);
			isShowDialog = false;
		}
		HashMap<String, Object> map = new HashMap<>();
		// Remembers which page this request is for, for the comparison in the success callback.
		final int page = currentPage;
		CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().myDiagnosilListUrl, new CommonNetHelper.SuccessListener() {
			@Override
			public void responseData(FamilyDoctorBean familyDoctorBean) {
				// An answer for another page than the one now due (a repeat, or one a refresh
				// made stale) is dropped.
				if (page != currentPage){
					return;
				}
				ProgressViewDialog.dismissDialog();
				if (isRefresh){
					ptrClassicFrameLayout.refreshComplete();
					isRefresh = false;
				}
				if(familyDoctorBean!=null){
					updateViewData(familyDoctorBean);
				}else {
					ptrClassicFrameLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyText.setText(R.string.consult_list_cancel_empty);
				}
			}
		}, new CommonNetHelper.ErrorListener() {
			@Override
			public void responseErrorData(Object error) {
				// Errors skip the page check; each one closes the dialog and ends on the error
				// view, and the pull-to-refresh indicators are reset only while that layout is
				// visible.
				ProgressViewDialog.dismissDialog();
				if (ptrClassicFrameLayout.getVisibility()==View.VISIBLE){
					if (isRefresh){
						ptrClassicFrameLayout.refreshComplete();
						isRefresh = false;
					}
					if (canLoadMore){
						ptrClassicFrameLayout.loadMoreComplete(true);
					}
				}
				showLoadError();
			}
		});
		// Request type 3 with 15 rows per page; the all-orders list sends type 0 and no size.
		map.put("req_type",3);
		map.put("page_index",currentPage);
		map.put("page_size",15);
		helper.setModel(MyDiagnosisListBean.class);
		helper.setMap(map);
		helper.setUseSimulation(false);
		helper.setSimulationFilePath("orderList_cancel.json");
		VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(helper,this);
	}
	public void updateViewData(FamilyDoctorBean bean){
		MyDiagnosisListBean listBean = (MyDiagnosisListBean) bean.getBean();
		// A reply without data changes neither the rows nor currentPage, so the same page is asked
		// for next time.
		if(listBean.getData()!=null){
			ArrayList<MyDiagnosisListBean.InqueryList> inquery_list = listBean.getData().getInquery_list();
			totalPage = listBean.getData().getTotal_page();
			if (inquery_list.size()>0){
				ptrClassicFrameLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				// setNumListener has to be called before a non-empty page arrives, since the count
				// is passed on without a null check.
				listener.setDoingNum(listBean.getData().getTotal_doing());
				inquiryList.addAll(inquery_list);
				consultRecordsAdapter.setData(inquiryList);
				consultRecordsAdapter.notifyDataSetChanged();
			}else {
				// An empty page after page 1 keeps the rows already shown.
				if (currentPage==1){
					ptrClassicFrameLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyText.setText(R.string.consult_list_cancel_empty);
				}
			}
			// With totalPage 2, loading page 1 leaves more to come and currentPage becomes 2;
			// loading page 2 turns load-more off, marks it as finished, and currentPage becomes 3.
			// Nothing advances while the list is hidden.
			if (ptrClassicFrameLayout.getVisibility()==View.VISIBLE){
				ptrClassicFrameLayout.setLoadMoreEnable(true);
				if (currentPage<totalPage){
					canLoadMore = true;
				}else  if (currentPage>=totalPage){
					ptrClassicFrameLayout.setLoadMoreEnable(false);
					ptrClassicFrameLayout.setNoMoreData();
					canLoadMore = false;
				}
				if (canLoadMore){
					ptrClassicFrameLayout.loadMoreComplete(true);
				}
				currentPage++;
			}
		}
	}
	public void setNumListener(NumRefreshListener numRefreshListener){
		this.listener = numRefreshListener;
	}
	/**
	 * Pull-down and retry both come here; moving currentPage back to 1 makes getInfo drop any
	 * answer still due for a later page, and the fetch starts 100 ms later.
	 */
	public void doRefresh(){
		isRefresh = true;
		currentPage = 1;
		ptrClassicFrameLayout.setLoadMoreEnable(true);
		((TextView) ptrClassicFrameLayout.findViewById(R.id.loadmore_default_footer_tv)).setText("");
		inquiryList.clear();
		consultRecordsAdapter.setData(inquiryList);
		consultRecordsAdapter.notifyDataSetChanged();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getInfo();
			}
		}, 100);
	}
	/**
	 * The error view's retry starts over from page 1 through doRefresh.
	 */
	public void showLoadError() {
		ptrClassicFrameLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadErrView.displayErrorView(new LoadingView.Retry() {
			@Override
			public void retry() {
				doRefresh();
			}
		});
	}
}
