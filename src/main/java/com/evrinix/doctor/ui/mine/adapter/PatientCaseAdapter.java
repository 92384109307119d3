/*
 * Adapter for a patient's case history, one row per inquiry with its creation time, names,
 * department and complaint. setData must run before the list is shown, since getCount reads the
 * list without a null check. The first row hides its head image and the other rows show it. A tap
 * routes by service type: SERVICE_M or SERVICE_V opens the diagnosis detail, SERVICE_P opens the
 * chat history, and an empty or other type does nothing.
 */
package com.evrinix.doctor.ui.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.ServiceTypeBean;
import com.evrinix.doctor.ui.disposeorder.DiagnosisDetailActivity;
import com.evrinix.doctor.ui.home.fragment.HistoryChatActivity;
import com.evrinix.doctor.ui.mine.bean.PatientCaseListBean;
import com.evrinix.frame.utils.StringUtils;

import java.util.ArrayList;

public class PatientCaseAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<PatientCaseListBean.Inquiry> mList;
	LayoutInflater mInflater;
	public PatientCaseAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
	}
	public void setData(ArrayList<PatientCaseListBean.Inquiry> mList) {
		this.mList = mList;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Unlike getItemId, which returns only the position, this returns the actual inquiry at that
	 * position.
	 */
	@Override
	public PatientCaseListBean.Inquiry getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		 View view;
		 // The inquiry is read before the view is bound and kept final so the click listener opens
		 // this row's record.
		 final PatientCaseListBean.Inquiry inquery = mList.get(position);
		 if (null == convertView) {
			view = mInflater.inflate(R.layout.adapter_patient_case_item,null);
			holder = new ViewHolder();
			holder.layoutView = view;
			holder.create_time = (TextView)view.findViewById(R.id.create_time);
			holder.guest_name = (TextView)view.findViewById(R.id.guest_name);
			holder.guest_department = (TextView)view.findViewById(R.id.guest_department);
			holder.doctor_name = (TextView)view.findViewById(R.id.doctor_name);
			holder.content = (TextView)view.findViewById(R.id.case_content);
			holder.isHead = (ImageView)view.findViewById(R.id.img_head);
			view.setTag(holder);
		} 
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.create_time.setText(inquery.getCreate_time());
		holder.guest_name.setText(inquery.getDoctor_name());
		holder.guest_department.setText(inquery.getGuest_department());
		holder.doctor_name.setText(inquery.getDoctor_name());
		holder.content.setText("主诉: "+inquery.getSelf_desc());
		
		// INVISIBLE hides the image but keeps its space, so row 0 keeps the same layout as the
		// rows below it.
		if(position == 0)
			holder.isHead.setVisibility(View.INVISIBLE);
		else
			holder.isHead.setVisibility(View.VISIBLE);
		holder.layoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing inquiry or an empty service type ends the tap here, with no screen
				// opened.
				if (null == inquery || StringUtils.isEmpty(inquery.getService_type())) {
					return;
				}
				if (inquery.getService_type().equals(ServiceTypeBean.SERVICE_M)
					|| inquery.getService_type().equals(ServiceTypeBean.SERVICE_V)) {
					String inqueryId = inquery.getInquery_id();
					Intent intent = new Intent(mContext, DiagnosisDetailActivity.class);
					intent.putExtra("inquery_id", inqueryId);
					mContext.startActivity(intent);
				} else if (inquery.getService_type().equals(ServiceTypeBean.SERVICE_P)) {
					Intent intent = new Intent();
					intent.setClass(mContext, HistoryChatActivity.class);
					intent.putExtra("zhendanid", inquery.getInquery_id());
					// The chat history screen gets the inquiry id plus interfacetype set to false.
					intent.putExtra("interfacetype", false);
					mContext.startActivity(intent);
				}
			}
		});
		return view;
	}
	static class ViewHolder
	{
		TextView create_time;
		TextView guest_name;
		TextView guest_department;
		TextView doctor_name;
		TextView content;
		ImageView isHead;
		View layoutView;
	}
}
