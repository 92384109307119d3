/*
 * Hosts the screen where a doctor fills in an advice form for one inquiry: three text sections, an
 * optional drug list and a recipe note. Section text is edited on a separate input screen and
 * comes back through onActivityResult, while drugs live in the static druglist that onResume
 * redraws. After every change, checkPreviewBtnState decides whether the preview button is enabled.
 * The drug list is cached in SharedPreferences under the inquiry id in onStop, restored and
 * removed from the cache in onCreate, and cleared in onDestroy.
 */
package com.evrinix.doctor.ui.disposeorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinix.doctor.R;
import com.evrinix.doctor.bean.ServiceTypeBean;
import com.evrinix.doctor.publicdialog.PublicDialogUtils;
import com.evrinix.doctor.ui.disposeorder.adapter.DrugListAdapter;
import com.evrinix.doctor.ui.disposeorder.bean.DrugBean;
import com.evrinix.doctor.ui.disposeorder.bean.DrugListBean;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.StringUtils;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WriteDoctorAdviceActivity extends BaseActivity implements View.OnClickListener {
   public static final String SERVICE_TYPE = "service_type";
   private LinearLayout doctorDescLin, initialCheckLin, inquiryConsultLin, recipeCheckLin;
   private TextView doctorDescText, initialCheckText, inquiryConsultText, addMedicineText, previewText, recipeStatusText;
   private ImageView doctorDescImg, initialCheckImg, inquiryConsultImg, recipeStatusImg;
   private ListView medicineListview;
   private EditText recipeCheckEdit;
   private DrugListAdapter drugListAdapter;
   /**
    * Static, so it outlives this activity instance; onResume redraws from whatever it holds on
    * return, and onDestroy empties it.
    */
   public static ArrayList<DrugListBean> druglist = new ArrayList<DrugListBean>();
   /**
    * Set only from onActivityResult, so they stay null until a section has been edited once; the
    * preview check reads these, while the preview itself reads the text views.
    */
   private String doctorDescStr, initialCheckStr, inquiryConsultStr;
   private String recipeStr = "";
   private DrugBean drugBean;
   private String inquery_id;
   private String isCanMakeRecipe;
   private String service_type;
   private String complaints_show, diagnosis_show, proposal_show;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setLayoutView(R.layout.activity_write_advice);
      setHeaderTitle(R.string.doctoradvise_title);
      if (getIntent() != null) {
         // Must be read before getMedicineInfoFromLocal runs below, because it is the preference
         // key used for the cached drug list.
         inquery_id = getIntent().getStringExtra("inquery_id");
         isCanMakeRecipe = getIntent().getStringExtra("isCanMakeRecipe");
         complaints_show = getIntent().getStringExtra("complaints_show");
         diagnosis_show = getIntent().getStringExtra("diagnosis_show");
         proposal_show = getIntent().getStringExtra("proposal_show");
         service_type = getIntent().getStringExtra(SERVICE_TYPE);
      }
      // Runs before initView, so a restored list replaces druglist before onResume first binds it
      // to the adapter.
      getMedicineInfoFromLocal();
      initView();
      initClickListener();
      // The layout's own label stays unless the intent sets isCanMakeRecipe to exactly "Y".
      if ("Y".equals(isCanMakeRecipe)) {
         recipeStatusText.setText("处方");
      }
   }

   public void initView() {
      doctorDescLin = (LinearLayout) findViewById(R.id.doctor_desc_lin);
      doctorDescText = (TextView) findViewById(R.id.doctor_desc_text);
      initialCheckLin = (LinearLayout) findViewById(R.id.initial_check_lin);
      initialCheckText = (TextView) findViewById(R.id.initial_check_text);
      inquiryConsultLin = (LinearLayout) findViewById(R.id.inquiry_consult_lin);
      inquiryConsultText = (TextView) findViewById(R.id.inquiry_consult_text);
      addMedicineText = (TextView) findViewById(R.id.add_medicine_text);
      medicineListview = (ListView) findViewById(R.id.medicine_listview);
      previewText = (TextView) findViewById(R.id.preview_text);
      recipeCheckLin = ((LinearLayout) findViewById(R.id.recipe_check_lin));
      recipeCheckEdit = ((EditText) findViewById(R.id.recipe_check_edit));
      recipeStatusText = ((TextView) findViewById(R.id.recipe_status_text));

      doctorDescImg = ((ImageView) findViewById(R.id.doctor_desc_img));
      initialCheckImg = ((ImageView) findViewById(R.id.initial_check_img));
      inquiryConsultImg = ((ImageView) findViewById(R.id.inquiry_consult_img));
      recipeStatusImg = ((ImageView) findViewById(R.id.recipe_status_img));
      // Starts disabled; only checkPreviewBtnState turns it on once the required content exists.
      previewText.setEnabled(false);

      // Each section is shown only when its flag is exactly "Y"; a missing extra leaves it null
      // and the section is hidden.
      if ("Y".equals(complaints_show)) {
         doctorDescLin.setVisibility(View.VISIBLE);
      } else {
         doctorDescLin.setVisibility(View.GONE);
      }

      if ("Y".equals(diagnosis_show)) {
         initialCheckLin.setVisibility(View.VISIBLE);
      } else {
         initialCheckLin.setVisibility(View.GONE);
      }

      if ("Y".equals(proposal_show)) {
         inquiryConsultLin.setVisibility(View.VISIBLE);
      } else {
         inquiryConsultLin.setVisibility(View.GONE);
      }

   }

   public void initClickListener() {
      doctorDescLin.setOnClickListener(this);
      initialCheckLin.setOnClickListener(this);
      inquiryConsultLin.setOnClickListener(this);
      addMedicineText.setOnClickListener(this);
      previewText.setOnClickListener(this);
      recipeCheckEdit.addTextChangedListener(new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-checks the button on every keystroke because the recipe note becomes required
            // once drugs are listed and prescribing is allowed.
            checkPreviewBtnState();
            // Only shows a message when the text reaches 20 characters; nothing here stops further
            // input.
            if (recipeCheckEdit.getText().length() >= 20) {
               ToastUtil.showMessage("最多输入20个字");
            }
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void afterTextChanged(Editable s) {
         }
      });

      medicineListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
         @Override
         public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Deletion happens only after the user confirms in the dialog.
            deleteDialog(position);
            return false;
         }
      });
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The adapter is created lazily on the first resume, so every later return from another
      // screen just rebinds the current list.
      updateDrugListView();
   }

   public void updateDrugListView() {
      if (drugListAdapter == null) {
         drugListAdapter = new DrugListAdapter(this);
         // The adapter is handed druglist each time because getMedicineInfoFromLocal may have
         // replaced the list object.
         drugListAdapter.setDruglist(druglist);
         medicineListview.setAdapter(drugListAdapter);
      } else {
         drugListAdapter.setDruglist(druglist);
         drugListAdapter.notifyDataSetChanged();
      }
      if (druglist.size() > 0) {
         recipeStatusImg.setVisibility(View.VISIBLE);
         if ("Y".equals(isCanMakeRecipe)) {
            // The recipe note row appears only when drugs exist and prescribing is allowed.
            recipeCheckLin.setVisibility(View.VISIBLE);
         }
         checkPreviewBtnState();
      } else {
         // With no drugs, the note is cleared so stale text can't satisfy the preview check later.
         recipeCheckEdit.setText("");
         recipeStatusImg.setVisibility(View.INVISIBLE);
         recipeCheckLin.setVisibility(View.GONE);
         checkPreviewBtnState();
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {

      // Request code 1000 is used for all three sections and for adding a drug; only a result with
      // code 1001 and data is handled, and inputType picks the section.
      if (requestCode == 1000 && resultCode == 1001 && data != null) {
         int inputType = data.getIntExtra("inputType", 0);
         switch (inputType) {
            case InputContentActivity.INPUT_TYPE_DOCTOR_DESC: // 医生主诉
               doctorDescStr = data.getStringExtra("inputContent");
               // An empty returned value hides the text and its indicator but is still stored, so
               // the preview check treats that section as empty.
               if (!TextUtils.isEmpty(doctorDescStr) && doctorDescStr.length() > 0) {
                  doctorDescText.setVisibility(View.VISIBLE);
                  doctorDescText.setText(doctorDescStr);
                  doctorDescImg.setVisibility(View.VISIBLE);
               } else {
                  doctorDescText.setVisibility(View.GONE);
                  doctorDescImg.setVisibility(View.INVISIBLE);
               }
               break;

            case InputContentActivity.INPUT_TYPE_DIAGNOSIS: // 诊断
               initialCheckStr = data.getStringExtra("inputContent");
               if (!TextUtils.isEmpty(initialCheckStr) && initialCheckStr.length() > 0) {
                  initialCheckText.setVisibility(View.VISIBLE);
                  initialCheckText.setText(initialCheckStr);
                  initialCheckImg.setVisibility(View.VISIBLE);
               } else {
                  initialCheckText.setVisibility(View.GONE);
                  initialCheckImg.setVisibility(View.INVISIBLE);
               }
               break;

            case InputContentActivity.INPUT_TYPE_CONSULT: // 问诊建议
               inquiryConsultStr = data.getStringExtra("inputContent");
               if (!TextUtils.isEmpty(inquiryConsultStr) && inquiryConsultStr.length() > 0) {
                  inquiryConsultText.setVisibility(View.VISIBLE);
                  inquiryConsultText.setText(inquiryConsultStr);
                  inquiryConsultImg.setVisibility(View.VISIBLE);
               } else {
                  inquiryConsultText.setVisibility(View.GONE);
                  inquiryConsultImg.setVisibility(View.INVISIBLE);
               }
               break;
         }
         // Runs after any handled result, since each section can change whether preview is
         // allowed.
         checkPreviewBtnState();
      }
   }

   @Override
   public void onClick(View v) {
      Intent intent;
      switch (v.getId()) {
         case R.id.doctor_desc_lin: // 医生主诉
            intent = new Intent(WriteDoctorAdviceActivity.this, InputContentActivity.class);
            intent.putExtra("inputType", InputContentActivity.INPUT_TYPE_DOCTOR_DESC);
            intent.putExtra("title", "医生主诉");
            intent.putExtra("inputContent", doctorDescText.getText().toString());
            // Each section passes its current text so editing starts from what is shown; the
            // diagnosis screen alone also gets isCanNull.
            intent.putExtra("maxNumber", 200);
            startActivityForResult(intent, 1000);
            break;

         case R.id.initial_check_lin: // 诊断
            intent = new Intent(WriteDoctorAdviceActivity.this, InputContentActivity.class);
            intent.putExtra("inputType", InputContentActivity.INPUT_TYPE_DIAGNOSIS);
            intent.putExtra("title", "诊断");
            intent.putExtra("inputContent", initialCheckText.getText().toString());
            intent.putExtra("maxNumber", 200);
            intent.putExtra("isCanNull", true);
            startActivityForResult(intent, 1000);
            break;

         case R.id.inquiry_consult_lin: // 问诊建议
            intent = new Intent(WriteDoctorAdviceActivity.this, InputContentActivity.class);
            intent.putExtra("inputType", InputContentActivity.INPUT_TYPE_CONSULT);
            intent.putExtra("title", "问诊建议");
            intent.putExtra("inputContent", inquiryConsultText.getText().toString());
            intent.putExtra("maxNumber", 500);
            startActivityForResult(intent, 1000);
            break;

         case R.id.edit_text: // 编辑用药信息
            // The clicked view's tag must hold the row index as text; anything else makes parseInt
            // throw, and an index outside druglist throws in get.
            int position = Integer.parseInt(v.getTag().toString());
            intent = new Intent(WriteDoctorAdviceActivity.this, MedicineSearchActivity.class);
            intent.putExtra("inquery_id", inquery_id);
            intent.putExtra("drugListBean", druglist.get(position));
            // Started without a result code, so nothing comes back through onActivityResult;
            // onResume refreshes the list on return.
            startActivity(intent);
            break;

         case R.id.add_medicine_text: // 搜索药品
            // The limit is checked only here, before the search screen opens; with five drugs
            // listed the screen is never opened.
            if (druglist.size() == 5) {
               ToastUtil.showMessage("操作失败，只能添加五条药品");
               return;
            }

            intent = new Intent(WriteDoctorAdviceActivity.this, MedicineSearchActivity.class);
            intent.putExtra("inquery_id", inquery_id);
            startActivityForResult(intent, 1000);
            break;

         case R.id.preview_text: // 预览
            // The preview bean is built from the visible text views, not the stored strings, so it
            // matches exactly what the user sees.
            drugBean = new DrugBean();
            drugBean.consult = inquiryConsultText.getText().toString();
            drugBean.doctor_desc = doctorDescText.getText().toString();
            drugBean.initial_check = initialCheckText.getText().toString();
            drugBean.inquery_id = inquery_id;
            drugBean.isCanMakeRecipe = isCanMakeRecipe;
            drugBean.recipe_check = recipeCheckEdit.getText().toString();
            Intent previewIntent = new Intent(WriteDoctorAdviceActivity.this, PreviewActivity.class);
            previewIntent.putExtra("drugBean", drugBean);
            previewIntent.putExtra("druglist", druglist);
            // The service type is forwarded only when it equals SERVICE_P; for any other value the
            // preview screen gets no such extra.
            if (!StringUtils.isEmpty(service_type) && service_type.equals(ServiceTypeBean.SERVICE_P)) {
               previewIntent.putExtra(PreviewActivity.SERVICE_TYPE, service_type);
            }
            startActivity(previewIntent);
            break;

      }
   }

   /**
    * 检查预览按钮状态：医生主诉、问诊建议等必填项，有用药信息之后，处方验方内容必填
    */
   public void checkPreviewBtnState() {
      recipeStr = recipeCheckEdit.getText().toString();

      // The first matching rule disables the button. Example: complaints shown and never filled
      // leaves it disabled even with drugs listed; diagnosis is never required, even when shown.
      boolean previewBtnState = true;
      if ("Y".equals(complaints_show) && TextUtils.isEmpty(doctorDescStr)) {
         previewBtnState = false;
      } else if ("Y".equals(proposal_show) && TextUtils.isEmpty(inquiryConsultStr)) {
         previewBtnState = false;
      } else if ("Y".equals(isCanMakeRecipe) && druglist.size() > 0 && TextUtils.isEmpty(recipeStr)) {
         previewBtnState = false;
      } else if (TextUtils.isEmpty(doctorDescStr) && TextUtils.isEmpty(initialCheckStr)
            && TextUtils.isEmpty(inquiryConsultStr) && druglist.size() == 0) {
         previewBtnState = false;
      }

      previewText.setEnabled(previewBtnState);
   }

   public void deleteDialog(final int pos) {
      // The first listener only closes the dialog; the second also deletes.
      PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "确定删除用药信息？", this, ResUtil.getString(R.string.cancel),
            ResUtil.getString(R.string.confirm), new View.OnClickListener() {
               public void onClick(View v) {
                  PublicDialogUtils.getInstance().dismissDialog();
               }
            }, new View.OnClickListener() {
               public void onClick(View v) {
                  PublicDialogUtils.getInstance().dismissDialog();
                  // pos is the row index captured when the long click happened, so it assumes the
                  // list hasn't changed while the dialog was open.
                  druglist.remove(pos);
                  // Redrawing also resets the recipe note and re-checks preview when the last drug
                  // is removed.
                  updateDrugListView();
               }
            });
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Caching only a non-empty list means an emptied list writes nothing; the earlier entry was
      // already removed when it was loaded.
      if (druglist != null && druglist.size() > 0) {
         saveMedicineInfoToLocal();
      }
   }

   @Override
   public void onDestroy() {
      // onStop runs before this, so the list is cached before it is cleared here.
      super.onDestroy();
      if(druglist != null && druglist.size() > 0) {
         druglist.clear();
      }
   }

   public static final String MEDICINE_INFO = "MEDICINE_INFO";

   /**
    * 缓存医生开方填写的内容，避免编辑过程中退出
    */
   private boolean saveMedicineInfoToLocal() {
      boolean isOk = false;
      if (druglist == null) {
         return false;
      }

      if (StringUtils.isEmpty(inquery_id)) {
         return false;
      }

      SharedPreferences preferences = getSharedPreferences(MEDICINE_INFO, MODE_PRIVATE);
      Gson gson = new Gson();
      // The whole list is stored as one JSON string under the inquiry id, so each inquiry keeps at
      // most one cached list.
      String json = gson.toJson(druglist);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString(inquery_id, json);
      // commit writes synchronously and reports success; the result is returned but no caller
      // shown uses it.
      if (editor.commit()) {
         isOk = true;
      }
      return isOk;
   }

   private boolean getMedicineInfoFromLocal() {
      boolean isOk = false;
      SharedPreferences preferences = getSharedPreferences(MEDICINE_INFO, MODE_PRIVATE);
      // Gives an empty string when no entry exists for this inquiry, and then druglist is left
      // untouched.
      String medicineInfo = preferences.getString(inquery_id, "");

      if (!StringUtils.isEmpty(medicineInfo)) {
         Gson gson = new Gson();
         // Replaces the static list object rather than filling it, so anything still holding the
         // old list keeps the old contents.
         druglist = gson.fromJson(medicineInfo, new TypeToken<List<DrugListBean>>(){}.getType());
         SharedPreferences.Editor editor = preferences.edit();
         // The entry is removed right after reading, so a restore happens only once until onStop
         // caches again.
         editor.remove(inquery_id);
         if (editor.commit()) {
            isOk = true;
         }
      }
      return isOk;
   }
}
