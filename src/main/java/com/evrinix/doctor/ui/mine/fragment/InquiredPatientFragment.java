/*
 * Lists the patients fetched with req_type 2, keeping all loading, empty-view and error handling
 * from SignedPatientFragment and swapping only the request type and the adapter.
 */
package com.evrinix.doctor.ui.mine.fragment;

import android.widget.BaseAdapter;

import com.evrinix.doctor.ui.mine.adapter.PatientRecordAdapter;
import com.evrinix.doctor.ui.mine.bean.PatientListBean;

import java.util.List;

/**
 * 咨询患者：patientListUrl，req_type 2，列表用 PatientRecordAdapter；其余同签约患者。
 */
public class InquiredPatientFragment extends SignedPatientFragment {

    @Override
    protected int reqType() {
        return 2;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new PatientRecordAdapter(getActivity());
    }

    /**
     * The cast holds because createAdapter above made mAdapter a PatientRecordAdapter.
     */
    @Override
    protected void setData(List<PatientListBean.PatientInfo> list) {
        ((PatientRecordAdapter) mAdapter).setData(list);
    }
}
