/*
 * Lists one month's income records, with pull-to-refresh and page-by-page loading as the list
 * reaches its end. The month comes in as the incomeTime extra, is shown as year and month, and is
 * sent with page_index by getData, whose success callback passes the bean to responseNetData. The
 * scroll listener, doRefresh and the callbacks share pageIndex, totalPage, isRefresh and
 * incomeLists. Each response appends to incomeLists, and doRefresh clears it and restarts from
 * page 1. isRefresh also works as a busy flag, so scrolling starts only one page request at a
 * time.
 */
package com.evrinix.doctor.ui.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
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
import com.evrinix.doctor.ui.mine.adapter.IncomeRecordAdapter;
import com.evrinix.doctor.ui.mine.bean.IncomeRecordBean;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**收益: 收益明细列表界面
 */

public class IncomeRecordActivity extends BaseActivity{

    private TextView dateTv;
    private TextView priceCountTv;
    private ListView recordListview;
    private PtrClassicFrameLayout ptrClassicFrameLayout;//下拉刷新
    private IncomeRecordAdapter incomeRecordAdapter;
    private TextView footerLoadmoreTv;
    private LinearLayout emptyLin;
    private View loadMoreView;//加载更多布局
    private String incomeTime;
    /**
     * 是否是下拉刷新,true表示下拉刷新,false表示翻页时搜索
     */
    private boolean isRefresh = true;
    /**
     * Created with the activity on the main thread; doRefresh uses it to delay its reload.
     */
    private Handler mHandler = new Handler();
    private int pageIndex = 1;//具体页码 默认第一页
    private int totalPage = 1;//总页数
    /**
     * Accumulates every page received since the last refresh; the adapter is handed this same list
     * object.
     */
    private ArrayList<IncomeRecordBean.IncomeList> incomeLists = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_incomerecord);
        setHeaderTitle("收入记录");
        initView();
        initListener();
    }

    public void initView(){
        ptrClassicFrameLayout = (PtrClassicFrameLayout)findViewById(R.id.ptr_for_sv);
        dateTv = (TextView)findViewById(R.id.date_tv);
        priceCountTv = (TextView)findViewById(R.id.price_count_tv);
        recordListview = (ListView)findViewById(R.id.record_listview);
        loadMoreView = this.getLayoutInflater().inflate(R.layout.item_loadmore_layout, null);
        footerLoadmoreTv = (TextView) loadMoreView.findViewById(R.id.footer_loadmore_tv);
        emptyLin = (LinearLayout)findViewById(R.id.empty_lin);
        recordListview.addFooterView(loadMoreView);
        if(getIntent() != null){
            incomeTime = getIntent().getStringExtra("incomeTime");
        }
        // Expects the yyyyMM form noted in getData, so "201709" is shown as 2017年09月; values
        // shorter than six characters leave the label unset.
        if(!TextUtils.isEmpty(incomeTime) && incomeTime.length() > 5){
            String year = incomeTime.substring(0,4);
            String month = incomeTime.substring(4);
            dateTv.setText(year + "年" + month + "月");
        }
        // The first load starts with isRefresh still true, so its callback calls refreshComplete
        // and then clears isRefresh, which is what enables paging.
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        getData();
    }

    public void initListener() {
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doRefresh();
            }
        });
        recordListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row, the footer included, is on screen; onScroll fires
                // repeatedly, and the isRefresh guard blocks duplicate requests until the current
                // one returns.
                if(firstVisibleItem + visibleItemCount == totalItemCount) { // 判断是否滚到最后一行
                    // With totalPage 3 after page 1, reaching the bottom sets pageIndex to 2 and
                    // requests it; once page 3 has loaded the condition fails and no further
                    // requests are made.
                    if (!isRefresh && totalPage > pageIndex) {
                        isRefresh = true;
                        pageIndex++;
                        footerLoadmoreTv.setText(R.string.load_msg);
                        getData();
                    }
                }
            }
        });
    }
    public void doRefresh(){
        isRefresh = true;
        // Resetting pageIndex and clearing incomeLists before notifying the adapter empties the
        // list at once, so the next response starts a fresh list.
        pageIndex = 1;
        incomeLists.clear();
        footerLoadmoreTv.setVisibility(View.GONE);
        if (incomeRecordAdapter == null) {
            incomeRecordAdapter = new IncomeRecordAdapter(this);
            incomeRecordAdapter.setIncomeLists(incomeLists);
            recordListview.setAdapter(incomeRecordAdapter);
        } else {
            incomeRecordAdapter.setIncomeLists(incomeLists);
            incomeRecordAdapter.notifyDataSetChanged();
        }
        // getData runs 100 ms later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        },100);
    }

    public void responseNetData(IncomeRecordBean resultBean){
        if(resultBean != null){
            if(1 == resultBean.getRet()){
                if(resultBean.getData() != null){
                    /**
                     * 翻页数据设置
                     */
                    if(resultBean.getData().getPageInfo() != null) {
                        if (!TextUtils.isEmpty(resultBean.getData().getPageInfo().getPageCount())) {//总页数
                            // totalPage keeps its previous value when pageCount is empty; parseInt
                            // needs pageCount to be numeric.
                            totalPage = Integer.parseInt(resultBean.getData().getPageInfo().getPageCount());
                        }
                        // The load-more text shows while pages remain, and the no-more text only
                        // after more than one page has loaded; a single-page result leaves the
                        // footer as it was, hidden after doRefresh.
                        if(totalPage > pageIndex){
                            footerLoadmoreTv.setVisibility(View.VISIBLE);
                            footerLoadmoreTv.setText(R.string.load_success_msg);

                        }else if(pageIndex > 1){
                            footerLoadmoreTv.setVisibility(View.VISIBLE);
                            footerLoadmoreTv.setText(R.string.no_moredata_msg);
                        }
                    }
                    /**总钱数*/
                    if(!TextUtils.isEmpty(resultBean.getData().getTotalAmt())){
                        priceCountTv.setText("共计:   "+ resultBean.getData().getTotalAmt() +"  元");
                    }
                    /**收益列表*/
                    if(resultBean.getData().getIncomeList() != null){
                        // Appending makes incomeLists grow across page requests until doRefresh
                        // clears it.
                        incomeLists.addAll(resultBean.getData().getIncomeList());
                    }
                    // The empty view replaces the list whenever the accumulated list is empty,
                    // data is null or ret is not 1.
                    if(incomeLists != null && incomeLists.size() > 0) {
                        ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                        emptyLin.setVisibility(View.GONE);
                        if (incomeRecordAdapter == null) {
                            incomeRecordAdapter = new IncomeRecordAdapter(this);
                            incomeRecordAdapter.setIncomeLists(incomeLists);
                            recordListview.setAdapter(incomeRecordAdapter);
                        } else {
                            incomeRecordAdapter.setIncomeLists(incomeLists);
                            incomeRecordAdapter.notifyDataSetChanged();
                        }
                    }else{
                        ptrClassicFrameLayout.setVisibility(View.GONE);
                        emptyLin.setVisibility(View.VISIBLE);
                    }
                }else{
                    ptrClassicFrameLayout.setVisibility(View.GONE);
                    emptyLin.setVisibility(View.VISIBLE);
                }
            }else{
                ToastUtil.showNetErrorMessage("",resultBean.getMsg());
                ptrClassicFrameLayout.setVisibility(View.GONE);
                emptyLin.setVisibility(View.VISIBLE);
            }
        }
    }
    public void getData(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("income_time",incomeTime);//月份(201709形式）
        map.put("page_index",""+pageIndex);
        CommonNetHelper commonNetHelper = new CommonNetHelper(ConfigNet.getInstance().myIncomeDetail, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean data) {
                // The cast relies on setModel(IncomeRecordBean.class) below; the dialog and
                // refresh state are closed whether or not the data was usable.
                responseNetData((IncomeRecordBean) data.getBean());
                ProgressViewDialog.dismissDialog();
                if(isRefresh) {
                    ptrClassicFrameLayout.refreshComplete();
                    isRefresh = false;
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                ProgressViewDialog.dismissDialog();
                if(isRefresh) {
                    ptrClassicFrameLayout.refreshComplete();
                    isRefresh = false;
                }
                // Any failed request shows the empty view, even when earlier pages are already in
                // incomeLists.
                ptrClassicFrameLayout.setVisibility(View.GONE);
                emptyLin.setVisibility(View.VISIBLE);
            }
        });
        commonNetHelper.setMap(map);
        commonNetHelper.setModel(IncomeRecordBean.class);
        VolleyRequestController.getInstance(this).sendRequest(commonNetHelper, this);
    }
}
