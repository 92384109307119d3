/*
 * Loads the doctor's clinics one page at a time from the myClinic endpoint and shows one of four
 * panels: an empty panel, the single clinic the doctor created, a single clinic the doctor joined
 * or was invited to, or a pull-to-refresh list. Each load runs onResume or refresh or load-more,
 * then getMyClincData, then responseNetData, which posts a code to mHandler, whose matching show
 * method fills the panel. The fields currentPage, totalPage, myClincList (the latest page only),
 * myClincData, isRefresh, canLoadMore and mBtnStatus carry state between these steps. Joining,
 * accepting and quitting are sent as separate requests, and accept and quit reload on success.
 */
package com.evrinix.doctor.ui.clinic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.zxing.WriterException;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.clinic.adapter.MyClinicListAdapter;
import com.evrinix.doctor.ui.clinic.bean.MyClincBean;
import com.evrinix.doctor.ui.clinic.dialog.ServerPhoneDialog;
import com.evrinix.doctor.utils.DisplayUtils;
import com.evrinix.doctor.utils.EncodingHandler;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.ExpandableTextView;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 我的诊所，分两种情况（1）空UI（2）已经生成诊所UI
 * 
 * 创建诊所，分类型（1）我的申请诊所UI,（2）我的加入诊所UI
 */
public class MyClinicActivity extends BaseActivity implements View.OnClickListener {
    private LoadingView loadErrorView;

    /**
     * The layout must be set before the init methods run, and initview must run first because it
     * looks up the panel roots that the later methods search inside.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_myclinic);
        initview();
        initEmptyView();
        initClinicJoinedView();
        initClinicListView();
    }

    /**
     * The header's right button is inflated here but kept hidden; responseNetData later shows it
     * only when the server allows adding more clinics.
     */
    private void initview() {
        setHeaderTitle(R.string.my_clinc);
        initMainView();
        initRightBtn(getHeaderRightView());
        getHeaderRightView().setVisibility(View.GONE);
    }

    // view规划
    private void initMainView() {
        // These four roots are the panels; each show method makes one of them visible and hides
        // the others.
        emptyUI = (RelativeLayout) findViewById(R.id.myclinc_empty);
        clinicCreated = findViewById(R.id.my_apply_clinic);
        clinicJoined = findViewById(R.id.my_add_clinic);
        clinicList = findViewById(R.id.my_add_clinic_list);
        // The error view is built once here and displayed by showLoadError with a retry callback.
        loadErrorView = new LoadingView(this);

    }

    // 初始化控件
    private void initEmptyView() {
        // Only the add button gets its listener here; the apply button's listener is attached in
        // showEmptyUI, and only when the server allows creating a clinic.
        clincButtonll = (LinearLayout) emptyUI.findViewById(R.id.myclinc_button);
        // View.findViewById matches the view itself first, so this lookup returns the same empty
        // layout.
        emptyUI = (RelativeLayout) emptyUI.findViewById(R.id.myclinc_empty);
        emptyLine = (TextView) emptyUI.findViewById(R.id.myclinc_line);
        clincAdd = (TextView) emptyUI.findViewById(R.id.myclinc_add);
        clincApply = (TextView) emptyUI.findViewById(R.id.myclinc_apply);
        clincAdd.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data loads from page 1 on every resume, so the screen reflects changes made in the
        // activities this one opens.
        currentPage = 1;
        getMyClincData();
    }

    /**
     * Most controls are searched inside the joined-clinic panel, but the value row, expert icon
     * and director header are searched in the whole activity layout, which returns the first view
     * with that id.
     */
    private void initClinicJoinedView() {

        mQRImg = (ImageView) clinicJoined.findViewById(R.id.clinic_qr);// 二维码
        mCerStatus = (ImageView) clinicJoined.findViewById(R.id.certified_status);// 认证状态
        mFace = (ImageView) clinicJoined.findViewById(R.id.face_img);// 头像
        mClinicName = (TextView) clinicJoined.findViewById(R.id.clinic_name);// 诊所名称
        mDocName = (TextView) clinicJoined.findViewById(R.id.doctor_name);// 医生姓名
        mDocHosp = (TextView) clinicJoined.findViewById(R.id.doctor_hospital);// 医院
        mDocDepr = (TextView) clinicJoined.findViewById(R.id.doctor_depart);// 科室
        mDocTitle = (TextView) clinicJoined.findViewById(R.id.doctor_title);// 职称
        mExpandTxt = (ExpandableTextView) clinicJoined.findViewById(R.id.self_desc_text);// 展开文本
        mExpandContent = (TextView) mExpandTxt.findViewById(R.id.expandable_text);// 展开文本内容
        mValuenumLin = (LinearLayout) findViewById(R.id.m_valuenum_lin);// 价值值根布局
        valuenum_m = (TextView) findViewById(R.id.m_valuenum_m);// 图标
        valuenum_z = (TextView) findViewById(R.id.m_valuenum_z);// 值

        mExpertIcon = (ImageView) findViewById(R.id.expert_icon);// 专家诊所标志
        mBtn = (TextView) clinicJoined.findViewById(R.id.btn);// 底部退出诊所，接受邀请按钮
        mClinicMemView = clinicJoined.findViewById(R.id.clinic_member);

        // The clinic is read from myClincList when the click happens, so it follows the most
        // recently loaded page; both the clinic id and the is_oneself flag go to the member list.
        mClinicMemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyClincBean.Clinc clinic = myClincList.get(0);

                if (clinic != null) {
                    String clinicId = clinic.getClinicId();
                    String isOneself = clinic.getIsOneself();

                    Intent intent = new Intent(MyClinicActivity.this, ClinicMemberListActivity.class);
                    intent.putExtra("clinic_id", clinicId);
                    intent.putExtra("is_oneself", isOneself);
                    startActivity(intent);
                }
            }
        });

        mDireTitle = (RelativeLayout) findViewById(R.id.director_title);// 主任头部，包含主任导航图标，主任头像等
        // The director header opens the clinic owner's profile, using getClinicerId as the doctor
        // id and passing the clinic id with it.
        mDireTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyClincBean.Clinc clinic = myClincList.get(0);

                if (clinic != null) {
                    // 获得专家doctorid
                    String expertId = clinic.getClinicerId();
                    Intent intent = new Intent(MyClinicActivity.this, DoctorInfoActivity.class);
                    intent.putExtra("doctor_id", expertId);
                    intent.putExtra("clinic_id", clinic.getClinicId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Pull-to-refresh goes through doRefresh, which resets paging, while load-more calls
     * getMyClincData directly with the page number that showClinicList already advanced.
     */
    private void initClinicListView() {
        ptrClassicFrameLayout = (PtrClassicFrameLayout) clinicList.findViewById(R.id.ptr_for_sv);
        listView = (ListView) clinicList.findViewById(R.id.clinic_listview);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doRefresh();
            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void loadMore() {
                getMyClincData();
            }
        });

        adapter = new MyClinicListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read from the adapter, not myClincList, and positions at or beyond the
                // row count are ignored.
                List<MyClincBean.Clinc> list = adapter.getData();
                if (list != null && position < list.size()) {
                    String clinicId = list.get(position).getClinicId();
                    Intent intent = new Intent(MyClinicActivity.this, ClinicDetailActivity.class);
                    intent.putExtra("clinic_id", clinicId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * isRefresh marks a pull-to-refresh in flight so the response handlers close the refresh
     * header once; canLoadMore is set by showClinicList when pages remain and tells the error
     * handler to close the load-more footer.
     */
    boolean isRefresh = false;
    boolean canLoadMore = false;

    /**
     * Paging restarts at page 1 and load-more is re-enabled, because showClinicList turns it off
     * on the last page. The footer text is cleared so a no-more-data message does not stay
     * visible, and old rows are cleared before the request goes out.
     */
    private void doRefresh() {
        isRefresh = true;
        currentPage = 1;
        ptrClassicFrameLayout.setLoadMoreEnable(true);
        TextView textView = (TextView) ptrClassicFrameLayout.findViewById(R.id.loadmore_default_footer_tv);
        textView.setText("");
        adapter.clearData();
        adapter.notifyDataSetChanged();
        getMyClincData();
    }

    MyClinicListAdapter adapter;
    ListView listView;
    PtrClassicFrameLayout ptrClassicFrameLayout;

    // 空clinc布局
    private RelativeLayout emptyUI;
    // 已确定包含诊所布局
    private View clinicCreated;
    private View clinicJoined;
    private View clinicList;
    private TextView clincAdd;
    private TextView clincApply;

    private TextView emptyLine;
    private LinearLayout clincButtonll;

    // 我的诊所数据
    private List<MyClincBean.Clinc> myClincList;
    private MyClincBean.Data myClincData;

    /**
     * The header button opens the join screen only when the doctor's current status is "1"; any
     * other status, or data not loaded yet, shows the doctor-status message instead.
     */
    private void initRightBtn(final LinearLayout lin) {
        mHeaderRightView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_addclinic_right_btn,
                null);
        mHeaderRightView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (null != myClincData && "1".equals(myClincData.getCurrDoctorStatus())) {

                    Intent intent = new Intent(MyClinicActivity.this, JoinClinicActivity.class);
                    startActivity(intent);

                } else {
                    ToastUtil.showNetErrorMessage(ResUtil.getString(R.string.doctor_status_msg));
                }
            }
        });
        // The button is added to the header container passed in, and its visibility is then
        // switched through getHeaderRightView.
        lin.addView(mHeaderRightView);
    }

    /**
     * currentPage is the 1-based page_index sent with each request. It is reset to 1 on resume and
     * refresh and advanced only by showClinicList; totalPage comes from each response.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    // 你所包含诊所按钮状态
    private int mBtnStatus = 0;

    private TextView serverPhone;
    // ------------------你创建诊所-------------------------------------------------------//
    // 申请中视频验证状态
    private TextView mApplyV;
    // 申请中电话验证状态
    private TextView mApplyM;
    // 申请中通过状态
    private View mApplyPass;
    // 申请中未通过状态
    private View mApplyNoPass;
    // 申请中二维码
    private ImageView mApplyQrImg;
    // 申请中诊所介绍
    private LinearLayout expanClinicInfo;// 诊所基本信息
    // 申请中诊所成员
    private RelativeLayout clinicMemberRl;
    // 申请中诊所病人
    private RelativeLayout clinicPatientRl;
    // 申请中诊所介绍
    private ExpandableTextView clinicInfo;// 诊所详细信息
    // 申请中诊所认证状态
    private ImageView mApplyStatusImg;
    // 申请中诊所价值值线性布局
    private LinearLayout valuenumLin;
    // 申请中诊所价值值
    private TextView valueNum_m;
    private TextView valueNum_z;

    // -------------------你加入的诊所显示栏软件-------------------------------------------//

    // 二维码
    ImageView mQRImg;
    // 认证状态
    ImageView mCerStatus;
    // 诊所头像
    ImageView mFace;
    // 诊所名
    TextView mClinicName;
    // 医生姓名
    TextView mDocName;
    // 医生医院
    TextView mDocHosp;
    // 医生科室
    TextView mDocDepr;
    // 医生职称
    TextView mDocTitle;
    // 诊所介绍
    ExpandableTextView mExpandTxt;
    TextView mExpandContent;
    TextView mExpandTitle;
    // 诊所成员布局
    View mClinicMemView;
    // 加入按钮
    TextView mBtn;

    // 价值值根布局
    private LinearLayout mValuenumLin;
    // 价值值
    TextView valuenum_m;
    TextView valuenum_z;
    // 主任图标
    ImageView mExpertIcon;

    RelativeLayout mDireTitle;
    private ServerPhoneDialog phoneDialog;

    /**
     * Each message code for mHandler selects one panel's show method.
     */
    private static final int EMPTY_UI = 0;

    private static final int MY_APPLY_CLINIC = 1;
    private static final int MY_ADD_CLINIC = 2;
    private static final int MY_ADD_CLINIC_LIST = 3;

    /**
     * responseNetData posts one of these codes instead of calling a show method directly. The
     * handler is built with no Looper argument while the activity's fields are set up, so it runs
     * messages on that thread's Looper; unknown codes are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case EMPTY_UI:
                showEmptyUI();
                break;
            case MY_APPLY_CLINIC:
                showMyApplyClinic();
                break;
            case MY_ADD_CLINIC:
                showMyAddClinic();
                break;
            case MY_ADD_CLINIC_LIST:
                showClinicList();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 已经加入诊所
     */
    private void showMyAddClinic() {
        // Fills the joined-clinic panel from the first clinic in the latest page.
        emptyUI.setVisibility(View.GONE);
        clinicCreated.setVisibility(View.GONE);
        clinicList.setVisibility(View.GONE);
        clinicJoined.setVisibility(View.VISIBLE);
        final MyClincBean.Clinc clinc = myClincList.get(0);

        ImageLoaderUtils.getImageLoaderUtils().displayImage(clinc.getFace(), mFace, R.mipmap.face_icon);

        mClinicName.setText(clinc.getClinicName());
        mDocName.setText(clinc.getDoctor_name());
        mDocHosp.setText(clinc.getHospital());
        mDocDepr.setText(clinc.getDepartment());
        mDocTitle.setText(clinc.getTitle());

        // The value string is split into its first character and the trimmed rest; for example "A
        // 12" shows "A" and "12". An empty value hides the row but keeps its space, because it
        // uses INVISIBLE.
        String valuedNum = clinc.getValuedNum();
        if (TextUtils.isEmpty(valuedNum)) {
            mValuenumLin.setVisibility(View.INVISIBLE);
        } else {
            valuenum_m.setText("" + valuedNum.charAt(0));
            valuenum_z.setText(valuedNum.substring(1).trim());
            mValuenumLin.setVisibility(View.VISIBLE);
        }
        mExpandTxt.setText(clinc.getDescription());
        // Only an expert-team value of 1 shows the expert icon.
        boolean isExpert = clinc.getExpertTeam() == 1;
        mExpertIcon.setVisibility(isExpert ? View.VISIBLE : View.GONE);

        // Status "0", "1" and "2" choose the reviewing, authenticated and failed badges; any other
        // value leaves the badge as it was.
        if (clinc.getStatus() != null) {
            switch (clinc.getStatus()) {
            case "0":
                mCerStatus.setBackgroundResource(R.mipmap.label_reviewed);
                break;
            case "1":

                mCerStatus.setBackgroundResource(R.mipmap.label_authenticat);
                break;
            case "2":
                mCerStatus.setBackgroundResource(R.mipmap.label_faile);
                break;
            default:
                break;
            }
        }
        // 生成二维码
        generateQRImg(clinc.getQrcode_url(), mQRImg);

        // The button follows addType and joinStatus. For addType "0" (applied), joinStatus "0"
        // disables it as already applied and "1" makes it quit (2). For addType "1" (invited), "0"
        // makes it accept (1) and "1" makes it quit (2). Any other pair leaves the text and
        // mBtnStatus unchanged.
        mBtn.setOnClickListener(this);
        if ("0".equals(clinc.getAddType())) {
            if ("0".equals(clinc.getJoinStatus())) {
                mBtn.setText("已申请");
                mBtn.setEnabled(false);
            } else if ("1".equals(clinc.getJoinStatus())) {
                mBtn.setText("退出诊所");
                mBtn.setEnabled(true);
                mBtnStatus = 2;
            }
        } else if ("1".equals(clinc.getAddType())) {
            if ("0".equals(clinc.getJoinStatus())) {
                mBtn.setText("接受邀请");
                mBtn.setEnabled(true);
                mBtnStatus = 1;
            } else if ("1".equals(clinc.getJoinStatus())) {
                mBtn.setText("退出诊所");
                mBtn.setEnabled(true);
                mBtnStatus = 2;
            }
        }
    }

    /**
     * 已经加入我的申请Clinic
     */

    private void showMyApplyClinic() {
        // The created-clinic controls are looked up again on every display. The click listeners
        // below capture this call's clinic, so they use the clinic shown at that moment.
        getHeaderRightView().setVisibility(View.GONE);
        final MyClincBean.Clinc clinic = myClincList.get(0);
        emptyUI.setVisibility(View.GONE);
        clinicCreated.setVisibility(View.VISIBLE);
        clinicJoined.setVisibility(View.GONE);
        clincAdd.setVisibility(View.GONE);
        clinicList.setVisibility(View.GONE);
        mApplyV = (TextView) clinicCreated.findViewById(R.id.clinic_video_status);
        mApplyM = (TextView) clinicCreated.findViewById(R.id.clinic_phone_status);
        valueNum_m = (TextView) clinicCreated.findViewById(R.id.valuenum_m);
        valueNum_z = (TextView) clinicCreated.findViewById(R.id.valuenum_z);
        mApplyPass = clinicCreated.findViewById(R.id.clinic_pass_status);
        mApplyNoPass = clinicCreated.findViewById(R.id.clinic_nopass_status);
        mApplyQrImg = (ImageView) clinicCreated.findViewById(R.id.clinic_qr_code);
        expanClinicInfo = (LinearLayout) clinicCreated.findViewById(R.id.clinic_info);
        clinicInfo = (ExpandableTextView) expanClinicInfo.findViewById(R.id.self_desc_text);
        clinicMemberRl = (RelativeLayout) clinicCreated.findViewById(R.id.clinic_member_rl);
        clinicPatientRl = (RelativeLayout) clinicCreated.findViewById(R.id.clinic_patient_rl);

        mApplyStatusImg = (ImageView) clinicCreated.findViewById(R.id.clinic_status_img);
        valuenumLin = (LinearLayout) clinicCreated.findViewById(R.id.valuenum_lin);
        serverPhone = (TextView) clinicCreated.findViewById(R.id.server_phone);
        serverPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneDialog = new ServerPhoneDialog(MyClinicActivity.this);
                phoneDialog.show();

            }
        });
        clinicMemberRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyClinicActivity.this, ClinicMemberListActivity.class);
                intent.putExtra("clinic_id", clinic.getClinicId());
                intent.putExtra("status", clinic.getStatus());
                startActivity(intent);

            }
        });
        clinicPatientRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyClinicActivity.this, ClinicPatientListActivity.class);
                intent.putExtra("clinic_id", clinic.getClinicId());
                startActivity(intent);

            }
        });

        // An empty description shows the placeholder string instead of a blank area.
        if (!TextUtils.isEmpty(clinic.getDescription())) {
            clinicInfo.setText(clinic.getDescription());

        } else {
            clinicInfo.setText(ResUtil.getString(R.string.msg_null));

        }

        // 生成二维码
        if (!TextUtils.isEmpty(clinic.getQrcode_url())) {
            generateQRImg(clinic.getQrcode_url(), mApplyQrImg);
        }
        if (!TextUtils.isEmpty(clinic.getClinicName())) {
            LogUtils.d("clinicNme:" + clinic.getClinicName());
            TextView clinicNameView = (TextView) clinicCreated.findViewById(R.id.clinic_name);
            clinicNameView.setText(clinic.getClinicName());
        }
        // A null value becomes an empty string and is trimmed before the split; for example " B 30
        // " becomes "B" and "30". The value row is made visible only for an approved clinic, in
        // the status switch below.
        String valuenum = clinic.getValuedNum() == null ? "" : clinic.getValuedNum().trim();
        if (!TextUtils.isEmpty(valuenum)) {
            LogUtils.d("valuenum:" + valuenum);
            LogUtils.d("valuenum.length:" + valuenum.length());
            LogUtils.d("valuenum.0:" + valuenum.charAt(0) + "valuenum.1:" + valuenum.substring(1));
            valueNum_m.setText("" + valuenum.charAt(0));
            valueNum_z.setText(valuenum.substring(1).trim());
        }

        LogUtils.d("experTeam: " + clinic.getExpertTeam());
        // 判断是否为专家团队
        if (clinic.getExpertTeam() == 1) {
            clinicCreated.findViewById(R.id.expert_team_img).setVisibility(View.VISIBLE);

        } else {
            clinicCreated.findViewById(R.id.expert_team_img).setVisibility(View.GONE);

        }
        // Status "0" (under review) and "2" (failed) show the no-pass block with their badge.
        // Status "1" shows the authenticated badge and the pass block, reveals the value row when
        // a value exists, and fills in the verification states.
        if (clinic.getStatus() != null) {
            switch (clinic.getStatus()) {
            case "0":
                mApplyStatusImg.setBackgroundResource(R.mipmap.label_reviewed);

                mApplyNoPass.setVisibility(View.VISIBLE);
                mApplyPass.setVisibility(View.GONE);

                break;
            case "1":
                // 审核通过后会有价值值
                if (!TextUtils.isEmpty(valuenum)) {
                    valuenumLin.setVisibility(View.VISIBLE);
                }

                mApplyStatusImg.setBackgroundResource(R.mipmap.label_authenticat);
                mApplyPass.setVisibility(View.VISIBLE);
                mApplyNoPass.setVisibility(View.GONE);
                // The service type is read as flags: containing "V" marks video verification as
                // passed and "M" marks phone verification as passed. For example "V" shows video
                // passed and phone not passed in red, and an empty type leaves both texts
                // unchanged.
                if (!TextUtils.isEmpty(clinic.getServiceType())) {
                    LogUtils.d("servicetype: " + clinic.getServiceType());
                    if (clinic.getServiceType().trim().contains("V")) {
                        mApplyV.setText(R.string.pass_status);
                        mApplyV.setTextColor(ResUtil.getColor(R.color.pass_status_txt));
                    } else {
                        mApplyV.setText(R.string.no_pass_status);
                        mApplyV.setTextColor(ResUtil.getColor(R.color.red_f20028));
                    }

                    if (clinic.getServiceType().trim().contains("M")) {
                        mApplyM.setText(R.string.pass_status);
                        mApplyM.setTextColor(ResUtil.getColor(R.color.pass_status_txt));
                    } else {
                        mApplyM.setText(R.string.no_pass_status);
                        mApplyM.setTextColor(ResUtil.getColor(R.color.red_f20028));
                    }
                }

                break;
            case "2":
                mApplyStatusImg.setBackgroundResource(R.mipmap.label_faile);
                mApplyNoPass.setVisibility(View.VISIBLE);
                mApplyPass.setVisibility(View.GONE);

                break;
            default:
                break;
            }
        }

    }

    /**
     * 加入的诊所列表
     */

    private void showClinicList() {
        // Shows the list panel and hands the adapter only the page just loaded in myClincList.
        emptyUI.setVisibility(View.GONE);
        clinicCreated.setVisibility(View.GONE);
        clinicList.setVisibility(View.VISIBLE);
        clinicJoined.setVisibility(View.GONE);
        // Page 1 replaces the rows shown before, as on a return to this screen.
        if (currentPage == 1) {
            adapter.clearData();
        }
        adapter.setData(myClincList);
        adapter.notifyDataSetChanged();
        // Load-more is enabled first and then turned off again when this was the last page. For
        // example, with totalPage 3, pages 1 and 2 leave load-more on and close the footer, while
        // page 3 turns it off and shows no more data.
        ptrClassicFrameLayout.setLoadMoreEnable(true);
        if (currentPage < totalPage) {
            canLoadMore = true;
        } else if (currentPage >= totalPage) {
            ptrClassicFrameLayout.setLoadMoreEnable(false);
            ptrClassicFrameLayout.setNoMoreData();// 显示没有更多数据
            canLoadMore = false;
        }
        if (canLoadMore) {
            ptrClassicFrameLayout.loadMoreComplete(true);
        }
        // The page number moves forward only after a page is displayed, so the next load-more asks
        // for the following page; after page 3 of 3 it becomes 4.
        currentPage++;
    }

    /**
     * 空UI
     */
    private void showEmptyUI() {
        // The header button is hidden and the empty-panel controls are looked up again before the
        // panel is shown.
        getHeaderRightView().setVisibility(View.GONE);
        clincButtonll = (LinearLayout) emptyUI.findViewById(R.id.myclinc_button);
        emptyLine = (TextView) emptyUI.findViewById(R.id.myclinc_line);
        clincAdd = (TextView) emptyUI.findViewById(R.id.myclinc_add);
        clincApply = (TextView) emptyUI.findViewById(R.id.myclinc_apply);

        clincButtonll.setVisibility(View.VISIBLE);
        emptyUI.setVisibility(View.VISIBLE);
        clinicCreated.setVisibility(View.GONE);
        clinicJoined.setVisibility(View.GONE);
        clinicList.setVisibility(View.GONE);

        // "Y" lets the apply button open the application flow. "N" hides the apply button and its
        // separator line and restyles the add button with a white background and blue text. Any
        // other value changes none of these controls.
        if (myClincData.getCanCreatClinic().equals("Y")) {
            clincApply.setOnClickListener(this);
        } else if (myClincData.getCanCreatClinic().equals("N")) {
            emptyLine.setVisibility(View.GONE);
            clincApply.setVisibility(View.GONE);
            clincAdd.setBackgroundResource(R.color.white);
            clincAdd.setTextColor(ResUtil.getColor(R.color.text_color_blue));
        }

    }

    /*
     * 数据请求
     */
    public void getMyClincData() {
        // Each call shows a progress dialog and requests page currentPage with req_type "2",
        // parsed into MyClincBean. Every success and error path dismisses the dialog.
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        HashMap<String, Object> map = new HashMap<String, Object>();

        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().myClinic, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(final FamilyDoctorBean bean) {
                ProgressViewDialog.dismissDialog();
                // The refresh header is closed before the result is checked, so it also closes
                // when the server reports a failure.
                if (isRefresh) {
                    ptrClassicFrameLayout.refreshComplete();
                    isRefresh = false;
                }
                // Only ret 1 goes on to update the panels; any other ret shows the server's
                // message, and a null bean or null body does nothing further.
                if (bean != null && bean.getBean() != null) {
                    LogUtils.d("response: " + bean.getJsonObject());
                    if (bean.getRet() == 1) {
                        responseNetData((MyClincBean) bean.getBean());

                    } else {
                        ToastUtil.showMessage(bean.getMsg().toString());
                    }
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object errorObject) {
                ProgressViewDialog.dismissDialog();
                // The pull-to-refresh indicators are closed only while the list layout is visible,
                // since the other panels never start them.
                if (ptrClassicFrameLayout.getVisibility() == View.VISIBLE) {
                    if (isRefresh) {
                        ptrClassicFrameLayout.refreshComplete();
                        isRefresh = false;
                    }
                    if (canLoadMore) {
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    }
                }
                ToastUtil.showMessage(R.string.network_error);
                // On a network error the four panels are hidden and the retry view is shown; retry
                // reuses the current page number.
                showLoadError();
            }
        });
        map.put("req_type", "2");
        map.put("page_index", currentPage);
        helper.setModel(MyClincBean.class);
        helper.setMap(map);
        // The simulation switch is off, and the simulation file path is set alongside it.
        helper.setUseSimulation(false);
        helper.setSimulationFilePath("my_clinc_list.json");
        VolleyRequestController.getInstance(this).sendRequest(helper, this);
    }

    /*
     * 加载失败
     */
    public void showLoadError() {
        // Hides all panels and the header button; the retry callback repeats getMyClincData with
        // whatever page number is current.
        emptyUI.setVisibility(View.GONE);
        clinicCreated.setVisibility(View.GONE);
        clinicJoined.setVisibility(View.GONE);
        clinicList.setVisibility(View.GONE);
        getHeaderRightView().setVisibility(View.GONE);
        loadErrorView.displayErrorView(new LoadingView.Retry() {

            @Override
            public void retry() {
                getMyClincData();
            }
        });
    }

    /*
     * 退出诊所
     */
    private void quitClinic() {
        // The progress dialog is shown before the request is built, so the early return below must
        // dismiss it again.
        ProgressViewDialog.show(MyClinicActivity.this.getSupportFragmentManager(), true);
        CommonNetHelper commonNetHelper = new CommonNetHelper(ConfigNet.getInstance().delClinicMember, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean bean) {
                ProgressViewDialog.dismissDialog();
                // On ret 1 the panels reload; currentPage is not reset here, and showMyAddClinic
                // never advances it, so quitting from the single joined panel reloads page 1.
                if (1 == bean.getRet()) {
                    ToastUtil.showNetErrorMessage("操作成功");
                    getMyClincData();
                } else {
                    ToastUtil.showNetErrorMessage(bean.getMsg());

                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object errorObject) {
                ProgressViewDialog.dismissDialog();
                // A failed quit request replaces the panels with the retry view.
                showLoadError();
            }
        });

        // The clinic to leave is always the first one in the latest page.
        String clinic_id = myClincList.get(0).getClinicId();
        String doctorID = GlobalParameters.getInstance().getDoctorId();
        // With no doctor id stored, nothing is sent and the dialog is closed.
        if (null == doctorID || doctorID.equals("")) {
            ProgressViewDialog.dismissDialog();
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("clinic_id", clinic_id);
        map.put("doctor_id", doctorID);
        // The quit request carries req_type "2" along with the clinic and doctor ids.
        map.put("req_type", "2");
        commonNetHelper.setMap(map);
        VolleyRequestController.getInstance(MyClinicActivity.this).sendRequest(commonNetHelper, MyClinicActivity.this);
    }

    /**
     * 接受诊所邀请，成功后重新加载
     */
    private void acceptInvite() {
        // Sends the first clinic's id and the stored doctor id to confirm the invitation; on ret 1
        // it shows a toast and reloads.
        ProgressViewDialog.show(MyClinicActivity.this.getSupportFragmentManager(), true);
        CommonNetHelper commonNetHelper = new CommonNetHelper(ConfigNet.getInstance().confirmJoinClinUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean bean) {
                ProgressViewDialog.dismissDialog();
                if (1 == bean.getRet()) {
                    ToastUtil.showMessage(ResUtil.getString(R.string.confirm_to_join_toast));
                    getMyClincData();
                } else {
                    ToastUtil.showNetErrorMessage(bean.getMsg());
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object errorObject) {
                // On a network error this only closes the dialog, so the current panel stays as it
                // is.
                ProgressViewDialog.dismissDialog();
            }
        });
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("clinic_id", myClincList.get(0).getClinicId());
        map.put("doctor_id", GlobalParameters.getInstance().getDoctorId());
        commonNetHelper.setMap(map);
        VolleyRequestController.getInstance(MyClinicActivity.this).sendRequest(commonNetHelper, MyClinicActivity.this);
    }

    /**
     * 处理json
     * 
     * @param bean
     */
    private void responseNetData(MyClincBean bean) {
        // Chooses the panel from the page number and row count. On page 1, zero rows gives the
        // empty panel. On page 1, one row gives the created panel when isOneself is "2", the
        // joined panel when it is "1", and no change otherwise. Any other non-empty page gives the
        // list, for example page 1 with 3 rows or page 2 with 1 row.
        myClincData = bean.getData();
        // A null data block leaves every panel as it was, while a null clinic list shows the empty
        // panel.
        if (myClincData != null) {
            // 获取诊所信息数组
            if (myClincData.getClinicList() != null) {
                myClincList = myClincData.getClinicList();
                totalPage = myClincData.getTotalPage();
                // 更新UI
                if (myClincList.size() == 0 && currentPage == 1) {
                    mHandler.sendEmptyMessage(EMPTY_UI);
                } else if (myClincList.size() == 1 && currentPage == 1) {
                    // 判断是否是我创建诊所
                    if (myClincList.get(0).getIsOneself().equals("2")) {
                        mHandler.sendEmptyMessage(MY_APPLY_CLINIC);

                    } else if (myClincList.get(0).getIsOneself().equals("1")) {
                        mHandler.sendEmptyMessage(MY_ADD_CLINIC);

                    }
                } else if (myClincList.size() >= 1) {
                    mHandler.sendEmptyMessage(MY_ADD_CLINIC_LIST);

                }
                // The header button is set here before the posted message runs. showMyApplyClinic
                // and showEmptyUI hide it again, so it stays visible only for the joined panel and
                // the list.
                if (myClincList.size() > 0) {
                    // 判断是否有加入多个诊所数据
                    if ("1".equals(myClincData.getCan_addmore_clinic())) {
                        getHeaderRightView().setVisibility(View.VISIBLE);
                    } else {
                        getHeaderRightView().setVisibility(View.GONE);
                    }
                }

            } else {
                mHandler.sendEmptyMessage(EMPTY_UI);

            }
        }
    }

    /*
     * 点击控件
     */
    @Override
    public void onClick(View view) {
        // Both empty-panel buttons require the doctor's current status "1" before opening their
        // screens. The bottom button accepts an invitation directly when mBtnStatus is 1, asks for
        // confirmation before quitting when it is 2, and does nothing when it is 0.
        switch (view.getId()) {
        case R.id.myclinc_apply:
            if (null != myClincData && "1".equals(myClincData.getCurrDoctorStatus())) {
                startActivity(new Intent(MyClinicActivity.this, ApplyForClinicActivity.class));
            } else {
                ToastUtil.showNetErrorMessage(ResUtil.getString(R.string.doctor_status_msg));
            }
            break;
        case R.id.myclinc_add:
            if (null != myClincData && "1".equals(myClincData.getCurrDoctorStatus())) {

                startActivity(new Intent(this, JoinClinicActivity.class));
            } else {
                ToastUtil.showNetErrorMessage(ResUtil.getString(R.string.doctor_status_msg));
            }
            break;
        case R.id.btn:
            // 加入诊所界面
            if (mBtnStatus == 1) {
                // 接受邀请
                acceptInvite();
            } else if (mBtnStatus == 2) {
                // 退出诊所提示框
                PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", ResUtil.getString(R.string.quit_dialog_content), this,
                        ResUtil.getString(R.string.quit_clinic_dialog_left_btn), ResUtil.getColor(R.color.color_blue),
                        ResUtil.getString(R.string.quit_clinic_dialog_right_btn), ResUtil.getColor(R.color.color_blue),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The quit request is started first, and then the confirmation
                                // dialog is closed.
                                quitClinic();
                                PublicDialogUtils.getInstance().dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PublicDialogUtils.getInstance().dismissDialog();
                            }
                        });

            }
            break;
        default:
            break;
        }
    }

    /**
     * Null or empty input returns without touching the image. Otherwise the URL is encoded into a
     * square QR bitmap 100dp wide, converted to pixels, and set as the view's background.
     * setBackground needs API 16 (Jelly Bean), so older versions use setBackgroundDrawable, and an
     * encoding failure leaves the previous image in place.
     */
    private void generateQRImg(String url, ImageView ivQR) {
        try {
            if (url == null || url.equals("")) {
                return;
            }
            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(url, DisplayUtils.dipTopx(100f, MyClinicActivity.this));

            BitmapDrawable bd = new BitmapDrawable(getResources(), qrCodeBitmap);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ivQR.setBackgroundDrawable(bd);
            } else {
                ivQR.setBackground(bd);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

}
