/*
 * Adapter for IncomeRecordActivity's income list. Rows are inflated with the activity's layout
 * inflater and show each record's type, amount and creation time, reusing a ViewHolder kept in the
 * view tag. setIncomeLists has to be called before the list is shown, because getCount reads the
 * list without a null check.
 */
package com.evrinix.doctor.ui.mine.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.mine.activity.IncomeRecordActivity;
import com.evrinix.doctor.ui.mine.bean.IncomeRecordBean;

import java.util.ArrayList;

public class IncomeRecordAdapter extends BaseAdapter {

	private IncomeRecordActivity activity;
	private ArrayList<IncomeRecordBean.IncomeList> incomeLists;
	/**
	 * One holder field serves every getView call and is reassigned on each call, so it only
	 * matches the row being bound within that call.
	 */
	private ViewHolder viewHolder;

	public IncomeRecordAdapter(IncomeRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Requires setIncomeLists to have supplied a list first; a null list makes this call fail.
		return incomeLists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = activity.getLayoutInflater().inflate(R.layout.adapter_incomerecord_item, null);
			viewHolder = new ViewHolder();
			viewHolder.recordTitleTv = (TextView) convertView.findViewById(R.id.record_title_tv);
			viewHolder.recordDateTv = (TextView) convertView.findViewById(R.id.record_date_tv);
			viewHolder.recordPriceTv = (TextView) convertView.findViewById(R.id.record_price_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.recordTitleTv.setText(incomeLists.get(position).getIncomeType());
		viewHolder.recordPriceTv.setText(incomeLists.get(position).getIncomeAmt());
		viewHolder.recordDateTv.setText(incomeLists.get(position).getCreateTime());
		return convertView;
	}

	public void setIncomeLists(ArrayList<IncomeRecordBean.IncomeList> incomeLists) {
		this.incomeLists = incomeLists;
	}

	class ViewHolder {
		TextView recordTitleTv;
		TextView recordDateTv;
		TextView recordPriceTv;
	}
}
