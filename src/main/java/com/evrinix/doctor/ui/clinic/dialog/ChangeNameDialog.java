/*
 * Shows a dialog for editing a clinic's name, filled in with the current name, and passes the
 * trimmed new name to the caller's ChangeCallBack when Enter is pressed. The constructor stores
 * the name and the callback. onCreate sets the layout and then calls initViews and viewEvents in
 * that order, because the click handlers use widgets that initViews must find first.
 */
package com.evrinix.doctor.ui.clinic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrinix.doctor.R;

public class ChangeNameDialog extends Dialog {

    private Button cancel, enter;
    private EditText editName;
    private Context context;
    private String clinicName;
    private ChangeCallBack callBack;

    /**
     * 自定义接口，用于回调确定按钮点击事件
     *
     */
    public interface ChangeCallBack {
        public void onEnterBack(String name);
    }

    /**
     * callBack is called with no null check once the user confirms non-blank text, so the caller
     * must supply one.
     */
    public ChangeNameDialog(Context context, String clinicName, ChangeCallBack callBack) {
        super(context, R.style.IdentifyDialog);
        this.context = context;
        this.clinicName = clinicName;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_clincname);
        initViews();
        viewEvents();
    }

    private void viewEvents() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input such as "  Clinic A " comes back as "Clinic A", and
                // input made only of spaces becomes empty.
                String editString = editName.getText().toString().trim();
                // Blank input skips the callback, but the dialog still closes, so the caller sees
                // no change and gets no error.
                if (!TextUtils.isEmpty(editString)) {
                    callBack.onEnterBack(editString);
                }
                dismiss();// 确定完以后立即关闭dialog
            }
        });
    }

    private void initViews() {
        cancel = (Button) findViewById(R.id.btn_cancle);
        enter = (Button) findViewById(R.id.btn_enter);
        editName = (EditText) findViewById(R.id.change_name);
        // A null or empty name leaves the edit box with its layout default.
        if (!TextUtils.isEmpty(clinicName)) {
            editName.setText(clinicName);
        }
    }
}
