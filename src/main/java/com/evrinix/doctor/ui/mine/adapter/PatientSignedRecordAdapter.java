/*
 * Binds a list of signed-patient records to the rows of a ListView, reusing inflated rows through
 * a ViewHolder stored as each row's tag. setData supplies the list, and addList replaces its
 * contents in place. getView reads the record at each position to fill in the name, the age, the
 * sex text and a default avatar chosen by sex.
 */
package com.evrinix.doctor.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.mine.bean.PatientListBean;

import java.util.List;

/**
 * 签约患者列表适配器
 */
public class PatientSignedRecordAdapter extends BaseAdapter {
    /**
     * Null until setData is called; getCount treats null as an empty list, while getItem and
     * getView index into it directly.
     */
    private List<PatientListBean.PatientInfo> mBeans;
    private LayoutInflater mInflater;
    private Context mContext;

    public PatientSignedRecordAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mBeans != null ? mBeans.size() : 0;
    }

    public void setData(List<PatientListBean.PatientInfo> list) {
        mBeans = list;
    }

    /**
     * Replaces the contents of the list given to setData rather than appending, so setData must
     * already have run with a mutable list; it does not call notifyDataSetChanged, so the caller
     * must.
     */
    public void addList(List<PatientListBean.PatientInfo> list) {
        mBeans.clear();
        mBeans.addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        // A new row is inflated only when no recycled row is offered; a recycled row brings back
        // the holder set as its tag below.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.adapter_patientlist_inquire_item, null);
            holder.patientName = (TextView) view
                    .findViewById(R.id.patient_name);
            holder.patientAge = (TextView) view
                    .findViewById(R.id.patient_sex);
            holder.patientSex = (TextView) view
                    .findViewById(R.id.patient_age);
            holder.facePhoto = (ImageView) view.
                    findViewById(R.id.face_img);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
      // The age is shown with the 岁 suffix, e.g. an age of 35 gives "35岁".
      PatientListBean.PatientInfo data =  mBeans.get(position);
        holder.patientName.setText(data.getName());
        holder.patientAge.setText(data.getAge()+"岁");
        // Only "M" and "F" pick a label and a default avatar; any other value, including null,
        // leaves the label empty and the avatar background as the row already had it.
        String sex = null;
        if (data.getSex()!=null&&data.getSex().equals("M")){
            sex = "男";
            holder.facePhoto.setBackgroundResource(R.mipmap.patient_default_male_icon);
        }else if (data.getSex()!=null&&data.getSex().equals("F")){
            sex = "女";
            holder.facePhoto.setBackgroundResource(R.mipmap.patient_default_female_icon);
        }
        holder.patientSex.setText(sex);
        return view;
    }

    @Override
    public Object getItem(int position) {
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the data changes.
        return position;
    }

    static class ViewHolder {
        ImageView facePhoto;
        TextView patientName;
        TextView patientSex;
        TextView patientAge;

    }
}
