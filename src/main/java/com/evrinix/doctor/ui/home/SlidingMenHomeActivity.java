/*
 * Runs the doctor's home screen inside a sliding menu: the menu side holds a HomeMenuFragment, and
 * the content side holds the profile and stats view plus an OrderListFragment that starts hidden.
 * onCreate fills the views from the cached home bean, offers any pending app update, starts the
 * messaging and push SDKs, and registers callbacks for order updates, messages and video cases.
 * Each onResume fetches fresh home data. A successful fetch goes through updateNetUserInfo, which
 * saves the bean to disk and to GlobalParameters, then redraws the views through updateUserInfo.
 * The bottom button reads the checkStatus and acceptStatus fields that updateUserInfo sets and
 * that notifyOnOffNet responses flip. A one-time guide overlay records its progress in
 * PageGuideParameters, keyed by the activity's local class name.
 */
package com.evrinix.doctor.ui.home;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.CheckUpdateBean;
import com.evrinix.doctor.bean.DiagnosisTypeBean;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.bean.ServiceTypeBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.constant.PageGuideParameters;
import com.evrinix.doctor.db.LeanCloudMessageDB;
import com.evrinix.doctor.download.DownloadApk;
import com.evrinix.doctor.leancloud.LeancloudManager;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.publicdialog.PublicListDialog;
import com.evrinix.doctor.tencentvideo.DoctorAVManager;
import com.evrinix.doctor.ui.account.PerfectInfoActivity;
import com.evrinix.doctor.ui.disposeorder.DiagnosisDetailActivity;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
import com.evrinix.doctor.ui.home.bean.MyDiagnosisListBean;
import com.evrinix.doctor.ui.home.fragment.HomeMenuFragment;
import com.evrinix.doctor.ui.home.fragment.OrderListFragment;
import com.evrinix.doctor.ui.messagecentre.MyMessageActivity;
import com.evrinix.doctor.ui.messagecentre.bean.MessageBean;
import com.evrinix.doctor.ui.mine.activity.ConsultRecordsActivity;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.RoundedImageView;
import com.evrinix.doctor.view.WhewView;
import com.evrinix.doctor.view.slidingmenu.SlidingMenu;
import com.evrinix.frame.base.RootActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.frame.utils.StringUtils;
import com.evrinix.frame.utils.ToastUtil;
import com.evrinix.yizhenvideo.VideoCallBack;
import com.evrinix.yizhenvideo.EvriNixVideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主页
 */

public class SlidingMenHomeActivity extends RootActivity implements View.OnClickListener, LeancloudManager.LeancloudMessageCallBack {

    /**
     * Assigned in initView. showOrderFragment and hideOrderFragment use it later to toggle
     * orderListFragment.
     */
    private FragmentManager fragmentManager;

    /**
     * Its content view is homeView. Its menu layout is home_menu_frame, whose menu_frame container
     * receives homeMenuFragment.
     */
    private SlidingMenu slidingMenu;

    private TextView doctornameText;

    private ImageView checkStatusImage;

    private TextView hospitalText;

    private TextView departmentText;

    private TextView doctortitleText;

    private RoundedImageView faceImg;

    private LinearLayout datashowLayout;

    private LinearLayout faceImgLin;

    private TextView doneDiagnosisText;

    private TextView ordersPercentText;

    private TextView goodPercentText;

    private LinearLayout serviceTypeLayout;

    private ImageView mobileTypeImage;

    private ImageView vedioTypeImage;

    private ImageView pTypeImage;

    private RelativeLayout bottomBtnLayout;

    private TextView orderReceivingText;

    /**
     * The sliding menu's content view. Every home widget below is looked up inside it, not on the
     * activity root.
     */
    private View homeView;

    /**
     * Public, like orderListFragment and homeDataBean. A new instance is created on every initView
     * call.
     */
    public HomeMenuFragment homeMenuFragment;

    public OrderListFragment orderListFragment;

    private RelativeLayout menuBtn;

    private TextView againAuthenText;

    /**
     * Ripple views around the three service icons. updateUserInfo and notifyOnOffNet start one for
     * each lit service type and stop all three when none should pulse.
     */
    private WhewView mobileTypeImageRipple;

    private WhewView vedioTypeImageRipple;

    private WhewView pTypeImageRipple;

    private ImageView orderReceivingImage;

    /**
     * A TextView used only as a spacer. initView shows it on API 19 and up and removes it from
     * layout below that.
     */
    private TextView statusBarHeight;

    //通知消息
    private LinearLayout informBtnLin;
    private TextView informNumTv;
    /**
     * The unread count read from LeanCloudMessageDB in onResume. It drives only the visibility of
     * informNumTv, not its text.
     */
    private int messageCount;

    //功能引导页
    private RelativeLayout guideRelayout;

    private ImageView guideImage;

    private ImageView skipImage;

    private ImageView nextImage;

    private ImageView topicTv;

    private LinearLayout guidetopicLin;

    private ImageView leftGuideImage;
    /**
     * Set true by showOrderFragment and false by hideOrderFragment.
     */
    private boolean isShowOrder = false;

    //是否页面生命周期为onResume状态
    private boolean isOnResume = false;
    /**
     * Starts at 1, the first guide page. Each tap on next_image increments it before the switch,
     * so the first tap shows page 2.
     */
    private int guideStep = 1;

    /**
     * Rebuilt on each orderReceivingDialog call that finds at least one service type. It stays
     * null until such a call succeeds.
     */
    private PublicListDialog publicListDialog;

    /**
     * Time of the last back press that showed the exit toast, in epoch milliseconds. Zero means no
     * press yet.
     */
    private long curTime;

    /**
     * Read from GlobalParameters in onCreate before appUpdate runs. appUpdate does nothing when it
     * or its nested data is null.
     */
    private CheckUpdateBean checkUpdateBean;

    /**
     * Replaced only by initUserData and by successful fetches in updateNetUserInfo. The bottom
     * button and orderReceivingDialog read doctor data from it.
     */
    public HomeDataBean homeDataBean;

    /**
     * Parsed from the doctor's checkStatus string in updateUserInfo. It keeps the default 1 until
     * server or cached data with a non-empty value arrives.
     */
    private int checkStatus = 1;

    /**
     * Set from the doctor's acceptStatus in updateUserInfo and flipped by notifyOnOffNet. In the
     * code, 0 puts the button in 暂停接单 mode and 1 in 接诊 mode.
     */
    private int acceptStatus = 1; //1为接收状态

    /**
     * Paired by index with serviceTypeList, so index 1 pairs 视频问诊 with "V".
     */
    private String[] messagelist = {"电话问诊", "视频问诊", "图文问诊"};

    private String[] serviceTypeList = {"M", "V", "P"};

    /**
     * Cleared and refilled by orderReceivingDialog. The same list is passed to the dialog through
     * setMessage, and itemClick reads isBeChosen back from these beans.
     */
    private List<DiagnosisTypeBean> diagnosisTypeBeans = new ArrayList<>();

    /**
     * Order matters here. initView must run before initViewListener, which attaches listeners to
     * the views initView found. initView also runs initUserData, which may fill GlobalParameters
     * from disk before the IM check below.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slidingmenuhome);
        setSystemTitleColor(R.color.transparent);
        // Push SDK initialization uses the application context, not the activity.
        PushManager.getInstance().initialize(this.getApplicationContext());
        checkUpdateBean = GlobalParameters.getInstance().getmCheckUpdate();
        initView();
        initViewListener();
        appUpdate();
        // A local variable that shadows the field. Because initView already ran, GlobalParameters
        // may now hold the bean restored from saved JSON, so a cached IM id also starts the SDK.
        HomeDataBean homeDataBean = GlobalParameters.getInstance().getmHomeDataBean();
        // The SDK starts only when the bean, its data and a non-empty IM id are all present.
        // Otherwise it waits for updateNetUserInfo to see an id.
        if (homeDataBean != null && homeDataBean.getData() != null && !TextUtils.isEmpty(homeDataBean.getData().getImId())) {
            //leancloud
            LeancloudManager.getInstance().initSDK(getApplicationContext(), GlobalParameters.getInstance().getmHomeDataBean().getData().getImId());
        }
        //初始化消息数据库
        LeanCloudMessageDB.initLeanCloudDB();
        // The listener asks orderListFragment to reload pending orders only while the activity is
        // between onResume and onStop. Updates at other times are dropped, and onResume's fetch
        // refreshes the orders through updateNetUserInfo instead.
        DoctorAVManager.getInstance().setIMInqueryListener(new DoctorAVManager.IMInqueryListener() {
            @Override
            public void onUpdate(MyDiagnosisListBean.InqueryList inqueryList) {
                //更新接单
                if (isOnResume && orderListFragment != null) {
                    orderListFragment.selectPendingOrderNet();
                }
            }
        });
        //消息监听
        LeancloudManager.getInstance().setMessageCallBack(this);

        // When the video SDK reports a case, DiagnosisDetailActivity opens with the inquiry id
        // passed as the "inquery_id" extra.
        EvriNixVideoManager.getInstance().setVideoCallBack(new VideoCallBack() {
            @Override
            public void caseCallback(String inqueryId) {
                Intent intent = new Intent(SlidingMenHomeActivity.this, DiagnosisDetailActivity.class);
                intent.putExtra("inquery_id", inqueryId);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化控件
     */
    public void initView() {
        // New fragment instances are made every time. The loop below clears any old ones so that
        // only these two get added.
        homeMenuFragment = new HomeMenuFragment();
        orderListFragment = new OrderListFragment();
        guideRelayout = (RelativeLayout) findViewById(R.id.guide_relayout);
        guideImage = (ImageView) findViewById(R.id.guide_image);
        skipImage = (ImageView) findViewById(R.id.skip_image);
        nextImage = (ImageView) findViewById(R.id.next_image);
        topicTv = (ImageView) findViewById(R.id.topic_tv);
        leftGuideImage = (ImageView) findViewById(R.id.left_guide_image);
        guidetopicLin = (LinearLayout) findViewById(R.id.guidetopic_lin);

        slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenu);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setMenu(R.layout.home_menu_frame);
        fragmentManager = getSupportFragmentManager();
        // After recreation the manager may already hold fragments restored from saved state.
        // Removing each one keeps the add calls below from stacking a second menu or order list.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            for (int i = 0; i < fragmentList.size(); i++) {
                fragmentManager.beginTransaction().remove(fragmentList.get(i)).commit();
            }
        }
        // Separate transactions: the menu is added, then the order list, which is hidden right
        // away so the content frame first shows the home view.
        fragmentManager.beginTransaction().add(R.id.menu_frame, homeMenuFragment).commit();
        fragmentManager.beginTransaction().add(R.id.content_frame, orderListFragment).commit();
        fragmentManager.beginTransaction().hide(orderListFragment).commit();
        homeView = slidingMenu.getContent();
        doctornameText = (TextView) homeView.findViewById(R.id.doctorname_text);
        checkStatusImage = (ImageView) homeView.findViewById(R.id.check_status_image);
        hospitalText = (TextView) homeView.findViewById(R.id.hostpital_text);
        departmentText = (TextView) homeView.findViewById(R.id.department_text);
        doctortitleText = (TextView) homeView.findViewById(R.id.doctortitle_text);
        faceImg = (RoundedImageView) homeView.findViewById(R.id.face_img);
        // 视频入口
        faceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvriNixVideoManager.getInstance().startTestActivity(getApplicationContext());
            }
        });
        faceImgLin = (LinearLayout) homeView.findViewById(R.id.face_img_lin);
        doneDiagnosisText = (TextView) homeView.findViewById(R.id.done_diagnosis_text);
        ordersPercentText = (TextView) homeView.findViewById(R.id.orders_percent_text);
        goodPercentText = (TextView) homeView.findViewById(R.id.good_percent_text);
        serviceTypeLayout = (LinearLayout) homeView.findViewById(R.id.service_type_layout);
        mobileTypeImage = (ImageView) homeView.findViewById(R.id.mobile_type_image);
        vedioTypeImage = (ImageView) homeView.findViewById(R.id.vedio_type_image);
        pTypeImage = (ImageView) homeView.findViewById(R.id.p_type_image);
        bottomBtnLayout = (RelativeLayout) homeView.findViewById(R.id.bottom_btn_layout);
        orderReceivingText = (TextView) homeView.findViewById(R.id.order_receiving_text);
        datashowLayout = (LinearLayout) homeView.findViewById(R.id.datashow_layout);
        menuBtn = (RelativeLayout) homeView.findViewById(R.id.menu_btn);
        againAuthenText = (TextView) homeView.findViewById(R.id.again_authen_text);

        mobileTypeImageRipple = (WhewView) homeView.findViewById(R.id.mobile_type_image_ripple);
        vedioTypeImageRipple = (WhewView) homeView.findViewById(R.id.vedio_type_image_ripple);
        pTypeImageRipple = (WhewView) homeView.findViewById(R.id.p_type_image_ripple);
        orderReceivingImage = (ImageView) homeView.findViewById(R.id.order_receiving_image);
        statusBarHeight = (TextView) homeView.findViewById(R.id.status_bar_height);
        informBtnLin = (LinearLayout) homeView.findViewById(R.id.inform_btn_lin);
        informNumTv = (TextView) homeView.findViewById(R.id.inform_num_tv);
        // On API 19 and up the spacer is visible; below that it is GONE and takes no space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight.setVisibility(View.VISIBLE);
        } else {
            statusBarHeight.setVisibility(View.GONE);
        }
        //首次进入页面显示引导页
        if (!PageGuideParameters.getGuidePageData(getLocalClassName())) {
            guideRelayout.setVisibility(View.VISIBLE);
            guideImage.setVisibility(View.VISIBLE);
            guidetopicLin.setVisibility(View.VISIBLE);
            skipImage.setVisibility(View.VISIBLE);
        }

        // Runs last because it writes doctor data into the views looked up above.
        initUserData();
    }


    /**
     * 初始化控件监听
     */
    public void initViewListener() {
        // Every click listener here is this activity, and onClick tells the views apart by id.
        datashowLayout.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        bottomBtnLayout.setOnClickListener(this);
        informBtnLin.setOnClickListener(this);
        leftGuideImage.setOnClickListener(this);
        // The avatar row fades as the menu opens: alpha = 1 - percentOpen. Half open gives 0.5 and
        // fully open gives 0.
        slidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                faceImgLin.setAlpha(1 - percentOpen);
            }
        });
        //监听用户个人信息页面出现时的引导页事件
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                if (!PageGuideParameters.getGuidePageData(getLocalClassName() + "_left")) {
                    guideRelayout.setVisibility(View.VISIBLE);
                    leftGuideImage.setVisibility(View.VISIBLE);
                }
            }
        });
        skipImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        // Returning true stops touches that the overlay's own buttons do not take, so the home
        // view underneath gets none while the guide is up.
        guideRelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Prefers the in-memory bean. When that is null it falls back to the JSON saved by
     * updateNetUserInfo and puts the parsed bean back into GlobalParameters. If both are missing,
     * updateUserInfo receives null and changes nothing.
     */
    public void initUserData() {
        homeDataBean = GlobalParameters.getInstance().getmHomeDataBean();
        if (homeDataBean == null) {
            String doctorinfoJson = SharedPreferencesUtils.getDoctorinfoJson(getApplicationContext());
            if (!TextUtils.isEmpty(doctorinfoJson)) {
                homeDataBean = JSON.parseObject(doctorinfoJson, HomeDataBean.class);
                GlobalParameters.getInstance().setmHomeDataBean(homeDataBean);
            }
        }
        updateUserInfo(homeDataBean);
    }

    @Override
    public void onClick(View view) {
        // Dispatch for the listeners set in initViewListener. The bottom button's action depends
        // on checkStatus and acceptStatus as set by the latest data.
        switch (view.getId()) {
            case R.id.datashow_layout:
                // 出诊记录列表
                startActivity(new Intent(this, ConsultRecordsActivity.class));
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
                break;
            case R.id.menu_btn:
                menuOnOff();
                break;
            case R.id.bottom_btn_layout:
                // With checkStatus 2, acceptStatus 0 (暂停接单 shown) asks for confirmation before
                // pausing, and acceptStatus 1 (接诊 shown) starts accepting. Status 3 leads to
                // PerfectInfoActivity.
                if (1 == checkStatus) {

                } else if (2 == checkStatus && acceptStatus == 0) {
                    // 提示暂停接单
                    stopOrderDialog();
                } else if (2 == checkStatus && acceptStatus == 1) {
                    // 创建接单弹窗，显示开通了什么或没开通什么
                    if (homeDataBean != null && homeDataBean.getData() != null && homeDataBean.getData().getDoctor() != null && !StringUtils.isEmpty(homeDataBean.getData().getDoctor().getServiceType())) {
                        // A single service type is sent straight to the server with type 0 and no
                        // picker. Any other non-empty value goes to orderReceivingDialog, and the
                        // dialog is shown only if publicListDialog is non-null.
                        if (homeDataBean.getData().getDoctor().getServiceType().equals(ServiceTypeBean.SERVICE_M) || homeDataBean.getData().getDoctor().getServiceType().equals(ServiceTypeBean.SERVICE_V) || homeDataBean.getData().getDoctor().getServiceType().equals(ServiceTypeBean.SERVICE_P)) {
                            notifyOnOffNet(homeDataBean.getData().getDoctor().getServiceType(), 0);
                        } else {
                            orderReceivingDialog();
                            if (publicListDialog != null) {
                                publicListDialog.show();
                            }
                        }
                    }
                } else if (3 == checkStatus) {
                    //引导至医生认证界面
                    Intent intent = new Intent(this, PerfectInfoActivity.class);
                    // isBack and the modify-info URL tell PerfectInfoActivity where to load from.
                    intent.putExtra("isBack", true);
                    intent.putExtra("url", ConfigNet.getInstance().modifyInfoUrl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
                }
                break;
            case R.id.inform_btn_lin:
                startActivity(new Intent(this, MyMessageActivity.class));
                break;
            // Saving the flag as true stops initView from showing the guide on later visits.
            case R.id.skip_image:
                //记录不在进行引导操作、跳过引导按钮
                PageGuideParameters.setGuidePageData(getLocalClassName(), true);
                guideRelayout.setVisibility(View.GONE);
                break;
            case R.id.next_image:
                //下一步
                guideStep = guideStep + 1;
                switch (guideStep) {
                    case 2:
                        guideImage.setBackgroundResource(R.mipmap.guide_pic_handle);
                        topicTv.setBackgroundResource(R.mipmap.guide_handle_topic);
                        break;
                    case 3:
                        guideImage.setBackgroundResource(R.mipmap.guide_pic3);
                        topicTv.setVisibility(View.GONE);
                        break;
                    case 4:
                        PageGuideParameters.setGuidePageData(getLocalClassName(), true);
                        guideRelayout.setVisibility(View.GONE);
                        break;
                }
                break;
            // Saves the "_left" flag so onOpened no longer shows the menu-side guide, then hides
            // it.
            case R.id.left_guide_image:
                //记录不在进行引导操作、个人信息页面引导按钮
                PageGuideParameters.setGuidePageData(getLocalClassName() + "_left", true);
                guideRelayout.setVisibility(View.GONE);
                leftGuideImage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs on every return to the foreground. It refetches home data and recounts unread messages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
        getHomeData();
        messageCount = LeanCloudMessageDB.mainMessageUnreadCount();
        // INVISIBLE rather than GONE when the count is zero, so the badge's space in the layout is
        // kept.
        if (messageCount > 0) {
            informNumTv.setVisibility(View.VISIBLE);
        } else {
            informNumTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取用户信息
     */
    public void updateUserInfo(HomeDataBean homeDataBean) {
        if (homeDataBean != null && 1 == homeDataBean.getRet() && homeDataBean.getData() != null) {
            if (homeDataBean.getData().getDoctor() != null) {
                if (!TextUtils.isEmpty(homeDataBean.getData().getDoctor().getFace())) {
                    // The image URL is imgHostUrl plus the doctor's relative face path, with
                    // face_icon as the placeholder. An empty path leaves the current image.
                    ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNet.getInstance().imgHostUrl + homeDataBean.getData().getDoctor().getFace(), faceImg, R.mipmap.face_icon);
                }
                doctornameText.setText(homeDataBean.getData().getDoctor().getDoctorName());
                hospitalText.setText(homeDataBean.getData().getDoctor().getHostpital());
                departmentText.setText(homeDataBean.getData().getDoctor().getDepartment());
                doctortitleText.setText(homeDataBean.getData().getDoctor().getTitle());
                // All ripples stop before the status branches, so afterwards only the ones a
                // branch starts are running.
                mobileTypeImageRipple.stop();
                vedioTypeImageRipple.stop();
                pTypeImageRipple.stop();
                if (!TextUtils.isEmpty(homeDataBean.getData().getDoctor().getCheckStatus())) {
                    // An empty checkStatus string keeps the previous field value. A non-numeric
                    // one makes parseInt throw NumberFormatException.
                    checkStatus = Integer.parseInt(homeDataBean.getData().getDoctor().getCheckStatus());
                }
                // Status "0" shows the button with the re-authentication text and hides the accept
                // text, so checkStatus 0 matches no branch in onClick.
                if ("0".equals(homeDataBean.getData().getDoctor().getCheckStatus())) {
                    //0 待审核
                    bottomBtnLayout.setVisibility(View.VISIBLE);
                    againAuthenText.setVisibility(View.VISIBLE);
                    orderReceivingText.setVisibility(View.GONE);
                    checkStatusImage.setBackgroundResource(R.mipmap.label_reviewed);
                } else if ("1".equals(homeDataBean.getData().getDoctor().getCheckStatus())) {
                    //1 已审核
                    bottomBtnLayout.setVisibility(View.INVISIBLE);
                    // Status "1" makes the button invisible but keeps its space, and greys every
                    // service icon.
                    checkStatusImage.setBackgroundResource(R.mipmap.label_reviewed);

                    mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_gray);
                    vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_gray);
                    pTypeImage.setBackgroundResource(R.mipmap.icon_p_gray);
                    mobileTypeImageRipple.stop();
                    vedioTypeImageRipple.stop();
                    pTypeImageRipple.stop();
                } else if ("2".equals(homeDataBean.getData().getDoctor().getCheckStatus())) {
                    //2 已认证
                    bottomBtnLayout.setVisibility(View.VISIBLE);
                    againAuthenText.setVisibility(View.GONE);
                    // Status "2" shows the accept text and the authenticated label. The doctor's
                    // acceptStatus then picks between 暂停接单 mode and 接诊 mode.
                    orderReceivingText.setVisibility(View.VISIBLE);
                    checkStatusImage.setBackgroundResource(R.mipmap.label_authenticat);

                    // Only the exact string "0" gives acceptStatus 0; null or any other value
                    // falls to the else branch and gives 1.
                    if ("0".equals(homeDataBean.getData().getDoctor().getAcceptStatus())) {
                        acceptStatus = 0;
                        //暂停接单
                        orderReceivingText.setText("暂停接单");
                        orderReceivingImage.setVisibility(View.VISIBLE);
                        orderReceivingImage.setBackgroundResource(R.mipmap.icon_stop);
                        // Matches acceptType exactly against "M", "V", "P", "M|V" and the constant
                        // combinations, lighting and pulsing each listed type. A value that
                        // matches none lights nothing new and leaves icons as they were, with
                        // ripples stopped.
                        if ("M".equals(homeDataBean.getData().getDoctor().getAcceptType())) {
                            mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_blue);
                            mobileTypeImageRipple.start();
                        } else if ("V".equals(homeDataBean.getData().getDoctor().getAcceptType())) {
                            vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_blue);
                            vedioTypeImageRipple.start();
                        } else if ("P".equals(homeDataBean.getData().getDoctor().getAcceptType())) {
                            pTypeImage.setBackgroundResource(R.mipmap.icon_p_blue);
                            pTypeImageRipple.start();
                        } else if ("M|V".equals(homeDataBean.getData().getDoctor().getAcceptType())) {
                            mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_blue);
                            vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_blue);
                            mobileTypeImageRipple.start();
                            vedioTypeImageRipple.start();
                        } else if (ServiceTypeBean.SERVICE_M_P.equals(homeDataBean.getData().getDoctor().getAcceptType())) {
                            mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_blue);
                            pTypeImage.setBackgroundResource(R.mipmap.icon_p_blue);
                            mobileTypeImageRipple.start();
                            pTypeImageRipple.start();
                        } else if (ServiceTypeBean.SERVICE_V_P.equals(homeDataBean.getData().getDoctor().getAcceptType())) {
                            vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_blue);
                            pTypeImage.setBackgroundResource(R.mipmap.icon_p_blue);
                            vedioTypeImageRipple.start();
                            pTypeImageRipple.start();
                        } else if (ServiceTypeBean.SERVICE_M_V_P.equals(homeDataBean.getData().getDoctor().getAcceptType())) {
                            mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_blue);
                            vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_blue);
                            pTypeImage.setBackgroundResource(R.mipmap.icon_p_blue);
                            mobileTypeImageRipple.start();
                            vedioTypeImageRipple.start();
                            pTypeImageRipple.start();
                        }

                    } else {
                        // 接诊 mode greys all three icons and stops every ripple, whatever
                        // acceptType holds.
                        acceptStatus = 1;
                        orderReceivingText.setText("接诊");
                        orderReceivingImage.setVisibility(View.VISIBLE);
                        orderReceivingImage.setBackgroundResource(R.mipmap.icon_receive);
                        mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_gray);
                        vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_gray);
                        pTypeImage.setBackgroundResource(R.mipmap.icon_p_gray);
                        mobileTypeImageRipple.stop();
                        vedioTypeImageRipple.stop();
                        pTypeImageRipple.stop();
                    }
                } else if ("3".equals(homeDataBean.getData().getDoctor().getCheckStatus())) {
                    // Status "3" shows the failure label and the re-authentication text, hides the
                    // accept text and icon, and greys the service icons.
                    checkStatus = 3;
                    checkStatusImage.setBackgroundResource(R.mipmap.label_faile);
                    bottomBtnLayout.setVisibility(View.VISIBLE);
                    againAuthenText.setVisibility(View.VISIBLE);
                    orderReceivingText.setVisibility(View.GONE);
                    orderReceivingImage.setVisibility(View.GONE);

                    mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_gray);
                    vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_gray);
                    pTypeImage.setBackgroundResource(R.mipmap.icon_p_gray);
                    mobileTypeImageRipple.stop();
                    vedioTypeImageRipple.stop();
                    pTypeImageRipple.stop();
                }
            }
            // The stats are shown as the server's strings, with no formatting. The thin typeface
            // is loaded from assets each time this runs.
            doneDiagnosisText.setText(homeDataBean.getData().getDoneDiagnosisNum());
            ordersPercentText.setText(homeDataBean.getData().getOrdersPercent());
            goodPercentText.setText(homeDataBean.getData().getDoctorGoodPercent());
            Typeface font = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
            doneDiagnosisText.setTypeface(font);
            ordersPercentText.setTypeface(font);
            goodPercentText.setTypeface(font);
        }
    }

    /**
     * 更新用户Model
     */
    public void updateNetUserInfo(HomeDataBean homeDataBean) {
        // Only a ret 1 response with doctor data replaces the field, which later taps on the
        // bottom button read; a null, failed or empty one leaves the last good value.
        if (homeDataBean != null && 1 == homeDataBean.getRet()) {
            // The doctor-specific steps run only when the doctor object exists. The order-list
            // refresh below runs for any ret 1 response.
            if (homeDataBean.getData() != null && homeDataBean.getData().getDoctor() != null) {
                //初始化视频SDK
                if (TextUtils.isEmpty(GlobalParameters.getInstance().getmHomeDataBean().getData().getImId()) && !TextUtils.isEmpty(homeDataBean.getData().getImId())) {
                    EvriNixVideoManager.getInstance().initVideoSDK(getApplicationContext(), homeDataBean.getData().getImId());
                }
                //保留本地token
                homeDataBean.getData().setAccessToken(GlobalParameters.getInstance().getmHomeDataBean().getData().getAccessToken());
                //保存doctor信息到磁盘
                SharedPreferencesUtils.saveDoctorInfoJson(DoctorApplication.getApp(), JSON.toJSONString(homeDataBean));
                // Because the cached access token is copied in before serialization, the JSON
                // saved above keeps the local token. The field and the global are set before
                // setMyInfo and updateUserInfo, so both read the new bean.
                this.homeDataBean = homeDataBean;
                GlobalParameters.getInstance().setmHomeDataBean(homeDataBean);
                if (homeMenuFragment != null) {
                    homeMenuFragment.setMyInfo();
                }
                updateUserInfo(homeDataBean);
            }
            // Pending orders reload after every ret 1 response, even when doctor data was missing.
            if (orderListFragment != null) {
                orderListFragment.selectPendingOrderNet();
            }
        }
    }

    /**
     * 获取首页数据
     */
    public void getHomeData() {
        // Sends an empty parameter map. A success passes response.getBean() to updateNetUserInfo,
        // and a failure leaves the views showing cached data.
        HashMap<String, Object> map = new HashMap<>();
        CommonNetHelper commonNetHelper = new CommonNetHelper(this, ConfigNet.getInstance().mainUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                if (response != null) {
                    updateNetUserInfo((HomeDataBean) response.getBean());
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {

            }
        });
        // setModel makes the helper parse into HomeDataBean, which is why the cast in responseData
        // holds.
        commonNetHelper.setModel(HomeDataBean.class);
        commonNetHelper.setMap(map);
        // 设置是否模拟数据
        commonNetHelper.setUseSimulation(false);
        // 模拟数据路径
        commonNetHelper.setSimulationFilePath("main.json");

        // Sent through the shared Volley controller, with this activity passed along with the
        // helper.
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(commonNetHelper, this);
    }

    /**
     * 接单提示框
     */
    public void orderReceivingDialog() {
        // The list is shared with the dialog, so it is emptied before refilling; otherwise earlier
        // items would stay.
        if (diagnosisTypeBeans != null && diagnosisTypeBeans.size() > 0) {
            diagnosisTypeBeans.clear();
        }
        String serviceType = homeDataBean.getData().getDoctor().getServiceType();
        if (serviceType.equals(ServiceTypeBean.SERVICE_M_V) || serviceType.equals(ServiceTypeBean.SERVICE_V_M)) {
            DiagnosisTypeBean diagnosisTypeBean_Mobile = new DiagnosisTypeBean("M", false);
            diagnosisTypeBeans.add(diagnosisTypeBean_Mobile);
            DiagnosisTypeBean diagnosisTypeBean_Vedio = new DiagnosisTypeBean("V", false);
            diagnosisTypeBeans.add(diagnosisTypeBean_Vedio);
        } else if (serviceType.equals(ServiceTypeBean.SERVICE_M_P) || serviceType.equals(ServiceTypeBean.SERVICE_P_M)) {
            DiagnosisTypeBean diagnosisTypeBean_Mobile = new DiagnosisTypeBean("M", false);
            diagnosisTypeBeans.add(diagnosisTypeBean_Mobile);
            DiagnosisTypeBean diagnosisTypeBean_P = new DiagnosisTypeBean("P", false);
            diagnosisTypeBeans.add(diagnosisTypeBean_P);
        } else if (serviceType.equals(ServiceTypeBean.SERVICE_V_P) || serviceType.equals(ServiceTypeBean.SERVICE_P_V)) {
            DiagnosisTypeBean diagnosisTypeBean_Vedio = new DiagnosisTypeBean("V", false);
            diagnosisTypeBeans.add(diagnosisTypeBean_Vedio);
            DiagnosisTypeBean diagnosisTypeBean_P = new DiagnosisTypeBean("P", false);
            diagnosisTypeBeans.add(diagnosisTypeBean_P);
        } else if (serviceType.equals(ServiceTypeBean.SERVICE_M_V_P) || serviceType.equals(ServiceTypeBean.SERVICE_M_P_V) || serviceType.equals(ServiceTypeBean.SERVICE_V_M_P) || serviceType.equals(ServiceTypeBean.SERVICE_V_P_M) || serviceType.equals(ServiceTypeBean.SERVICE_P_M_V) || serviceType.equals(ServiceTypeBean.SERVICE_P_V_M)) {
            DiagnosisTypeBean diagnosisTypeBean_Mobile = new DiagnosisTypeBean("M", false);
            diagnosisTypeBeans.add(diagnosisTypeBean_Mobile);
            DiagnosisTypeBean diagnosisTypeBean_Vedio = new DiagnosisTypeBean("V", false);
            diagnosisTypeBeans.add(diagnosisTypeBean_Vedio);
            DiagnosisTypeBean diagnosisTypeBean_P = new DiagnosisTypeBean("P", false);
            diagnosisTypeBeans.add(diagnosisTypeBean_P);
        }
        // No recognised combination means no items, so the dialog is not rebuilt.
        if (diagnosisTypeBeans.size() <= 0) {
            return;
        }
        // Joins the chosen types in list order with "|" and drops the trailing bar, so choosing M
        // and P sends "M|P". With nothing chosen it shows a toast and the dialog stays open.
        publicListDialog = new PublicListDialog(this, new PublicListDialog.OnSelectClick() {
            @Override
            public void itemClick() {
                String serviceTypes = "";
                for (DiagnosisTypeBean diagnosisTypeBean : diagnosisTypeBeans) {
                    if (diagnosisTypeBean.isBeChosen()) {
                        serviceTypes += diagnosisTypeBean.getServiceType();
                        serviceTypes += "|";
                    }
                }
                if (serviceTypes != "") {
                    serviceTypes = serviceTypes.substring(0, serviceTypes.length() - 1);
                }
                if (StringUtils.isEmpty(serviceTypes)) {
                    ToastUtil.showMessage("您还未选择接诊的服务类型");
                    return;
                }
                // The picker closes before the request, and the progress dialog from
                // notifyOnOffNet takes its place.
                publicListDialog.dismiss();
                notifyOnOffNet(serviceTypes, 0);
            }
        });
        publicListDialog.setDialogTitle("请选择本次接诊的服务类型");
        publicListDialog.setMessage(diagnosisTypeBeans);
    }

    /**
     * 暂停接诊提示框
     */
    public void stopOrderDialog() {
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "确认暂停接诊吗？", this, ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.confirm), new View.OnClickListener() {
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
     * 设置上下线状态
     */
    public void notifyOnOffNet(String serviceType, int type) {
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        HashMap<String, Object> map = new HashMap<>();
        map.put("service_type", serviceType);
        map.put("type", type + "");
        CommonNetHelper commonNetHelper = new CommonNetHelper(this, ConfigNet.getInstance().notifyOnOffUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                ProgressViewDialog.dismissDialog();
                if (response != null) {
                    if (1 == response.getRet()) {
                        ToastUtil.showMessage(response.getMsg());
                        // The button state flips from its current value, not from the type
                        // argument. If a request with type 0 succeeds while acceptStatus is 1, it
                        // becomes 0 and shows 暂停接单 with the chosen services lit. Any other success
                        // switches back to 接诊 with every icon gray.
                        if (acceptStatus == 1) {
                            acceptStatus = 0;
                            //暂停接单
                            orderReceivingText.setText("暂停接单");
                            orderReceivingImage.setVisibility(View.VISIBLE);
                            orderReceivingImage.setBackgroundResource(R.mipmap.icon_stop);
                            // serviceType is the string that was sent: one letter from onClick, or
                            // a "|"-joined choice from the picker. A value matching no case
                            // changes the text and button icon but no service icons.
                            if ("M".equals(serviceType)) {
                                mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_blue);
                                vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_gray);
                                pTypeImage.setBackgroundResource(R.mipmap.icon_p_gray);
                                mobileTypeImageRipple.start();
                            } else if ("V".equals(serviceType)) {
                                mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_gray);
                                vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_blue);
                                pTypeImage.setBackgroundResource(R.mipmap.icon_p_gray);
                                vedioTypeImageRipple.start();
                            } else if ("P".equals(serviceType)) {
                                mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_gray);
                                vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_gray);
                                pTypeImage.setBackgroundResource(R.mipmap.icon_p_blue);
                                pTypeImageRipple.start();
                            } else if ("M|V".equals(serviceType)) {
                                mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_blue);
                                vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_blue);
                                pTypeImage.setBackgroundResource(R.mipmap.icon_p_gray);
                                mobileTypeImageRipple.start();
                                vedioTypeImageRipple.start();
                            } else if (ServiceTypeBean.SERVICE_M_P.equals(serviceType)) {
                                mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_blue);
                                vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_gray);
                                pTypeImage.setBackgroundResource(R.mipmap.icon_p_blue);
                                mobileTypeImageRipple.start();
                                pTypeImageRipple.start();
                            } else if (ServiceTypeBean.SERVICE_V_P.equals(serviceType)) {
                                mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_gray);
                                vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_blue);
                                pTypeImage.setBackgroundResource(R.mipmap.icon_p_blue);
                                vedioTypeImageRipple.start();
                                pTypeImageRipple.start();
                            } else if (ServiceTypeBean.SERVICE_M_V_P.equals(serviceType)) {
                                mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_blue);
                                vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_blue);
                                pTypeImage.setBackgroundResource(R.mipmap.icon_p_blue);
                                mobileTypeImageRipple.start();
                                vedioTypeImageRipple.start();
                                pTypeImageRipple.start();
                            }
                            // Updates only the in-memory bean. The saved JSON keeps the old
                            // acceptStatus until the next successful home fetch saves a new bean.
                            homeDataBean.getData().getDoctor().setAcceptStatus("0");
                        } else {
                            acceptStatus = 1;
                            orderReceivingText.setText("接诊");
                            orderReceivingImage.setBackgroundResource(R.mipmap.icon_receive);
                            orderReceivingImage.setVisibility(View.VISIBLE);
                            mobileTypeImage.setBackgroundResource(R.mipmap.icon_pho_gray);
                            vedioTypeImage.setBackgroundResource(R.mipmap.icon_video_gray);
                            pTypeImage.setBackgroundResource(R.mipmap.icon_p_gray);
                            mobileTypeImageRipple.stop();
                            vedioTypeImageRipple.stop();
                            pTypeImageRipple.stop();
                            homeDataBean.getData().getDoctor().setAcceptStatus("1");
                        }

                    } else if (5000 == response.getRet() || 5001 == response.getRet() || 5002 == response.getRet()) {
                        acceptStatus = 0;
                        //暂停接单
                        orderReceivingText.setText("暂停接单");
                        orderReceivingImage.setVisibility(View.VISIBLE);
                        orderReceivingImage.setBackgroundResource(R.mipmap.icon_stop);
                        ToastUtil.showNetErrorMessage(response.getMsg());
                    } else {
                        // Any other ret only shows the message and leaves every state field and
                        // view as before.
                        ToastUtil.showNetErrorMessage(response.getMsg());
                    }
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                // A transport failure only closes the progress dialog, with no message and no
                // state change.
                ProgressViewDialog.dismissDialog();
            }
        });
        commonNetHelper.setMap(map);
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(commonNetHelper, this);
    }

    @Override
    protected void onStop() {
        // Clearing the flag stops the IM listener from refreshing orders while the activity is
        // stopped.
        super.onStop();
        isOnResume = false;
    }

    /**
     * commitAllowingStateLoss lets this run after the state has been saved without throwing
     * IllegalStateException, though the change may be lost if the activity is recreated.
     */
    public void showOrderFragment() {
        isShowOrder = true;
        fragmentManager.beginTransaction().show(orderListFragment).commitAllowingStateLoss();
    }

    public void hideOrderFragment() {
        isShowOrder = false;
        fragmentManager.beginTransaction().hide(orderListFragment).commitAllowingStateLoss();
    }

    /**
     * Toggles the menu: open when it is closed, closed when it is open.
     */
    public void menuOnOff() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            slidingMenu.showMenu();
        }
    }

    /**
     * Back first closes an open menu. Only with the content showing does it go to the double-press
     * exit check.
     */
    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            exit();
        }
    }

    /**
     * Update type 2 shows a single button that starts the download. Type 1 adds a dismiss button.
     * Any other type, or missing update data, shows nothing. Both download handlers reuse the one
     * DownloadApk built here.
     */
    private void appUpdate() {
        if (checkUpdateBean != null && checkUpdateBean.getData() != null && checkUpdateBean.getData().getApp() != null) {
            final DownloadApk downloadApk = new DownloadApk(this);
            if (2 == checkUpdateBean.getData().getApp().getType()) {
                PublicDialogUtils.getInstance().showOneButtonAlertDialog(checkUpdateBean.getData().getApp().getTitle(), checkUpdateBean.getData().getApp().getTxt(), this, getString(R.string.immediately_update_app), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                        downloadApk.downLoadApk(checkUpdateBean.getData().getApp().getUrl());
                    }
                });
            } else if (1 == checkUpdateBean.getData().getApp().getType()) {
                PublicDialogUtils.getInstance().showTwoButtonAlertDialog(checkUpdateBean.getData().getApp().getTitle(), checkUpdateBean.getData().getApp().getTxt(), this, getString(R.string.no_update_app), ResUtil.getColor(R.color.color_dialog_btn), getString(R.string.immediately_update_app), ResUtil.getColor(R.color.color_dialog_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                        downloadApk.downLoadApk(checkUpdateBean.getData().getApp().getUrl());
                    }
                });
            }

        }
    }

    /**
     * Exit needs two back presses within 2000 ms. A first press at 10000 ms stores the time and
     * shows a toast; a second at 11500 ms is 1500 ms later, so every activity is removed and this
     * one finishes. A second at 12500 ms instead resets the time and shows the toast again.
     */
    public void exit() {
        if (curTime == 0 || System.currentTimeMillis() - curTime > 2000) {
            curTime = System.currentTimeMillis();
            ToastUtil.showMessage(ResUtil.getString(R.string.app_exit));
        } else if (curTime != 0 && System.currentTimeMillis() - curTime < 2000) {
            DoctorApplication.getApp().removeAllActivity();
            finish();
        }
    }

    /**
     * The message callback registered in onCreate is removed here, so this activity no longer
     * receives leanMessage calls after it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (orderListFragment != null && orderListFragment.isVisible()) {
            fragmentManager.beginTransaction().remove(orderListFragment);
        }
        super.onDestroy();
        LeancloudManager.getInstance().removeMessageCallBack(this);
    }

    /**
     * Any incoming message just shows the badge. The count itself is reread from the database on
     * the next onResume.
     */
    @Override
    public void leanMessage(MessageBean messageBean) {
        informNumTv.setVisibility(View.VISIBLE);
    }
}
