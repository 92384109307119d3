/*
 * Shows one consultation order, named by the "inquery_id" intent extra, and lets the doctor act on
 * it. onCreate binds the views and listeners and reads the order id and origin page from the
 * intent. onResume fetches the order details over the network each time the screen returns, and
 * diagnosisDetailsResponse fills in the patient, status, photos, notes and drug list and keeps the
 * result in the data field. Clicks then use that stored data and the id to request a phone or
 * video callback, or to open the cancel, transfer or advice-writing screens through the shared
 * intent field. Pending requests are cancelled in onStop, and the callback countdown is cancelled
 * in onDestroy.
 */
package com.evrinix.doctor.ui.disposeorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.bean.ServiceTypeBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.clinic.ClinicDoctorListActivity;
import com.evrinix.doctor.ui.disposeorder.bean.DiagnosisDetailsBean;
import com.evrinix.doctor.ui.disposeorder.bean.FillDoctorAdviceBean;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.ExpandableTextView;
import com.evrinix.doctor.view.LoadingView;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;
import com.evrinix.yizhenvideo.VideoCallBack;
import com.evrinix.yizhenvideo.VideoElem;
import com.evrinix.yizhenvideo.EvriNixVideoManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 诊单详情界面
 */

public class DiagnosisDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView phoneCallbackImage;
    private ImageView videoCallbackImage;
    private TextView cancelText;
    private TextView transferText;
    private TextView writeDoctoradviceText;
    private TextView nameText;
    private TextView sexText;
    private TextView ageText;
    private TextView departmentText;
    private TextView diagnosisStatusText;
    private TextView initialCheckTitleText;
    private TextView doctorDescTitleText;
    private TextView consultTitleText;
    private TextView drugTitleText;
    private ExpandableTextView doctorDescText;
    private ExpandableTextView initialCheckText;
    private ExpandableTextView consultText;
    private TextView selfDescTitleText;
    private ExpandableTextView selfDescText;
    private TextView recipeCheckText;
    private TextView clinicText;

    /**
     * Outer wrappers whose visibility decides whether a whole section shows; the inner containers
     * below hold the actual content rows.
     */
    private LinearLayout druglistOuterLin;
    private LinearLayout doctorDescOuterLin;
    private LinearLayout initialCheckOuterLin;
    private LinearLayout consultOuterLin;
    private LinearLayout prescribePhotosOuterLin;
    private LinearLayout inqueryPhotosOuterLin;

    private LinearLayout bottomLin;
    private LinearLayout doctorDescLin;
    private LinearLayout initialCheckLin;
    private LinearLayout consultLin;
    private LinearLayout druglistLin;
    private LinearLayout inqueryPhotosLin;
    /**
     * Second row of thumbnails, filled only when there are more than four photos.
     */
    private LinearLayout inqueryPhotosLinTwo;
    private LinearLayout prescribePhotosLin;
    private LinearLayout prescribePhotosLinTwo;
    private LinearLayout selfDescLin;

    /**
     * Shared by every screen-launching path; each path builds a new Intent into it just before
     * calling startActivity.
     */
    private Intent intent;
    /**
     * Order id from the launching intent, sent with every request and passed to each screen
     * started from here.
     */
    private String inquery_id;
    /**
     * Origin marker from the "page_from" extra; the value "DoctorAVActivity" makes a processing
     * order hide its action bar and callback buttons.
     */
    private String pageFrom;
    private LoadingView mLoadErrorView;
    private RelativeLayout contentRel;
    /**
     * Combined list of inquiry photos followed by prescription photos, rebuilt on each detail
     * response; thumbnail tags index into it.
     */
    private ArrayList<String> photosArrlist;
    /**
     * Last successful detail payload, read later by the transfer and write-advice click handlers.
     */
    private DiagnosisDetailsBean.Data data;
    /**
     * Runs the 30 second lockout after a phone callback request; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    private TextView countDownText;
    private RelativeLayout videoCallbackRel;
    /**
     * Service type from the launching intent, used only to choose the header title.
     */
    private String serviceType;
    private ImageView topLineImage;
    private RelativeLayout phoneCallbackRel;
    /**
     * Copied from each detail response's inquiry.
     */
    private String isCanMakeRecipe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setup steps run in this order for a reason: initView finds the views that
        // initClickListener attaches to, and process reads inquery_id before onResume sends the
        // first detail request.
        setLayoutView(R.layout.activity_diagnosis_detail);
        initView();
        initClickListener();
        initStatusBar();
        process();
    }

    /**
     * Chooses the header title from the "serviceType" extra: the phone, video and picture-text
     * constants each get their own title, and a missing or empty value falls back to the generic
     * detail title. A non-empty value that matches none of the three constants sets no title here.
     */
    public void initView() {
        if (getIntent() != null) {
            serviceType = getIntent().getStringExtra("serviceType");
        }
        if (!TextUtils.isEmpty(serviceType)) {
            if (ServiceTypeBean.SERVICE_M.equals(serviceType)) {
                setHeaderTitle("电话问诊");
            } else if (ServiceTypeBean.SERVICE_V.equals(serviceType)) {
                setHeaderTitle("视频问诊");
            } else if (ServiceTypeBean.SERVICE_P.equals(serviceType)) {
                setHeaderTitle("图文问诊");
            }
        } else {
            setHeaderTitle(ResUtil.getString(R.string.diagnosis_detail));
        }
        // The error view is tied to the base frame layout, and showLoadError later draws its retry
        // state there.
        mLoadErrorView = new LoadingView(this, R.id.activity_base_framelayout);
        contentRel = (RelativeLayout) findViewById(R.id.content_rel);
        // This lookup searches the whole activity for self_desc_text, while the three section
        // lookups below search only inside their own container.
        selfDescText = (ExpandableTextView) findViewById(R.id.self_desc_text);
        nameText = (TextView) findViewById(R.id.name_text);
        sexText = (TextView) findViewById(R.id.sex_text);
        ageText = (TextView) findViewById(R.id.age_text);
        departmentText = (TextView) findViewById(R.id.department_text);
        diagnosisStatusText = (TextView) findViewById(R.id.diagnosis_status_text);
        phoneCallbackImage = (ImageView) findViewById(R.id.phone_callback_iamge);
        videoCallbackImage = (ImageView) findViewById(R.id.video_callback_iamge);
        inqueryPhotosLin = (LinearLayout) findViewById(R.id.inquery_photos_lin);
        prescribePhotosLin = (LinearLayout) findViewById(R.id.prescribe_photos_lin);
        inqueryPhotosLinTwo = (LinearLayout) findViewById(R.id.inquery_photos_lin_two);
        prescribePhotosLinTwo = (LinearLayout) findViewById(R.id.prescribe_photos_lin_two);
        cancelText = (TextView) findViewById(R.id.cancel_text);
        transferText = (TextView) findViewById(R.id.transfer_text);
        writeDoctoradviceText = (TextView) findViewById(R.id.write_doctoradvice_text);
        bottomLin = (LinearLayout) findViewById(R.id.bottom_lin);
        doctorDescLin = (LinearLayout) findViewById(R.id.doctor_desc_lin);
        // The doctor note, diagnosis and advice sections reuse one sub-layout, so the same ids are
        // looked up inside each container to get three separate view pairs.
        doctorDescText = (ExpandableTextView) doctorDescLin.findViewById(R.id.self_desc_text);
        doctorDescTitleText = (TextView) doctorDescLin.findViewById(R.id.expandtext_title_text);
        initialCheckLin = (LinearLayout) findViewById(R.id.initial_check_lin);
        initialCheckText = (ExpandableTextView) initialCheckLin.findViewById(R.id.self_desc_text);
        initialCheckTitleText = (TextView) initialCheckLin.findViewById(R.id.expandtext_title_text);
        consultLin = (LinearLayout) findViewById(R.id.consult_lin);
        consultText = (ExpandableTextView) consultLin.findViewById(R.id.self_desc_text);
        consultTitleText = (TextView) consultLin.findViewById(R.id.expandtext_title_text);
        druglistLin = (LinearLayout) findViewById(R.id.druglist_lin);
        drugTitleText = (TextView) findViewById(R.id.drug_title_text);
        recipeCheckText = (TextView) findViewById(R.id.recipe_check_text);

        doctorDescOuterLin = (LinearLayout) findViewById(R.id.doctor_desc_outer_lin);
        initialCheckOuterLin = (LinearLayout) findViewById(R.id.initial_check_outer_lin);
        druglistOuterLin = (LinearLayout) findViewById(R.id.druglist_outer_lin);
        consultOuterLin = (LinearLayout) findViewById(R.id.consult_outer_lin);
        prescribePhotosOuterLin = (LinearLayout) findViewById(R.id.prescribe_photos_outer_lin);
        inqueryPhotosOuterLin = (LinearLayout) findViewById(R.id.inquery_photos_outer_lin);
        selfDescLin = (LinearLayout) findViewById(R.id.self_desc_lin);
        // Only the title is taken from selfDescLin; the complaint text itself is the selfDescText
        // found earlier.
        selfDescTitleText = (TextView) selfDescLin.findViewById(R.id.expandtext_title_text);
        countDownText = (TextView) findViewById(R.id.count_down_text);
        videoCallbackRel = (RelativeLayout) findViewById(R.id.video_callback_rel);
        topLineImage = (ImageView) findViewById(R.id.top_line_image);
        clinicText = (TextView) findViewById(R.id.clinic_text);
        phoneCallbackRel = (RelativeLayout) findViewById(R.id.phone_callback_rel);
    }


    /**
     * Only these five views get this activity as their click listener; onClick tells them apart by
     * view id.
     */
    public void initClickListener() {
        phoneCallbackImage.setOnClickListener(this);
        videoCallbackImage.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        transferText.setOnClickListener(this);
        writeDoctoradviceText.setOnClickListener(this);
    }

    /**
     * Reads the order id and origin page; this must happen in onCreate, before onResume's request,
     * because that request carries inquery_id.
     */
    public void process() {
        if (getIntent() != null) {
            inquery_id = getIntent().getStringExtra("inquery_id");
            pageFrom = getIntent().getStringExtra("page_from");
        }
    }

    /**
     * Refetching on every resume means the status and actions are current again after returning
     * from the cancel, transfer or advice screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDiagnosisDetailsNet();
    }

    /**
     * Dispatches by view id. The transfer and write-advice cases read the stored data field, so
     * they rely on a detail response having arrived first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_callback_iamge:
                mobileCallupNet();
                break;
            case R.id.cancel_text:
                intent = new Intent(DiagnosisDetailActivity.this, CancelDiagnosisActivity.class);
                intent.putExtra("inquery_id", inquery_id);
                startActivity(intent);
                break;
            case R.id.transfer_text:
                // When the order carries both a clinic id and a clinic name, the transfer goes to
                // that clinic's doctor list. Otherwise it goes to the general transfer screen.
                // Both paths pass the order's service type.
                if (data != null && data.getInquery() != null && !TextUtils.isEmpty(data.getInquery().getClinicId())
                        && !TextUtils.isEmpty(data.getInquery().getClinicName())) {
                    intent = new Intent(DiagnosisDetailActivity.this, ClinicDoctorListActivity.class);
                    intent.putExtra("inquery_id", inquery_id);
                    intent.putExtra("clinicId", data.getInquery().getClinicId());
                    intent.putExtra("service_type", data.getInquery().getServiceType());
                } else {
                    intent = new Intent(DiagnosisDetailActivity.this, TransferOrderActivity.class);
                    intent.putExtra("inquery_id", inquery_id);
                    intent.putExtra("service_type", data.getInquery().getServiceType());
                }
                startActivity(intent);
                break;
            case R.id.write_doctoradvice_text:
                // Phone orders ("M") first ask the server whether a call record exists, through
                // writeCheckNet. Other orders open the advice screen directly, mapping the recipe
                // permission so that "1" becomes "Y" and any other value, including null, becomes
                // "N".
                if ("M".equals(data.getInquery().getServiceType())) {
                    writeCheckNet();
                } else {
                    intent = new Intent(DiagnosisDetailActivity.this, WriteDoctorAdviceActivity.class);
                    intent.putExtra("inquery_id", inquery_id);
                    if ("1".equals(data.getInquery().getIsCanMakeRecipe())) {
                        intent.putExtra("isCanMakeRecipe", "Y");
                    } else {
                        intent.putExtra("isCanMakeRecipe", "N");
                    }
                    startActivity(intent);
                }
                break;
            case R.id.video_callback_iamge:
                videoCallupNet();
                break;

        }
    }

    /**
     * Handles the three outcomes: a null bean shows the retry error view, a ret other than 1 shows
     * the server message as a toast, and ret 1 with null data changes nothing. Only ret 1 with
     * data fills the screen, and data is stored for the click handlers.
     */
    public void diagnosisDetailsResponse(DiagnosisDetailsBean bean) {
        if (bean != null) {
            if (1 == bean.getRet()) {
                if (bean.getData() != null) {
                    // The content area becomes visible only after a successful response.
                    contentRel.setVisibility(View.VISIBLE);
                    data = bean.getData();
                    if (bean.getData().getPatient() != null) {
                        nameText.setText(bean.getData().getPatient().getName());
                        // Any sex value other than "F", including null, gets the male label.
                        if ("F".equals(bean.getData().getPatient().getSex())) {
                            sexText.setText("女");
                        } else {
                            sexText.setText("男");
                        }
                        // Age and its unit come as separate strings and are joined with no
                        // separator.
                        ageText.setText(bean.getData().getPatient().getAge() + bean.getData().getPatient().getAge_type());
                    }
                    // Both callback rows and the bottom action bar are hidden first, so they
                    // reappear only for an order in the processing state ("D").
                    videoCallbackRel.setVisibility(View.GONE);
                    phoneCallbackRel.setVisibility(View.GONE);
                    if (bean.getData().getInquery() != null) {
                        isCanMakeRecipe = bean.getData().getInquery().getIsCanMakeRecipe();
                        departmentText.setText(Html.fromHtml("<font color=#696969>科室:  </font><font color=#333333>" + bean.getData().getInquery().getGuestDepartment() + "</font>"));
                        bottomLin.setVisibility(View.GONE);
                        // Maps finishFlag to a status label: N is pending, D is processing, Y is
                        // done and C is cancelled. Any other flag leaves the previous label
                        // unchanged.
                        if ("N".equals(bean.getData().getInquery().getFinishFlag())) {
                            diagnosisStatusText.setText("待处理");
                        } else if ("D".equals(bean.getData().getInquery().getFinishFlag())) {
                            diagnosisStatusText.setText("处理中");
                            topLineImage.setVisibility(View.VISIBLE);
                            // Phone orders show only the phone callback row; every other service
                            // type shows both callback rows.
                            if ("M".equals(bean.getData().getInquery().getServiceType())) {
                                videoCallbackRel.setVisibility(View.GONE);
                                phoneCallbackRel.setVisibility(View.VISIBLE);
                            } else {
                                videoCallbackRel.setVisibility(View.VISIBLE);
                                phoneCallbackRel.setVisibility(View.VISIBLE);
                            }
                            // When this screen was opened from the video-call callback, the
                            // actions and callbacks are hidden even though the order is still
                            // processing.
                            if ("DoctorAVActivity".equals(pageFrom)) {
                                bottomLin.setVisibility(View.GONE);
                                videoCallbackRel.setVisibility(View.GONE);
                                phoneCallbackRel.setVisibility(View.GONE);
                            } else {
                                bottomLin.setVisibility(View.VISIBLE);
                            }
                        } else if ("Y".equals(bean.getData().getInquery().getFinishFlag())) {
                            diagnosisStatusText.setText("已完成");
                        } else if ("C".equals(bean.getData().getInquery().getFinishFlag())) {
                            diagnosisStatusText.setText("已取消");
                        }
                        if (!TextUtils.isEmpty(bean.getData().getInquery().getClinicName())) {
                            clinicText.setText(Html.fromHtml("<font color=#696969>诊所:  </font><font color=#333333>" + bean.getData().getInquery().getClinicName() + "</font>"));
                            clinicText.setVisibility(View.VISIBLE);
                        } else {
                            clinicText.setVisibility(View.GONE);
                        }
                        selfDescTitleText.setText("主诉信息");
                        selfDescText.setText(bean.getData().getInquery().getSelfDesc());
                        // Inquiry photos come first and prescription photos after, so a tag index
                        // points into this combined list. For example, with 3 inquiry photos and 2
                        // prescription photos, the thumbnail tagged 3 opens the first prescription
                        // photo.
                        photosArrlist = new ArrayList<>();
                        if (bean.getData().getInquery().getPhotos() != null && bean.getData().getInquery().getPhotos().size() > 0) {
                            photosArrlist.addAll(bean.getData().getInquery().getPhotos());
                        }
                        if (bean.getData().getInquery().getPrescribePhotos() != null && bean.getData().getInquery().getPrescribePhotos().size() > 0) {
                            photosArrlist.addAll(bean.getData().getInquery().getPrescribePhotos());
                        }
                        if (photosArrlist.size() > 0) {
                            inqueryPhotosOuterLin.setVisibility(View.VISIBLE);
                            // Both rows are cleared before adding, so refetching on each resume
                            // does not duplicate the thumbnails.
                            inqueryPhotosLin.removeAllViews();
                            inqueryPhotosLinTwo.removeAllViews();
                            for (int i = 0; i < photosArrlist.size(); i++) {
                                View view = getLayoutInflater().inflate(R.layout.item_image, null);
                                ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
                                ImageLoaderUtils.getImageLoaderUtils().displayImage(photosArrlist.get(i), imageView);
                                // The tag holds the list index as an Integer; the click handler
                                // reads it back with toString and parseInt.
                                view.setTag(i);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int position = Integer.parseInt(view.getTag().toString());
                                        intent = new Intent(DiagnosisDetailActivity.this, RecordsPhotoActivity.class);
                                        intent.putExtra("photo_sel_pos", position);
                                        // The whole list and the tapped position go to the photo
                                        // viewer, which gets the selected photo from the two
                                        // together.
                                        intent.putExtra("photo_urls", photosArrlist);
                                        startActivity(intent);
                                    }
                                });
                                // 前四张放第一行，其余放第二行
                                if (i < 4) {
                                    inqueryPhotosLin.addView(view);
                                } else {
                                    // The second row is made visible only once a fifth photo
                                    // exists.
                                    inqueryPhotosLinTwo.setVisibility(View.VISIBLE);
                                    inqueryPhotosLinTwo.addView(view);
                                }
                            }
                        } else {
                            inqueryPhotosOuterLin.setVisibility(View.GONE);
                        }
                        // Each note section is made visible only when its text is non-empty.
                        if (!TextUtils.isEmpty(bean.getData().getInquery().getDoctorDesc())) {
                            doctorDescOuterLin.setVisibility(View.VISIBLE);
                            doctorDescTitleText.setText("医生主诉(必填)");
                            // Each note shows collapsed to two lines until it is expanded.
                            doctorDescText.setmMaxCollapsedLines(2);
                            doctorDescText.setText(bean.getData().getInquery().getDoctorDesc());
                        }
                        if (!TextUtils.isEmpty(bean.getData().getInquery().getInitialCheck())) {
                            initialCheckOuterLin.setVisibility(View.VISIBLE);
                            initialCheckTitleText.setText("诊断");
                            initialCheckText.setmMaxCollapsedLines(2);
                            initialCheckText.setText(bean.getData().getInquery().getInitialCheck());
                        }
                        if (!TextUtils.isEmpty(bean.getData().getInquery().getConsult())) {
                            consultOuterLin.setVisibility(View.VISIBLE);
                            consultTitleText.setText("问诊建议(必填)");
                            consultText.setmMaxCollapsedLines(2);
                            consultText.setText(bean.getData().getInquery().getConsult());
                        }
                    }
                    // A prescription status of "Y" gives the prescription title and a diagnosis
                    // line; any other status gives the medication-advice title and hides that
                    // line.
                    if (bean.getData().getDrugList() != null && bean.getData().getDrugList().size() > 0) {
                        if ("Y".equals(bean.getData().getInquery().getRecipeStatus())) {
                            drugTitleText.setText("处方");
                            recipeCheckText.setVisibility(View.VISIBLE);
                            recipeCheckText.setText("处方诊断: " + bean.getData().getInquery().getRecipeCheck());
                        } else {
                            drugTitleText.setText("用药建议");
                            recipeCheckText.setVisibility(View.GONE);
                        }
                        druglistOuterLin.setVisibility(View.VISIBLE);
                        // The list is cleared before it is rebuilt, for the same reason as the
                        // photo rows.
                        druglistLin.removeAllViews();
                        for (int i = 0; i < bean.getData().getDrugList().size(); i++) {
                            View view = getLayoutInflater().inflate(R.layout.item_druglist, null);
                            TextView drugNameText = (TextView) view.findViewById(R.id.drug_name_text);
                            TextView frequencyText = (TextView) view.findViewById(R.id.frequency_text);
                            // Each row shows the drug name followed by " x" and the specification
                            // count, for example "Name   x2".
                            drugNameText.setText(bean.getData().getDrugList().get(i).getDrugName() + "   x" + bean.getData().getDrugList().get(i).getSpecificationNum());
                            // A dosage number of "0" leaves the number out, so only the unit
                            // follows the per-dose label. For example, dosage "2" with a given
                            // unit shows "2" and then the unit, while "0" shows the unit alone.
                            if ("0".equals(bean.getData().getDrugList().get(i).getDosageNum())) {
                                frequencyText.setText("用法: " + bean.getData().getDrugList().get(i).getFrequency() + ",   每次" + bean.getData().getDrugList().get(i).getDosageUnit());
                            } else {
                                frequencyText.setText("用法: " + bean.getData().getDrugList().get(i).getFrequency() + ",   每次" + bean.getData().getDrugList().get(i).getDosageNum() + bean.getData().getDrugList().get(i).getDosageUnit());
                            }
                            druglistLin.addView(view);
                        }
                    } else {
                        // With no drugs, only the title and diagnosis line are hidden; the outer
                        // section's visibility is not changed here.
                        drugTitleText.setVisibility(View.GONE);
                        recipeCheckText.setVisibility(View.GONE);
                    }

                }
            } else {
                ToastUtil.showMessage(bean.getMsg());
            }
        } else {
            showLoadError();
        }
    }

    /**
     * Shows the error state, and its retry action simply repeats the detail request.
     */
    private void showLoadError() {
        mLoadErrorView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                getDiagnosisDetailsNet();
            }
        });
    }

    /**
     * 获取诊单详情
     */
    public void getDiagnosisDetailsNet() {
        // A progress dialog covers the request, and both the success and error listeners dismiss
        // it.
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("inquery_id", inquery_id);
        // The success cast to DiagnosisDetailsBean matches the model class given to the helper
        // through setModel below.
        CommonNetHelper netHelper = new CommonNetHelper(this, ConfigNet.getInstance().diagnosisDetailsUrl,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean familyDoctorBean) {
                        ProgressViewDialog.dismissDialog();
                        diagnosisDetailsResponse((DiagnosisDetailsBean) familyDoctorBean.getBean());
                    }
                }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                ProgressViewDialog.dismissDialog();
                showLoadError();
            }
        });
        netHelper.setMap(map);
        netHelper.setModel(DiagnosisDetailsBean.class);
        netHelper.setUseSimulation(false);
        netHelper.setSimulationFilePath("diagnosis_detail.json");
        // The activity is passed as the second argument, the same object that onStop hands to
        // cancelPendingRequests.
        VolleyRequestController.getInstance(this).sendRequest(netHelper, this);
    }

    /**
     * 手机问诊回拨
     */
    public void mobileCallupNet() {
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("inquery_id", inquery_id);
        CommonNetHelper netHelper = new CommonNetHelper(this, ConfigNet.getInstance().mobileCallupUrl,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean familyDoctorBean) {
                        ProgressViewDialog.dismissDialog();
                        if (familyDoctorBean != null) {
                            if (1 == familyDoctorBean.getRet()) {
                                countDownText.setVisibility(View.VISIBLE);
                                // 30 * 1000 is 30,000 ms, ticking every 1,000 ms. Integer division
                                // truncates the remaining time, so 29,400 ms left shows "29s".
                                countDownTimer = new CountDownTimer(30 * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        countDownText.setText(millisUntilFinished / 1000 + "s");
                                    }

                                    @Override
                                    public void onFinish() {
                                        // When the countdown ends it hides its label and turns the
                                        // phone button back on, so another callback can be
                                        // requested.
                                        countDownText.setVisibility(View.GONE);
                                        phoneCallbackImage.setEnabled(true);
                                        cancel();
                                    }
                                }.start();
                                // The button stays disabled while the countdown runs, which blocks
                                // repeat callback requests for 30 seconds.
                                phoneCallbackImage.setEnabled(false);
                                // The success message is shown through showNetErrorMessage with an
                                // empty first argument.
                                ToastUtil.showNetErrorMessage("", familyDoctorBean.getMsg());
                            } else {
                                ToastUtil.showMessage(familyDoctorBean.getMsg());
                            }
                        }
                    }
                }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                ProgressViewDialog.dismissDialog();
                // A network error shows a fixed callback-failed toast, and the button stays
                // enabled because no countdown was started.
                ToastUtil.showMessage("回拨失败");
            }
        });
        netHelper.setMap(map);
        // The queue is taken from the application context, while the activity is still passed as
        // the second argument, as in getDiagnosisDetailsNet.
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(netHelper, DiagnosisDetailActivity.this);
    }

    /**
     * 视频问诊回拨
     */
    public void videoCallupNet() {
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("inquery_id", inquery_id);
        CommonNetHelper netHelper = new CommonNetHelper(this, ConfigNet.getInstance().vedioCallupUrl,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean familyDoctorBean) {
                        ProgressViewDialog.dismissDialog();
                        if (familyDoctorBean != null) {
                            if (1 == familyDoctorBean.getRet()) {
                                try {
                                    // getJSONObject("data") can throw JSONException when the key
                                    // is missing, and the catch below handles that case.
                                    VideoElem videoElem = JSON.parseObject(familyDoctorBean.getJsonObject().getJSONObject("data").toString(), VideoElem.class);
                                    videoElem.accesToken = GlobalParameters.getInstance().getmHomeDataBean().getData().getAccessToken();
                                    EvriNixVideoManager.getInstance().setVideoCallBack(new VideoCallBack(){
                                        @Override
                                        public void caseCallback(String inquery_id) {
                                            // The case callback opens a new instance of this
                                            // screen for the given order as a video order, with
                                            // the DoctorAVActivity origin. That origin makes the
                                            // new instance hide its action bar and callback
                                            // buttons.
                                            Intent intent = new Intent(DiagnosisDetailActivity.this,DiagnosisDetailActivity.class);
                                            intent.putExtra("inquery_id",inquery_id);
                                            intent.putExtra("serviceType","V");
                                            intent.putExtra("page_from","DoctorAVActivity");
                                            startActivity(intent);
                                        }
                                    });
                                    EvriNixVideoManager.getInstance().callVideo(getApplicationContext(), videoElem);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ToastUtil.showNetErrorMessage(familyDoctorBean.getMsg());
                            } else {
                                ToastUtil.showNetErrorMessage(familyDoctorBean.getMsg());
                            }
                        }
                    }
                }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                // A network error only dismisses the dialog; no message is shown.
                ProgressViewDialog.dismissDialog();
            }
        });
        netHelper.setMap(map);
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(netHelper, DiagnosisDetailActivity.this);
    }

    /**
     * Used for phone orders before writing advice: it asks the server whether the order has a call
     * record. When has_record is "Y", the advice screen opens at once with the recipe status and
     * three display flags from the response. Otherwise a confirmation dialog is shown first.
     */
    public void writeCheckNet() {
        ProgressViewDialog.show(getSupportFragmentManager(), false);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("inquery_id", inquery_id);
        CommonNetHelper netHelper = new CommonNetHelper(this, ConfigNet.getInstance().fillDoctorAdviceUrl,
                new CommonNetHelper.SuccessListener() {
                    @Override
                    public void responseData(FamilyDoctorBean familyDoctorBean) {
                        ProgressViewDialog.dismissDialog();
                        if (familyDoctorBean != null && familyDoctorBean.getBean() != null) {
                            // This local name hides the data field, so the rest of this listener
                            // works on the advice-check response, not the order details.
                            FillDoctorAdviceBean data = (FillDoctorAdviceBean) familyDoctorBean.getBean();
                            if (1 == data.getRet()) {
                                if (data.getData() != null && "Y".equals(data.getData().getHas_record())) {
                                    intent = new Intent(DiagnosisDetailActivity.this, WriteDoctorAdviceActivity.class);
                                    intent.putExtra("inquery_id", inquery_id);
                                    intent.putExtra("isCanMakeRecipe", data.getData().getRecipe_status());
                                    intent.putExtra("complaints_show", data.getData().getComplaints_show());
                                    intent.putExtra("diagnosis_show", data.getData().getDiagnosis_show());
                                    intent.putExtra("proposal_show", data.getData().getProposal_show());
                                    startActivity(intent);
                                } else {
                                    if (data.getData() == null) {
                                        // An empty Data object stands in for a missing one, so
                                        // noRecordDialog and its confirm handler can call getters
                                        // on bean.getData().
                                        data.setData(new FillDoctorAdviceBean.Data());
                                    }
                                    noRecordDialog(data.getData().getRecipe_status(), data);
                                }
                            } else {
                                ToastUtil.showMessage(data.getMsg());
                            }
                        }
                    }
                }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object error) {
                ProgressViewDialog.dismissDialog();
            }
        });
        netHelper.setMap(map);
        netHelper.setModel(FillDoctorAdviceBean.class);
        VolleyRequestController.getInstance(DoctorApplication.getApp()).sendRequest(netHelper, DiagnosisDetailActivity.this);
    }

    /**
     * Two-button dialog: cancel only closes it. Confirm closes it and opens the advice screen with
     * the same extras as the has-record path, taking the recipe status from the parameter and the
     * three display flags from the bean.
     */
    public void noRecordDialog(final String isCanMakeRecipe, final FillDoctorAdviceBean bean) {
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "该条诊单暂无通话记录，确认已完成通话并填写医嘱？",
                DiagnosisDetailActivity.this, ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                        intent = new Intent(DiagnosisDetailActivity.this, WriteDoctorAdviceActivity.class);
                        intent.putExtra("inquery_id", inquery_id);
                        intent.putExtra("isCanMakeRecipe", isCanMakeRecipe);
                        intent.putExtra("complaints_show", bean.getData().getComplaints_show());
                        intent.putExtra("diagnosis_show", bean.getData().getDiagnosis_show());
                        intent.putExtra("proposal_show", bean.getData().getProposal_show());
                        startActivity(intent);
                    }
                });
    }

    /**
     * Pending requests from this screen are dropped once it stops, so no response lands while it
     * is hidden. onResume fetches the details again anyway.
     */
    @Override
    protected void onStop() {
        super.onStop();
        VolleyRequestController.getInstance(this).cancelPendingRequests(this);
    }

    /**
     * The callback countdown would otherwise keep ticking and changing this activity's views after
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
