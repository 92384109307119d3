/*
 * Shows the signed-in doctor's profile page and lets the doctor open or complete services and
 * verification. The screen is first filled from the cached home data in GlobalParameters. A
 * personal-info request then redraws everything from the returned PersonInfoBean.Data, which is
 * kept in mData. Audit status sets two shared flags, mIsShowCertified and mIsShowReAuth; these,
 * with the is-inside value, decide whether the re-auth button, the certified overlay and the
 * header right button are shown. Row taps either open PerfectInfoActivity, whose OK result
 * refetches the profile, or send a userEdit request that appends one service letter to the current
 * service type.
 */
package com.evrinix.doctor.ui.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.constant.PageGuideParameters;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.account.PerfectInfoActivity;
import com.evrinix.doctor.ui.home.bean.HomeDataBean;
import com.evrinix.doctor.ui.mine.bean.PersonInfoBean;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.ExpandableTextView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.StringUtils;

import java.util.HashMap;

/**
 * One listener handles every tappable row, the re-auth text, the call button and the inflated
 * header view; onClick tells them apart by view id.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Every PerfectInfoActivity launch from this screen uses this request code, and
     * onActivityResult refetches only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_PERFECT_INFO = 1000;
    public static final String TAG = "PersonalInfoActivity";
    LinearLayout mCallConsult;//咨询
    /**
     * Both flags start false and are only changed by audit status "1", "2" or "3"; any other value
     * keeps what initDefaultData or an earlier updateList set.
     */
    boolean mIsShowReAuth = false;
    boolean mIsShowCertified = false;
    /**
     * Stays null until a profile response with non-null data arrives; gotoRegisterTele and
     * gotoRegisterP build their requests from it.
     */
    PersonInfoBean.Data  mData ;
    /**
     * Each row is disabled once its state counts as passed, so its taps stop reaching onClick;
     * rows not yet passed stay enabled.
     */
    RelativeLayout mPhoneView,mVideoView,mPView,mNameView;
    View mCertifiedView;
    /**
     * Arrow icons beside the four rows; each is hidden when its row is in the passed state.
     */
    ImageView name_icon,phone_icon,video_icon,p_icon;

    ImageView mAuthStatus;//认证状态
    TextView mTitle;//职称
    TextView mDepartment; //科室
    TextView mHospital;//医院
    TextView mPersonalDesTitle,mPersonalExpTitle;
    ExpandableTextView mSelfDes,mSelfExp;
    /**
     * mPhoneNumber's text is the number that call_consult dials; mCode is filled only from the
     * cached home data.
     */
    TextView mCode,mPhoneNumber;//+个人邀请码

    TextView mName;//名字
    ImageView mPhoto;//照片
    /**
     * Holds the last face path received; it is appended to imgHostUrl to load the photo.
     */
    String photoUrl;

    ImageView mCallImg,mVideoImg,mPImg;//imageView状态显示

    TextView mNameType,mCallType,mVideoType,mPType,mReAuth;//文字状态显示

    LinearLayout mDesView,mExpView;

    /**
     * Created in initRightBtn; its visibility follows the same inside and re-auth rules in both
     * initDefaultData and updateList.
     */
    LinearLayout mHeaderRightView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initRightBtn and initView look up views in it.
        setLayoutView(R.layout.activity_personal_info);
        setHeaderTitle(R.string.personal_info_title);
        initRightBtn(getHeaderRightView());
        // Views have to be looked up before initDefaultData writes the cached values into them.
        initView();

        initStatusBar();

        // Cached values go in first so the page is not empty while getInfo waits; the server
        // response then overwrites them.
        initDefaultData();
        getInfo();

        //显示首屏引导图
        if (!PageGuideParameters.getGuidePageData(getLocalClassName())) {
            // The guide is keyed by the local class name and keeps showing on each open until it
            // is tapped once, which stores true for that key.
            setBaseGuideImage(R.mipmap.guide_pic4, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageGuideParameters.setGuidePageData(PersonalInfoActivity.this.getLocalClassName(), true);
                    dismissGuideImage();
                }
            });
        }

    }

    private void initRightBtn(LinearLayout headerLayout) {

        // The button layout is inflated with no parent, and headerLayout supplies its layout
        // params when addView is called.
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_right_btn, null);
        this.mHeaderRightView=layout;
        mHeaderRightView.setOnClickListener(this);
        headerLayout.addView(layout);
    }

    private void initView() {
        //已认证蒙层图
        mCertifiedView = findViewById(R.id.certified_status);

        mNameView = (RelativeLayout)findViewById(R.id.name_view);//姓名
        mPhoneView = (RelativeLayout)findViewById(R.id.phone_view);//电话
        mVideoView = (RelativeLayout)findViewById(R.id.video_view);//视频
        mPView = (RelativeLayout)findViewById(R.id.p_view);


        //顶部信息
        mPhoto = (ImageView)findViewById(R.id.face_img);
        mName = (TextView) findViewById(R.id.doctor_name);
        mHospital = (TextView) findViewById(R.id.doctor_hospital);
        mDepartment = (TextView) findViewById(R.id.doctor_department);
        mTitle = (TextView) findViewById(R.id.doctor_type);

        mDesView = (LinearLayout)findViewById(R.id.personal_desc);
        mExpView = (LinearLayout)findViewById(R.id.personal_specialist);

        mCallConsult = (LinearLayout) findViewById(R.id.call_consult);//电话垂询

        // Both containers include the same layout with the same ids, so the title and text views
        // are looked up inside each container; an activity-level lookup would not tell the two
        // apart.
        mPersonalDesTitle = (TextView)mDesView.findViewById(R.id.expandtext_title_text);
        mPersonalExpTitle = (TextView)mExpView.findViewById(R.id.expandtext_title_text);
        mSelfDes = (ExpandableTextView) mDesView.findViewById(R.id.self_desc_text);
        mSelfExp = (ExpandableTextView) mExpView.findViewById(R.id.self_desc_text);

        //状态信息
        mNameType = (TextView) findViewById(R.id.name_status);//实名认证
        mCallImg = (ImageView) findViewById(R.id.call_img);
        mCallType = (TextView) findViewById(R.id.phone_status);//电话状态
        mVideoImg = (ImageView) findViewById(R.id.video_img);
        mVideoType = (TextView) findViewById(R.id.video_status);//视频状态
        mPImg = (ImageView) findViewById(R.id.p_img);
        mPType = (TextView) findViewById(R.id.p_status);

        mAuthStatus = (ImageView) findViewById(R.id.auth_status);
        name_icon = (ImageView)findViewById(R.id.name_status_next);
        phone_icon = (ImageView)findViewById(R.id.phone_status_next);
        video_icon = (ImageView)findViewById(R.id.video_status_next);
        p_icon = (ImageView)findViewById(R.id.p_status_next);
        mReAuth = (TextView)findViewById(R.id.goto_auth);
        mPhoneNumber = (TextView)findViewById(R.id.phoneNumber);
        mCode = (TextView)findViewById(R.id.invite_code);



        // Registered after every view is found; a click on any of these goes to this activity's
        // onClick.
        mCallConsult.setOnClickListener(this);
        mReAuth.setOnClickListener(this);
        mNameView.setOnClickListener(this);
        mPhoneView.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
        mPView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes leave the screen as it is; an OK from the edit
        // page refetches the whole profile so the edits show.
        if(resultCode==Activity.RESULT_OK&&requestCode==REQUEST_PERFECT_INFO){
            getInfo();
        }
    }

    private void getInfo() {

        //显示进度条
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        // Empty map: the personal-info request sends no parameters.
        HashMap<String, Object> map = new HashMap<>();

        CommonNetHelper h = new CommonNetHelper(ConfigNet.getInstance().personalInfo, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                //请求成功，取消进度条
                ProgressViewDialog.dismissDialog();
                // A null response still dismisses the dialog but leaves the cached defaults on
                // screen.
                if (response != null) {
                    updateViewData(response);
                }

            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                //请求失败，取消进度条
               ProgressViewDialog.dismissDialog();
            }
        });
        // Tells the helper to parse the reply into PersonInfoBean, which updateViewData depends on
        // when it casts getBean().
        h.setModel(PersonInfoBean.class);

        h.setMap(map);
        // Simulation is off, so the json file path below is not read for this request.
        h.setUseSimulation(false);
        h.setSimulationFilePath("personal_info.json"); // 指定*.json文件位置
        VolleyRequestController.getInstance(DoctorApplication.getApp())
                .sendRequest(h, PersonalInfoActivity.this);

    }

    /**
     * @return void
     * 接口返回，进行后台获取到的消息更新
     */
    public void updateViewData(FamilyDoctorBean bean) {
        // The cast holds because getInfo and reLoadData both set PersonInfoBean as the model.
        PersonInfoBean infoBean = (PersonInfoBean) bean.getBean();
        // If the data is null, mData and the whole screen keep their previous state.
        if (infoBean.getData() != null) {
            mData = infoBean.getData();
            updateList();
        }
    }
    public void updateList() {
        // Shows again the two sections that initDefaultData hides.
        mDesView.setVisibility(View.VISIBLE);
        mExpView.setVisibility(View.VISIBLE);
        // Names longer than four characters are cut to the first three plus "..."; a
        // five-character name shows three characters and the dots, and a four-character name is
        // shown whole.
        if (mData.getName()!=null && mData.getName().length() > 4) {
            mName.setText(mData.getName().substring(0, 3) + "...");
        } else {
            mName.setText(mData.getName());
        }
        mHospital.setText(mData.getHospital());
        mDepartment.setText(mData.getDepartment());

        mTitle.setText(mData.getTitle());

        mPersonalDesTitle.setText("个人简介");

        // A null description, or one made only of whitespace, shows the msg_null placeholder
        // instead.
        if (mData.getDescription()==null || mData.getDescription().trim().equals("")){
            mSelfDes.setText(ResUtil.getString(R.string.msg_null));
        }else {
            mSelfDes.setText(mData.getDescription());
        }

        mPersonalExpTitle.setText("擅长治疗");
        // Same blank check as the description, applied to the good-at text.
        if (mData.getGood_at()==null || mData.getGood_at().trim().equals("")){
            mSelfExp.setText(ResUtil.getString(R.string.msg_null));
        }else {
            mSelfExp.setText(mData.getGood_at());
        }

        /************************************************************/
        //2:认证成功
        if (mData.getAudited_status()!=null) {
            // Status values other than "1", "2" or "3", or a null status, leave mIsShowCertified and
            // mIsShowReAuth as they were, possibly as set by initDefaultData.
            switch (mData.getAudited_status()) {
                case "1"://待审核
                    mIsShowCertified = false;
                    mIsShowReAuth = false;
                    mAuthStatus.setBackgroundResource(R.mipmap.label_reviewed);
                    break;
                case "2"://审核通过
                    mIsShowCertified = true;
                    mIsShowReAuth = false;
                    mAuthStatus.setBackgroundResource(R.mipmap.label_authenticat);
                    break;
                case "3"://审核不通过
                    mIsShowCertified = false;
                    mIsShowReAuth = true;
                    mAuthStatus.setBackgroundResource(R.mipmap.label_faile);
                    break;
            }

        }
        //医生是否设置为院内医生，院内医生没有分享按钮
        String is_inside = mData.getIs_inside();
        // Only exactly "1" means inside; null or any other value counts as not inside.
        boolean isInside = is_inside == null ? false : is_inside.equals("1");

        //未认证，显示“重新认证”按钮
        mReAuth.setVisibility(mIsShowReAuth ? View.VISIBLE : View.GONE);

        //已认证，显示蒙层图片
        mCertifiedView.setVisibility(mIsShowCertified ? View.VISIBLE : View.GONE);

        //院内医生不显示分享，否则，哪种显示哪种
        if (isInside) {
            mHeaderRightView.setVisibility(View.GONE);
        } else {
            mHeaderRightView.setVisibility(mIsShowReAuth ? View.GONE : View.VISIBLE);
        }
        /***********************************************************************************/
        if (mData.getIs_real_name()!=null && mData.getIs_real_name().equals("Y")) {
            // A verified name row is disabled, so tapping it no longer opens the real-name flow.
            mNameView.setEnabled(false);
            mNameType.setText(ResUtil.getString(R.string.pass_certify));
            mNameType.setTextColor(ResUtil.getColor(R.color.color_darkgray));
            name_icon.setVisibility(View.GONE);
        } else {
            mNameView.setEnabled(true);
            mNameType.setText(ResUtil.getString(R.string.goto_certify));
            mNameType.setTextColor(ResUtil.getColor(R.color.text_color_blue));
            name_icon.setVisibility(View.VISIBLE);
        }

        // Uses a substring check on the whole service string, so with "M|V" both the phone and
        // video rows show as opened.
        if (mData.getService_type()!=null && mData.getService_type().contains("M")) {
            mCallImg.setVisibility(View.VISIBLE);
            mCallType.setText(ResUtil.getString(R.string.pass_status));
            mCallType.setTextColor(ResUtil.getColor(R.color.color_darkgray));
            phone_icon.setVisibility(View.GONE);
            mPhoneView.setEnabled(false);
        } else {
            mCallImg.setVisibility(View.GONE);
            mCallType.setText(ResUtil.getString(R.string.goto_status));
            mCallType.setTextColor(ResUtil.getColor(R.color.text_color_blue));
            phone_icon.setVisibility(View.VISIBLE);
            // A phone row that is not opened stays enabled, and a tap on it runs reLoadData.
            mPhoneView.setEnabled(true);
        }

        if (mData.getService_type()!=null && mData.getService_type().contains("V")) {
            mVideoImg.setVisibility(View.VISIBLE);
            mVideoType.setText(ResUtil.getString(R.string.pass_status));
            mVideoType.setTextColor(ResUtil.getColor(R.color.color_darkgray));
            video_icon.setVisibility(View.GONE);
            mVideoView.setEnabled(false);
        } else {
            mVideoImg.setVisibility(View.GONE);
            mVideoType.setText(ResUtil.getString(R.string.goto_status));
            mVideoType.setTextColor(ResUtil.getColor(R.color.text_color_blue));
            video_icon.setVisibility(View.VISIBLE);
            mVideoView.setEnabled(true);
        }

        // Same check for the letter "P"; while that row is not opened, a tap on it calls
        // gotoRegisterP.
        if (mData.getService_type()!=null && mData.getService_type().contains("P")) {
            mPImg.setVisibility(View.VISIBLE);
            mPType.setText(ResUtil.getString(R.string.pass_status));
            mPType.setTextColor(ResUtil.getColor(R.color.color_darkgray));
            p_icon.setVisibility(View.GONE);
            mPView.setEnabled(false);
        } else {
            mPImg.setVisibility(View.GONE);
            mPType.setText(ResUtil.getString(R.string.goto_status));
            mPType.setTextColor(ResUtil.getColor(R.color.text_color_blue));
            p_icon.setVisibility(View.VISIBLE);
            mPView.setEnabled(true);
        }


        /*******************************************************************************/
        //用户头像
        photoUrl = mData.getFace();
        // The face path is appended to the image host URL; face_icon is passed as the fallback
        // image.
        ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNet.getInstance().imgHostUrl + photoUrl, mPhoto, R.mipmap.face_icon);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_consult: //拨号
                // Hyphens are removed before dialling, so "010-1234" becomes "0101234";
                // ACTION_CALL places the call at once and Android requires the CALL_PHONE
                // permission for it.
                String phone = mPhoneNumber.getText().toString().trim();
                phone = phone.replace("-", "");
                Intent callInt = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(callInt);
                break;
            // Re-auth opens the edit page straight away, without the confirm dialog that the
            // modify, name and video cases use.
            case R.id.goto_auth:
                Intent guideInt = new Intent(PersonalInfoActivity.this, PerfectInfoActivity.class);
                guideInt.putExtra("isBack", true);
                guideInt.putExtra("url", ConfigNet.getInstance().modifyInfoUrl);
                startActivityForResult(guideInt, REQUEST_PERFECT_INFO);
                break;
            // Same edit page as re-auth, plus isShowGuide, and it goes through the confirm dialog
            // first.
            case R.id.modify:
                Intent modifyInt = new Intent(PersonalInfoActivity.this, PerfectInfoActivity.class);
                modifyInt.putExtra("isBack", true);
                modifyInt.putExtra("isShowGuide", true);
                modifyInt.putExtra("url", ConfigNet.getInstance().modifyInfoUrl);
                showSwitchDialog(modifyInt);
                break;
            // Opens the real-name page with nameInfoUrl after the confirm dialog.
            case R.id.name_view:
                //未过认证
                Intent realNameInt = new Intent(PersonalInfoActivity.this, PerfectInfoActivity.class);
                realNameInt.putExtra("isBack", true);
                realNameInt.putExtra("isRealName", true);
                realNameInt.putExtra("url", ConfigNet.getInstance().nameInfoUrl);
                showSwitchDialog(realNameInt);
                break;
            // The P row sends its request straight away, with no dialog and no page change.
            case R.id.p_view:
                //未过认证
                gotoRegisterP();
                break;
            // The phone row refetches the profile first, so the M request is built on the latest
            // service type.
            case R.id.phone_view:
                //未过认证
                reLoadData();
                break;
            case R.id.video_view:
                // The video row opens the edit page with videoInfoUrl and isVideo, after the
                // confirm dialog.
                Intent videoInt = new Intent(PersonalInfoActivity.this, PerfectInfoActivity.class);
                videoInt.putExtra("isBack", true);
                videoInt.putExtra("url", ConfigNet.getInstance().videoInfoUrl);
                videoInt.putExtra("isVideo", true);
                showSwitchDialog(videoInt);
                break;

            default:
                break;

        }
    }

    /**
     * @return void
     * 弹出提示框
     */
    public void showSwitchDialog(final Intent mIntent) {
        // Cancel only dismisses the dialog; confirm dismisses it and then starts mIntent for a
        // result, so an OK return refetches the profile through onActivityResult.
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog(ResUtil.getString(R.string.dialog_title), ResUtil.getString(R.string.dialog_content), PersonalInfoActivity.this,
                ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.goto_modify), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PublicDialogUtils.getInstance().dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PublicDialogUtils.getInstance().dismissDialog();
                        // The dialog is dismissed first so it does not stay over the launched
                        // page.
                        startActivityForResult(mIntent, REQUEST_PERFECT_INFO);

                    }
                }
        );

    }

    /**
     * 完善电话咨询信息
     */
    public void gotoRegisterTele(){
        HashMap<String, Object> map = new HashMap<>();
        // A null service type stops here, before the progress dialog is shown, so no dialog is
        // left open.
        if (mData.getService_type()==null){
            return;
        }
        String type = mData.getService_type();
        // Builds the new list from the old one: an empty type becomes "M", and "V" becomes "V|M".
        if (StringUtils.isEmpty(type)){
            type = "M";
        }else {
            type = type + "|M";
        }
        map.put("service_type", type);
        // Shown only once the parameters are known to be valid; both listeners dismiss it.
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        CommonNetHelper h = new CommonNetHelper(ConfigNet.getInstance().userEdit, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                //请求成功，取消进度条
                ProgressViewDialog.dismissDialog();
                // Only ret == 1 counts as success. The row is then switched to the opened state
                // locally, without fetching the profile again; mData takes the sent service type so
                // that a later P request keeps M.
                if (response.getRet()==1){
                    mData.setService_type((String) map.get("service_type"));
                    mPhoneView.setEnabled(false);
                    mCallImg.setVisibility(View.VISIBLE);
                    mCallType.setText(ResUtil.getString(R.string.pass_status));
                    mCallType.setTextColor(ResUtil.getColor(R.color.color_darkgray));
                    phone_icon.setVisibility(View.GONE);
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                //请求失败，取消进度条
               ProgressViewDialog.dismissDialog();
            }
        });

        // No model is set, so only the response's ret value is read.
        h.setMap(map);
        h.setUseSimulation(false);
        VolleyRequestController.getInstance(DoctorApplication.getApp())
                .sendRequest(h, PersonalInfoActivity.this);

    }

    /**
     * 开通P类服务
     */
    public void gotoRegisterP(){
        // Before the profile has come there is nothing to build on, so the tap does nothing.
        if (mData == null || mData.getService_type()==null){
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        String type = mData.getService_type();
        // Same joining rule as for the phone service: empty becomes "P", and "V|M" becomes
        // "V|M|P".
        if (StringUtils.isEmpty(type)){
            type = "P";
        }else {
            type = type + "|P";
        }
        map.put("service_type", type);
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        CommonNetHelper h = new CommonNetHelper(ConfigNet.getInstance().userEdit, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                //请求成功，取消进度条
                ProgressViewDialog.dismissDialog();
                // On ret == 1 only the P row switches to the opened state; mData's service type
                // stays as it was.
                if (response.getRet()==1){
                    mPView.setEnabled(false);
                    mPImg.setVisibility(View.VISIBLE);
                    mPType.setText(ResUtil.getString(R.string.pass_status));
                    mPType.setTextColor(ResUtil.getColor(R.color.color_darkgray));
                    p_icon.setVisibility(View.GONE);
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                //请求失败，取消进度条
               ProgressViewDialog.dismissDialog();
            }
        });

        h.setMap(map);
        h.setUseSimulation(false);
        VolleyRequestController.getInstance(DoctorApplication.getApp())
                .sendRequest(h, PersonalInfoActivity.this);

    }
    /**
     * Initialize some default display data
     */
    private void initDefaultData(){
        // Cached home data; if any link in the chain is null, every view keeps its layout default
        // and both flags stay false.
        HomeDataBean mHomeDataBean = GlobalParameters.getInstance().getmHomeDataBean();
        if(mHomeDataBean != null && mHomeDataBean.getData() != null && mHomeDataBean.getData().getDoctor() != null){
            HomeDataBean.Doctor mDoctor = mHomeDataBean.getData().getDoctor();
            // Same four-character truncation rule as in updateList.
            if (mDoctor.getDoctorName()!=null && mDoctor.getDoctorName().length() > 4) {
                mName.setText(mDoctor.getDoctorName().substring(0, 3) + "...");
            } else {
                mName.setText(mDoctor.getDoctorName());
            }
            mHospital.setText(mDoctor.getHostpital());
            mDepartment.setText(mDoctor.getDepartment());

            mTitle.setText(mDoctor.getTitle());

            // The invite code is set only here; updateList never writes mCode.
            mCode.setText(mDoctor.getPersonal_invit_code());

            // Same status-to-flag mapping as updateList; the flags set here remain in force if the
            // server later sends no status or an unknown one.
            if (mDoctor.getCheckStatus()!=null) {
                switch (mDoctor.getCheckStatus()) {
                    case "1"://待审核
                        mIsShowCertified = false;
                        mIsShowReAuth = false;
                        mAuthStatus.setBackgroundResource(R.mipmap.label_reviewed);
                        break;
                    case "2"://审核通过
                        mIsShowCertified = true;
                        mIsShowReAuth = false;
                        mAuthStatus.setBackgroundResource(R.mipmap.label_authenticat);
                        break;
                    case "3"://审核不通过
                        mIsShowCertified = false;
                        mIsShowReAuth = true;
                        mAuthStatus.setBackgroundResource(R.mipmap.label_faile);
                        break;
                }

            }
            //医生是否设置为院内医生，院内医生没有分享按钮
            String isInside = mDoctor.getIsInside();
            // Only exactly "1" counts as inside, as in updateList.
            boolean inside = isInside == null ? false : isInside.equals("1");

            //未认证，显示“重新认证”按钮
            mReAuth.setVisibility(mIsShowReAuth ? View.VISIBLE : View.GONE);

            //已认证，显示蒙层图片
            mCertifiedView.setVisibility(mIsShowCertified ? View.VISIBLE : View.GONE);

            if (inside) {
                mHeaderRightView.setVisibility(View.GONE);
            } else {
                mHeaderRightView.setVisibility(mIsShowReAuth ? View.GONE : View.VISIBLE);
            }
            // This check trims the cached value first, so " Y" still counts as verified.
            if (mDoctor.getIs_real_name()!=null && mDoctor.getIs_real_name().trim().equals("Y")) {
                mNameView.setEnabled(false);
                mNameType.setText(ResUtil.getString(R.string.pass_certify));
                mNameType.setTextColor(ResUtil.getColor(R.color.color_darkgray));
                name_icon.setVisibility(View.GONE);
            } else {
                mNameView.setEnabled(true);
                mNameType.setText(ResUtil.getString(R.string.goto_certify));
                mNameType.setTextColor(ResUtil.getColor(R.color.text_color_blue));
                name_icon.setVisibility(View.VISIBLE);
            }

            // Service letters are checked by substring on the cached service type, in the same way
            // as updateList.
            if (mDoctor.getServiceType()!=null && mDoctor.getServiceType().contains("M")) {
                mCallImg.setVisibility(View.VISIBLE);
                mCallType.setText(ResUtil.getString(R.string.pass_status));
                mCallType.setTextColor(ResUtil.getColor(R.color.color_darkgray));
                phone_icon.setVisibility(View.GONE);
                mPhoneView.setEnabled(false);
            } else {
                mCallImg.setVisibility(View.GONE);
                mCallType.setText(ResUtil.getString(R.string.goto_status));
                mCallType.setTextColor(ResUtil.getColor(R.color.text_color_blue));
                phone_icon.setVisibility(View.VISIBLE);
                mPhoneView.setEnabled(true);
            }

            if (mDoctor.getServiceType()!=null && mDoctor.getServiceType().contains("V")) {
                mVideoImg.setVisibility(View.VISIBLE);
                mVideoType.setText(ResUtil.getString(R.string.pass_status));
                mVideoType.setTextColor(ResUtil.getColor(R.color.color_darkgray));
                video_icon.setVisibility(View.GONE);
                mVideoView.setEnabled(false);
            } else {
                mVideoImg.setVisibility(View.GONE);
                mVideoType.setText(ResUtil.getString(R.string.goto_status));
                mVideoType.setTextColor(ResUtil.getColor(R.color.text_color_blue));
                video_icon.setVisibility(View.VISIBLE);
                mVideoView.setEnabled(true);
            }

            if (mDoctor.getServiceType()!=null && mDoctor.getServiceType().contains("P")) {
                mPImg.setVisibility(View.VISIBLE);
                mPType.setText(ResUtil.getString(R.string.pass_status));
                mPType.setTextColor(ResUtil.getColor(R.color.color_darkgray));
                p_icon.setVisibility(View.GONE);
                mPView.setEnabled(false);
            } else {
                mPImg.setVisibility(View.GONE);
                mPType.setText(ResUtil.getString(R.string.goto_status));
                mPType.setTextColor(ResUtil.getColor(R.color.text_color_blue));
                p_icon.setVisibility(View.VISIBLE);
                mPView.setEnabled(true);
            }

            //用户头像
            mPhoto.setImageResource(R.mipmap.face_icon);
            //个人简介
            mDesView.setVisibility(View.GONE);
            mExpView.setVisibility(View.GONE);

        }
    }

    /**
     * Silent refetch used by the phone row: it shows no progress dialog and ignores errors, so a
     * failed request leaves the row enabled and sends nothing.
     */
    private void reLoadData() {
        HashMap<String, Object> map = new HashMap<>();
        // 第一个参数为访问路径的标识，可参见ConfigNet类中的宏定义
        CommonNetHelper h = new CommonNetHelper(ConfigNet.getInstance().personalInfo, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean response) {
                if (response != null) {
                    // The cast relies on PersonInfoBean being set as the model further down.
                    PersonInfoBean infoBean = (PersonInfoBean) response.getBean();
                    if (infoBean.getData() != null) {
                        mData = infoBean.getData();
                        // The screen is redrawn first, then gotoRegisterTele builds its request
                        // from the mData set just above.
                        updateList();
                        gotoRegisterTele();
                    }
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {

            }
        });

        // 设置返回的model
        h.setModel(PersonInfoBean.class);

        h.setMap(map);
        h.setUseSimulation(false);
        h.setSimulationFilePath("personal_info.json"); // 指定*.json文件位置
        VolleyRequestController.getInstance(DoctorApplication.getApp())
                .sendRequest(h, PersonalInfoActivity.this);

    }




}
