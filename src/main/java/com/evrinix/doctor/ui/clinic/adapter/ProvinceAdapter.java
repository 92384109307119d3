/*
 * Draws a list of names taken from each item's getState and highlights the one row whose index
 * equals selectTag. The selected row shows the marker image, blue text and a white background, and
 * the other rows hide the marker and use black text on light gray. setData and setSelectTag only
 * store values, so the list view must be notified before a new selection or new data appears.
 */
package com.evrinix.doctor.ui.clinic.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.clinic.bean.ProvinceCityBean;
import com.evrinix.frame.utils.ResUtil;

import java.util.List;

public class ProvinceAdapter extends BaseAdapter{

    private Activity activity;
    private List<ProvinceCityBean.Data> data;

    private ViewHolder viewHolder;

    /**
     * Starts at 0, so the first row is highlighted before any choice; a value outside 0 to
     * count-1, such as -1, highlights no row.
     */
    private int selectTag = 0;

    public ProvinceAdapter(Activity activity){
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty, so the adapter can be attached before setData is called.
        if(data != null){
            return data.size();
        }else{
            return 0;
        }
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
        if(convertView == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_province_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tagImg = (ImageView)convertView.findViewById(R.id.tag_img);
            viewHolder.provinceNameText = (TextView)convertView.findViewById(R.id.province_name_text);
            viewHolder.bgLayout = (LinearLayout)convertView.findViewById(R.id.bg_layout);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.provinceNameText.setText(data.get(position).getState());
        // Each branch sets the marker, text colour and background, so a recycled row never keeps
        // an earlier highlight.
        if(selectTag == position){
            viewHolder.tagImg.setVisibility(View.VISIBLE);
            viewHolder.provinceNameText.setTextColor(ResUtil.getColor(R.color.color_blue));
            viewHolder.bgLayout.setBackgroundColor(ResUtil.getColor(R.color.white));
        }else{
            // INVISIBLE rather than GONE keeps the marker's space in the layout when the row is
            // not selected.
            viewHolder.tagImg.setVisibility(View.INVISIBLE);
            viewHolder.provinceNameText.setTextColor(ResUtil.getColor(R.color.black));
            viewHolder.bgLayout.setBackgroundColor(ResUtil.getColor(R.color.bg_light_gray));
        }
        return convertView;
    }

    public void setData(List<ProvinceCityBean.Data> data) {
        this.data = data;
    }

    public void setSelectTag(int selectTag) {
        this.selectTag = selectTag;
    }

    class ViewHolder{
        ImageView tagImg;
        TextView provinceNameText;
        LinearLayout bgLayout;
    }
}
