/*
 * Adapter for the doctor's patient list. Each row shows a patient's name, age, sex and avatar,
 * reusing a ViewHolder kept in the view tag. A null list counts as empty, and setData only swaps
 * the list reference, so the caller refreshes the view. Avatars go through ImageLoaderUtils, which
 * is given the launcher icon resource along with the image URL.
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
import com.evrinix.doctor.utils.ImageLoaderUtils;

import java.util.List;

/**
* 我的患者
*/
public class PatientRecordAdapter extends BaseAdapter {

	private List<PatientListBean.PatientInfo> mBeans;
	private Context mContext;
	private LayoutInflater mInflater;

	public PatientRecordAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mBeans != null ? mBeans.size() : 0;
	}

	public void setData(List<PatientListBean.PatientInfo> mBeans) {
		this.mBeans = mBeans;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null check, so it is only valid while a list is set.
		return mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.adapter_patientlist_item, null);
			holder.patientName = (TextView) view.findViewById(R.id.patient_name);
			holder.patientAge = (TextView) view.findViewById(R.id.patient_sex);
			holder.patientSex = (TextView) view.findViewById(R.id.patient_age);
			holder.facePhoto = (ImageView) view.findViewById(R.id.face_img);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		String sex = null;
		PatientListBean.PatientInfo patient = mBeans.get(position);
		String avatarUrl = patient.getFace();
		holder.patientName.setText(patient.getName());
		holder.patientAge.setText(patient.getAge() + "岁");

		// "M" maps to 男 and "F" to 女; any other value leaves sex null, which clears the text a
		// reused row may still hold.
		if (patient.getSex() != null
				&& patient.getSex().equals("M"))
			sex = "男";
		else if (patient.getSex() != null
				&& patient.getSex().equals("F"))
			sex = "女";
		holder.patientSex.setText(sex);
		// The avatar URL is passed as the patient gives it, along with the launcher icon resource,
		// each time the row is bound.
		ImageLoaderUtils.getImageLoaderUtils().displayImage(avatarUrl,holder.facePhoto, R.mipmap.ic_launcher);
		return view;
	}

	static class ViewHolder {
		TextView patientName;
		TextView patientSex;
		TextView patientAge;
		ImageView facePhoto;
	}
}
