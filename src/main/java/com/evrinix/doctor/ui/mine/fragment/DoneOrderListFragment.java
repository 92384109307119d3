/*
 * Lists consultation records fetched with req_type 2, 15 per page, in a pull-to-refresh layout
 * with load-more. currentPage names the next page: doRefresh resets it to 1 and empties the list,
 * getInfo requests that page, and updateViewData appends rows and advances the page only while the
 * layout is visible. Loading starts from the visibility hint (200 ms after the tab is shown, while
 * currentPage is 1, with the progress dialog), pull-to-refresh, load-more and the error page's
 * retry; unlike DoingOrderListFragment nothing refetches on resume. Each non-empty page sends
 * total_doing to the listener from setNumListener, which must be set first; an empty first page
 * sends nothing.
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

public class DoneOrderListFragment extends Fragment{
    public static final String TAG = "DoneOrderListFragment";

    ListView list;
    LinearLayout emptyView;
    LoadingView loadErrView;

    TextView emptyText;

    ConsultRecordsAdapter consultRecordsAdapter;
    ArrayList<MyDiagnosisListBean.InqueryList>inquiryList;

    View mContentView;


    /**
     * Next page to request, starting at 1; moves forward only after a page is handled while the
     * list layout is visible.
     */
    private int currentPage = 1;//当前页面
    /**
     * Refreshed from every response that carries data, and checked against currentPage to turn
     * load-more on or off.
     */
    private int totalPage = 1;//总页面
    private boolean canLoadMore = false;//是否加载更多
    /**
     * Marks that a pull-to-refresh is in progress, so the next callback calls refreshComplete once
     * and resets it.
     */
    private boolean isRefresh = false;//是否是刷新
    /**
     * Posts to the thread that created the fragment, normally the main thread, so the delayed
     * requests can update views.
     */
    private Handler mHandler = new Handler();
    /**
     * Lets only the visibility-hint load show the progress dialog; getInfo clears it after
     * showing.
     */
    private boolean isShowDialog = false;

    ConsultRecordsActivity activity;

    NumRefreshListener listener;

    private PtrClassicFrameLayout ptrClassicFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return initView(inflater, viewGroup, bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is a ConsultRecordsActivity, whose fragment
        // manager getInfo needs for the dialog.
        activity = (ConsultRecordsActivity)context;
    }

    private View initView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Views, handlers and the adapter are created only on the first call; later calls reuse
        // the same tree.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_order_list, viewGroup,false);

            list = (ListView)mContentView.findViewById(R.id.orderList);
            emptyView = (LinearLayout)mContentView.findViewById(R.id.empty_view);
            emptyText = (TextView)mContentView.findViewById(R.id.empty_txt);
            loadErrView = new LoadingView(this.getActivity(), mContentView, R.id.fragment_base);

            ptrClassicFrameLayout = (PtrClassicFrameLayout)mContentView.findViewById(R.id.ptr_for_sv);
            initListView();
            initData();
        } else {
            // A view still attached to an old container cannot be added again, so it is detached
            // before being returned.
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
        if (isVisibleToUser) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Waits 200 ms and fetches only while currentPage is 1, so a tab that already
                    // shows rows is not reloaded on every switch.
                    if (currentPage == 1) {
                        isShowDialog = true;
                        getInfo();
                    }
                }
            },200);
        }
    }

    private void initListView() {
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doRefresh();
            }
        });

        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Requests the page after the last one shown, since updateViewData already
                // advanced currentPage.
                getInfo();
            }
        });
    }

    public void initData(){
        // The adapter holds this same list, so clearing or appending it here changes what the list
        // shows once notified.
        inquiryList = new ArrayList<>();
        consultRecordsAdapter = new ConsultRecordsAdapter(inquiryList,getActivity(),false);
        list.setAdapter(consultRecordsAdapter);
    }

    public void getInfo(){
        if(isShowDialog){
            ProgressViewDialog.show(activity.getSupportFragmentManager(),true);
            isShowDialog = false;
        }
        HashMap<String,Object>map=new HashMap<String, Object>();
        // Captured so the success callback can compare it with currentPage when the answer
        // arrives.
        final int page = currentPage;
        CommonNetHelper netHelper =new CommonNetHelper(ConfigNet.getInstance().myDiagnosilListUrl,new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                // An answer for another page than the one now due (a repeat, or one a refresh
                // made stale) is dropped.
                if (page != currentPage) {
                    return;
                }
                ProgressViewDialog.dismissDialog();
                if (isRefresh) {
                    ptrClassicFrameLayout.refreshComplete();
                    isRefresh = false;
                }
                if(response != null){
                    updateViewData(response);
                }else {
                    //显示空页面
                    ptrClassicFrameLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.consult_list_done_empty);
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object response) {
                ProgressViewDialog.dismissDialog();
                // The refresh and load-more indicators are ended only if the layout is on screen;
                // showLoadError then hides it.
                if (ptrClassicFrameLayout.getVisibility() == View.VISIBLE) {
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
        // req_type 2 selects this list; page_index and page_size 15 drive the paging.
        map.put("req_type",2);
        map.put("page_index",currentPage);
        map.put("page_size",15);
        netHelper.setModel(MyDiagnosisListBean.class);
        netHelper.setMap(map);
        netHelper.setUseSimulation(false);//true是用假数据，false是用真是数据哟
        netHelper.setSimulationFilePath("orderList_done.json");
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(netHelper,this);
    }

    public void updateViewData(FamilyDoctorBean bean){
        // Relies on getInfo having set MyDiagnosisListBean as the helper's model.
        MyDiagnosisListBean listBean = (MyDiagnosisListBean)bean.getBean();
        if(listBean.getData() != null){
            ArrayList<MyDiagnosisListBean.InqueryList> tempList = listBean.getData().getInquery_list();
            totalPage = listBean.getData().getTotal_page();
            // Rows are appended; two pages of 15 leave 30 in the adapter. Only this branch updates
            // the listener.
            if(tempList.size() > 0){
                ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                listener.setDoingNum(listBean.getData().getTotal_doing());
                inquiryList.addAll(tempList);
                consultRecordsAdapter.setData(inquiryList);
                consultRecordsAdapter.notifyDataSetChanged();
            }else {
                // An empty later page leaves earlier rows and the visible layout in place, so
                // paging below still runs.
                if (currentPage == 1) {
                    ptrClassicFrameLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.consult_list_done_empty);
                }
            }

            // Example with totalPage 2: after page 1, canLoadMore is set and currentPage becomes
            // 2; after page 2, load-more is disabled, the no-more footer shows and currentPage
            // becomes 3.
            if (ptrClassicFrameLayout.getVisibility() == View.VISIBLE) {
                ptrClassicFrameLayout.setLoadMoreEnable(true);
                if (currentPage < totalPage) {
                    canLoadMore = true;
                }else if(currentPage >= totalPage){
                    ptrClassicFrameLayout.setLoadMoreEnable(false);
                    ptrClassicFrameLayout.setNoMoreData();
                    canLoadMore = false;
                }
                if (canLoadMore) {
                    // Closes the load-more footer's busy state while further pages exist.
                    ptrClassicFrameLayout.loadMoreComplete(true);
                }
                currentPage++;
            }
        }
    }

    public void setNumListener(NumRefreshListener listener){
        this.listener = listener;
    }


    /**
     * Resets paging and empties the list before the request posted 100 ms later, so its answer
     * starts a fresh list.
     */
    public void doRefresh() {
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

    //断网时显示错误页
    public void showLoadError(){
        // Hides the list layout and the empty view so only the error page shows; retry goes
        // through doRefresh and starts again from page 1.
        ptrClassicFrameLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadErrView.displayErrorView(new LoadingView.Retry(){
            @Override
            public void retry() {
                doRefresh();
            }
        });
    }
}
