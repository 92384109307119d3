/*
 * Lists the drugs already added to a doctor's advice. Each row shows the drug name with its
 * quantity, a usage line and an edit button. The activity supplies the list through setDruglist
 * and also acts as the click listener for every edit button. Each edit button carries its row
 * position as its tag.
 */
package com.evrinix.doctor.ui.disposeorder.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.disposeorder.WriteDoctorAdviceActivity;
import com.evrinix.doctor.ui.disposeorder.bean.DrugListBean;

import java.util.ArrayList;

public class DrugListAdapter extends BaseAdapter {

    private WriteDoctorAdviceActivity activity;
    private ViewHolder viewHolder;
    /**
     * Must be set before the adapter is attached, because getCount reads its size directly.
     */
    private ArrayList<DrugListBean> druglist;

    public DrugListAdapter(WriteDoctorAdviceActivity activity){
        this.activity  = activity;
    }

    @Override
    public int getCount() {
        return druglist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_druglist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.drugNameText = (TextView) convertView.findViewById(R.id.drug_name_text);
            viewHolder.frequencyText = (TextView) convertView.findViewById(R.id.frequency_text);
            viewHolder.editText = (TextView)convertView.findViewById(R.id.edit_text);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For example, name "A" with specificationNum 2 gives "A   x2".
        String drugStr = druglist.get(position).drug_name + "   " + "x" + druglist.get(position).specificationNum;
        viewHolder.drugNameText.setText(drugStr);

        // A dosage of "0" drops the number and shows only the unit after 每次. Any other value is
        // written before the unit, so dosageNum "2" with unit "片" gives 每次2片.
        if("0".equals(druglist.get(position).dosageNum)){
            String usage = "用法: " + druglist.get(position).frequency + ",   "  + "每次" + druglist.get(position).dosageUnit;
            viewHolder.frequencyText.setText(usage);
        }else {
            String usage = "用法: " + druglist.get(position).frequency + ",   "  + "每次" + druglist.get(position).dosageNum + druglist.get(position).dosageUnit;
            viewHolder.frequencyText.setText(usage);
        }
        // The tag is reset on every bind, so a recycled button reports the position it shows now.
        // The activity can read it in its click handler to find the entry to edit.
        viewHolder.editText.setTag(position);
        viewHolder.editText.setOnClickListener(activity);
        return convertView;
    }

    public void setDruglist(ArrayList<DrugListBean> druglist){
        this.druglist = druglist;
    }

    class ViewHolder{
        TextView drugNameText;
        TextView frequencyText;
        TextView editText;
    }
}
