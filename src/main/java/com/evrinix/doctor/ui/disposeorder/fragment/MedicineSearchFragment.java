/*
 * Lets the user search for drugs by keyword inside a MedicineSearchActivity. It shows past
 * keywords first, then a paged drug list once a search returns. The search button, the keyboard
 * search action or a tap on a history entry calls searchNet, which posts the keyword, page index
 * and page size. Its success callback passes the parsed bean to searchResponse, which appends rows
 * to druglists and swaps the list's adapter. Scrolling to the bottom asks for the next page, gated
 * by isRefresh and capped by totalPage. The history database is opened in process and closed in
 * onDestroyView, so it stays open for the view's lifetime.
 */
package com.evrinix.doctor.ui.disposeorder.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.db.MedicineSearchRecordDB;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.disposeorder.MedicineSearchActivity;
import com.evrinix.doctor.ui.disposeorder.adapter.HistoryListAdapter;
import com.evrinix.doctor.ui.disposeorder.adapter.MedicineListAdapter;
import com.evrinix.doctor.ui.disposeorder.bean.DrugListBean;
import com.evrinix.doctor.ui.disposeorder.bean.DrugSearchResultBean;
import com.evrinix.doctor.utils.CommonUtils;
import com.evrinix.frame.base.BaseFragment;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Class： 处方管理-搜索药品
 */
public class MedicineSearchFragment extends BaseFragment {

    private View view;
    private EditText searchEdit;
    private TextView searchText;                    //搜索按钮
    private ListView mListview;
    private MedicineSearchActivity activity;
    /**
     * Opened in process and closed in onDestroyView; every typed search that is not empty adds its
     * keyword here.
     */
    private MedicineSearchRecordDB medicineSearchRecordDB; //历史搜索记录DB
    private ArrayList<String> historyListArray;
    private HistoryListAdapter historyListAdapter; //历史记录适配器
    private MedicineListAdapter medicineListAdapter; //药品列表适配器
    private TextView resultNumText;                  //个数文本
    /**
     * One-based page sent as page_index; typed searches reset it to 1 and the scroll listener
     * raises it.
     */
    private int pageIndex = 1;           //当前页
    private int totalCount;
    /**
     * Taken from the server's page info; stays 0 until a response carries it, so no further page
     * is requested before then.
     */
    private int totalPage = 0;
    private String keyWord;                         //搜索关键词
    /**
     * Shared with MedicineListAdapter through setDruglists; pages are appended, and a new typed
     * search clears it first.
     */
    private ArrayList<DrugSearchResultBean.Druglist> druglists = new ArrayList<DrugSearchResultBean.Druglist>();
    /**
     * Decides whether a row tap indexes druglists (a drug was picked) or historyListArray (a
     * keyword was picked).
     */
    private boolean isSearchResult = false;  //列表当前是否显示搜索结果
    //是否需要刷新数据
    private boolean isRefresh = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_medicine_serarch, container, false);
        // The host must be a MedicineSearchActivity. Its inquery_id, fragment manager and
        // showSelectSpecification are used directly.
        activity = (MedicineSearchActivity) getActivity();
        // Must run before process, because process sets an adapter on mListview, which initView
        // looks up.
        initView();
        process();

        return view;
    }

    public void initView() {
        searchEdit = (EditText) view.findViewById(R.id.search_edit);
        searchText = (TextView) view.findViewById(R.id.search_text);
        mListview = (ListView) view.findViewById(R.id.listview);
        resultNumText = (TextView) view.findViewById(R.id.result_num_text);

        //搜索
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyWord = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(keyWord)) {
                    // Drops the previous keyword's rows and restarts at page 1, so new results
                    // replace the old ones instead of being appended.
                    druglists.clear();
                    // The drug adapter only exists after the first search response, so there may
                    // be nothing to notify yet.
                    if (medicineListAdapter != null) {
                        medicineListAdapter.notifyDataSetChanged();
                    }
                    pageIndex = 1;
                    searchNet(keyWord);
                    //存储关键字
                    medicineSearchRecordDB.addRecord(keyWord);
                    CommonUtils.hideKeyboard(activity);
                }
            }
        });

        view.findViewById(R.id.headbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        //listview 点击事件
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSearchResult) {
                    //选择药品规格
                    DrugListBean bean = new DrugListBean();
                    bean.drug_code = druglists.get(position).getDrugCode();
                    bean.drug_name = druglists.get(position).getDrugName();
                    bean.productNo = druglists.get(position).getProductno();
                    bean.brand = druglists.get(position).getBrand();
                    bean.specification = druglists.get(position).getSpecification();
                    bean.picture = druglists.get(position).getPicture();
                    bean.productUrl = druglists.get(position).getDetailUrl();
                    // String concatenation turns the prescription value into text, whatever type
                    // the getter returns.
                    bean.prescription = "" + druglists.get(position).getPrescription();
                    bean.drugDesc = druglists.get(position).getDrugDesc();
                    activity.showSelectSpecification(bean);
                } else {
                    // A history tap reruns that keyword. It is not stored again, because only
                    // typed searches call addRecord.
                    keyWord = historyListArray.get(position);
                    searchNet(keyWord);
                    CommonUtils.hideKeyboard(activity);
                }
            }
        });


        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断是否为最后一项
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // isRefresh is false from the moment searchNet starts until a response adds
                    // rows, so repeated onScroll calls while a request is pending, or after an
                    // empty page, send nothing.
                    if (isRefresh) {
                        // With totalPage 3 this loads pages 2 and 3, and then pageIndex ==
                        // totalPage stops it.
                        if (pageIndex < totalPage) {
                            pageIndex++;
                            searchNet(keyWord);
                        }
                    }
                }
            }
        });

        //键盘监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search; other editor actions fall
                // through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyWord = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(keyWord)) {
                        druglists.clear();
                        if (medicineListAdapter != null) {
                            medicineListAdapter.notifyDataSetChanged();
                        }
                        pageIndex = 1;
                        searchNet(keyWord);
                        //存储关键字
                        medicineSearchRecordDB.addRecord(keyWord);
                        CommonUtils.hideKeyboard(activity);
                    }
                }
                // Returning false reports the action as not consumed, so the editor's default
                // handling still runs.
                return false;
            }
        });

    }

    public void process() {
        medicineSearchRecordDB = new MedicineSearchRecordDB(activity);
        medicineSearchRecordDB.open();
        // The history list is read once here. Keywords added later are stored but do not appear in
        // this list.
        historyListArray = medicineSearchRecordDB.getAllRecord();
        historyListAdapter = new HistoryListAdapter(activity);
        historyListAdapter.setHistoryList(historyListArray);
        mListview.setAdapter(historyListAdapter);
    }


    /**
     * 搜索药品回调
     *
     * @param result
     */
    public void searchResponse(DrugSearchResultBean result) {
        if (result != null) {
            if (1 == result.getRet()) {
                if (result.getData() != null) {
                    if (result.getData().getPageInfo() != null) {
                        // Totals are parsed only when a page size is present. Integer.parseInt
                        // throws NumberFormatException if totalcount or totalPage is not numeric
                        // text.
                        if (!TextUtils.isEmpty(result.getData().getPageInfo().getPagesize())) {
                            totalCount = Integer.parseInt(result.getData().getPageInfo().getTotalcount());
                            totalPage = Integer.parseInt(result.getData().getPageInfo().getTotalPage());
                            resultNumText.setText(totalCount + "个结果");
                        }
                    }
                    if (result.getData().getDrugList() != null) {
                        if (result.getData().getDrugList().size() > 0) {
                            druglists.addAll(result.getData().getDrugList());
                            // Set only when a page actually added rows, which re-enables loading
                            // the next page on scroll.
                            isRefresh = true;
                        }
                    }
                    if (druglists.size() > 0) {
                        // The first successful response replaces the history adapter, and from
                        // then on the list shows drugs.
                        if (medicineListAdapter == null) {
                            medicineListAdapter = new MedicineListAdapter(activity);
                            medicineListAdapter.setDruglists(druglists);
                            mListview.setAdapter(medicineListAdapter);
                        } else {
                            medicineListAdapter.setDruglists(druglists);
                            medicineListAdapter.notifyDataSetChanged();
                        }
                        isSearchResult = true;
                    } else {
                        // No rows: an empty drug adapter is shown in place of history, and
                        // isSearchResult keeps its earlier value.
                        druglists.clear();
                        if (medicineListAdapter == null) {
                            medicineListAdapter = new MedicineListAdapter(activity);
                            medicineListAdapter.setDruglists(druglists);
                            mListview.setAdapter(medicineListAdapter);
                        } else {
                            medicineListAdapter.setDruglists(druglists);
                            medicineListAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A successful reply with no data only updates the count; the list and its
                    // adapter are left as they were.
                    resultNumText.setText("0个结果");
                }
            } else {
                // Any ret other than 1 is treated as an error, and the server's message is shown.
                ToastUtil.showMessage(result.getMsg());
            }
        }
    }


    /**
     * 获取药品搜索 搜索
     *
     * @param keyword
     */
    public void searchNet(String keyword) {
        // Clearing it before the request goes out blocks scroll-triggered requests until this one
        // returns rows.
        isRefresh = false;
        ProgressViewDialog.show(activity.getSupportFragmentManager(), true);
        HashMap map = new HashMap<>();
        map.put("inquery_id", activity.inquery_id);
        map.put("key_word", keyword);
        map.put("province", "");
        // The page index is sent as a string. Each page requests 15 rows, and the server's
        // totalPage bounds how far scrolling goes.
        map.put("page_index", "" + pageIndex);
        map.put("page_size", "15");

        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().drugSearchUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean data) {
                // The progress dialog is dismissed in both the success and the error callback, so
                // it closes whatever the outcome.
                ProgressViewDialog.dismissDialog();
                searchResponse((DrugSearchResultBean) data.getBean());
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object errorBean) {
                ProgressViewDialog.dismissDialog();
            }
        });
        helper.setMap(map);
        helper.setModel(DrugSearchResultBean.class);
        helper.setUseSimulation(false);
        helper.setSimulationFilePath("drugsearch.json");
        VolleyRequestController.getInstance(activity).sendRequest(helper, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the connection opened in process, pairing with onCreateView.
        medicineSearchRecordDB.close();
    }
}
