/*
 * Shows a paged, filterable list of clinics to join, and opens a clinic's detail screen when a row
 * is tapped. Every reload goes through doRefresh, which resets to page 1, empties the shared
 * clinicLists list and, 100 ms later, calls getClinicList. getClinicList sends the current filter
 * fields and page number, and responseNetData appends the returned rows and updates the footer and
 * the empty view. Scrolling to the footer loads the next page, while isRefresh keeps a second page
 * request from starting before the first answers. Department and title choices come from two
 * network lists, each led by an added "全部" entry, and province and city come from an assets JSON
 * file; picking any of them sets the filter fields and reloads.
 */
package com.evrinix.doctor.ui.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.clinic.adapter.ClinicListAdapter;
import com.evrinix.doctor.ui.clinic.bean.ClinicSearchListBean;
import com.evrinix.doctor.ui.clinic.bean.DoctorTitleBean;
import com.evrinix.doctor.ui.clinic.bean.ProvinceCityBean;
import com.evrinix.doctor.ui.clinic.utils.FilterPopupWindowUtils;
import com.evrinix.doctor.ui.disposeorder.bean.DepartmentListBean;
import com.evrinix.doctor.zxing.CaptureActivity;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.FileUtil;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 加入诊所 诊所搜索Activity
 */
public class JoinClinicActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout headbarScanLin;
    private LinearLayout headbarSearchLin;
    private LinearLayout officeLin;
    private TextView officeTv;
    private ImageView officeImg;
    private LinearLayout jobTitleLin;
    private TextView jobTitleTv;
    private ImageView jobTitleImg;
    private LinearLayout provinceCityLin;
    private TextView provinceCityTv;
    private ImageView provinceCityImg;
    private LinearLayout emptyLin;

    private String searchType = "0";//搜索类型 0为默认 0 关键字  1 二维码  2 筛选
    private String keyWord = "";//关键字
    private String departmentId = "";//科室id
    private String titleId = "";//职称id
    private String province = "";//省
    private String city = "";//市
    private int currentPage = 1;//当前页
    private int totalPage = 1;//总页数
    /**
     * True from the moment a refresh or next-page request starts until its success or error
     * listener runs. While true, onScroll starts no further page, and the listeners use it to know
     * they must end the pull-to-refresh animation.
     */
    private boolean isRefresh = true;

    private View loadMoreView;
    private TextView footerLoadmoreTv;

    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private ListView clinicListview;
    /**
     * Posts the delayed first-page load in doRefresh on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The single list instance handed to the adapter. doRefresh clears it in place and
     * responseNetData appends to it, so the adapter always shows these same rows.
     */
    private List<ClinicSearchListBean.ClinicList> clinicLists = new ArrayList<>();
    private ClinicListAdapter clinicListAdapter;
    /**
     * Parallel to departmentList: index i of the popup's name list is index i here, which is how a
     * picked position becomes a department id.
     */
    private List<DepartmentListBean.FirstLevelDepartmentList> firstLevelDepartmentList;
    private ArrayList<String> departmentList = new ArrayList<>();
    /**
     * Names shown in the title popup, index-aligned with titleList.
     */
    private ArrayList<String> doctorTitleList = new ArrayList<>();
    private List<DoctorTitleBean.TitleList> titleList;
    /**
     * Parsed from assets city.json and passed to the province-city popup; it stays null if that
     * file reads as empty.
     */
    private ProvinceCityBean provinceCityBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // dismissHeader runs before setLayoutView; the layout provides its own back button
        // (left_btn) and scan and search bars.
        super.onCreate(savedInstanceState);
        dismissHeader();
        setLayoutView(R.layout.activity_joinclinic);
        // initListener must follow initView, because it attaches handlers to the views that
        // initView looks up.
        initView();
        initListener();
    }

    public void initView(){
        headbarScanLin = (LinearLayout) findViewById(R.id.headbar_scan_lin);
        headbarSearchLin = (LinearLayout) findViewById(R.id.headbar_search_lin);
        officeLin = (LinearLayout) findViewById(R.id.office_lin);
        officeTv = (TextView) findViewById(R.id.office_tv);
        jobTitleLin = (LinearLayout) findViewById(R.id.job_title_lin);
        jobTitleTv = (TextView) findViewById(R.id.job_title_tv);
        provinceCityLin = (LinearLayout) findViewById(R.id.province_city_lin);
        provinceCityTv = (TextView) findViewById(R.id.province_city_tv);
        officeImg = (ImageView) findViewById(R.id.office_img);
        jobTitleImg = (ImageView) findViewById(R.id.job_title_img);
        provinceCityImg = (ImageView) findViewById(R.id.province_city_img);
        emptyLin = (LinearLayout) findViewById(R.id.empty_lin);

        // The footer row that shows load-more or no-more-data text. doRefresh hides it, and
        // responseNetData shows it with the right message.
        loadMoreView = getLayoutInflater().inflate(R.layout.item_loadmore_layout, null);
        footerLoadmoreTv = (TextView) loadMoreView.findViewById(R.id.footer_loadmore_tv);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_for_sv);
        clinicListview = (ListView) findViewById(R.id.clinic_listview);
        //listiview条目点击监听
        clinicListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the footer row as well. With 15 clinics the footer sits at
                // position 15, so the size check below ignores taps on it.
                List<ClinicSearchListBean.ClinicList> clinicList = clinicListAdapter.getClinicLists();
                if (clinicList == null){
                    return;
                }
                if (position<clinicList.size()){
                    String clinicId = clinicList.get(position).getClinicId();
                    Intent clinicDetailIntent = new Intent(JoinClinicActivity.this, ClinicDetailActivity.class);
                    clinicDetailIntent.putExtra("clinic_id", clinicId);
                    startActivity(clinicDetailIntent);
                }
            }
        });
        // The footer is added here, before doRefresh first sets an adapter from onResume; older
        // platform versions reject addFooterView after setAdapter. The department and title lists
        // are then requested, and the city JSON is read.
        clinicListview.addFooterView(loadMoreView);
        //部门列表
        getDepartmentListNet();
        //执业医生职称列表
        getDoctorTitleListNet();
        //省市区json
        String jsonStr = FileUtil.readAssetsFile(this, "city.json");
        // If the file reads empty, provinceCityBean stays null and no province-city data is
        // parsed.
        if (!TextUtils.isEmpty(jsonStr)) {
            provinceCityBean = JSON.parseObject(jsonStr, ProvinceCityBean.class);
        }
    }

    public void initListener(){
        findViewById(R.id.left_btn).setOnClickListener(this);
        headbarScanLin.setOnClickListener(this);
        headbarSearchLin.setOnClickListener(this);
        officeLin.setOnClickListener(this);
        jobTitleLin.setOnClickListener(this);
        provinceCityLin.setOnClickListener(this);
        //刷新回调
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //下拉刷新
                doRefresh();
            }
        });

        clinicListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so this holds once the footer row is on
                // screen. Example: 15 rows plus footer make 16 items; with first visible 8 and 8
                // visible, 8 + 8 = 16 and the next page is tried.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isRefresh) {
                    //最后Item可见时并且没有处于刷新状态
                    if (totalPage > currentPage) {
                        // Set before the page number moves and the request goes out, so further
                        // scroll events in the meantime do nothing.
                        isRefresh = true;
                        //加载下一页
                        currentPage ++;
                        footerLoadmoreTv.setText(R.string.load_msg);
                        getClinicList();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen, including from the scan, search or detail screens, shows the
        // progress dialog and reloads page 1 with the current filters. The clinic list listeners
        // close the dialog.
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        doRefresh();
    }

    public void doRefresh(){
        // Marks a refresh as running, so onScroll cannot start a page load while the list is being
        // rebuilt.
        isRefresh = true;
        currentPage = 1;
        // A request still on its way, of an earlier filter or page, would land in the emptied list.
        VolleyRequestController.getInstance(getApplicationContext()).cancelPendingRequests(clinicListview);
        clinicLists.clear();
        // The footer stays hidden until responseNetData knows whether more pages exist.
        footerLoadmoreTv.setVisibility(View.GONE);

        // The first call, from onResume, creates the adapter. Later calls pass it the same emptied
        // list and redraw, so the old rows vanish at once.
        if (clinicListAdapter == null) {
            clinicListAdapter = new ClinicListAdapter(this);
            clinicListAdapter.setClinicLists(clinicLists);
            clinicListview.setAdapter(clinicListAdapter);
        } else {
            clinicListAdapter.setClinicLists(clinicLists);
            clinicListAdapter.notifyDataSetChanged();
        }
        //加载数据
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms later and reads currentPage and the filter fields at that moment, so
                // it uses the values set just before doRefresh.
                getClinicList();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        // The three filter cases share one pattern: highlight the label and flip its arrow while
        // the popup is open, restore both on pick or dismiss, store the pick, set searchType to
        // "2" and reload from page 1.
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.headbar_scan_lin:
                Intent intent=new Intent(JoinClinicActivity.this,CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.headbar_search_lin://搜索栏跳转界面
                Intent searchIntent=new Intent(JoinClinicActivity.this,SearchClinicActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.office_lin://科室
                officeTv.setTextColor(ResUtil.getColor(R.color.color_blue));
                officeImg.setBackgroundResource(R.mipmap.icon_arrow_up);
                FilterPopupWindowUtils.showOneListViewWindow(this, v, departmentList, new FilterPopupWindowUtils.PopupWindowOnClick() {
                    @Override
                    public void itemOnclick(int position) {//科室选择
                        officeTv.setTextColor(ResUtil.getColor(R.color.color_black_text));
                        officeImg.setBackgroundResource(R.mipmap.icon_arrow_down);

                        // The popup lists departmentList, which is built in the same order from
                        // firstLevelDepartmentList, so the same position selects the department.
                        // Position 0 is the added "全部" entry, whose empty id clears the department
                        // filter.
                        departmentId = firstLevelDepartmentList.get(position).getId();
                        // Long names are cut to three characters plus "..". A five-character name
                        // shows its first three characters followed by "..", while a
                        // three-character name shows whole.
                        if (firstLevelDepartmentList.get(position).getName().length() > 3){
                            officeTv.setText(firstLevelDepartmentList.get(position).getName().substring(0,3)+"..");
                        }else{
                            officeTv.setText(firstLevelDepartmentList.get(position).getName());
                        }
                        // A filter pick switches the request type to filtering, and it stays that
                        // way for later refreshes, including those from onResume.
                        searchType = "2";
                        doRefresh();
                    }

                    @Override
                    public void onDismiss() {
                        officeTv.setTextColor(ResUtil.getColor(R.color.color_black_text));
                        officeImg.setBackgroundResource(R.mipmap.icon_arrow_down);
                    }
                });
                break;
            case R.id.job_title_lin://职称
                jobTitleTv.setTextColor(ResUtil.getColor(R.color.color_blue));
                jobTitleImg.setBackgroundResource(R.mipmap.icon_arrow_up);
                FilterPopupWindowUtils.showOneListViewWindow(this, v, doctorTitleList, new FilterPopupWindowUtils.PopupWindowOnClick() {
                    @Override
                    public void itemOnclick(int position) {//职称
                        jobTitleTv.setTextColor(ResUtil.getColor(R.color.color_black_text));
                        jobTitleImg.setBackgroundResource(R.mipmap.icon_arrow_down);
                        // As with departments, position 0 is the added "全部" entry with an empty
                        // id, which clears the title filter.
                        titleId = titleList.get(position).getId();
                        if (titleList.get(position).getName().length() > 3){
                            jobTitleTv.setText(titleList.get(position).getName().substring(0,3)+"..");
                        }else{
                            jobTitleTv.setText(titleList.get(position).getName());
                        }
                        searchType = "2";
                        doRefresh();
                    }

                    @Override
                    public void onDismiss() {
                        jobTitleTv.setTextColor(ResUtil.getColor(R.color.color_black_text));
                        jobTitleImg.setBackgroundResource(R.mipmap.icon_arrow_down);
                    }
                });
                break;
            case R.id.province_city_lin://省市区
                provinceCityTv.setTextColor(ResUtil.getColor(R.color.color_blue));
                provinceCityImg.setBackgroundResource(R.mipmap.icon_arrow_up);
                FilterPopupWindowUtils.showProvinceCityWindow(this, v, provinceCityBean, new FilterPopupWindowUtils.CityOnClick() {
                    @Override
                    public void itemOnclick(int position, String pickedProvince, String pickedCity) {
                        // Choosing "全部" clears both province and city, so the request sends them
                        // empty, and the label goes back to "省市".
                        if ("全部".equals(pickedCity)){
                            province = "";
                            city = "";
                            provinceCityTv.setText("省市");
                        }else{
                            province = pickedProvince;
                            // A city name without "市" gets it appended before it is stored and
                            // sent. For example, "杭州" becomes "杭州市"; that is three characters, so
                            // it shows whole, while "乌鲁木齐" becomes "乌鲁木齐市" and shows as "乌鲁木..".
                            if (pickedCity.contains("市")) {
                                city = pickedCity;
                            } else {
                                city = pickedCity+"市";
                            }
                            if (city.length() > 3){
                                provinceCityTv.setText(city.substring(0,3)+"..");
                            }else{
                                provinceCityTv.setText(city);
                            }
                        }
                        searchType = "2";
                        doRefresh();
                    }

                    @Override
                    public void onDismiss() {
                        provinceCityTv.setTextColor(ResUtil.getColor(R.color.color_black_text));
                        provinceCityImg.setBackgroundResource(R.mipmap.icon_arrow_down);
                    }
                });
                break;
        }
    }

    /**
     * 获取诊所列表信息
     */

    public void getClinicList(){
        // Every call sends all filter fields, even empty ones, so a filter left unset goes to the
        // server as an empty string.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("req_type", searchType);//搜索类型 0为默认 0 关键字  1 二维码  2 筛选
        map.put("key_word", keyWord);//关键字
        map.put("department_id", departmentId);//科室信息
        map.put("title_id", titleId);//职称信息
        map.put("province", province);//省
        map.put("city", city);//市
        // page_index is 1-based and moves in step with currentPage: onScroll raises it and
        // failures lower it again.
        map.put("page_index", currentPage + "");//第几页
        // The page size is fixed at 15, so a totalPage of 3 covers up to 45 clinics.
        map.put("page_size", "15");//每页返回数量

        CommonNetHelper commonNetHelper = new CommonNetHelper(this,
                ConfigNet.getInstance().searchClinicList,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean baseBean) {
                        ProgressViewDialog.dismissDialog();
                        // isRefresh is cleared here and in the error listener alike, which lets
                        // onScroll request another page once this answer has arrived.
                        if (isRefresh) {
                            ptrClassicFrameLayout.refreshComplete();
                            isRefresh = false;
                        }
                        // A response with no bean changes no rows or footer; only the dialog and
                        // refresh state above are reset.
                        if (baseBean != null && baseBean.getBean() != null) {
                            responseNetData((ClinicSearchListBean) baseBean.getBean());
                        }
                    }
                }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object obj) {
                ProgressViewDialog.dismissDialog();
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
        commonNetHelper.setMap(map);
        commonNetHelper.setModel(ClinicSearchListBean.class);
        commonNetHelper.setUseSimulation(false);
        commonNetHelper.setSimulationFilePath("search_clinic_list.json");
        // The list view is the tag for this request; doRefresh passes the same object when it
        // cancels clinic list requests still in progress.
        VolleyRequestController.getInstance(getApplicationContext()).sendRequest(commonNetHelper, clinicListview);
    }

    /**
     * 处理诊所数据
     * @param bean
     */
    public void responseNetData(ClinicSearchListBean bean){
        if (bean != null) {
            if (1 == bean.getRet()) {
                if (bean.getData() != null) {
                    // totalPage is taken from each page's reply and is what onScroll compares with
                    // currentPage.
                    totalPage = bean.getData().getTotalPage();
                    // Example with totalPage 3: after pages 1 and 2 the footer offers more. After
                    // page 3 it says there is no more data. With one page only, the footer stays
                    // hidden because currentPage is 1.
                    if (totalPage > currentPage) {
                        //显示尾部加载更多
                        footerLoadmoreTv.setVisibility(View.VISIBLE);
                        footerLoadmoreTv.setText(R.string.load_success_msg);
                    } else {
                        //没有更多数据时，不是第一页则尾部显示没有更多数据
                        if (currentPage > 1) {
                            footerLoadmoreTv.setVisibility(View.VISIBLE);
                            footerLoadmoreTv.setText(R.string.no_moredata_msg);
                        }
                    }
                    if (bean.getData().getClinicList() != null) {
                        // Rows are appended, not replaced; doRefresh has already emptied the list
                        // for page 1.
                        clinicLists.addAll(bean.getData().getClinicList());
                    }
                    // The empty view shows only when no rows have arrived at all, so a later page
                    // with no rows still leaves the earlier rows on screen.
                    if (clinicLists != null && clinicLists.size() > 0) {
                        ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                        emptyLin.setVisibility(View.GONE);
                        //诊所列表
                        if (clinicListAdapter == null) {
                            clinicListAdapter = new ClinicListAdapter(this);
                            clinicListAdapter.setClinicLists(clinicLists);
                            clinicListview.setAdapter(clinicListAdapter);
                        } else {
                            clinicListAdapter.setClinicLists(clinicLists);
                            clinicListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // No rows at all: the list and its pull-to-refresh layout are hidden and
                        // the empty view is shown instead.
                        ptrClassicFrameLayout.setVisibility(View.GONE);
                        emptyLin.setVisibility(View.VISIBLE);
                    }
                } else {
                    ptrClassicFrameLayout.setVisibility(View.GONE);
                    emptyLin.setVisibility(View.VISIBLE);
                }
            } else {
                // With a non-1 ret, the page number steps back as it does for a network error, so
                // scrolling asks for the same page again.
                ToastUtil.showNetErrorMessage("",bean.getMsg());
                if (currentPage > 1) {
                    currentPage--;
                }
            }

        }
    }

    /**
     * 获取部门列表
     */
    public void getDepartmentListNet() {
        // The department list is fetched once, from initView. This request is tagged with the
        // activity rather than the list view, so the cancel in doRefresh leaves it alone.
        CommonNetHelper commonNetHelper = new CommonNetHelper(ConfigNet.getInstance().departmentListUrl,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean baseBean) {
                        departmentResponseData((DepartmentListBean) baseBean.getBean());
                    }
                }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object obj) {
                // The only effect of an error is closing the progress dialog; departmentList stays
                // empty, so the department popup has no entries.
                ProgressViewDialog.dismissDialog();
            }
        });

        commonNetHelper.setModel(DepartmentListBean.class);
        commonNetHelper.setSimulationFilePath("departmentlist.json");
        commonNetHelper.setUseSimulation(false);
        VolleyRequestController.getInstance(this).sendRequest(commonNetHelper, this);
    }

    /**
     * 处理科室列表数据
     *
     * @param bean
     */
    public void departmentResponseData(DepartmentListBean bean) {
        if (bean != null) {
            if (1 == bean.getRet()) {
                if (bean.getData() != null) {
                    if (bean.getData().getFirstLevelDepartmentList() != null) {
                        // The server's list is kept and changed in place: the "全部" entry goes
                        // first, so every server department moves down one position.
                        firstLevelDepartmentList = bean.getData().getFirstLevelDepartmentList();
                        DepartmentListBean.FirstLevelDepartmentList list = new DepartmentListBean.FirstLevelDepartmentList();
                        list.setId("");
                        list.setName("全部");
                        firstLevelDepartmentList.add(0,list);
                        if (firstLevelDepartmentList != null && firstLevelDepartmentList.size() > 0) {
                            // Cleared before filling, so the popup names stay one-to-one with
                            // firstLevelDepartmentList if this runs again.
                            departmentList.clear();
                            for (int j = 0; j < firstLevelDepartmentList.size(); j++) {
                                departmentList.add(firstLevelDepartmentList.get(j).getName());
                            }

                        }
                    }
                }
            } else {
                ToastUtil.showMessage(bean.getMsg());
            }

        }
    }
    /**
     * 执业医生职称
     */
    public void getDoctorTitleListNet() {
        // Fetched once from initView, with the same activity tag as the department request.
        CommonNetHelper commonNetHelper = new CommonNetHelper(ConfigNet.getInstance().titleList,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean baseBean) {
                        if (baseBean != null && baseBean.getBean() != null) {
                            titleResponseData((DoctorTitleBean) baseBean.getBean());
                        }
                    }
                }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object obj) {

            }
        });

        commonNetHelper.setModel(DoctorTitleBean.class);
        commonNetHelper.setSimulationFilePath("departmentlist.json");
        commonNetHelper.setUseSimulation(false);
        VolleyRequestController.getInstance(this).sendRequest(commonNetHelper, this);
    }

    /**
     * 处理职称列表数据
     *
     * @param bean
     */
    public void titleResponseData(DoctorTitleBean bean) {
        if (bean != null) {
            if (1 == bean.getRet()) {
                if (bean.getData() != null) {
                    if (bean.getData().getTitleList() != null) {
                        // Like the department list, the server's list gets a "全部" entry with an
                        // empty id at index 0, which selects no title filter.
                        titleList = bean.getData().getTitleList();
                        DoctorTitleBean.TitleList list = new DoctorTitleBean.TitleList();
                        list.setId("");
                        list.setName("全部");
                        titleList.add(0,list);
                        if (titleList.size() > 0) {
                            // Rebuilt from scratch so that position i in the popup always matches
                            // titleList index i.
                            doctorTitleList.clear();
                            for (int j = 0; j < titleList.size(); j++) {
                                doctorTitleList.add(titleList.get(j).getName());
                            }

                        }
                    }
                }
            } else {
                // With a non-1 ret the title list is left as it was, and the server's message is
                // shown.
                ToastUtil.showNetErrorMessage(bean.getMsg());
            }

        }
    }
}
