/*
 * Shows the full list of consultation orders in a pull-to-refresh ListView and pages through them
 * from the server. Becoming visible, pulling down, reaching the end of the list and tapping retry
 * all lead to getInfo, which requests the page held in currentPage. A successful answer goes
 * through updateViewData, which appends rows, updates totalPage, reports an in-progress count to
 * the listener and moves currentPage on. doRefresh resets currentPage to 1 and empties the list
 * before fetching again, and a failure swaps both the list and the empty view for an error view.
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

public class AllOrderListFragment extends Fragment {
	public static final String TAG = "AllOrderListFragment";
	private View mContentView;
	ListView list;
	ConsultRecordsAdapter consultRecordsAdapter;
	ArrayList<MyDiagnosisListBean.InqueryList> inquiryList;
	TextView emptyText;
	LinearLayout emptyView;
	LoadingView loadErrView;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	/**
	 * Page to request next, starting at 1; it grows by one after each successful page and also
	 * serves as the "nothing loaded yet" test in setUserVisibleHint.
	 */
	private int currentPage = 1;
	NumRefreshListener listener;
	ConsultRecordsActivity activity;
	private int totalPage = 1;
	/**
	 * Set while more pages remain, so a failed request can close the load-more footer; isRefresh
	 * likewise tells the callbacks to end the pull-down animation.
	 */
	private boolean canLoadMore = false;
	private boolean isRefresh = false;
	private Handler mHandler = new Handler();
	/**
	 * Asks for the progress dialog on the next getInfo only; getInfo clears it once the dialog is
	 * shown.
	 */
	private boolean isShowDialog = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a ConsultRecordsActivity, because its fragment manager shows the
		// progress dialog; any other host fails this cast.
		activity = (ConsultRecordsActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept across onCreateView calls, so list contents and paging
		// survive; on reuse it is first removed from its old parent, because adding a view that
		// already has a parent throws.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_order_list,container, false);
			list = (ListView) mContentView.findViewById(R.id.orderList);
			emptyView = (LinearLayout) mContentView.findViewById(R.id.empty_view);
			emptyText = (TextView) mContentView.findViewById(R.id.empty_txt);
			ptrClassicFrameLayout = (PtrClassicFrameLayout) mContentView.findViewById(R.id.ptr_for_sv);
			loadErrView = new LoadingView(getActivity(),mContentView,R.id.fragment_base);
			initListViewListener();
			initData();
		} else {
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
			// Each time the page becomes visible, a fetch of page 1 starts 200 ms later with the
			// progress dialog, unless a page has loaded by then.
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

	public void initListViewListener(){
		ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				doRefresh();
			}
		});
		ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				getInfo();
			}
		});
	}
	/**
	 * The adapter is given this same list, and updateViewData and doRefresh change it in place
	 * before notifying the adapter.
	 */
	public void initData(){
		inquiryList = new ArrayList<>();
		consultRecordsAdapter = new ConsultRecordsAdapter(inquiryList,getActivity(),true);
		list.setAdapter(consultRecordsAdapter);
	}
	public void getInfo(){
		if (isShowDialog){
			ProgressViewDialog.show(activity.getSupportFragmentManager(),true);
			isShowDialog = false;
		}
		HashMap<String, Object> map = new HashMap<>();
		// Captures the page this request asks for, so the success callback can compare it with
		// currentPage when the answer arrives.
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
					emptyText.setText(R.string.consult_list_all_empty);
				}
			}
		}, new CommonNetHelper.ErrorListener() {
			@Override
			public void responseErrorData(Object error) {
				// Failures are not checked against the page; each one closes the dialog and shows
				// the error view, and the refresh and load-more indicators are closed only while
				// the list is visible.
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
		// Request type 0 with no page size; the cancelled list sends type 3 and a size of 15.
		map.put("req_type",0);
		map.put("page_index",currentPage);
		helper.setModel(MyDiagnosisListBean.class);
		helper.setMap(map);
		helper.setUseSimulation(false);
		helper.setSimulationFilePath("orderList_all.json");
		VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(helper,this);
	}
	public void updateViewData(FamilyDoctorBean bean){
		// Expects a non-null inquery_list whenever data is present; when data is null, this method
		// leaves the views and currentPage untouched.
		MyDiagnosisListBean listBean = (MyDiagnosisListBean) bean.getBean();
		if(listBean.getData()!=null){
			ArrayList<MyDiagnosisListBean.InqueryList> inquery_list = listBean.getData().getInquery_list();
			totalPage = listBean.getData().getTotal_page();
			if (inquery_list.size()>0){
				ptrClassicFrameLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
				// The listener must have been set through setNumListener before the first
				// non-empty page arrives.
				listener.setDoingNum(listBean.getData().getTotal_doing());
				inquiryList.addAll(inquery_list);
				consultRecordsAdapter.setData(inquiryList);
				consultRecordsAdapter.notifyDataSetChanged();
			}else {
				// An empty later page leaves the current rows in place; only an empty first page
				// switches to the empty view.
				if (currentPage==1){
					ptrClassicFrameLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyText.setText(R.string.consult_list_all_empty);
				}
			}
			// Paging advances only while the list is visible. With totalPage 3, loading page 1
			// leaves more to come and currentPage becomes 2; loading page 3 disables load-more,
			// marks it as having no more data, and currentPage becomes 4.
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
	 * Resets paging and clears the rows before fetching, so the page check in getInfo drops any
	 * answer still on its way for a later page; the fetch itself waits 100 ms.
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
	 * Hides the list and the empty view alike; the error view's retry runs a full refresh from
	 * page 1.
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
