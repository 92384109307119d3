/*
 * List adapter for consultation records. Each row shows the inquiry's creation time, the patient's
 * name, sex and age, the department, the complaint and an optional status label. Rows are reused
 * through a ViewHolder kept in the view tag. setData only swaps the list, so the caller must
 * refresh the list view itself. Tapping a row opens the chat screen for an online follow-up that
 * is still in progress and the diagnosis detail screen for every other record.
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
import com.evrinix.doctor.ui.home.bean.MyDiagnosisListBean;
import com.evrinix.doctor.ui.home.fragment.ChatActivity;
import com.evrinix.frame.utils.StringUtils;

import java.util.List;

/**
 * 历史会诊
 * 
 */
public class ConsultRecordsAdapter extends BaseAdapter {
	private List<MyDiagnosisListBean.InqueryList> mBeans;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	// 标记是否为已完成历史记录
	private boolean showFinishLabel;

	public ConsultRecordsAdapter(List<MyDiagnosisListBean.InqueryList> mBeans, Context mContext,
			boolean showFinishLabel) {
		this.mBeans = mBeans;
		this.showFinishLabel = showFinishLabel;
		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only the reference is replaced; the list view changes only after the caller runs
	 * notifyDataSetChanged.
	 */
	public void setData(List<MyDiagnosisListBean.InqueryList> mBeans) {
		this.mBeans = mBeans;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be shown before the first setData.
		return mBeans == null ? 0 : mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Row data is read straight from mBeans in getView; getItem and getItemId return no usable
		// value.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.item_consult_record, null);
			holder = new ViewHolder();
			holder.layoutView = view;
			holder.consult_time = (TextView) view.findViewById(R.id.record_time);
			holder.patient_name = (TextView) view
					.findViewById(R.id.patient_name);
			holder.patient_sex = (TextView) view.findViewById(R.id.patient_sex);
			holder.patient_age = (TextView) view.findViewById(R.id.patient_age);
			holder.patient_department = (TextView) view
					.findViewById(R.id.patient_department);
			holder.patient_desc = (TextView) view
					.findViewById(R.id.patient_desc);
			holder.finishLabel = (ImageView) view.findViewById(R.id.auth_type);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Each entry must carry an inquiry and a patient, because their getters are called with no
		// null check.
		MyDiagnosisListBean.InqueryList inqueryList = mBeans.get(position);
		final MyDiagnosisListBean.Inquery order_info = inqueryList.getInquery();
		MyDiagnosisListBean.Patient patient = inqueryList.getPatient();
		String sex = null;

		holder.consult_time.setText(order_info.getCreate_time());
		holder.patient_name.setText(patient.getName());
		// "M" maps to 男 and "F" to 女; any other value leaves sex null, and setText(null) then
		// clears the text a reused row may still hold.
		if (patient.getSex() != null && patient.getSex().equals("M")) {
			sex = "男";
		} else if (patient.getSex() != null
				&& patient.getSex().equals("F")) {
			sex = "女";
		}
		final String finish_flag = order_info.getFinish_flag();
		// The flag is trimmed before comparing: "Y" shows the completed label, "D" the in-process
		// label, "C" the cancelled label and "N" hides it.
		if (finish_flag == null || !showFinishLabel)
			holder.finishLabel.setVisibility(View.GONE);
		else {
			if (finish_flag.trim().equals("Y")) {
				holder.finishLabel.setVisibility(View.VISIBLE);
				holder.finishLabel.setBackgroundResource(R.mipmap.label_com);
			} else if (finish_flag.trim().equals("D")) {
				holder.finishLabel.setVisibility(View.VISIBLE);
				holder.finishLabel.setBackgroundResource(R.mipmap.in_process_label);
			} else if (finish_flag.trim().equals("C")) {
				holder.finishLabel.setVisibility(View.VISIBLE);
				holder.finishLabel.setBackgroundResource(R.mipmap.cancel_label);
			} else if (finish_flag.trim().equals("N")) {
				holder.finishLabel.setVisibility(View.GONE);
			}

		}
		holder.patient_sex.setText(sex);
		holder.patient_age.setText(patient.getAge() + "岁");
		holder.patient_department.setText(order_info.getGuest_department());
		holder.patient_desc.setText("主诉: " + order_info.getSelf_desc());
		// The listener is set on every bind and captures this row's order_info and finish_flag, so
		// a reused row opens the record it now shows.
		holder.layoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String serviceType = order_info.getServiceType();
				String inqueryId = order_info.getInquery_id();
				final Intent intent = new Intent();
				/* 在线复诊类型，则添加列表中点击在线复诊类型详情跳转到聊天界面 */
				if(!StringUtils.isEmpty(serviceType) && ServiceTypeBean.SERVICE_P.equals(serviceType) && finish_flag != null && finish_flag.trim().equals("D")) {
					intent.setClass(mContext, ChatActivity.class);
					intent.putExtra("zhendanid", inqueryId);
					intent.putExtra("roomid", order_info.getRoom_id());
				} else {
					intent.putExtra("inquery_id", inqueryId);
			        intent.putExtra("serviceType", order_info.getServiceType());
			        intent.setClass(mContext, DiagnosisDetailActivity.class);
				}
                     mContext.startActivity(intent);
			}
		});
		return view;
	}

	static class ViewHolder {
		TextView patient_name;
		TextView consult_time;
		TextView patient_sex;
		TextView patient_age;
		TextView patient_department;
		TextView patient_desc;
		View layoutView;
		ImageView finishLabel;
	}
}
