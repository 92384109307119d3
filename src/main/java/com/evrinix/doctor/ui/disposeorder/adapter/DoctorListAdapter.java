/*
 * Binds doctors for the transfer doctor picker, and each row shows an avatar, name, title and
 * hospital name. The activity sets the list with setDoctorList. getView reads the doctor at the
 * given position and reuses recycled rows through a holder kept in the view tag. Avatars are
 * loaded into the rounded image view through the shared ImageLoaderUtils instance.
 */
package com.evrinix.doctor.ui.disposeorder.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.disposeorder.TransferOrderActivity;
import com.evrinix.doctor.ui.disposeorder.bean.DoctorListBean;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.RoundedImageView;

import java.util.ArrayList;

/**
 * 转诊-选择医生-列表adapter
 *
 */
public class DoctorListAdapter extends BaseAdapter {
    private TransferOrderActivity activity;
    private ViewHolder viewHolder;
    /**
     * Must be set before the adapter is attached, because getCount reads its size directly.
     */
    private ArrayList<DoctorListBean.Doctor_list> doctorList;

    public DoctorListAdapter(TransferOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return doctorList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change when the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in. Its child views are
        // looked up once and cached in the holder.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_doctorlist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.faceImg = (RoundedImageView) convertView.findViewById(R.id.face_img);
            viewHolder.doctornameText = (TextView) convertView.findViewById(R.id.doctorname_text);
            viewHolder.doctortitleText = (TextView) convertView.findViewById(R.id.doctortitle_text);
            viewHolder.hospitalnameText = (TextView) convertView.findViewById(R.id.hospitalname_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar is loaded only when the face URL is non-empty. Otherwise the image view is
        // cleared, so a recycled row does not keep the previous doctor's photo.
        if (!TextUtils.isEmpty(doctorList.get(position).getFace())) {
            ImageLoaderUtils.getImageLoaderUtils().displayImage(doctorList.get(position).getFace(), viewHolder.faceImg);
        } else {
            ImageLoaderUtils.getImageLoaderUtils().displayImage("", viewHolder.faceImg);
        }
        // The text fields are set on every bind, which overwrites whatever a recycled row showed
        // before.
        viewHolder.doctornameText.setText(doctorList.get(position).getName());
        viewHolder.doctortitleText.setText(doctorList.get(position).getTitle());
        viewHolder.hospitalnameText.setText(doctorList.get(position).getHospital_name());
        return convertView;
    }

    public void setDoctorList(ArrayList<DoctorListBean.Doctor_list> doctorList) {
        this.doctorList = doctorList;
    }

    /**
     * Its fields are private but the enclosing adapter can still reach them, as Java allows for
     * inner-class members.
     */
    class ViewHolder {
        private RoundedImageView faceImg;
        private TextView doctornameText;
        private TextView doctortitleText;
        private TextView hospitalnameText;
    }
}
