/*
 * Lists the clinics' QR cards fetched from the server. onCreateView inflates and wires the list,
 * its header, the empty view and the loading view only once, keeps them in convertView for later
 * calls, and then calls getInfo on every call. getInfo shows a progress dialog and sends the
 * request through the shared Volley controller. On success updateViewData fills the adapter or
 * shows the empty view. On failure showErrView shows an error view whose retry runs getInfo again.
 */
package com.evrinix.doctor.ui.clinic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.clinic.adapter.ClinicQRAdapter;
import com.evrinix.doctor.ui.clinic.bean.ClinicQRBean;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ClinicCardFragment extends Fragment {
    /**
     * These view fields are set once, in the first onCreateView, and reused by every later fetch
     * and callback.
     */
    ListView mListView;
    LoadingView mLoaderView;
    View convertView;
    ClinicQRAdapter mAdapter;
    LinearLayout mHeaderView;
    LinearLayout mEmptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only the first time, so going back to this fragment reuses the same list
        // and adapter instead of making new ones.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_clinic_qr, null);
            mListView = (ListView) convertView.findViewById(R.id.listview);
            // Passing the list with attachToRoot false gives the header the list's layout params
            // without attaching it to the list.
            mHeaderView = (LinearLayout) inflater.inflate(R.layout.listview_head, mListView, false);
            // The header is added before setAdapter, which older Android versions require for list
            // headers.
            mListView.addHeaderView(mHeaderView);
            mEmptyView = (LinearLayout) convertView.findViewById(R.id.empty_view);
            mLoaderView = new LoadingView(getActivity(), convertView, R.id.fragment_base);
            mAdapter = new ClinicQRAdapter(getActivity());
            mListView.setAdapter(mAdapter);
        }
        // Runs on every onCreateView, not just the first, so each return to the fragment fetches
        // the list again.
        getInfo();
        return convertView;
    }

    private void getInfo() {
        ProgressViewDialog.show(getActivity().getSupportFragmentManager(), true);
        // The map stays empty, so the request carries no parameters.
        HashMap<String, Object> map = new HashMap<String, Object>();
        CommonNetHelper mNetHelper = new CommonNetHelper(ConfigNet.getInstance().clinicQRUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean bean) {
                ProgressViewDialog.dismissDialog();
                // A null bean closes the progress dialog but changes no views, and does not show
                // the error view.
                if (bean != null)
                    updateViewData(bean);
            }
        }, new CommonNetHelper.ErrorListener() {

            @Override
            public void responseErrorData(Object volleyError) {
                ProgressViewDialog.dismissDialog();
                showErrView();
            }
        });
        // updateViewData casts bean.getBean() to ClinicQRBean, so this model class and that cast
        // must be changed together.
        mNetHelper.setModel(ClinicQRBean.class);
        mNetHelper.setMap(map);
        mNetHelper.setUseSimulation(false);
        mNetHelper.setSimulationFilePath("clinicQR.json");//数据模拟下的文件路径
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(mNetHelper, this);
    }

    private void updateViewData(FamilyDoctorBean bean) {
        ArrayList<ClinicQRBean.QRInfo> list;
        ClinicQRBean item = (ClinicQRBean) bean.getBean();
        // Only ret 1 counts as success. Any other value shows the server message as a toast and
        // leaves the views as they were. A success with null data also leaves the views untouched;
        // a null clinic list shows the empty view.
        if (bean.getRet() == 1) {
            if (item.getData() != null) {
                list = item.getData().getClinic_list();
                if (list != null && list.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    // The adapter gets the new list, and notifyDataSetChanged then redraws the
                    // rows; a later fetch replaces the list through the same two calls.
                    mAdapter.setData(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mListView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A failed ret only raises a toast, so whatever list or empty view is showing stays on
            // screen.
            ToastUtil.showMessage(bean.getMsg().toString());
        }
    }

    private void showErrView() {
        // Hiding both the list and the empty view leaves only the loading view's error display on
        // screen.
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoaderView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                // Retry runs the whole fetch again, progress dialog included, so repeated failures
                // bring the error view back each time.
                getInfo();
            }
        });
    }
}
