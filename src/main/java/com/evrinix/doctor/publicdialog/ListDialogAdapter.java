/*
 * Adapter that renders a list of DiagnosisTypeBean rows, each with a selection icon and a
 * service-type label. setList has to be called before the adapter is attached, because getCount
 * and getView read the list directly. The adapter keeps the caller's list itself rather than a
 * copy, so edits to that list appear once the owning view refreshes.
 */
package com.evrinix.doctor.publicdialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.DiagnosisTypeBean;
import com.evrinix.doctor.bean.ServiceTypeBean;

import java.util.List;

/**
 * DialogFragment弹出的ListView Adapter
 */
public class ListDialogAdapter extends BaseAdapter {

    private List<DiagnosisTypeBean> diagnosisTypeBeans;

    private FragmentActivity context;

    public ListDialogAdapter(FragmentActivity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return diagnosisTypeBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is passed in, which is why both icon
        // branches below set a background to overwrite the old state.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.adapter_listdialog_item, null);
        }
        TextView name_text = (TextView) convertView.findViewById(R.id.name_text);
        ImageView tag_img = (ImageView) convertView.findViewById(R.id.tag_img);
        if (diagnosisTypeBeans.get(position).isBeChosen()) {
            tag_img.setBackgroundResource(R.mipmap.pop_icon);
        }else {
            tag_img.setBackgroundResource(R.mipmap.pop_icon_gray);
        }

        //设置List项
        if (diagnosisTypeBeans.get(position).getServiceType().equals(ServiceTypeBean.SERVICE_M)) {
            name_text.setText(ServiceTypeBean.STR_SERVICE_M);
        } else if (diagnosisTypeBeans.get(position).getServiceType().equals(ServiceTypeBean.SERVICE_V)) {
            name_text.setText(ServiceTypeBean.STR_SERVICE_V);
        } else if (diagnosisTypeBeans.get(position).getServiceType().equals(ServiceTypeBean.SERVICE_P)) {
            name_text.setText(ServiceTypeBean.STR_SERVICE_P);
        }

        return convertView;
    }

    public void setList(List<DiagnosisTypeBean> diagnosisTypeBeans) {
        this.diagnosisTypeBeans = diagnosisTypeBeans;
    }
}
