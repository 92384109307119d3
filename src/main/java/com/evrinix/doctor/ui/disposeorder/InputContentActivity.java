/*
 * Full-screen text editor that returns typed content to its caller. The caller passes a title, an
 * inputType, existing content, a character limit and whether empty text is allowed. A live counter
 * shows the characters remaining and turns red past the limit. Submit checks the text and returns
 * inputType and the text with result code 1001, while the header back action closes without a
 * result.
 */
package com.evrinix.doctor.ui.disposeorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.utils.CommonUtils;
import com.evrinix.frame.base.BaseActivity;
import com.evrinix.frame.utils.ResUtil;
import com.evrinix.frame.utils.ToastUtil;

/**
 * 输入内容
 */
public class InputContentActivity extends BaseActivity {

    /**
     * inputType values. The type is only echoed back, so the caller can tell which field the text
     * belongs to.
     */
    public  final static  int INPUT_TYPE_DOCTOR_DESC = 1;
    public  final static  int INPUT_TYPE_DIAGNOSIS = 2;
    public  final static  int INPUT_TYPE_CONSULT = 3;

    private String title; //头部标题
    private int maxNumber; //最大输入字数
    private int inputType;  //输入类型
    private String inputContent; //输入内容
    private boolean isCanNull; //是否可为空

    private EditText inputEdit;  //输入内容
    private TextView wordNumberText; //已输入多少字文本

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_input_content);
        inputEdit = (EditText) findViewById(R.id.input_edit);
        wordNumberText = (TextView) findViewById(R.id.word_number_text);
        inputEdit.requestFocus();

        //提交
        setHeadRightBtn(R.string.submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCheck();
            }
        });

        //头部监听
        setHeaderListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(InputContentActivity.this);
                // No result is set on this path, so the caller receives the default canceled
                // result.
                finish();
            }
        });
        process();
    }

    public void process() {

        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            // Defaults when extras are missing: type 1, a limit of 200, and empty text not
            // allowed.
            inputType = getIntent().getIntExtra("inputType", INPUT_TYPE_DOCTOR_DESC);
            inputContent = getIntent().getStringExtra("inputContent");
            maxNumber = getIntent().getIntExtra("maxNumber", 200);
            isCanNull = getIntent().getBooleanExtra("isCanNull", false);
        }

        if (!TextUtils.isEmpty(title)) {
            setHeaderTitle(title);
        }

        if (!TextUtils.isEmpty(inputContent)) {
            // The text watcher is added only after this, so the counter for preloaded text is set
            // by an explicit inputCheck call here.
            inputEdit.setText(inputContent);
            //输入内容检测
            inputCheck(inputContent);

        } else {
            // Nothing is preloaded, so the full limit shows as remaining.
            wordNumberText.setText(maxNumber + "");
        }

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //输入内容检测
                inputCheck(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //使光标默认在最后
        CharSequence text = inputEdit.getText();
        // Moves the cursor after any preloaded text, so typing appends to it.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * 输入内容检测
     * @param s
     */
    public void inputCheck(CharSequence s) {

        // Remaining characters can go negative: with a limit of 200, 205 characters show -5 in
        // red, and exactly 200 shows 0 in gray.
        wordNumberText.setText((maxNumber - s.length()) + "");
        if ((maxNumber - s.length() < 0)) {
            wordNumberText.setTextColor(ResUtil.getColor(R.color.red_f20028));
        } else {
            wordNumberText.setTextColor(ResUtil.getColor(R.color.color_light_gray));
        }
    }

    /**
     * 保存输入内容检测
     */
    public void saveCheck() {

        inputContent = inputEdit.getText().toString();

        // When empty text is not allowed, non-empty text must also fit the limit before it is
        // returned.
        if (!TextUtils.isEmpty(inputContent) && !isCanNull) {

            // 不能超过maxNumber字
            if (inputContent.length() > maxNumber){
                ToastUtil.showMessage(ResUtil.getString(R.string.word_num_msg));
                return;
            }
            //不能为空
            CommonUtils.hideKeyboard(this);
            Intent intent = new Intent();
            intent.putExtra("inputType", inputType);
            intent.putExtra("inputContent", inputContent);
            // Callers read result code 1001 and the extras inputType and inputContent.
            setResult(1001, intent);
            finish();
        } else if(isCanNull){
            CommonUtils.hideKeyboard(this);
            //可为空
            Intent intent = new Intent();
            intent.putExtra("inputType", inputType);
            intent.putExtra("inputContent", inputContent);
            setResult(1001, intent);
            finish();
        }else{
            // Reached only when the text is empty and empty text is not allowed.
            ToastUtil.showMessage(ResUtil.getString(R.string.word_num_null_msg));
        }
    }
}
