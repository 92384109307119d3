/*
 * Lists the doctor's own clinics with photo, name, an optional follower count, title, department
 * and hospital. The adapter owns its list: setData appends to it and clearData empties it, so
 * replacing the contents takes clearData followed by setData, while calling setData alone adds to
 * what is there. Neither method notifies the list view.
 */
package com.evrinix.doctor.ui.clinic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.clinic.bean.MyClincBean;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MyClinicListAdapter extends BaseAdapter {

    Context mContext;

    LayoutInflater mInflater;

    /**
     * Created here, so getCount returns 0 before any data is added.
     */
    List<MyClincBean.Clinc> clinicLists = new ArrayList<>();

    public MyClinicListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return clinicLists.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift whenever items are cleared or added.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_mine_clinic_list_item, null);
            holder = new ViewHolder();
            holder.faceImg = (RoundedImageView) view.findViewById(R.id.face_img);
            holder.clinicNameTv = (TextView) view.findViewById(R.id.clinic_name_tv);
            holder.valuedNumTv = (TextView) view.findViewById(R.id.valued_num_tv);
            holder.doctorTitleTv = (TextView) view.findViewById(R.id.doctor_title_tv);
            holder.departmentTv = (TextView) view.findViewById(R.id.department_tv);
            holder.hospitalTv = (TextView) view.findViewById(R.id.hospital_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MyClincBean.Clinc clinc = clinicLists.get(i);
        ImageLoaderUtils.getImageLoaderUtils().displayImage(clinc.getFace(), holder.faceImg, R.mipmap.face_icon);
        holder.clinicNameTv.setText(clinc.getClinicName());
        // Visibility is set in both branches, so a recycled row that was hidden shows again when
        // the next clinic has a count.
        if (!TextUtils.isEmpty(clinc.getValuedNum())) {
            holder.valuedNumTv.setVisibility(View.VISIBLE);
            holder.valuedNumTv.setText(clinc.getValuedNum());
        } else {
            holder.valuedNumTv.setVisibility(View.GONE);
        }
        holder.doctorTitleTv.setText(clinc.getTitle());
        holder.departmentTv.setText(clinc.getDepartment());
        holder.hospitalTv.setText(clinc.getHospital());
        return view;
    }

    /**
     * Appends rather than replaces: two calls with 10 items each give a count of 20. Passing null
     * makes ArrayList.addAll throw.
     */
    public void setData(List<MyClincBean.Clinc> list) {
        clinicLists.addAll(list);
    }

    public void clearData() {
        clinicLists.clear();
    }

    /**
     * Returns the adapter's own list, so changes made through it show up after the next
     * notifyDataSetChanged.
     */
    public List<MyClincBean.Clinc> getData() {
        return clinicLists;
    }

    class ViewHolder {
        RoundedImageView faceImg;
        TextView clinicNameTv;//诊所名称
        TextView valuedNumTv;//多少人关注
        TextView doctorTitleTv;//医生职称
        TextView departmentTv;//科室
        TextView hospitalTv;//医院
    }
}
