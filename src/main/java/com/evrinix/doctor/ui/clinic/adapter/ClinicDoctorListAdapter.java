/*
 * Shows a clinic's doctors, each with face, name, title, department, hospital and a badge shown
 * only when is_clinicer is "Y". The rows come from a list handed in through setDoctorArrayList;
 * the adapter stores that reference and reads it on every count and bind. The list must be set
 * before the list view asks for a count.
 */
package com.evrinix.doctor.ui.clinic.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.clinic.bean.ClinicMemberListBean;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.RoundedImageView;

import java.util.ArrayList;

public class ClinicDoctorListAdapter extends BaseAdapter {

    /**
     * Shared across calls and overwritten in every getView, so it is only meaningful during one
     * bind.
     */
    private ViewHolder viewHolder;
    private Activity activity;
    private ArrayList<ClinicMemberListBean.Doctor> doctorArrayList;

    public ClinicDoctorListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Reads the stored list directly; until setDoctorArrayList gives a list, this throws
        // NullPointerException.
        return doctorArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; getItem returns no row object.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.adapter_clinicdoctorlist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.faceImg = (RoundedImageView) view.findViewById(R.id.face_img);
            viewHolder.isClinicerImg = (ImageView) view.findViewById(R.id.is_clinicer_img);
            viewHolder.doctorNameTv = (TextView) view.findViewById(R.id.clinic_name_tv);
            viewHolder.doctorTitleTv = (TextView) view.findViewById(R.id.doctor_title_tv);
            viewHolder.departmentTv = (TextView) view.findViewById(R.id.department_tv);
            viewHolder.hospitalTv = (TextView) view.findViewById(R.id.hospital_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ImageLoaderUtils.getImageLoaderUtils().displayImage(doctorArrayList.get(i).getFace(), viewHolder.faceImg,R.mipmap.face_icon);
        viewHolder.doctorNameTv.setText(doctorArrayList.get(i).getDoctor_name());
        // Comparing with the literal first means a null is_clinicer simply hides the badge.
        if ("Y".equals(doctorArrayList.get(i).getIs_clinicer())) {
            viewHolder.isClinicerImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.isClinicerImg.setVisibility(View.GONE);
        }
        viewHolder.doctorTitleTv.setText(doctorArrayList.get(i).getTitle());
        viewHolder.departmentTv.setText(doctorArrayList.get(i).getDepartment());
        viewHolder.hospitalTv.setText(doctorArrayList.get(i).getHospital());

        return view;
    }

    class ViewHolder {
        RoundedImageView faceImg;
        ImageView isClinicerImg;
        TextView doctorNameTv;
        TextView doctorTitleTv;
        TextView departmentTv;
        TextView hospitalTv;
    }

    /**
     * The caller's list is kept as is, so later changes to it show up after notifyDataSetChanged.
     */
    public void setDoctorArrayList(ArrayList<ClinicMemberListBean.Doctor> doctorArrayList) {
        this.doctorArrayList = doctorArrayList;
    }
}
