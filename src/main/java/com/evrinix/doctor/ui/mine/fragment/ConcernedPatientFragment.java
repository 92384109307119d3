/*
 * Shows a patient count fetched from the patient-list endpoint, or an empty or error page in its
 * place. The view is inflated once and kept in mContentView, so later onCreateView calls detach
 * and return the same tree. A fetch runs from initView when the page is already visible, and from
 * setUserVisibleHint on later visits. getInfo shows a progress dialog and sends a request with
 * req_type 0; success goes to updateViewData, failure to showLoadError, whose retry calls getInfo
 * again. isEmptyShown records that an empty state was set and is read through isEmptyShown().
 */
package com.evrinix.doctor.ui.mine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evrinix.doctor.ui.mine.adapter.PatientRecordAdapter;
import com.evrinix.doctor.ui.mine.bean.PatientListBean;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.net.VolleyRequestController;

import java.util.ArrayList;
import java.util.HashMap;

//我的患者
public class ConcernedPatientFragment extends Fragment{
    /**
     * Inflated once and reused across onCreateView calls, so the view fields below stay bound to
     * the same tree for the fragment's lifetime.
     */
    View mContentView;
    ListView mListView;
    PatientRecordAdapter mAdapter;
    /**
     * Replaced, not appended, by updateViewData on each successful fetch that carries a data
     * object.
     */
    ArrayList<PatientListBean.PatientInfo> list;
    Button addPatient;

    LoadingView loadErrView;
    TextView mCountText;
    View mEmptyView;
    View mCountView;
    /**
     * Set true by each empty branch in getInfo and updateViewData; nothing in this class sets it
     * back to false.
     */
    boolean isEmptyShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return initView(inflater, viewGroup, bundle);
    }


    public View initView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_patient_concerned_list, viewGroup,false);
            mListView = (ListView) mContentView.findViewById(R.id.list);
            mEmptyView = mContentView.findViewById(R.id.empty_view);
            // LoadingView gets the root and the R.id.fragment_base id; showLoadError later asks it
            // to display its error page.
            loadErrView = new LoadingView(this.getActivity(), mContentView, R.id.fragment_base);
            addPatient = (Button) mContentView.findViewById(R.id.add_patient);
            mCountText = (TextView)mContentView.findViewById(R.id.sign_num);
            mCountView = mContentView.findViewById(R.id.sign_num_view);
            initListView(mListView);
            // A hidden tab issues no request here and is fetched by setUserVisibleHint once it is
            // shown.
            if(getUserVisibleHint()){
                getInfo();
            }
        } else {
            // A reused view may still sit in its old container, and a view can have only one
            // parent, so it is detached first; re-adding an attached view throws
            // IllegalStateException.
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
        // Refetches every time the page becomes visible, with no check for a request already in
        // flight. Before the view exists (the tab chosen straight away) initView fetches instead.
        if (isVisibleToUser && mContentView != null) {
            getInfo();
        }
    }

    public void initListView(ListView listView){
        addPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DoctorQRCodeActivity.class);
                startActivity(intent);
            }
        });
    }

    public boolean isEmptyShown(){
        return isEmptyShown;
    }


    private void getInfo(){
        // Both the success and the error callback dismiss this dialog, so each finished request
        // closes it.
        ProgressViewDialog.show(getActivity().getSupportFragmentManager(), true);
        HashMap<String,Object>map=new HashMap<String, Object>();
        CommonNetHelper netHelper =new CommonNetHelper(ConfigNet.getInstance().patientListUrl,new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                ProgressViewDialog.dismissDialog();
                // A null response takes the empty path: list and count row hidden, and the empty
                // view INVISIBLE, so the area stays blank but keeps its layout space.
                if(response != null){
                    updateViewData(response);
                }else {
                    //显示空页面
                    mListView.setVisibility(View.GONE);
                    mCountView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.INVISIBLE);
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
        // req_type 0 is the only parameter in the request map.
        map.put("req_type",0);
        netHelper.setModel(PatientListBean.class);
        netHelper.setMap(map);
        netHelper.setUseSimulation(false);//true是用假数据，false是用真是数据哟
        netHelper.setSimulationFilePath("patient_list.json");
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(netHelper,this);
    }


    private void updateViewData(FamilyDoctorBean bean){
        // The cast relies on getInfo having set PatientListBean as the helper's model.
        PatientListBean patientBean = (PatientListBean)bean.getBean();
        if(patientBean.getData() != null){
            list = patientBean.getData().getList();
            int count = patientBean.getData().getCount();
            // Example: count 3 hides the empty view and shows the count row with the text "3";
            // count 0 shows the empty view instead. The list view is hidden in both branches.
            if(count > 0){
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mCountView.setVisibility(View.VISIBLE);
                mCountText.setText(count + "");
            }else {
                isEmptyShown = true;
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mCountView.setVisibility(View.GONE);
            }
        }else {
            // No data object at all is handled like a null response in getInfo: the empty view is
            // INVISIBLE rather than VISIBLE.
            isEmptyShown = true;
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.INVISIBLE);
            mCountView.setVisibility(View.GONE);
        }
    }

    //断网时显示错误页
    public void showLoadError(){
        // Only the LoadingView error page stays on screen; retry runs getInfo, which shows the
        // progress dialog again.
        mEmptyView.setVisibility(View.GONE);
        loadErrView.displayErrorView(new LoadingView.Retry(){

            @Override
            public void retry() {
                getInfo();
            }
        });
    }

}
