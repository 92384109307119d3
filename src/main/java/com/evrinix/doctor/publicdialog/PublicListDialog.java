/*
 * Shows a centered dialog listing DiagnosisTypeBean entries with a confirm button. The constructor
 * builds the views, sizes the window and wires both listeners, then setMessage supplies the list.
 * The adapter and the row-click handler share that list, so tapping a row flips that bean's chosen
 * flag in place and redraws. The confirm button only calls back through OnSelectClick, and the
 * caller reads the flags from the list it passed in.
 */
package com.evrinix.doctor.publicdialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.DiagnosisTypeBean;

import java.util.List;

public class PublicListDialog extends Dialog{

	private ListView listView;
	/**
	 * Width in density-independent units, converted to pixels when the window is sized; for
	 * example, on a screen with density 2.0 it becomes 560 pixels.
	 */
	private int default_width = 280;
	private List<DiagnosisTypeBean> diagnosisTypeBeans;
	ListDialogAdapter listDialogAdapter;
	public PublicListDialog(FragmentActivity context,final OnSelectClick onSelectClick) {
		super(context, R.style.dialog);
		this.setContentView(R.layout.dialog_list_layout);
		listView = (ListView) findViewById(R.id.listview);
		listDialogAdapter = new ListDialogAdapter(context);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = (int) (default_width * getDensity(context));
		params.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(params);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击切换选中状态
				boolean isBeChosen = diagnosisTypeBeans.get(position).isBeChosen();
				// Toggles the tapped bean directly in the stored list, so setMessage must have
				// been called before the first tap.
				diagnosisTypeBeans.get(position).setBeChosen(!isBeChosen);
				// Redraws the rows so the new chosen state shows at once.
				listDialogAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.dialog_affirm_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					onSelectClick.itemClick();
					
			}
		});
	}
	/**
	 * Keeps the list for the click handler and hands it to the adapter; the adapter is attached
	 * only here, so the list view is empty until this runs.
	 */
	public void setMessage(List<DiagnosisTypeBean> diagnosisTypeBeans){
		this.diagnosisTypeBeans = diagnosisTypeBeans;
		listDialogAdapter.setList(diagnosisTypeBeans);
		listView.setAdapter(listDialogAdapter);
	}

	private float getDensity(Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		return metric.density;
	}

	public void setDialogTitle(String title){
		((TextView)findViewById(R.id.dialog_title)).setText(title);
	}
	/**
	 * Callback for the confirm button; it carries no data, and the selection is read from the
	 * beans' chosen flags.
	 */
	public  interface OnSelectClick {
		public void itemClick();
	}
}
