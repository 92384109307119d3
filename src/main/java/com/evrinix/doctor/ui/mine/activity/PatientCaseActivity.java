/*
 * Shows one patient's case list for the inquiry_id in the launching intent. The list is fetched
 * page by page from patientCaseUrl and appended to a single list shared with the adapter. The
 * header starts from the name, sex, age and sign flag in the intent and is overwritten from the
 * user info in each successful response. Pull-to-refresh clears the list, resets currentPage to 1
 * and fetches again; load-more requests currentPage, which a successful response advances while
 * the list is visible. A failed request hides the list and empty view and shows an error view
 * whose retry runs the same refresh.
 */
package com.evrinix.doctor.ui.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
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
import com.evrinix.doctor.ui.mine.adapter.PatientCaseAdapter;
import com.evrinix.doctor.ui.mine.bean.PatientCaseListBean;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;

import java.util.ArrayList;
import java.util.HashMap;

public class PatientCaseActivity extends BaseActivity{
	
	public static final String TAG = "PatientCaseActivity";
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private ListView mListView;
	private TextView name,sex, age;
	private PatientCaseAdapter mAdapter;
	/**
	 * The one list instance handed to the adapter: each page is appended to it and doRefresh
	 * clears it in place, so the adapter keeps reading the same object.
	 */
	ArrayList<PatientCaseListBean.Inquiry> mInquiryList;
    private LoadingView loadErrView;
    private ImageView mSign;
    private LinearLayout mEmptyView;
    private String inquiry_id;
    /**
     * Page to request next, starting at 1. doRefresh resets it to 1, and each successful response
     * that leaves the list visible raises it by one.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    /**
     * True while pages remain beyond the one just loaded (currentPage < totalPage at that time);
     * the error path uses it to close the load-more footer.
     */
    private boolean canLoadMore = false;
    private boolean isRefresh = false;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.patient_case_title);
		setLayoutView(R.layout.activity_patient_case);
		// initView must run first because every later step uses its views, and
		// initListViewListener creates mInquiryList before the first request can fill it.
		initView();
		initListViewListener();
		initUserInfo();
		initStatusBar();
		getPatientCase();
	}
	
    
    private void getPatientCase() {
    	// Without an inquiry_id the activity closes and no request is sent.
    	inquiry_id = getIntent() != null ? getIntent().getStringExtra("inquiry_id") : null;
    	if(inquiry_id == null) {
    		finish();
    		return;
    	}
		getInfo();
	}


	private void initView() {
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_for_sv);
		mListView = (ListView) findViewById(R.id.list);
        loadErrView = new LoadingView(this, R.id.loading_view);
        name = (TextView) findViewById(R.id.patient_name);
        sex = (TextView) findViewById(R.id.patient_sex);
        age = (TextView) findViewById(R.id.patient_age);
        mSign = (ImageView) findViewById(R.id.sign_label);
        mEmptyView = (LinearLayout) findViewById(R.id.empty);
	}
    
    private void initListViewListener() {
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doRefresh();
            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
            	// Once load-more or doRefresh clears isShowDialog, nothing sets it back, so the
            	// progress dialog only covers the first load.
            	isShowDialog = false;
            	getInfo();
            }
        });
        mAdapter = new PatientCaseAdapter(this);
        mInquiryList = new ArrayList<PatientCaseListBean.Inquiry>();
        mAdapter.setData(mInquiryList);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    
    private void initUserInfo() {
    	name.setText(getIntent().getStringExtra("name"));
        age.setText(getIntent().getStringExtra("age") + "岁");
        String is_sign_pa = getIntent().getStringExtra("is_sign_pa");
		// The sign label is shown only for the exact value Y.
		if(is_sign_pa != null && is_sign_pa.equals("Y")) {
			mSign.setVisibility(View.VISIBLE);
		} else {
			mSign.setVisibility(View.GONE);
		}
        String sexStr = getIntent().getStringExtra("sex");
        // Sex codes M and F become 男 and 女; any other value is shown unchanged.
        if (sexStr != null && sexStr.equals("M")) {
            sexStr = "男";
        } else if (sexStr != null && sexStr.equals("F")) {
            sexStr = "女";
        }
        sex.setText(sexStr);
    }
    
    public void updateTitle() {
    	if(userInfo != null) {
    		name.setText(userInfo.getName());
    		String sexStr = null;
    		// Unlike initUserInfo, the server value is trimmed first, and any code other than M or
    		// F leaves sexStr null.
    		if (userInfo.getSex() != null && userInfo.getSex().trim().equals("M")) {
    			sexStr = "男";
    		} else if (userInfo.getSex() != null && userInfo.getSex().trim().equals("F")) {
    			sexStr = "女";
    		}
    		sex.setText(sexStr);
    		age.setText(userInfo.getAge() + "岁");
    	}
    }
    
  PatientCaseListBean.UserInfo userInfo;
	private void getInfo() {
		if(isShowDialog) {
			ProgressViewDialog.show(getSupportFragmentManager(), true);
		}
		HashMap<String, Object> map = new HashMap<>();
		// The page number is captured at send time so the callback can compare it with
		// currentPage, which a refresh may have reset in the meantime.
		final int page = currentPage;
		CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().patientCaseUrl,
				new CommonNetHelper.SuccessListener() {

					@Override
					public void responseData(FamilyDoctorBean bean) {
						// An answer for another page than the one now due (one a refresh made
						// stale) is dropped.
						if (page != currentPage) {
							return;
						}
						ProgressViewDialog.dismissDialog();
						if (isRefresh) {
							ptrClassicFrameLayout.refreshComplete();
							isRefresh = false;
						}
						if (bean != null) {
							updateViewData(bean);
						}
					}
				}, new CommonNetHelper.ErrorListener() {
					@Override
					public void responseErrorData(Object error) {
						ProgressViewDialog.dismissDialog();
						// Refresh and footer indicators are closed only while the list is shown;
						// showLoadError below then hides the list in every case.
						if(ptrClassicFrameLayout.getVisibility() == View.VISIBLE) {
							if (isRefresh) {
								ptrClassicFrameLayout.refreshComplete();
								isRefresh = false;
							}
							if (canLoadMore) {
								ptrClassicFrameLayout.loadMoreComplete(true);
							}
						}
 						showLoadError();
					}
				});
		map.put("id", inquiry_id);
		map.put("page_index", currentPage);
		
		helper.setModel(PatientCaseListBean.class);
		helper.setMap(map);
		helper.setUseSimulation(false);
		helper.setSimulationFilePath("patient_case_list.json");
		VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(helper, this);
	}
	
	public void updateViewData(FamilyDoctorBean bean) {
		PatientCaseListBean data = (PatientCaseListBean) bean.getBean();
		if (data != null) {
			ArrayList<PatientCaseListBean.Inquiry> newDataList = data.getData().getList();
			totalPage = data.getData().getTotal_page();
			userInfo = data.getData().getUser();
	        if(newDataList.size() > 0) {
					ptrClassicFrameLayout.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.INVISIBLE);
					// New rows are appended, so later pages extend what earlier pages loaded.
					mInquiryList.addAll(newDataList);
					mAdapter.setData(mInquiryList);
					mAdapter.notifyDataSetChanged();
	        } else {
	        	// An empty page after the first leaves the rows already loaded in place; only an
	        	// empty first page switches to the empty view.
	        	if(currentPage == 1) {
					ptrClassicFrameLayout.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.VISIBLE);
	        	} 
	        }
			// When the empty view has replaced the list, the paging state and currentPage are left
			// unchanged.
			if(ptrClassicFrameLayout.getVisibility() == View.VISIBLE) {
            	ptrClassicFrameLayout.setLoadMoreEnable(true);
            	// Example with totalPage 3: the response for page 1 sets canLoadMore and
            	// currentPage becomes 2. The response for page 3 disables load-more, marks no more
            	// data, and currentPage becomes 4.
            	if (currentPage < totalPage) {
            		canLoadMore = true;
            	} else if (currentPage >= totalPage) {
            		ptrClassicFrameLayout.setLoadMoreEnable(false);
            		ptrClassicFrameLayout.setNoMoreData();
					canLoadMore = false;
            	}
				if (canLoadMore) {
					ptrClassicFrameLayout.loadMoreComplete(true);
				}
				currentPage++;
			}
			// Runs after the list update so the header reflects the user info from this response;
			// a null user leaves the header as it was.
			updateTitle();
		}
	}
	private boolean isShowDialog = true;
	public void doRefresh() {
		isRefresh = true;
		isShowDialog = false;
		currentPage = 1;
		ptrClassicFrameLayout.setLoadMoreEnable(true);
		((TextView) ptrClassicFrameLayout.findViewById(R.id.loadmore_default_footer_tv)).setText("");
		// The list is emptied before the request so the new first page does not follow old rows.
		mInquiryList.clear();
		mAdapter.setData(mInquiryList);
		mAdapter.notifyDataSetChanged();
		// The request runs 100 ms later on the thread that created mHandler, which is the main
		// thread for an activity field.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getInfo();
			}
		}, 100);
	}
	 private Handler mHandler = new Handler();
    public void showLoadError() {
		ptrClassicFrameLayout.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
        // Retry goes through doRefresh, so it starts again from page 1 with an empty list.
        loadErrView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                doRefresh();
            }
        });
    }
}
