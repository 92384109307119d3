/*
 * Shows a doctor's profile in the context of a clinic and offers one action button for joining it.
 * onCreate reads doctor_id and clinic_id from the intent; getInfo then fetches the profile, and
 * updateViewData fills the views and calls initBtn, which sets the button text and the isInvite or
 * isAccept flag from label_status. A tap sends the add request when isInvite is set, or the accept
 * request when isAccept is set, and each success callback rewrites the button text and the flags.
 * A failed profile load shows an error view whose retry calls getInfo again.
 */
package com.evrinix.doctor.ui.clinic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.mine.bean.PersonInfoBean;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.ExpandableTextView;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.doctor.view.RoundedImageView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;

/**
 * description: 医生加入显示页面
 */

public class DoctorInfoActivity extends BaseActivity {


    /**
     * Profile from the last successful load. initBtn reads it, so it must be assigned before
     * initBtn runs, as updateViewData does.
     */
    PersonInfoBean.Data data;
    RoundedImageView mFace;
    TextView mDocName;
    TextView mDocHospital;
    ImageView mCertified;
    TextView mDocTitle;
    TextView mDocDepartment;
    ImageView mPhoneImg;
    TextView mPhoneStatus;
    ImageView mVideoImg;
    TextView mVideoStatus;
    ExpandableTextView mDocInfoView;
    TextView mDocInfo;
    TextView mDocInfoTitle;
    ExpandableTextView mDocGoodView;
    TextView mDocGoodAt;
    TextView mDocGoodAtTitle;
    TextView mBtn;
    LoadingView mLoadErrView;

    String mStatus;
    /**
     * mClinicId and mDoctorId come from the intent and go with each of the three requests this
     * screen sends.
     */
    String mClinicId;
    String mDoctorId;
    String mAddType;
    String mIsHideBtn;

    /**
     * initBtn sets at most one of these per call, chosen by label_status. Only isInvite and
     * isAccept decide what a tap does.
     */
    boolean isInvite;//是否可邀请加入
    boolean isAccept;//是否可接受邀请
    boolean isAdded;//是否已经申请过
    boolean isInvited;//是否已被邀请


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeaderTitle(R.string.doctor_info_title);
        initDefaultValue();
        if (mDoctorId == null) {
            finish();
        }
        setLayoutView(R.layout.activity_doctor_add_info);
        initView();
        getInfo();

    }

    private void initDefaultValue() {
        mDoctorId = getIntent().getStringExtra("doctor_id");
        mClinicId = getIntent().getStringExtra("clinic_id");
    }

    private void initView() {
        mFace = (RoundedImageView) findViewById(R.id.face_img);
        mDocName = (TextView) findViewById(R.id.doctor_name);
        mCertified = (ImageView) findViewById(R.id.auth_status);
        mDocHospital = (TextView) findViewById(R.id.doctor_hospital);
        mDocTitle = (TextView) findViewById(R.id.doctor_type);
        mDocDepartment = (TextView) findViewById(R.id.doctor_department);
        mPhoneImg = (ImageView) findViewById(R.id.call_img);
        mPhoneStatus = (TextView) findViewById(R.id.phone_status);
        mVideoImg = (ImageView) findViewById(R.id.video_img);
        mVideoStatus = (TextView) findViewById(R.id.video_status);

        // The description and specialty sections are two copies of one layout with the same inner
        // ids. Each inner view is therefore looked up inside its own container; a lookup on the
        // whole activity would find the first copy both times.
        View desc = findViewById(R.id.personal_desc);
        mDocInfoView = (ExpandableTextView) desc.findViewById(R.id.self_desc_text);
        mDocInfoTitle = (TextView) mDocInfoView.findViewById(R.id.expandtext_title_text);
        mDocInfo = (TextView) mDocInfoView.findViewById(R.id.expandable_text);

        View good = findViewById(R.id.personal_specialist);
        mDocGoodView = (ExpandableTextView) good.findViewById(R.id.self_desc_text);
        mDocGoodAtTitle = (TextView) mDocGoodView.findViewById(R.id.expandtext_title_text);
        mDocGoodAt = (TextView) mDocGoodView.findViewById(R.id.expandable_text);

        mBtn = (TextView) findViewById(R.id.doctor_status);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When neither flag is set, for instance for status 3 or 4 or when is_clinicer is
                // not Y, a tap does nothing.
                if (isInvite) {
                    doRequestAdd();
                } else if (isAccept) {
                    doRequestAccept();
                }
            }
        });


        mLoadErrView = new LoadingView(this, R.id.loading_view);
    }

    /**
     * 设置按钮状态
     */
    private void initBtn() {

        // A value other than exactly Y, null included, hides the button, and all four flags stay
        // false.
        if (!"Y".equals(data.getIs_clinicer())) {
            mBtn.setVisibility(View.GONE);
            return;
        }
        mBtn.setVisibility(View.VISIBLE);
        // Checked first because switching on a null String throws NullPointerException. A null
        // status leaves the button visible but with no flag set, so tapping it does nothing.
        if (data.getLabel_status() == null) {
            return;
        }

        switch (data.getLabel_status()) {
            // Statuses 1 and 2 get blue text with a tap action, 3 and 4 get gray text with none,
            // and any other value changes neither text nor flags.
            case "1":
                isInvite = true;
                mBtn.setText(ResUtil.getString(R.string.invite_add));
                mBtn.setTextColor(ResUtil.getColor(R.color.color_blue));
                break;
            case "2":
                isAccept = true;
                mBtn.setText(ResUtil.getString(R.string.clinic_accept_apply));
                mBtn.setTextColor(ResUtil.getColor(R.color.color_blue));
                break;
            case "3":
                isAdded = true;
                mBtn.setText(ResUtil.getString(R.string.doctor_applied));
                mBtn.setTextColor(ResUtil.getColor(R.color.color_light_gray));
                break;
            case "4":
                isInvited = true;
                mBtn.setText(ResUtil.getString(R.string.doctor_invited));
                mBtn.setTextColor(ResUtil.getColor(R.color.color_light_gray));
                break;
            default:
                break;
        }

    }

    /**
     * 确认入驻
     */
    private void doRequestAccept() {
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        HashMap<String, Object> params = new HashMap<>();
        CommonNetHelper mNetHelper = new CommonNetHelper(ConfigNet.getInstance().confirmJoinClinUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean result) {
                ProgressViewDialog.dismissDialog();
                // Only ret 1 changes the button; any other ret shows the server message and leaves
                // the flags untouched, so the user can tap again.
                if (1 == result.getRet()) {

                    mBtn.setText(ResUtil.getString(R.string.doctor_applied));
                    mBtn.setTextColor(ResUtil.getColor(R.color.color_light_gray));
                    // Both flags take the value of isInvited, which initBtn sets only for status
                    // 4. After accepting from status 2 both end up false, so later taps send
                    // nothing.
                    isAccept = isInvite = isInvited;
                    isAdded = true;

                } else {
                    ToastUtil.showNetErrorMessage(result.getMsg());
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                ProgressViewDialog.dismissDialog();
            }
        });
        // The doctor goes out as doctor_id here, whereas the add request names the same id
        // add_doctor_id.
        params.put("clinic_id", mClinicId);
        params.put("doctor_id", mDoctorId);
        mNetHelper.setMap(params);
        mNetHelper.setUseSimulation(false);
        // Tagged with this activity, the same tag getInfo and doRequestAdd use.
        VolleyRequestController.getInstance(this).sendRequest(mNetHelper, this);

    }

    private void doRequestAdd() {
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        HashMap<String, Object> params = new HashMap<>();
        CommonNetHelper mNetHelper = new CommonNetHelper(ConfigNet.getInstance().addClicMemberUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean result) {
                ProgressViewDialog.dismissDialog();
                if (1 == result.getRet()) {

                    // The doctor is invited now, so a tap no longer sends the add request.
                    mBtn.setText(ResUtil.getString(R.string.doctor_invited));
                    // isAccept is not touched here; it is already false, because only status 2
                    // sets it and that status routes taps to accept instead.
                    isInvite = false;

                } else {
                    ToastUtil.showNetErrorMessage(result.getMsg());
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                ProgressViewDialog.dismissDialog();
            }
        });
        params.put("clinic_id", mClinicId);
        params.put("add_doctor_id", mDoctorId);
        // add_type is sent as the fixed value 1.
        params.put("add_type", "1");
        mNetHelper.setMap(params);
        mNetHelper.setUseSimulation(false);
        VolleyRequestController.getInstance(this).sendRequest(mNetHelper, this);

    }

    private void getInfo() {

        ProgressViewDialog.show(getSupportFragmentManager(), true);
        HashMap<String, Object> params = new HashMap<>();
        CommonNetHelper mNetHelper = new CommonNetHelper(ConfigNet.getInstance().doctorDetailUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean result) {
                ProgressViewDialog.dismissDialog();
                // A null result leaves the views as they are and shows no error view either.
                if (result != null) {
                    updateViewData(result);
                }
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                ProgressViewDialog.dismissDialog();
                showErrorView();
            }
        });
        params.put("doctor_id", mDoctorId);
        params.put("clinic_id", mClinicId);
        // The response is parsed into PersonInfoBean, which updateViewData later takes back out of
        // result.getBean().
        mNetHelper.setModel(PersonInfoBean.class);
        mNetHelper.setMap(params);
        mNetHelper.setUseSimulation(false);
        mNetHelper.setSimulationFilePath("personal_info.json");
        // The controller is fetched with the application object rather than this activity, but the
        // request is still tagged with the activity.
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(mNetHelper, this);

    }

    private void updateViewData(FamilyDoctorBean result) {
        // The bean is a PersonInfoBean because getInfo registered that class as the model. A null
        // data object leaves every view unchanged.
        data = ((PersonInfoBean) result.getBean()).getData();
        if (data != null) {
            String url = data.getFace();
            // initBtn runs before the other fields are filled, so the button is set even when a
            // null service type ends this method early.
            initBtn();
            ImageLoaderUtils.getImageLoaderUtils().displayImage(url, mFace, R.mipmap.face_icon);

            // Names longer than four characters are cut to three plus an ellipsis: a
            // five-character name shows its first three characters and then "...", while a
            // four-character name is shown whole.
            if (data.getName() != null && data.getName().length() > 4) {
                mDocName.setText(data.getName().substring(0, 3) + "...");
            } else {
                mDocName.setText(data.getName());
            }
            mDocHospital.setText(data.getHospital());
            mDocDepartment.setText(data.getDepartment());
            mDocTitle.setText(data.getTitle());

            mDocInfoTitle.setText("个人简介");
            // Blank or whitespace-only text shows the msg_null placeholder instead of an empty
            // section; the same rule applies to good_at below.
            if (data.getDescription() == null || data.getDescription().trim().equals("")) {
                mDocInfoView.setText(ResUtil.getString(R.string.msg_null));
            } else {
                mDocInfoView.setText(data.getDescription());
            }

            mDocGoodAtTitle.setText("擅长治疗");
            if (data.getGood_at() == null || data.getGood_at().trim().equals("")) {
                mDocGoodView.setText(ResUtil.getString(R.string.msg_null));
            } else {
                mDocGoodView.setText(data.getGood_at());
            }

            // Audit statuses 1, 2 and 3 pick the reviewed, authenticated and failed badge. A null
            // or other value leaves the badge image as it was.
            if (data.getAudited_status() != null) {
                switch (data.getAudited_status()) {
                    case "1":
                        mCertified.setBackgroundResource(R.mipmap.label_reviewed);
                        break;
                    case "2":
                        mCertified.setBackgroundResource(R.mipmap.label_authenticat);
                        break;
                    case "3":
                        mCertified.setBackgroundResource(R.mipmap.label_faile);
                        break;
                    default:
                        break;
                }
            }

            String service_type = data.getService_type();
            // Without a service type, both service rows keep what the layout gave them. This is
            // the last step, so returning skips nothing else.
            if (service_type == null) {
                return;
            }
            // service_type is matched by letter: M turns the phone row on and V the video row. A
            // value such as "MV" enables both, and a value with neither shows both as not passed.
            if (service_type.contains("M")) {
                mPhoneImg.setBackgroundResource(R.mipmap.icon_phone);
                mPhoneStatus.setText(ResUtil.getString(R.string.pass_status));
            } else {
                mPhoneImg.setBackgroundResource(R.mipmap.icon_phone_gray);
                mPhoneStatus.setText(ResUtil.getString(R.string.no_pass_status));
            }

            if (service_type.contains("V")) {
                mVideoImg.setBackgroundResource(R.mipmap.icon_video);
                mVideoStatus.setText(ResUtil.getString(R.string.pass_status));
            } else {
                mVideoImg.setBackgroundResource(R.mipmap.icon_video_gray_small);
                mVideoStatus.setText(ResUtil.getString(R.string.no_pass_status));
            }


        }

    }


    private void showErrorView() {
        // Retry calls getInfo again, which shows the progress dialog and repeats the whole profile
        // request with the same ids.
        mLoadErrView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                getInfo();
            }
        });
    }


}
