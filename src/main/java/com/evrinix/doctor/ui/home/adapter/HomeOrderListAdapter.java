/*
 * Binds a list of inquiry orders to card rows and handles accepting or refusing an order through
 * network requests. getView fills each row from inqueryLists. For a row whose inquiry asks for a
 * countdown, it starts a CountDownTimer that shows the remaining seconds on the accept button and,
 * when it finishes, drops the row from the fragment's list. The adapter's own onClick reads the
 * row index from each button's tag and then either opens a detail or chat screen or sends an
 * accept or refuse request. Success callbacks cancel and remove the row's timer from cdtList, may
 * remove the row, and hide the order fragment once no rows remain.
 */
package com.evrinix.doctor.ui.home.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.DiagnosisAcceptDataBean;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.bean.ServiceTypeBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.disposeorder.DiagnosisDetailActivity;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.ui.home.bean.MyDiagnosisListBean;
import com.evrinix.doctor.ui.home.fragment.ChatActivity;
import com.evrinix.doctor.ui.home.fragment.OrderListFragment;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.DeviceInfoUtil;
import com.evrinix.frame.utils.StringUtils;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A single listener instance serves the accept and refuse buttons of every row, so the row a click
 * belongs to comes only from the position stored in the clicked view's tag.
 */
public class HomeOrderListAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * One CountDownTimer per bound row, kept at its row index, so removals by position in the
	 * callbacks keep the two lists aligned.
	 */
	public ArrayList<CountDownTimer> cdtList = new ArrayList<CountDownTimer>();
	private ArrayList<MyDiagnosisListBean.InqueryList> inqueryLists;
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so callbacks that run
	 * later must not read it; they capture their own final views instead.
	 */
	private ViewHolder viewHolder;
	/**
	 * Scratch value for the row being bound; it is only read within the same getView call.
	 */
	private String sex;
	private SlidingMenHomeActivity activity;
	/**
	 * startTime and endTime are parsed from the row's begin and end timestamps, and their
	 * difference is passed to CountDownTimer as milliseconds.
	 */
	private long startTime,currentTimeMillis,endTime;
	private long times[];
	private OrderListFragment orderListFragment;

	/**
	 * The host activity is cast from the fragment's getActivity, so the fragment must already be
	 * attached to a SlidingMenHomeActivity when the adapter is built.
	 */
	public HomeOrderListAdapter(OrderListFragment orderListFragment) {
		this.orderListFragment = orderListFragment;
		this.activity = (SlidingMenHomeActivity) orderListFragment.getActivity();
	}

	/**
	 * Only the reference is stored and notifyDataSetChanged is not called, so the caller must
	 * refresh the list itself; until this is called, getCount has no list to size.
	 */
	public void setInqueryLists(ArrayList<MyDiagnosisListBean.InqueryList> inqueryLists) {
		this.inqueryLists = inqueryLists;
	}

	@Override
	public int getCount() {
		return inqueryLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers read rows from inqueryLists directly, never through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids move when rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and caches child views only for a new row; a recycled view reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.home_orderlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.askTimeText = (TextView) convertView.findViewById(R.id.ask_time_text);
			viewHolder.patientInfoText = (TextView) convertView.findViewById(R.id.patient_info_text);
			viewHolder.patientDescriptionText = (TextView) convertView.findViewById(R.id.patient_description_text);
			viewHolder.askImageLayout = (LinearLayout) convertView.findViewById(R.id.ask_image_layout);
			viewHolder.receivingOrderText = (TextView) convertView.findViewById(R.id.receiving_order_text);
			viewHolder.finishFlagText = (TextView) convertView.findViewById(R.id.finish_flag_text);
			viewHolder.serviceTypeText = (TextView) convertView.findViewById(R.id.service_type_text);
			viewHolder.askText = (TextView) convertView.findViewById(R.id.ask_text);
			viewHolder.pageNumberText = (TextView) convertView.findViewById(R.id.page_number_text);
			viewHolder.repulseOrderText = (TextView) convertView.findViewById(R.id.repulse_order_text);
			viewHolder.contentLin = (LinearLayout) convertView.findViewById(R.id.content_lin);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.repulseOrderText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Looked up again to get a final local for the timer callbacks; it is the same view as
		// viewHolder.receivingOrderText.
		final TextView receivingOrderText = (TextView) convertView.findViewById(R.id.receiving_order_text);
		// onClick turns this tag back into an index with Integer.parseInt on its string form.
		receivingOrderText.setTag(position);
		receivingOrderText.setOnClickListener(this);
		viewHolder.repulseOrderText.setTag(position);
		viewHolder.repulseOrderText.setOnClickListener(this);
		// Only "M" selects the first label; any other value, null included, selects the second.
		if ("M".equals(inqueryLists.get(position).getPatient().getSex())) {
			sex = "男";
		}else {
			sex = "女";
		}
		// Only the service types M, V and P set a label; any other type leaves whatever text a
		// recycled view last showed.
		if ("M".equals(inqueryLists.get(position).getInquery().getServiceType())) {
			viewHolder.serviceTypeText.setText("电话问诊");
		}else if ("V".equals(inqueryLists.get(position).getInquery().getServiceType())) {
			viewHolder.serviceTypeText.setText("视频问诊");
		}else if ("P".equals(inqueryLists.get(position).getInquery().getServiceType())) {
			viewHolder.serviceTypeText.setText("图文问诊");
		}
		viewHolder.askTimeText.setText(inqueryLists.get(position).getInquery().getCreate_time());
		// Age and age type are joined with no space between them.
		viewHolder.patientInfoText.setText(inqueryLists.get(position).getPatient().getName()+"  "
				+sex+"  "+inqueryLists.get(position).getPatient().getAge()+inqueryLists.get(position).getPatient().getAge_type());
		viewHolder.patientDescriptionText.setText(inqueryLists.get(position).getInquery().getSelf_desc());
		// Old image views are cleared before adding one inflated item per photo URL, so a recycled
		// row does not keep the previous row's pictures.
		if (inqueryLists.get(position).getInquery().getPhotos()!=null && inqueryLists.get(position).getInquery().getPhotos().size()>0) {
			viewHolder.askImageLayout.setVisibility(View.VISIBLE);
			viewHolder.askText.setVisibility(View.VISIBLE);
			viewHolder.askImageLayout.removeAllViews();

			for (int i=0;i<inqueryLists.get(position).getInquery().getPhotos().size();i++) {
				View imageItem = activity.getLayoutInflater().inflate(R.layout.item_homeorder_image, null);
				ImageView imageView = (ImageView) imageItem.findViewById(R.id.imageview);
				ImageLoaderUtils.getImageLoaderUtils().displayImage(inqueryLists.get(position).getInquery().getPhotos().get(i), imageView);
				viewHolder.askImageLayout.addView(imageItem);
			}
		}else {
			viewHolder.askText.setVisibility(View.GONE);
			viewHolder.askImageLayout.setVisibility(View.GONE);
		}

		// The last row shows a closing label and every other row shows "k/n"; for example,
		// position 2 of 5 rows gives "3/5".
		if (getCount() == position+1) {
			viewHolder.pageNumberText.setText("以上为您的全部诊单");
		}else {
			viewHolder.pageNumberText.setText((position+1)+"/"+getCount());
		}
		// The refuse link is shown only when isCanRefuse is "1", but the finish-flag check below
		// hides it again for every flag except "N".
		if ("1".equals(inqueryLists.get(position).getInquery().getIsCanRefuse())) {
			viewHolder.repulseOrderText.setVisibility(View.VISIBLE);
		}else {
			viewHolder.repulseOrderText.setVisibility(View.GONE);
		}
		// "D" also relabels the accept button, and any flag other than "N" hides the refuse link.
		if ("N".equals(inqueryLists.get(position).getInquery().getFinish_flag())) {
			viewHolder.finishFlagText.setText("待处理");
		}else if ("D".equals(inqueryLists.get(position).getInquery().getFinish_flag())) {
			viewHolder.finishFlagText.setText("处理中");
			viewHolder.receivingOrderText.setText("处理诊单");
			viewHolder.repulseOrderText.setVisibility(View.GONE);
		}else{
			viewHolder.repulseOrderText.setVisibility(View.GONE);
		}
		// A lone row is stretched to the screen height minus 70dp; with more rows, each wraps its
		// content.
		if(this.getCount()==1){
			viewHolder.contentLin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DeviceInfoUtil.getScreenHeight()-DeviceInfoUtil.dip2px(70)));
		}else{
			viewHolder.contentLin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// A rebound row or a recycled view stops the timer it had, so each keeps one timer.
		if (viewHolder.timer != null) viewHolder.timer.cancel();
		while (cdtList.size() <= position) cdtList.add(null);
		// The list was padded with nulls just above, so this index is always valid.
		if (cdtList.get(position) != null) cdtList.get(position).cancel();
		currentTimeMillis = new Date().getTime();
		// Empty timestamps are skipped; a non-numeric value makes Long.parseLong throw
		// NumberFormatException.
		if(!TextUtils.isEmpty(inqueryLists.get(position).getEndTimestamp())){
			endTime = Long.parseLong(inqueryLists.get(position).getEndTimestamp());
		}
		if(!TextUtils.isEmpty(inqueryLists.get(position).getBeginTimestamp())){
			startTime = Long.parseLong(inqueryLists.get(position).getBeginTimestamp());
		}

		// Countdown rows get a live timer; other rows get a zero-length timer and a fixed label.
		if("1".equals(inqueryLists.get(position).getInquery().getIsNeedCountDown())){
			// Length is endTime minus startTime in milliseconds with a one-second tick. For
			// example, a begin of 1000 and an end of 61000 count 60000 ms, and the button shows
			// about 60 down to 1 seconds.
			CountDownTimer timer = new CountDownTimer(endTime-startTime,1000) {

				@Override
				public void onTick(long times) {
					// The list may have shrunk or changed since binding, so the bounds and flag
					// are checked again before the captured position is used.
					if(inqueryLists!=null && inqueryLists.size()>position && "1".equals(inqueryLists.get(position).getInquery().getIsNeedCountDown())){
						receivingOrderText.setText("处理诊单("+(times / 1000)+")s");
					}else{
						receivingOrderText.setText("处理诊单");
					}
				}
				@Override
				public void onFinish() {
					// When the row still needs a countdown at expiry, its timer entry and its
					// fragment row are removed; the fragment is hidden when it runs out of rows
					// and asked to refresh otherwise.
					cancel();
					if(inqueryLists!=null && inqueryLists.size()>position && "1".equals(inqueryLists.get(position).getInquery().getIsNeedCountDown())){
						if (cdtList.size()>position) {
							// Removing by index shifts every later timer down one place, matching
							// the row removal that follows.
							if(cdtList.get(position)!=null)cdtList.remove(position);
						}
						receivingOrderText.setText("处理诊单");
						orderListFragment.inqueryLists.remove(position);
						if(orderListFragment.inqueryLists.size()==0){
							activity.hideOrderFragment();
						}else{
							orderListFragment.updateList();
						}
					}
				}
			};
			timer.start();
			// Kept at the row index so that cdtList.get(pos) in the click and network handlers
			// finds this row's timer.
			cdtList.set(position, timer);
			// Stored on the holder so the next bind of this view cancels it first.
			viewHolder.timer = timer;

		}else{
			// A zero-length timer finishes almost at once. Its removal branch runs only if the
			// row's flag has become "1" since binding, so usually it just sets the plain label. It
			// goes only into cdtList, not viewHolder.timer.
			CountDownTimer timer = new CountDownTimer(0,1000) {

				@Override
				public void onTick(long times) {
					receivingOrderText.setText("处理诊单");
				}
				@Override
				public void onFinish() {
					cancel();
					if("1".equals(inqueryLists.get(position).getInquery().getIsNeedCountDown())){
						if (cdtList.size()>position) {
							if(cdtList.get(position)!=null)cdtList.remove(position);
						}
						receivingOrderText.setText("处理诊单");
						orderListFragment.inqueryLists.remove(position);
						if(orderListFragment.inqueryLists.size()==0){
							activity.hideOrderFragment();
						}else{
							orderListFragment.updateList();
						}
					}
				}
			};
			timer.start();
			cdtList.set(position, timer);
			// Sets the plain label right away instead of waiting for the timer callback.
			receivingOrderText.setText("处理诊单");
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receiving_order_text:
			int pos = Integer.parseInt(v.getTag().toString());
			// A pending order ("N") sends an accept request. Otherwise, service types M and V open
			// the detail screen and P opens the chat screen.
			if ("N".equals(inqueryLists.get(pos).getInquery().getFinish_flag())) {
				// 接单
				diagnosisAcceptNet(pos, inqueryLists.get(pos).getInquery().getInquery_id());
			}else if (inqueryLists.get(pos).getInquery().getServiceType().equals(ServiceTypeBean.SERVICE_M)
					||inqueryLists.get(pos).getInquery().getServiceType().equals(ServiceTypeBean.SERVICE_V)) {

				// The detail screen receives the inquiry id and service type.
				Intent intent = new Intent(activity, DiagnosisDetailActivity.class);
				intent.putExtra("inquery_id", inqueryLists.get(pos).getInquery().getInquery_id());
				intent.putExtra("serviceType", inqueryLists.get(pos).getInquery().getServiceType());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
			}else if (inqueryLists.get(pos).getInquery().getServiceType().equals(ServiceTypeBean.SERVICE_P)) {
				//跳转到聊天界面
				Intent intent = new Intent(activity,ChatActivity.class);
				// The chat screen receives the inquiry id and room id under its own keys.
				intent.putExtra("zhendanid", inqueryLists.get(pos).getInquery().getInquery_id());
				intent.putExtra("roomid", inqueryLists.get(pos).getInquery().getRoom_id());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
			}
			break;
		case R.id.repulse_order_text:
			// The refuse link carries its position in its tag, set the same way as the accept
			// button's.
			int pos1 = Integer.parseInt(v.getTag().toString());
			refuseInquery(pos1, inqueryLists.get(pos1).getInquery().getInquery_id());
			break;
		default:
			break;
		}
	}

	/**
	 * 拒绝接单
	 * @param pos
	 * @param inquery_id
     */
	public void refuseInquery(final int pos, String inquery_id) {
		// A progress dialog is shown before the request, and both the success and error listeners
		// dismiss it.
		ProgressViewDialog.show(activity.getSupportFragmentManager(), false);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("inquery_id",inquery_id);
		CommonNetHelper netHelper=new CommonNetHelper(activity, ConfigNet.getInstance().refuseInqueryUrl, new CommonNetHelper.SuccessListener() {
			@Override
			public void responseData(FamilyDoctorBean bean) {
				ProgressViewDialog.dismissDialog();
				if (bean!=null) {
					// Only ret 1 removes the row: its timer is cancelled and dropped, the list
					// shrinks, the view refreshes, and the fragment is hidden when empty. The
					// server message is toasted on both outcomes.
					if (1 == bean.getRet()) {
						if (cdtList.size()>pos) {
							if(cdtList.get(pos)!=null){
								cdtList.get(pos).cancel();
								cdtList.remove(pos);
							}
						}
						inqueryLists.remove(pos);
						ToastUtil.showNetErrorMessage(bean.getMsg());
						HomeOrderListAdapter.this.notifyDataSetChanged();
						if(inqueryLists.size()==0){
							activity.hideOrderFragment();
						}
					}else {
						ToastUtil.showNetErrorMessage(bean.getMsg());
					}
				}
			}
		}, new CommonNetHelper.ErrorListener() {
			@Override
			public void responseErrorData(Object object) {
				ProgressViewDialog.dismissDialog();
			}
		});
		netHelper.setMap(map);
		netHelper.setSimulationFilePath("send_sms.json");
		netHelper.setUseSimulation(false);
		// The request is sent through the shared Volley controller with this adapter passed as its
		// second argument.
		VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(netHelper, HomeOrderListAdapter.this);
	}

	/**
	 * 接单
	 */
	public void diagnosisAcceptNet(final int pos, String inqueryId){
		// Accepting keeps the same dialog pattern as refusing, and each ret code decides whether
		// the row's timer stops, whether the row is removed, and which screen opens.
		ProgressViewDialog.show(activity.getSupportFragmentManager(),false);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("inquery_id",inqueryId);
		CommonNetHelper netHelper=new CommonNetHelper(activity, ConfigNet.getInstance().diagnosisAcceptUrl, new CommonNetHelper.SuccessListener() {
			@Override
			public void responseData(FamilyDoctorBean bean) {
				ProgressViewDialog.dismissDialog();
				if(bean!=null){
					// The request below sets DiagnosisAcceptDataBean as its model, and this cast
					// relies on the bean carrying that type.
					DiagnosisAcceptDataBean diagnosisAcceptBean = (DiagnosisAcceptDataBean) bean.getBean();
					// On success the timer stops but the row stays in the list. The screen opened
					// depends on server_type, an unknown type returns before any toast, and
					// missing data gives only the toast.
					if (1 == bean.getRet()) {
						if (cdtList.size()>pos) {
							if(cdtList.get(pos)!=null){
								cdtList.get(pos).cancel();
								cdtList.remove(pos);
							}
						}
						Intent intent = new Intent();
						if(diagnosisAcceptBean.getData() != null && !StringUtils.isEmpty(diagnosisAcceptBean.getData().getServer_type())){
							if(diagnosisAcceptBean.getData().getServer_type().equals(ServiceTypeBean.SERVICE_M) ||
									diagnosisAcceptBean.getData().getServer_type().equals(ServiceTypeBean.SERVICE_V)){
								intent.setClass(activity,DiagnosisDetailActivity.class);
								intent.putExtra("inquery_id", inqueryId);
							}else if(diagnosisAcceptBean.getData().getServer_type().equals(ServiceTypeBean.SERVICE_P)){
								intent.setClass(activity, ChatActivity.class);
								intent.putExtra("zhendanid", inqueryId);
								intent.putExtra("roomid", diagnosisAcceptBean.getData().getRoom_id());
								// This extra is added only on the success path, not on the 920015
								// path below.
								intent.putExtra("interfacetype", true);
							}else{
								return;
							}

							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
						}
						ToastUtil.showNetErrorMessage("", bean.getMsg());
					} else if (920016 == bean.getRet()) {// 跳转到诊单详情
						if (cdtList.size()>pos) {
							if(cdtList.get(pos)!=null){
								cdtList.get(pos).cancel();
								cdtList.remove(pos);
							}
						}
						Intent intent = new Intent(activity, DiagnosisDetailActivity.class);
						intent.putExtra("inquery_id", inqueryId);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
						ToastUtil.showNetErrorMessage("", bean.getMsg());
					} else if (920013 == bean.getRet()) {
						if (cdtList.size()>pos) {
							if(cdtList.get(pos)!=null){
								cdtList.get(pos).cancel();
								cdtList.remove(pos);
							}
						}
						inqueryLists.remove(pos);
						HomeOrderListAdapter.this.notifyDataSetChanged();
						if(inqueryLists.size()==0){
							activity.hideOrderFragment();
						}
						ToastUtil.showNetErrorMessage("", bean.getMsg());
					}else if (920002 == bean.getRet()) {
						if (cdtList.size()>pos) {
							if(cdtList.get(pos)!=null){
								cdtList.get(pos).cancel();
								cdtList.remove(pos);
							}
						}
						inqueryLists.remove(pos);
						HomeOrderListAdapter.this.notifyDataSetChanged();
						if(inqueryLists.size()==0){
							activity.hideOrderFragment();
						}
						ToastUtil.showNetErrorMessage("", bean.getMsg());
					}else if (920003 == bean.getRet()) {
						if (cdtList.size()>pos) {
							if(cdtList.get(pos)!=null){
								cdtList.get(pos).cancel();
								cdtList.remove(pos);
							}
						}
						inqueryLists.remove(pos);
						HomeOrderListAdapter.this.notifyDataSetChanged();
						if(inqueryLists.size()==0){
							activity.hideOrderFragment();
						}
						ToastUtil.showNetErrorMessage("", bean.getMsg());
					}else if (920015 == bean.getRet()){
						//按服务类型跳转到诊单详情或聊天界面
						if (cdtList.size()>pos) {
							if(cdtList.get(pos)!=null){
								cdtList.get(pos).cancel();
								cdtList.remove(pos);
							}
						}
						// Routes by server_type like the success path, but without the extra flag
						// and without a toast.
						Intent intent = new Intent();
						if(diagnosisAcceptBean.getData() != null && !StringUtils.isEmpty(diagnosisAcceptBean.getData().getServer_type())){
							if(diagnosisAcceptBean.getData().getServer_type().equals(ServiceTypeBean.SERVICE_M) ||
									diagnosisAcceptBean.getData().getServer_type().equals(ServiceTypeBean.SERVICE_V)){
								intent.setClass(activity,DiagnosisDetailActivity.class);
								intent.putExtra("inquery_id", inqueryId);
							}else if(diagnosisAcceptBean.getData().getServer_type().equals(ServiceTypeBean.SERVICE_P)){
								intent.setClass(activity, ChatActivity.class);
								intent.putExtra("zhendanid", inqueryId);
								intent.putExtra("roomid", diagnosisAcceptBean.getData().getRoom_id());
							}else{
								return;
							}

							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
						}
					} else {
						ToastUtil.showNetErrorMessage("", bean.getMsg());
					}
				}
			}
		}, new CommonNetHelper.ErrorListener() {
			@Override
			public void responseErrorData(Object object) {
				ProgressViewDialog.dismissDialog();
			}
		});
		// Names the class the response is parsed into, which the success listener casts back to.
		netHelper.setModel(DiagnosisAcceptDataBean.class);
		netHelper.setMap(map);
		VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(netHelper, HomeOrderListAdapter.this);
	}

	/**
	 * Caches one row's child views together with the countdown timer bound to that view.
	 */
	class ViewHolder {
		TextView askTimeText, patientInfoText, patientDescriptionText, askText, pageNumberText, receivingOrderText,
				finishFlagText, serviceTypeText, repulseOrderText;
		LinearLayout askImageLayout;
		LinearLayout contentLin;
		/**
		 * Set only in the countdown branch; zero-length timers are tracked solely in cdtList.
		 */
		CountDownTimer timer;
	}
}
