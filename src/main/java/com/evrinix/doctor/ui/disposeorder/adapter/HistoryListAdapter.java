/*
 * Shows past search terms as a plain text list for the medicine search screen. The activity sets
 * the strings with setHistoryList before the list is drawn.
 */
package com.evrinix.doctor.ui.disposeorder.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.disposeorder.MedicineSearchActivity;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {

    private MedicineSearchActivity activity;
    /**
     * Must be set before the adapter is attached, because getCount reads its size directly.
     */
    private ArrayList<String> historyList;

    public HistoryListAdapter(MedicineSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return historyList.size();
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
        // No holder is used, so the text view is looked up again on every bind; recycled rows only
        // skip the inflation.
        if (convertView == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_historylist_item, null);
        }
        TextView searchName = (TextView)convertView.findViewById(R.id.search_name_text);
        searchName.setText(historyList.get(position));
        return convertView;
    }

    public void setHistoryList(ArrayList<String> historyList){
        this.historyList = historyList;
    }
}
