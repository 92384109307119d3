/*
 * Shows the doctor's pending consultation orders in a list and lets the doctor pause taking new
 * ones. selectPendingOrderNet requests one page of up to 15 pending items. orderNetResponse copies
 * a non-empty result into inqueryLists, refreshes the rows through updateList, sets the pause
 * button's visibility from the host activity's accept status, and asks the activity to show this
 * fragment; otherwise it asks the activity to hide it. The pause button opens a confirm dialog
 * whose confirm action calls notifyOnOffNet with type 1, which hides the button on success.
 * onCreateView must run before any of these, since they use the view and activity fields it sets.
 */
package com.evrinix.doctor.ui.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.ui.home.adapter.HomeOrderListAdapter;
import com.evrinix.doctor.ui.home.bean.MyDiagnosisListBean;
import com.evrinix.frame.base.BaseFragment;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderListFragment extends BaseFragment {

	private View view;
	private SlidingMenHomeActivity activity;
	private ListView orderListview;
	private HomeOrderListAdapter homeOrderListAdapter;

	/**
	 * orderNetResponse clears and refills this one list in place, and updateList hands it to the
	 * adapter on every call.
	 */
	public ArrayList<MyDiagnosisListBean.InqueryList> inqueryLists = new ArrayList<MyDiagnosisListBean.InqueryList>();
	private RelativeLayout bottomBtnLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_fragment_orderlist, container, false);
		// A clickable root consumes touches, so taps on empty parts of the fragment do not fall
		// through to views behind it.
		view.setClickable(true);
		// The cast ties this fragment to SlidingMenHomeActivity; attaching it to any other
		// activity throws ClassCastException here.
		activity = (SlidingMenHomeActivity) getActivity();
        initView();
		return view;
	}

	public void initView() {
		orderListview = (ListView) view.findViewById(R.id.order_listview);
		bottomBtnLayout = (RelativeLayout) view.findViewById(R.id.bottom_btn_layout);
		bottomBtnLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				stopOrderDialog();
			}
		});
	}


	/**
	 * The first call builds the adapter and attaches a layout animation. Later calls cancel every
	 * non-null entry in the adapter's cdtList, empty it, and rebind the data. Both paths need
	 * initView to have run, because they use orderListview.
	 */
	public void updateList() {
		if (homeOrderListAdapter == null) {
			homeOrderListAdapter = new HomeOrderListAdapter(this);
			homeOrderListAdapter.setInqueryLists(inqueryLists);
			orderListview.setAdapter(homeOrderListAdapter);

			Animation anim = AnimationUtils.loadAnimation(activity, R.anim.home_orderlist_item_anim);
			LayoutAnimationController lac = new LayoutAnimationController(anim);
			// Each row's animation starts 0.4 of the animation's duration after the previous
			// row's, and rows animate in list order.
			lac.setDelay(0.4f);
			lac.setOrder(LayoutAnimationController.ORDER_NORMAL);

			orderListview.setLayoutAnimation(lac);

		} else {
			// Entries are cancelled before cdtList is cleared, so nothing started for the old rows
			// keeps running once the data is replaced.
			if (homeOrderListAdapter.cdtList.size() > 0) {
				for (int i = 0; i < homeOrderListAdapter.cdtList.size(); i++) {
					if(homeOrderListAdapter.cdtList.get(i) != null){
						homeOrderListAdapter.cdtList.get(i).cancel();
					}
				}
			}

			homeOrderListAdapter.cdtList.clear();
			homeOrderListAdapter.setInqueryLists(inqueryLists);
			homeOrderListAdapter.notifyDataSetChanged();
		}
	}

	public void orderNetResponse(MyDiagnosisListBean bean) {
		// Only ret 1 with at least one item updates the list. A null bean, any other ret, or a
		// missing or empty item list goes to the else branch and hides the fragment, and
		// inqueryLists keeps its old contents.
		if (bean != null && 1 == bean.getRet() && bean.getData() != null && bean.getData().getInquery_list() != null
				&& bean.getData().getInquery_list().size() > 0) {
			inqueryLists.clear();
			inqueryLists.addAll(bean.getData().getInquery_list());								
			updateList();
			
			if(activity.homeDataBean != null && activity.homeDataBean.getData() != null && activity.homeDataBean.getData().getDoctor() != null){
				String acceptStatus = activity.homeDataBean.getData().getDoctor().getAcceptStatus();
				// An accept status of "1" hides the pause button; any other value, including null,
				// shows it. If the home data or its doctor is missing, the button's visibility is
				// left as it was.
				if("1".equals(acceptStatus)){
					bottomBtnLayout.setVisibility(View.GONE);
				}else{
					bottomBtnLayout.setVisibility(View.VISIBLE);
				}
			}
			activity.showOrderFragment();

		} else {
			activity.hideOrderFragment();
		}
	}

	/**
	 * Fetches page 1, page size 15, req_type 4. Results go to orderNetResponse; a request error is
	 * ignored, so the list and the fragment's visibility stay unchanged.
	 */
	public void selectPendingOrderNet() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("req_type", "4");
		map.put("page_index", "1");
		map.put("page_size", "15");
		CommonNetHelper helper = new CommonNetHelper(activity, ConfigNet.getInstance().myDiagnosilListUrl,
				new CommonNetHelper.SuccessListener() {
					@Override
					public void responseData(FamilyDoctorBean bean) {
						orderNetResponse((MyDiagnosisListBean) bean.getBean());
					}
				}, new CommonNetHelper.ErrorListener() {
					@Override
					public void responseErrorData(Object o) {

					}
				});
		helper.setMap(map);
		helper.setModel(MyDiagnosisListBean.class);
		helper.setUseSimulation(false);
		helper.setSimulationFilePath("mydiagnosislist.json");
		VolleyRequestController.getInstance(activity).sendRequest(helper, this);
	}
	
	/**
	 * 显示暂停接诊对话框
	 */
	public void stopOrderDialog(){
		// Cancel only closes the dialog. Confirm closes it, then sends the pause request with an
		// empty service type and type 1.
		PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "确认暂停接诊吗？", activity,ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.confirm) , new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				PublicDialogUtils.getInstance().dismissDialog();
			}
		}, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				PublicDialogUtils.getInstance().dismissDialog();
				notifyOnOffNet("", 1);
			}
		});
	}
	/**
	 * 通知服务器，切换开关
	 * @param serviceType  需要暂停接诊的服务类型
	 * @param type		状态类型，1 表示暂停接诊
	 */
	public void notifyOnOffNet(String serviceType,int type){
		// The progress dialog opened here is dismissed in both the success callback and the error
		// callback, so every finished request clears it.
		ProgressViewDialog.show(activity.getSupportFragmentManager(), false);
		HashMap<String, Object>map=new HashMap<String, Object>();
		map.put("service_type", serviceType);
		// type goes to the server as a string; for example, 1 becomes "1".
		map.put("type", type+"");
		CommonNetHelper commonNetHelper=new CommonNetHelper(activity,
				ConfigNet.getInstance().notifyOnOffUrl, new CommonNetHelper.SuccessListener() {
					@Override
					public void responseData(FamilyDoctorBean bean) {
						ProgressViewDialog.dismissDialog();
						if(bean!=null){
							// The server message is shown whatever ret is, but only ret 1 hides
							// the pause button. A null bean only closes the progress dialog.
							if(1==bean.getRet()){
								ToastUtil.showMessage(bean.getMsg());
								bottomBtnLayout.setVisibility(View.GONE);
							}else{
								ToastUtil.showMessage(bean.getMsg());
							}
						}
					}
				}, new CommonNetHelper.ErrorListener() {
					@Override
					public void responseErrorData(Object o) {
						ProgressViewDialog.dismissDialog();
					}
				});
		commonNetHelper.setMap(map);
		VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(commonNetHelper, this);
	}

}
