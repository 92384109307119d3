/*
 * Backs the single-column list in the department and title filter popups. It shows one name per
 * row from the list given to setData. Row views are recycled through a ViewHolder tag, and no
 * selection state is kept.
 */
package com.evrinix.doctor.ui.clinic.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinix.doctor.R;

import java.util.ArrayList;

/**
 * 科室、职称筛选弹窗的单列列表，每行一个名称。行布局与 ProvinceAdapter 相同，不显示选中标记。
 */
public class PopupWindowOfficeAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<String> data;

    public PopupWindowOfficeAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // With no data set yet, the list shows no rows.
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The marker is hidden only when a row is first inflated, since recycled rows keep that
        // visibility. It is not held in the holder because it never changes afterwards.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_province_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.province_name_text);
            convertView.findViewById(R.id.tag_img).setVisibility(View.INVISIBLE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(data.get(position));
        return convertView;
    }

    /**
     * Only the reference is stored; the list shows the new data after notifyDataSetChanged.
     */
    public void setData(ArrayList<String> data) {
        this.data = data;
    }

    class ViewHolder {
        TextView nameText;
    }
}
