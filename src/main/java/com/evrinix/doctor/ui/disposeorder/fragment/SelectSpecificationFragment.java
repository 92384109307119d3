/*
 * Lets the user set quantity, dosage amount, dosage unit, route and frequency for one drug, then
 * adds it to the shared list WriteDoctorAdviceActivity.druglist. onCreateView finds the views and
 * loads the paired display and code string arrays. If the hosting MedicineSearchActivity already
 * holds a drug, it is passed to setBundle, and a spec request is then sent whose reply overwrites
 * the prefilled fields. Picker choices and the server reply both write the shown text and its code
 * onto the same DrugListBean. The add button copies the typed numbers onto that bean, validates
 * them and puts the bean into the shared list. The static lookups turn server codes into display
 * text.
 */
package com.evrinix.doctor.ui.disposeorder.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.DrugSpecBean;
import com.evrinix.doctor.bean.FamilyDoctorBean;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.nethelper.CommonNetHelper;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.ui.disposeorder.MedicineSearchActivity;
import com.evrinix.doctor.ui.disposeorder.WriteDoctorAdviceActivity;
import com.evrinix.doctor.ui.disposeorder.bean.DrugListBean;
import com.evrinix.doctor.utils.CommonUtils;
import com.evrinix.doctor.utils.ImageLoaderUtils;
import com.evrinix.doctor.view.LastInputEditText;
import com.evrinix.doctor.view.WheelviewPop;
import com.evrinix.frame.base.BaseFragment;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.StringUtils;
import com.evrinix.frame.utils.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Description:选择规格页面
 */
public class SelectSpecificationFragment extends BaseFragment implements View.OnClickListener {
    private ImageView pictureImg;//图片
    private TextView drugNameText;//药品名称
    private TextView brandText;//药品品牌
    private TextView specificationText;//药品规格
    private LastInputEditText numberEdit;//药品数量
    private TextView takingText;//用药途径
    private LastInputEditText dosageNumEdit;//药品用量
    private TextView dosageNumText;//药品单位
    private TextView frequencyText;//频次
    private TextView cancelText;//取消
    private TextView addText;//添加

    /**
     * Holds the most recent picker. Each click on the route, unit or frequency field builds a new
     * picker with its own callback and replaces this reference.
     */
    private WheelviewPop wheelviewPop;

    private MedicineSearchActivity activity;
    /**
     * Set in process when the activity already held a drug at creation. Back and cancel then
     * finish the activity instead of calling activity.back().
     */
    private boolean isBackWrite = false;
    private View view;
    /**
     * The drug being edited, assigned only by setBundle. When taken from the activity it is the
     * same object as activity.drugListBean, so pickers and the add button change that object in
     * place, and that object is what gets appended to the shared list.
     */
    private DrugListBean drugListBean;
    /**
     * Each display list is paired by index with its code list. A picker position takes the text
     * from one list and the code from the other, so both resources must keep the same order and
     * length.
     */
    private List<String> takingArray;//途径数组
    private List<String> takingArrayCode;//途径编码数组
    private List<String> dosageArray;//单位数组
    private List<String> dosageArrayCode;//单位编码数组
    private List<String> frequencyArray;//频率
    private List<String> frequencyArrayCode;//频率编码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_specification, container, false);
        activity = (MedicineSearchActivity) getActivity();
        // The order matters. setBundle, reached through process, writes into the views found by
        // initView, and getDrugSpec returns early unless process has already stored the drug
        // through setBundle.
        initView();
        initClickListener();
        process();
        getDrugSpec();
        return view;
    }

    public void initView() {
        ((TextView) view.findViewById(R.id.headbar_title)).setText("选择规格");
        pictureImg = (ImageView) view.findViewById(R.id.picture_img);
        drugNameText = (TextView) view.findViewById(R.id.drug_name_text);
        brandText = (TextView) view.findViewById(R.id.brand_text);
        specificationText = (TextView) view.findViewById(R.id.specification_text);
        numberEdit = (LastInputEditText) view.findViewById(R.id.number_edit);
        takingText = (TextView) view.findViewById(R.id.taking_text);
        dosageNumEdit = (LastInputEditText) view.findViewById(R.id.dosag_num_edit);
        dosageNumText = (TextView) view.findViewById(R.id.dosage_num_text);
        frequencyText = (TextView) view.findViewById(R.id.frequency_text);
        cancelText = (TextView) view.findViewById(R.id.cancel_text);
        addText =(TextView) view.findViewById(R.id.add_text);
    }

    public void initClickListener() {
        takingText.setOnClickListener(this);
        dosageNumText.setOnClickListener(this);
        frequencyText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        addText.setOnClickListener(this);
        view.findViewById(R.id.headbar_left_btn).setOnClickListener(this);
    }

    public void process() {
        // Arrays.asList returns fixed-size lists backed by the resource arrays; they are only read
        // by index here.
        takingArray = Arrays.asList(activity.getResources().getStringArray(R.array.taking_array));//途径数组
        takingArrayCode = Arrays.asList(activity.getResources().getStringArray(R.array.taking_code_array));//途径编码数组
        dosageArray = Arrays.asList(activity.getResources().getStringArray(R.array.dosage_unit_array));//单位数组
        dosageArrayCode = Arrays.asList(activity.getResources().getStringArray(R.array.dosage_unit_code_array));//单位编码数组
        frequencyArray = Arrays.asList(activity.getResources().getStringArray(R.array.frequency_array));//频率数组
        frequencyArrayCode = Arrays.asList(activity.getResources().getStringArray(R.array.frequency_code_array));//频率编码数组
        // Only a drug already held by the activity is shown. With none, drugListBean stays null
        // and getDrugSpec sends no request.
        if (activity.drugListBean != null) {
            isBackWrite = true;
            setBundle(activity.drugListBean);
        }
    }

    //获取药品规格集合
    public void getDrugSpec() {
        if (drugListBean == null){
            return;
        }
        // The dialog is dismissed in both the success and error callbacks, so it closes whatever
        // the outcome. On error, the fields keep what setBundle filled in.
        ProgressViewDialog.show(activity.getSupportFragmentManager(),true);
        HashMap<String,Object> map = new HashMap<>();
        // The request carries only the drug code. DrugSpecBean is set as the model, which lets
        // result.getBean() be cast to it in the success callback.
        map.put("drug_code",drugListBean.drug_code);
        CommonNetHelper helper = new CommonNetHelper(ConfigNet.getInstance().drugSpecUrl, new CommonNetHelper.SuccessListener() {
            @Override
            public void responseData(FamilyDoctorBean result) {
                ProgressViewDialog.dismissDialog();
                drugSpecResponse((DrugSpecBean) result.getBean());
            }
        }, new CommonNetHelper.ErrorListener() {
            @Override
            public void responseErrorData(Object volleyError) {
                ProgressViewDialog.dismissDialog();
            }
        });
        helper.setMap(map);
        helper.setModel(DrugSpecBean.class);
        VolleyRequestController.getInstance(activity).sendRequest(helper,this);
    }

    /**
     * Runs after the spec request succeeds and overwrites whatever setBundle filled in. The route,
     * unit and frequency shown here are set on drugListBean with their codes, as the pickers do.
     */
    private void drugSpecResponse(DrugSpecBean drugSpecBean) {
        if (drugSpecBean != null && drugSpecBean.getData() != null){
            numberEdit.setText(String.valueOf(drugSpecBean.getData().getSpecificationNum()));
            dosageNumEdit.setText(drugSpecBean.getData().getDosageNum());
            // Unit code 5 is 适量 in getDosageUnit, which takes no numeric amount, so the amount
            // field is hidden. This step only hides the field; picking a different unit in the
            // unit picker shows it again.
            if (drugSpecBean.getData().getDosageUnit() == 5){
                dosageNumEdit.setVisibility(View.INVISIBLE);
            }
            // getTakingType returns "" for codes outside 1–15, for example 0. An unknown route
            // therefore leaves the text and code set by setBundle unchanged.
            String takingType = getTakingType(drugSpecBean.getData().getTakingType());
            if (!StringUtils.isEmpty(takingType)){
                takingText.setText(takingType);
                drugListBean.takingType = takingType;
                drugListBean.takingTypeCode = String.valueOf(drugSpecBean.getData().getTakingType());
            }
            // Here the stored code is the abbreviation itself: "tid" shows 每天三次 and stores
            // frequencyCode "tid". An unrecognised abbreviation yields "" and is skipped.
            String frequency = getFrequency(drugSpecBean.getData().getFrequency());
            if (!StringUtils.isEmpty(frequency)){
                frequencyText.setText(frequency);
                drugListBean.frequency = frequency;
                drugListBean.frequencyCode = drugSpecBean.getData().getFrequency();
            }
            // getDosageUnit falls back to 片 for any code outside 1–12, so this check never fails.
            // For example, a code of 0 shows 片 while dosageUnitCode is stored as "0".
            String unit = getDosageUnit(drugSpecBean.getData().getDosageUnit());
            if (!StringUtils.isEmpty(unit)){
                dosageNumText.setText(unit);
                drugListBean.dosageUnit = unit;
                drugListBean.dosageUnitCode = String.valueOf(drugSpecBean.getData().getDosageUnit());
            }
        }
    }

    public void setBundle(DrugListBean drugListBean) {
        this.drugListBean = drugListBean;
        if (drugListBean != null) {
            // The image is loaded only when a picture value is present; otherwise the image view
            // keeps what the layout gives it.
            if (!TextUtils.isEmpty(drugListBean.picture)) {
                ImageLoaderUtils.getImageLoaderUtils().displayImage(drugListBean.picture, pictureImg);
            }
            drugNameText.setText(drugListBean.drug_name);
            brandText.setText("品牌: " + drugListBean.brand);
            specificationText.setText("规格: " + drugListBean.specification);
            // The amounts and choice texts come straight from the bean. The codes behind the
            // choices stay on the bean until a picker or the spec reply replaces them.
            numberEdit.setText(drugListBean.specificationNum);
            dosageNumEdit.setText(drugListBean.dosageNum);
            takingText.setText(drugListBean.takingType);
            dosageNumText.setText(drugListBean.dosageUnit);
            // The code is compared as a string because the bean stores codes as text; both the
            // spec reply and the unit picker store them that way.
            if ("5".equals(drugListBean.dosageUnitCode)){
                dosageNumEdit.setVisibility(View.INVISIBLE);
            }
            frequencyText.setText(drugListBean.frequency);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and cancel behave alike. Both hide the keyboard, then either close the activity
            // when a drug was passed in at creation, or call activity.back() when none was.
            case R.id.headbar_left_btn:
                CommonUtils.hideKeyboard(activity);
                if (isBackWrite) {
                    activity.finish();
                } else {
                    activity.back();
                }
                break;
            case R.id.taking_text:
                // The callback's position indexes the code list paired with the shown list. For
                // example, picking position 2 stores takingArrayCode.get(2) as the route code.
                wheelviewPop = new WheelviewPop(activity, takingArray, new WheelviewPop.WheelPopListener() {
                    @Override
                    public void ok_click(int position, String content) {
                        takingText.setText(content);
                        drugListBean.takingType = content;
                        drugListBean.takingTypeCode = takingArrayCode.get(position);
                    }
                });
                wheelviewPop.show();
                break;
            case R.id.dosage_num_text:
                wheelviewPop = new WheelviewPop(activity, dosageArray, new WheelviewPop.WheelPopListener() {
                    @Override
                    public void ok_click(int position, String content) {
                        dosageNumText.setText(content);
                        drugListBean.dosageUnitCode = dosageArrayCode.get(position);
                        drugListBean.dosageUnit = content;
                        // Index 4 is the fifth entry. The inline comment names it 适量, the same
                        // text getDosageUnit returns for code 5.
                        if (position == 4) {//如果选中是"适量"，隐藏用量并设置为"0"
                            dosageNumEdit.setVisibility(View.INVISIBLE);
                            dosageNumEdit.setText("0");
                        } else {
                            dosageNumEdit.setVisibility(View.VISIBLE);
                            // Only an empty amount becomes "1". Switching away from 适量 keeps the
                            // "0" set above, which the add check then refuses until the user types
                            // a number.
                            if (StringUtils.isEmpty(dosageNumEdit.getText().toString())) {
                                dosageNumEdit.setText("1");
                            }
                        }
                    }
                });
                wheelviewPop.show();
                break;
            case R.id.frequency_text:
                wheelviewPop = new WheelviewPop(activity, frequencyArray, new WheelviewPop.WheelPopListener() {
                    @Override
                    public void ok_click(int position, String content) {
                        frequencyText.setText(content);
                        drugListBean.frequency = content;
                        drugListBean.frequencyCode = frequencyArrayCode.get(position);
                    }
                });
                wheelviewPop.show();
                break;
            case R.id.cancel_text:
                CommonUtils.hideKeyboard(activity);
                if (isBackWrite) {
                    activity.finish();
                } else {
                    activity.back();
                }
                break;
            case R.id.add_text:
                CommonUtils.hideKeyboard(activity);
                // The typed numbers are copied onto the bean before validation, so the bean holds
                // them even when a toast stops the add.
                drugListBean.specificationNum = numberEdit.getText().toString();
                drugListBean.dosageNum = dosageNumEdit.getText().toString();
                // These are plain string comparisons: only the exact text "0" or an empty field is
                // refused.
                if ("0".equals(drugListBean.specificationNum) || TextUtils.isEmpty(drugListBean.specificationNum)){
                    ToastUtil.showMessage("数量不可为空或0");
                }else {
                    // The dosage test is skipped when the unit code is "5", matching the hidden
                    // amount field for 适量.
                    if (!"5".equals(drugListBean.dosageUnitCode) && ("0".equals(drugListBean.dosageNum) || TextUtils.isEmpty(drugListBean.dosageNum))){
                        ToastUtil.showMessage("用量不可为空或0");
                    }else {
                        // The activity finishes only on this path, after the drug has been stored
                        // in the shared list.
                        addDrugCheck();
                        activity.finish();
                    }
                }
                break;
        }
    }

    //将已加入没有的药加入到集合中，替换已加入的药
    public void addDrugCheck() {
        // Entries that match the bean on drug_code are removed from the shared static list, and
        // then the bean is appended at the end.
        for (int i = 0; i < WriteDoctorAdviceActivity.druglist.size(); i++) {
            if (drugListBean.drug_code.equals(WriteDoctorAdviceActivity.druglist.get(i).drug_code)) {
                WriteDoctorAdviceActivity.druglist.remove(i);
            }
        }
        WriteDoctorAdviceActivity.druglist.add(drugListBean);
    }

    //获取频次
    public static String getFrequency(String frequency) {
        // Starts empty and is returned unchanged for an empty or unrecognised abbreviation;
        // drugSpecResponse treats "" as no match.
        String checkString = "";
        if (!StringUtils.isEmpty(frequency)) {
            switch (frequency) {
                case "qw"://qw表示1次/周
                    checkString = "每周一次";
                    break;
                case "qid"://qid表示4次/日
                    checkString = "每天四次";
                    break;
                case "bid"://bid表示2次/日
                    checkString = "每天两次";
                    break;
                case "fid"://fid表示5次/日
                    checkString = "每天五次";
                    break;
                case "qd"://qd表示1次/日
                    checkString = "每天一次";
                    break;
                case "tid"://tid表示3次/日
                    checkString = "每天三次";
                    break;
                case "qod"://qod表示隔天1次
                    checkString = "隔天一次";
                    break;
                case "nec"://nec表示必要时用药
                    checkString = "必要时";
                    break;
                case "qn"://qn表示每晚1次
                    checkString = "每晚一次";
                    break;
            }
        }
        return checkString;
    }

    /**
     * Maps a numeric unit code to its display text. Any code outside 1–12, such as 0 or 13, takes
     * the default 片, so the result is never empty.
     */
    public static String getDosageUnit(int dosageUnit) {
        String str;
        switch (dosageUnit) {
            case 1:
                str = "片";
                break;
            case 2:
                str = "丸";
                break;
            case 3:
                str = "颗";
                break;
            case 4:
                str = "毫升";
                break;
            case 5:
                str = "适量";
                break;
            case 6:
                str = "滴";
                break;
            case 7:
                str = "喷";
                break;
            case 8:
                str = "包";
                break;
            case 9:
                str = "克";
                break;
            case 10:
                str = "支";
                break;
            case 11:
                str = "毫克";
                break;
            case 12:
                str = "微克";
                break;
            default:
                str = "片";
                break;
        }
        return str;
    }

    /**
     * Maps a numeric route code to its display text. Codes outside 1–15 return "", which
     * drugSpecResponse treats as no route.
     */
    public static String getTakingType(int takingType) {
        String str = "";
        switch (takingType) {
            case 1:
                str = "口服";
                break;
            case 2:
                str = "局部用药(外用)";
                break;
            case 3:
                str = "舌下给药(含服)";
                break;
            case 4:
                str = "吸入给药";
                break;
            case 5:
                str = "滴眼";
                break;
            case 6:
                str = "滴鼻";
                break;
            case 7:
                str = "喷喉";
                break;
            case 8:
                str = "敷伤口";
                break;
            case 9:
                str = "擦皮肤";
                break;
            case 10:
                str = "其他用药途径";
                break;
            case 11:
                str = "雾化吸入";
                break;
            case 12:
                str = "皮下注射";
                break;
            case 13:
                str = "纳肛";
                break;
            case 14:
                str = "阴道内";
                break;
            case 15:
                str = "吸入";
                break;
        }
        return str;
    }
}
