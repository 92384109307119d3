/*
 * Draws the first-level department list for the transfer screen. One row is marked as selected
 * with a check image and a white background, and the others get a light gray background. The list
 * comes from setFirstLevelDepartmentList and the highlighted row from setSelectPos. getView
 * compares each position with selectPos and recycles rows through a holder kept in the view tag.
 */
package com.evrinix.doctor.ui.disposeorder.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.disposeorder.TransferOrderActivity;
import com.evrinix.doctor.ui.disposeorder.bean.DepartmentListBean;
import com.evrinix.frame.utils.ResUtil;

import java.util.List;

/**
 * 科室列表adapter
 *
 */
public class DepartmentListAdapter extends BaseAdapter {
    private TransferOrderActivity activity;
    /**
     * Scratch reference to the holder of the row being bound; each row keeps its own holder in its
     * tag.
     */
    private ViewHolder viewHolder;
    /**
     * Must be set before the adapter is attached, because getCount reads its size directly.
     */
    private List<DepartmentListBean.FirstLevelDepartmentList> firstLevelDepartmentList;
    /**
     * Starts at 0, so the first department is highlighted before the user picks one.
     */
    private int selectPos = 0;

    public DepartmentListAdapter(TransferOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return firstLevelDepartmentList.size();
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
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_department_item, null);
            viewHolder = new ViewHolder();
            viewHolder.bgRel = (RelativeLayout) convertView.findViewById(R.id.bg_rel);
            viewHolder.departmentNameText = (TextView) convertView.findViewById(R.id.departmentname_text);
            viewHolder.selectorImage = (ImageView) convertView.findViewById(R.id.selector_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.departmentNameText.setText(firstLevelDepartmentList.get(position).getName());
        // Both branches set the image and the background, so a recycled row that was selected
        // before is reset.
        if (selectPos == position) {
            viewHolder.selectorImage.setVisibility(View.VISIBLE);
            viewHolder.bgRel.setBackgroundColor(ResUtil.getColor(R.color.white));
        } else {
            viewHolder.selectorImage.setVisibility(View.GONE);
            viewHolder.bgRel.setBackgroundColor(ResUtil.getColor(R.color.bg_light_gray));
        }
        return convertView;
    }

    public void setFirstLevelDepartmentList(List<DepartmentListBean.FirstLevelDepartmentList> firstLevelDepartmentList) {
        this.firstLevelDepartmentList = firstLevelDepartmentList;
    }

    /**
     * Only stores the index. The caller must refresh the list, for example with
     * notifyDataSetChanged, before the new highlight appears.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    class ViewHolder {
        RelativeLayout bgRel;
        TextView departmentNameText;
        ImageView selectorImage;
    }
}
