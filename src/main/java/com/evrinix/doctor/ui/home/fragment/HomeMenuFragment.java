/*
 * Builds the home screen's side menu. onCreateView inflates the layout and wires the click
 * handlers. It then fills the menu with five fixed entries, requests operation activity items from
 * the server and shows the doctor's name and photo from GlobalParameters. Server items are
 * appended to the same menuList as URL-icon entries whose clicks open a configured page through
 * ConfigH5Manager. Fixed entries start their Activity with a slide animation. The adapter wraps
 * menuList directly, so a row's position equals its index in the list.
 */
package com.evrinix.doctor.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.ui.clinic.MyClinicActivity;
import com.evrinix.doctor.ui.home.ConfigH5Manager;
import com.evrinix.doctor.ui.home.HomeConfigH5Activity;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.ui.home.adapter.MenuListAdapter;
import com.evrinix.doctor.ui.home.bean.HomeH5ConfigBean;
import com.evrinix.doctor.ui.home.bean.MenuBean;
import com.evrinix.doctor.ui.home.bean.OperateActBean;
import com.evrinix.doctor.ui.mine.activity.ConsultRecordsActivity;
import com.evrinix.doctor.ui.mine.activity.DoctorQRCodeActivity;
import com.evrinix.doctor.ui.mine.activity.DoctorSalaryActivity;
import com.evrinix.doctor.ui.mine.activity.PatientListActivity;
import com.evrinix.doctor.ui.mine.activity.PersonalInfoActivity;
import com.evrinix.doctor.ui.mine.activity.SettingActivity;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.RoundedImageView;
import com.evrinix.frame.base.BaseFragment;
import com.evrinix.frame.net.VolleyRequestController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面侧滑菜单栏
 */
public class HomeMenuFragment extends BaseFragment {

	private View view;
	/**
	 * Set in onAttach and used as the context of the operation activity request.
	 */
	private SlidingMenHomeActivity activity;
	private MenuListAdapter menuListAdapter;
	private ListView menuListView;
	/**
	 * Shared with the adapter by reference, and clicks index it by row position, so its order is
	 * the order shown on screen.
	 */
	private ArrayList<MenuBean> menuList = new ArrayList<MenuBean>();
	private RoundedImageView faceImg;
	private TextView myInfo;
	private LinearLayout settingLin;
	private LinearLayout personalInfoLin;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a SlidingMenHomeActivity; any other context makes this cast throw
		// ClassCastException.
		this.activity = (SlidingMenHomeActivity) context;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_menu, container, false);
		initView();
		process();
		return view;
	}

	public void initView() {
		// Starts ChatActivity with no extras, so it opens with null ids and with the input shown
		// by default.
		TextView textViewChat = (TextView) view.findViewById(R.id.textChat);
		textViewChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), ChatActivity.class);
				startActivity(intent);
			}
		});
		faceImg = (RoundedImageView) view.findViewById(R.id.face_img);
		menuListView = (ListView) view.findViewById(R.id.menu_listview);
		settingLin = (LinearLayout) view.findViewById(R.id.setting_lin);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Position maps straight to menuList because the adapter shows that list in order.
				// For example, position 5 is the first server item after the five fixed ones.
				MenuBean bean = menuList.get(position);
				if (bean == null)
					return;
				Class targetActivity = bean.getTargetActivity();
				// Server items carry HomeConfigH5Activity as their target, so they go through
				// ConfigH5Manager with their name as the title and htmlUrl as the page. Fixed
				// items start their Activity directly.
				if (targetActivity == HomeConfigH5Activity.class) {
					HomeH5ConfigBean homeH5ConfigBean = new HomeH5ConfigBean();
					homeH5ConfigBean.title = bean.getMenuName();
					homeH5ConfigBean.loadUrl = bean.getHtmlUrl();
					ConfigH5Manager.getInstance().startH5Config(getActivity(), homeH5ConfigBean);
				} else {
					Intent intent = new Intent(getActivity(), targetActivity);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_right_in,
							R.anim.activity_left_harf_out);
				}

			}
		});

		myInfo = (TextView) view.findViewById(R.id.personal_info_text);

		personalInfoLin = (LinearLayout) view.findViewById(R.id.personal_info_lin);
		personalInfoLin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == null)
					return;
				Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
				intent.putExtra("incomeTime", "201608");
				startActivity(intent);
			}
		});

		settingLin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_right_in,
						R.anim.activity_left_harf_out);

			}
		});

	}

	public void process() {
		// Order matters here. The fixed entries and the adapter are set up before the request, so
		// the server reply appends after them and updateMenuList finds the adapter already
		// attached.
		initMenuListData();
		getOperateActData();
		setMyInfo();

	}

	public void setMyInfo() {
		// Leaves the name and photo at their layout defaults when no home data has been stored
		// yet.
		if (null == GlobalParameters.getInstance().getmHomeDataBean()
				|| null == GlobalParameters.getInstance().getmHomeDataBean().getData())
			return;
		myInfo.setText(GlobalParameters.getInstance().getmHomeDataBean().getData().getDoctor().getDoctorName());
		// A null or empty face path skips loading and keeps the default image; otherwise the path
		// is appended to imgHostUrl.
		if (TextUtils.isEmpty(GlobalParameters.getInstance().getmHomeDataBean().getData().getDoctor().getFace()))
			return;
		ImageLoaderUtils.getImageLoaderUtils().displayImage(
				ConfigNet.getInstance().imgHostUrl
						+ GlobalParameters.getInstance().getmHomeDataBean().getData().getDoctor().getFace(),
				faceImg);
	}

	public void initMenuListData() {
		MenuBean menuBeanDiagnosis = new MenuBean("我的诊单", R.mipmap.left_diagnosis, ConsultRecordsActivity.class);
		MenuBean menuBeanPatient = new MenuBean("我的患者", R.mipmap.left_batient, PatientListActivity.class);
		MenuBean menuBeanReceptionist = new MenuBean("我的云诊所", R.mipmap.left_receptionist, MyClinicActivity.class);
		MenuBean menuBeanIncome = new MenuBean("我的收入", R.mipmap.left_income, DoctorSalaryActivity.class);
		MenuBean menuBeanQRCode = new MenuBean("我的二维码", R.mipmap.left_qr_code, DoctorQRCodeActivity.class);
		// Appends without clearing menuList, so any entries already in it stay ahead of these
		// five.
		menuList.add(menuBeanDiagnosis);
		menuList.add(menuBeanPatient);
		menuList.add(menuBeanReceptionist);
		menuList.add(menuBeanIncome);
		menuList.add(menuBeanQRCode);

		updateMenuList();
	}

	public void updateMenuList() {
		// The first call creates and attaches the adapter. Later calls keep it and refresh the
		// rows from the same list.
		if (menuListAdapter == null) {
			menuListAdapter = new MenuListAdapter(this.getActivity());
			menuListAdapter.setMenuList(menuList);
			menuListView.setAdapter(menuListAdapter);
		} else {
			menuListAdapter.setMenuList(menuList);
			menuListAdapter.notifyDataSetChanged();
		}
	}

	public void operateActResponse(OperateActBean data) {
		// Only a reply with ret equal to 1 and a non-empty activity list changes the menu; any
		// other reply leaves the fixed entries as they are.
		if (null != data && 1 == data.getRet() && null != data.getData() && null != data.getData().getActivity_list() && data.getData().getActivity_list().size() > 0) {
			for (int i = 0; i < data.getData().getActivity_list().size(); i++) {
				// Each item becomes a URL-icon entry. Its icon URL is imgHostUrl followed by
				// icon_url, its page is h5_url, and its target is HomeConfigH5Activity, which
				// picks the web-page branch on click.
				MenuBean menuBeanActivity = new MenuBean(data.getData().getActivity_list().get(i).getItem_name(),
						ConfigNet.getInstance().imgHostUrl + data.getData().getActivity_list().get(i).getIcon_url(), data.getData().getActivity_list().get(i).getH5_url(), HomeConfigH5Activity.class);

				menuList.add(menuBeanActivity);
			}
			// Refreshes once after every item has been added, rather than once per item.
			updateMenuList();
		}
	}

	/**
	 * 获取运营活动数据
	 */
	public void getOperateActData() {
		// The request sends no parameters.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		CommonNetHelper commonNetHelper = new CommonNetHelper(activity,
				ConfigNet.getInstance().operateActivityUrl,
				new CommonNetHelper.SuccessListener() {
					@Override
					public void responseData(FamilyDoctorBean familyDoctorBean) {

						// The cast matches the model class set below with setModel.
						operateActResponse((OperateActBean) familyDoctorBean.getBean());

					}
				},
				new CommonNetHelper.ErrorListener() {
					// Failures are ignored, so the menu keeps only its fixed entries.
					@Override
					public void responseErrorData(Object object) {
					}
				});

		commonNetHelper.setMap(hashMap);
		commonNetHelper.setModel(OperateActBean.class);
		commonNetHelper.setUseSimulation(false);// 不开启模拟数据
		commonNetHelper.setSimulationFilePath("operate.json");

		VolleyRequestController.getInstance(this.getActivity())
				.sendRequest(commonNetHelper, this);
	}

}
