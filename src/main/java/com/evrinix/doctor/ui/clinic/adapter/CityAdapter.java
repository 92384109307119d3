/*
 * Supplies the city rows of the right-hand list in the province and city filter, built from the
 * row layout also used for provinces. The caller sets the city list and the province name; getView
 * recycles rows through a ViewHolder stored as the view's tag. Nothing here triggers a refresh, so
 * the caller must call notifyDataSetChanged after changing the list.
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
import com.evrinix.frame.utils.ResUtil;

import java.util.List;

/**
 * 省市筛选中右边的城市列表，显示 setCities 给出的省份的城市；provinceName 记录这些城市属于哪个省。
 * 行布局与 ProvinceAdapter 相同，白底，不显示选中标记。
 */
public class CityAdapter extends BaseAdapter {

    private Activity activity;
    private List<String> cities;
    private String provinceName;

    public CityAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Before setCities is called, or after it is given null, the list shows no rows instead of
        // failing.
        if (cities != null) {
            return cities.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // This has no null check: it relies on the list calling it only for positions below
        // getCount.
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The hidden marker and the white background are set only when a row is first inflated.
        // Recycled rows keep both, so only the text changes per position.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_province_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tagImg = (ImageView) convertView.findViewById(R.id.tag_img);
            viewHolder.cityNameText = (TextView) convertView.findViewById(R.id.province_name_text);
            viewHolder.bgLayout = (LinearLayout) convertView.findViewById(R.id.bg_layout);
            viewHolder.tagImg.setVisibility(View.INVISIBLE);
            // 与选中的省份同为白底
            viewHolder.bgLayout.setBackgroundColor(ResUtil.getColor(R.color.white));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.cityNameText.setText(cities.get(position));
        return convertView;
    }

    /**
     * 只保存列表，刷新需调用 notifyDataSetChanged。
     */
    public void setCities(List<String> cities) {
        // The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
        this.cities = cities;
    }

    public List<String> getCities() {
        return cities;
    }

    /**
     * getView never reads this value; it only lets the caller tell which province the current
     * cities belong to.
     */
    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    /**
     * Holds the looked-up child views, so findViewById runs once per inflated row rather than on
     * every bind.
     */
    class ViewHolder {
        ImageView tagImg;
        TextView cityNameText;
        LinearLayout bgLayout;
    }
}
