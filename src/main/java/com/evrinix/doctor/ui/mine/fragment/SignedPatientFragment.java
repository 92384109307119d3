/*
 * Shows a list of patients fetched from patientListUrl, with a count line, an empty view and a
 * retry error view. The layout is inflated once, and later onCreateView calls detach that kept
 * view from its old parent and return it. Data is requested when the page becomes visible:
 * initView fetches if the page is already visible when the view is created, and setUserVisibleHint
 * fetches on each later show once the view exists. Subclasses change only reqType, createAdapter
 * and setData, which must agree on the adapter type.
 */
package com.evrinix.doctor.ui.mine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.mine.activity.DoctorQRCodeActivity;
import com.evrinix.doctor.ui.mine.adapter.PatientSignedRecordAdapter;
import com.evrinix.doctor.ui.mine.bean.PatientListBean;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.net.VolleyRequestController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 签约患者：patientListUrl，req_type 1，列表用 PatientSignedRecordAdapter。咨询患者（InquiredPatientFragment）只换这两样。
 */
public class SignedPatientFragment extends Fragment{
    /**
     * 布局只创建一次，切换页面再回来时沿用，和 ConcernedPatientFragment 一样。
     */
    View mContentView;
    ListView mListView;
    /**
     * Created by createAdapter in initListView, and setData casts it back to that concrete type.
     */
    BaseAdapter mAdapter;
    /**
     * Holds the last non-empty list from the server and is left unchanged when a later response is
     * empty.
     */
    ArrayList<PatientListBean.PatientInfo> list;
    Button addPatient;

    LoadingView loadErrView;
    TextView mCountText;
    View mEmptyView;
    View mCountView;
    /**
     * Becomes true when a response is null or empty, and no code here sets it back to false.
     */
    boolean isEmptyShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return initView(inflater, viewGroup, bundle);
    }

    /**
     * 与关注患者共用布局 fragment_patient_concerned_list。
     */
    public View initView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Only the first call inflates, and the view and child references are kept while the
        // fragment lives.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_patient_concerned_list, viewGroup,false);
            mListView = (ListView) mContentView.findViewById(R.id.list);
            mEmptyView = mContentView.findViewById(R.id.empty_view);
            loadErrView = new LoadingView(this.getActivity(), mContentView, R.id.fragment_base);
            addPatient = (Button) mContentView.findViewById(R.id.add_patient);
            mCountText = (TextView)mContentView.findViewById(R.id.sign_num);
            mCountView = mContentView.findViewById(R.id.sign_num_view);
            // initListView uses addPatient, so it must run after the findViewById calls.
            initListView(mListView);
            // When the page is shown before its view exists, setUserVisibleHint skipped the fetch,
            // so it is done here.
            if(getUserVisibleHint()){
                getInfo();
            }
        } else {
            // A view can have only one parent, so the kept view is removed from its previous
            // container before being returned for the new one.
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
        // 页面第一次显示在布局创建之前时，由 initView 去取数据。
        if (isVisibleToUser && mContentView != null) {
            getInfo();
        }
    }

    public void initListView(ListView listView){
        mAdapter = createAdapter();
        listView.setAdapter(mAdapter);
        addPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DoctorQRCodeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Subclasses override this together with createAdapter and setData.
     */
    protected int reqType() {
        return 1;
    }

    protected BaseAdapter createAdapter() {
        return new PatientSignedRecordAdapter(getActivity());
    }

    /**
     * Assumes mAdapter came from this class's createAdapter, so a subclass that overrides one must
     * override the other.
     */
    protected void setData(List<PatientListBean.PatientInfo> list) {
        ((PatientSignedRecordAdapter) mAdapter).setData(list);
    }

    public boolean isEmptyShown(){
        return isEmptyShown;
    }


    private void getInfo(){
        // Both the success and the error callback dismiss this dialog.
        ProgressViewDialog.show(getActivity().getSupportFragmentManager(), true);
        HashMap<String,Object>map=new HashMap<String, Object>();
        CommonNetHelper netHelper =new CommonNetHelper(ConfigNet.getInstance().patientListUrl,new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                ProgressViewDialog.dismissDialog();
                // A null response leads to the same empty state as an empty list.
                if(response != null){
                    updateViewData(response);
                }else {
                    //显示空页面
                    mListView.setVisibility(View.GONE);
                    mCountView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    isEmptyShown = true;
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object response) {
                ProgressViewDialog.dismissDialog();
                showLoadError();
            }
        });
        map.put("req_type",reqType());// 0 关注 1 签约 2 咨询
        // The response is parsed into PatientListBean, which updateViewData reads back through
        // getBean.
        netHelper.setModel(PatientListBean.class);
        netHelper.setMap(map);
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(netHelper,this);
    }


    private void updateViewData(FamilyDoctorBean bean){
        // The cast relies on setModel(PatientListBean.class) in getInfo.
        PatientListBean patientBean = (PatientListBean)bean.getBean();
        // Each link of the chain is null-checked, so a missing data object, a missing list or an
        // empty list all lead to the empty view.
        if(patientBean != null && patientBean.getData() != null && patientBean.getData().getList() != null
                && patientBean.getData().getList().size() > 0){
            // 列表和人数都显示，例如 count 为 3 时 sign_num 显示 3。
            list = patientBean.getData().getList();
            setData(list);
            // setData only hands the list to the adapter, and notifyDataSetChanged makes the rows
            // redraw.
            mAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mCountView.setVisibility(View.VISIBLE);
            // The number shown is the server's count field, not list.size(), so the two can
            // differ.
            mCountText.setText(patientBean.getData().getCount() + "");
        }else {
            isEmptyShown = true;
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mCountView.setVisibility(View.GONE);
        }
    }

    //断网时显示错误页
    public void showLoadError(){
        // The empty view is hidden so it does not show with the error view, while the list and
        // count keep their last state.
        mEmptyView.setVisibility(View.GONE);
        loadErrView.displayErrorView(new LoadingView.Retry(){

            @Override
            public void retry() {
                // Retry reruns the whole request, progress dialog included.
                getInfo();
            }
        });
    }

}
