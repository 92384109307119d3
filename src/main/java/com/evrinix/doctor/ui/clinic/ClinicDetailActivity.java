/*
 * Shows a family clinic's details for a clinic id passed in the intent, and lets the logged-in
 * doctor apply to join, accept an invitation or leave, based on a label status returned with those
 * details. onCreate reads the id, binds views and calls getInfo, whose success callback hands the
 * response to updateViewData. That method fills the views, stores the parsed data in detail, and
 * calls initBtn, which sets the three flags that decide what the single action button does. The
 * click listeners read detail and those flags. The join, accept and quit actions each send their
 * own request and then update the button or close the screen.
 */
package com.evrinix.doctor.ui.clinic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.clinic.bean.ClinicDetailBean;
import com.evrinix.doctor.utils.EncodingHandler;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.ExpandableTextView;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

import java.util.HashMap;

public class ClinicDetailActivity extends BaseActivity {
    LoadingView mLoadView;
    ImageView mQRImg, mCerStatus, mFace;
    TextView mClinicName, mDocName, mDocHosp, mDocDepr, mDocTitle, valuenum_m, valuenum_z, mExpandTitle, mExpandContent;
    ExpandableTextView mExpandTxt;
    ImageView mExpertIcon;
    View mClinicMemView;
    RelativeLayout mDireTitle;
    TextView mBtn;
    /**
     * Required intent extra; every request on this screen sends it as "clinic_id".
     */
    String clinic_id;
    LinearLayout contentLin, emptyLin;
    LinearLayout valuenumLin;
    /**
     * Null until a load returns ret 1 with non-null data, so taps on the member list or director
     * views before then do nothing.
     */
    ClinicDetailBean.Data detail;
    /**
     * 是否可加入该家庭诊所
     */
    boolean isAccept, isAdd, isQuit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra closes the screen before setLayoutView, so no views are bound and no
        // request is made.
        clinic_id = getIntent().getStringExtra("clinic_id");
        if (clinic_id == null) {
            finish();
            return;
        }
        // The layout must be set before initView, because every findViewById there depends on it.
        setLayoutView(R.layout.activity_clinic_detail);
        setHeaderTitle(R.string.clinic_detail_title);
        initView();
        getInfo();
    }

    private void initView() {
        // Wraps the clinic_detail container so that showErrView can replace it with an error state
        // that has a retry action.
        mLoadView = new LoadingView(ClinicDetailActivity.this, R.id.clinic_detail);
        mQRImg = (ImageView) findViewById(R.id.clinic_qr);
        mCerStatus = (ImageView) findViewById(R.id.certified_status);
        mFace = (ImageView) findViewById(R.id.face_img);
        mClinicName = (TextView) findViewById(R.id.clinic_name);
        mDocName = (TextView) findViewById(R.id.doctor_name);
        mDocHosp = (TextView) findViewById(R.id.doctor_hospital);
        mDocDepr = (TextView) findViewById(R.id.doctor_depart);
        mDocTitle = (TextView) findViewById(R.id.doctor_title);
        mExpandTxt = (ExpandableTextView) findViewById(R.id.self_desc_text);
        mExpandContent = (TextView) findViewById(R.id.expandable_text);
        mBtn = (TextView) findViewById(R.id.btn);
        mExpertIcon = (ImageView) findViewById(R.id.expert_icon);
        contentLin = (LinearLayout) findViewById(R.id.content_lin);
        emptyLin = (LinearLayout) findViewById(R.id.empty_lin);

        valuenumLin = (LinearLayout) findViewById(R.id.m_valuenum_lin);
        valuenum_m = (TextView) findViewById(R.id.m_valuenum_m);
        valuenum_z = (TextView) findViewById(R.id.m_valuenum_z);

        // The flags are checked in the order accept, add, quit, and only the first one that is
        // true acts. If none is set (label status "0", "2", empty or unknown), a click does
        // nothing.
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAccept) {
                    doRequestAccept();
                } else if (isAdd) {
                    doRequestAdd();
                } else if (isQuit) {
                    // Leaving needs confirmation: the left button runs quitClinic and closes the
                    // dialog, and the right button only closes it.
                    PublicDialogUtils.getInstance().showTwoButtonAlertDialog("",
                            ResUtil.getString(R.string.quit_dialog_content),
                            ClinicDetailActivity.this,
                            ResUtil.getString(R.string.quit_clinic_dialog_left_btn),
                            ResUtil.getColor(R.color.color_blue),
                            ResUtil.getString(R.string.quit_clinic_dialog_right_btn),
                            ResUtil.getColor(R.color.color_blue),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
            }
        });

        /**
         * 查看家庭诊所成员
         */
        mClinicMemView = findViewById(R.id.clinic_member);
        // Opens the member list for this clinic with is_oneself set to "1", but only once details
        // have loaded.
        mClinicMemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail != null) {
                    Intent intent = new Intent(ClinicDetailActivity.this, ClinicMemberListActivity.class);
                    intent.putExtra("clinic_id", clinic_id);
                    intent.putExtra("is_oneself", "1");
                    startActivity(intent);
                }
            }
        });
        /**
         * 查看家庭诊所负责人
         */
        mDireTitle = (RelativeLayout) findViewById(R.id.director_title);
        // Opens the director's profile with hide_btn "Y", taking both ids from the loaded detail
        // rather than from the intent.
        mDireTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail != null) {
                    Intent intent = new Intent(ClinicDetailActivity.this, DoctorInfoActivity.class);
                    intent.putExtra("doctor_id", detail.getDoctor_id());
                    intent.putExtra("clinic_id", detail.getClinic_id());
                    intent.putExtra("hide_btn", "Y");
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 根据接口返回数据来判断是否可申请加入该家庭诊所
     */
    private void getInfo() {
        // The progress dialog stays up until one of the two callbacks dismisses it.
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        final HashMap<String, Object> paramsMap = new HashMap<String, Object>();

        CommonNetHelper helper = new CommonNetHelper(
                ConfigNet.getInstance().clinicDetailUrl,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean response) {
                        ProgressViewDialog.dismissDialog();
                        // A null response only dismisses the progress dialog; neither content nor
                        // an error view is shown.
                        if (response != null) {
                            updateViewData(response);
                        }
                    }
                },
                new CommonNetHelper.ErrorListener() {
                    @Override
                    public void responseErrorData(Object obj) {
                        ProgressViewDialog.dismissDialog();
                        showErrView();
                    }
                });
        paramsMap.put("clinic_id", clinic_id);
        // Tells the helper to parse into ClinicDetailBean, which updateViewData depends on when it
        // casts bean.getBean(). The other requests in this class set no model and read only ret
        // and msg.
        helper.setModel(ClinicDetailBean.class);
        helper.setMap(paramsMap);
        helper.setUseSimulation(false);
        helper.setSimulationFilePath("clinic_detail.json");
        VolleyRequestController.getInstance(DoctorApplication.getApp()).
                sendRequest(helper, this);
    }

    private void updateViewData(FamilyDoctorBean bean) {
        // Relies on setModel(ClinicDetailBean.class) in getInfo; any other model would make this
        // cast fail.
        ClinicDetailBean clinicBean = (ClinicDetailBean) bean.getBean();
        int ret = bean.getRet();

        // Only ret 1 is handled, so any other ret leaves the screen unchanged and shows no
        // message.
        if (ret == 1) {
            ClinicDetailBean.Data data = clinicBean.getData();
            if (data != null) {
                detail = clinicBean.getData();
                // An empty clinic id shows the empty layout, yet the remaining views below are
                // still filled from the same data.
                if (!TextUtils.isEmpty(detail.getClinic_id())) {
                    contentLin.setVisibility(View.VISIBLE);
                    emptyLin.setVisibility(View.GONE);
                } else {
                    contentLin.setVisibility(View.GONE);
                    emptyLin.setVisibility(View.VISIBLE);
                }
                ImageLoaderUtils.getImageLoaderUtils().displayImage(detail.getFace(), mFace, R.mipmap.face_icon);
                // initBtn reads label status from detail, so it must run after detail is assigned
                // above.
                initBtn();
                mClinicName.setText(detail.getClinic_name());
                mDocName.setText(detail.getDoctor_name());
                mDocHosp.setText(detail.getHospital());
                mDocDepr.setText(detail.getDepartment());
                mDocTitle.setText(detail.getTitle());
                mExpandTxt.setText(detail.getDescription());
                // Only an expert_team value of 1 shows the icon; every other value hides it.
                boolean isExpert = detail.getExpert_team() == 1;
                mExpertIcon.setVisibility(isExpert ? View.VISIBLE : View.GONE);

                String valued_num = detail.getValued_num();
                // Null or empty hides the row with INVISIBLE, which keeps its space in the layout.
                if (TextUtils.isEmpty(valued_num)) {
                    valuenumLin.setVisibility(View.INVISIBLE);
                } else {
                    // The string is split after its first character. For example, "4.5" puts "4"
                    // in valuenum_m and ".5" in valuenum_z, and the remainder is trimmed.
                    valuenum_m.setText(valued_num.charAt(0) + "");
                    valuenum_z.setText(valued_num.substring(1).trim());
                    valuenumLin.setVisibility(View.VISIBLE);
                }

                // Status "0", "1" and "2" each pick a label image; null or any other value leaves
                // the current background unchanged.
                if (detail.getStatus() != null) {
                    switch (detail.getStatus()) {
                        case "0":
                            mCerStatus.setBackgroundResource(R.mipmap.label_reviewed);
                            break;
                        case "1":
                            mCerStatus.setBackgroundResource(R.mipmap.label_authenticat);
                            break;
                        case "2":
                            mCerStatus.setBackgroundResource(R.mipmap.label_faile);
                            break;
                    }
                }

                try {
                    String qrUrl = detail.getQrcode_url();
                    if (qrUrl != null && !qrUrl.equals("")) {
                        // Called with 400 as its second argument. If encoding throws
                        // WriterException, the stack trace is only printed and the QR view keeps
                        // no image.
                        Bitmap qrBitmap = EncodingHandler.createQRCode(qrUrl, 400);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), qrBitmap); //转换成drawable
                        // setBackground exists only from Jelly Bean (API 16), so older devices use
                        // the deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mQRImg.setBackgroundDrawable(drawable);
                        } else {
                            mQRImg.setBackground(drawable);
                        }

                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            } else {
                // When ret is 1 but data is null, the empty layout is shown and the server's
                // message appears as a toast.
                contentLin.setVisibility(View.GONE);
                emptyLin.setVisibility(View.VISIBLE);
                /**
                 * data为空，显示错误消息
                 */
                ToastUtil.showMessage(bean.getMsg().toString());
            }
        }
    }

    /**
     * 初始化按钮状态
     */
    private void initBtn() {
        /**
         * 0	添加失败	页面不显示按钮
         * 1	申请加入
         * 2	已申请
         * 3	退出家庭诊所
         * 4	接受加入
         */
        if (detail.getLabel_status() != null && (!detail.getLabel_status().equals(""))) {
            // "1" enables joining, "2" shows a grayed, disabled applied state, "3" enables leaving
            // and "4" enables accepting. Each case sets only its own flag to true and never clears
            // the others.
            switch (detail.getLabel_status()) {
                case "1":

                    isAdd = true;
                    mBtn.setText(ResUtil.getString(R.string.clinic_apply_to_join));
                    mBtn.setEnabled(true);

                    break;
                case "2":
                    mBtn.setTextColor(ResUtil.getColor(R.color.color_light_gray));
                    mBtn.setText(ResUtil.getString(R.string.clinic_applied));
                    mBtn.setEnabled(false);
                    break;
                case "3":

                    isQuit = true;
                    mBtn.setEnabled(true);
                    mBtn.setText(ResUtil.getString(R.string.leave_clinic));
                    break;
                case "4":

                    isAccept = true;
                    mBtn.setEnabled(true);
                    mBtn.setText(ResUtil.getString(R.string.clinic_accept_to_join));
                    break;
            }
        }
    }


    /**
     * 提交加入家庭诊所申请
     */
    private void doRequestAdd() {
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        final HashMap<String, Object> paramsMap = new HashMap<String, Object>();

        CommonNetHelper helper = new CommonNetHelper(
                ConfigNet.getInstance().addClicMemberUrl,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean response) {
                        ProgressViewDialog.dismissDialog();

                        // On success the button switches to the disabled applied state, so isAdd
                        // can stay true without further clicks reaching doRequestAdd.
                        if (1 == response.getRet()) {
                            mBtn.setText(R.string.clinic_applied);
                            mBtn.setTextColor(ResUtil.getColor(R.color.color_light_gray));
                            mBtn.setEnabled(false);
                        } else {
                            // Any ret other than 1 keeps the button as it was and shows the server
                            // message.
                            ToastUtil.showNetErrorMessage(response.getMsg());
                        }
                    }
                },
                new CommonNetHelper.ErrorListener() {
                    @Override
                    public void responseErrorData(Object obj) {
                        // A network failure only dismisses progress; the button stays enabled and
                        // no message is shown.
                        ProgressViewDialog.dismissDialog();
                    }
                });
        paramsMap.put("clinic_id", clinic_id);
        // The applicant is the logged-in doctor from GlobalParameters, and add_type is always "2".
        paramsMap.put("add_doctor_id", GlobalParameters.getInstance().getDoctorId());
        paramsMap.put("add_type", "2");

        helper.setMap(paramsMap);
        helper.setUseSimulation(false);
        VolleyRequestController.getInstance(this).sendRequest(helper, this);
    }

    /**
     * 提交申请接受加入家庭诊所
     */
    private void doRequestAccept() {
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        final HashMap<String, Object> paramsMap = new HashMap<String, Object>();

        CommonNetHelper helper = new CommonNetHelper(
                ConfigNet.getInstance().confirmJoinClinUrl,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean response) {
                        ProgressViewDialog.dismissDialog();

                        // On success the flags are switched so that the next click on the
                        // still-enabled button opens the leave confirmation instead of accepting
                        // again.
                        if (response.getRet() == 1) {
                            mBtn.setText(ResUtil.getString(R.string.leave_clinic));

                            ToastUtil.showMessage(ResUtil.getString(R.string.confirm_to_join_toast));
                            isQuit = true;
                            isAccept = false;
                            isAdd = false;
                        } else {
                            ToastUtil.showNetErrorMessage(response.getMsg());
                        }
                    }
                },
                new CommonNetHelper.ErrorListener() {
                    @Override
                    public void responseErrorData(Object obj) {
                        // As in doRequestAdd, a failure only dismisses progress and leaves the
                        // flags and button unchanged.
                        ProgressViewDialog.dismissDialog();
                    }
                });
        paramsMap.put("clinic_id", clinic_id);
        // Unlike the join request, which sends add_doctor_id, this one sends the logged-in
        // doctor's id as doctor_id.
        paramsMap.put("doctor_id", GlobalParameters.getInstance().getDoctorId());
        helper.setMap(paramsMap);
        helper.setUseSimulation(false);
        VolleyRequestController.getInstance(this).sendRequest(helper, this);
    }

    /**
     * 提交离开家庭诊所申请
     */
    private void quitClinic() {
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        CommonNetHelper helper = new CommonNetHelper(
                ConfigNet.getInstance().delClinicMember,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean response) {
                        ProgressViewDialog.dismissDialog();
                        // Leaving succeeds only on ret 1, which shows a toast and closes this
                        // screen.
                        if (response.getRet() == 1) {
                            ToastUtil.showMessage(R.string.confirm_to_quit_clinic_toast);
                            finish();
                        } else {
                            ToastUtil.showNetErrorMessage(response.getMsg());
                        }
                    }
                },
                new CommonNetHelper.ErrorListener() {
                    @Override
                    public void responseErrorData(Object obj) {
                        ProgressViewDialog.dismissDialog();
                        // A failed leave request shows the error view, and its retry reloads the
                        // clinic details through getInfo rather than repeating the leave.
                        showErrView();
                    }
                });
        // The helper is built first, but without a logged-in doctor id the progress dialog is
        // dismissed and no request is sent, with no message.
        String docId = GlobalParameters.getInstance().getDoctorId();
        if (docId == null || docId.equals("")) {
            ProgressViewDialog.dismissDialog();
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("clinic_id", clinic_id);
        map.put("doctor_id", docId);
        // req_type is always "2" for this request, together with the clinic and doctor ids.
        map.put("req_type", "2");
        helper.setMap(map);
        VolleyRequestController.getInstance(this).sendRequest(helper, this);
    }

    private void showErrView() {
        // The retry calls getInfo, which shows the progress dialog again and repeats the full
        // detail request.
        mLoadView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                getInfo();
            }
        });
    }

}
