/*
 * Binds a list of clinic patients to rows showing photo, name, sex and age. setPatientLists only
 * stores the list, and getCount reads it directly, so the list must be set before the adapter is
 * attached. The sex value chooses both the label and the default picture drawn behind the photo.
 */
package com.evrinix.doctor.ui.clinic.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.clinic.bean.ClinicPatientListBean;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.RoundedImageView;

import java.util.ArrayList;

public class ClinicPatientListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ClinicPatientListBean.PatientList> patientLists;

    /**
     * Reassigned on every getView call from a new holder or from the recycled view's tag.
     */
    private ViewHolder viewHolder;

    public ClinicPatientListAdapter(Activity activity){
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return patientLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers cannot get items through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_clinicpatientlist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.faceImg = (RoundedImageView)convertView.findViewById(R.id.face_img);
            viewHolder.patientNameTv = (TextView)convertView.findViewById(R.id.patient_name_tv);
            viewHolder.patientSexTv = (TextView)convertView.findViewById(R.id.patient_sex_tv);
            viewHolder.patientAgeTv = (TextView)convertView.findViewById(R.id.patient_age_tv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // A recycled row drops the previous patient's photo. With no face URL the image loader is
        // not called, and the row's default picture comes from the background set below.
        viewHolder.faceImg.setImageDrawable(null);
        if(!TextUtils.isEmpty(patientLists.get(position).getFace())){
            ImageLoaderUtils.getImageLoaderUtils().displayImage(patientLists.get(position).getFace(), viewHolder.faceImg);
        }
        viewHolder.patientNameTv.setText(patientLists.get(position).getName());
        // Only the exact string "F" gives the female label and picture; null, "M" or any other
        // value is shown as male, and each branch also resets a recycled row's background.
        if("F".equals(patientLists.get(position).getSex())){
            viewHolder.patientSexTv.setText("女");
            viewHolder.faceImg.setBackgroundResource(R.mipmap.patient_default_female_icon);
        }else{
            viewHolder.patientSexTv.setText("男");
            viewHolder.faceImg.setBackgroundResource(R.mipmap.patient_default_male_icon);
        }
        // Age and age type are concatenated with nothing in between, so any spacing must already
        // be part of the age type text.
        viewHolder.patientAgeTv.setText(patientLists.get(position).getAge() + patientLists.get(position).getAgeType());
        return convertView;
    }

    /**
     * Keeps the caller's list by reference and does not notify the list view.
     */
    public void setPatientLists(ArrayList<ClinicPatientListBean.PatientList> patientLists) {
        this.patientLists = patientLists;
    }

    class ViewHolder{
        RoundedImageView faceImg;
        TextView patientNameTv;
        TextView patientSexTv;
        TextView patientAgeTv;
    }
}
