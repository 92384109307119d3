/*
 * Shows a two-button dialog for the service phone number. Cancel just closes it; call closes it
 * and hands the number to the dialer. The views are looked up in onCreate, so they exist only
 * after the dialog is first shown.
 */
package com.evrinix.doctor.ui.clinic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrinix.doctor.R;
import com.evrinix.frame.utils.ResUtil;

/**
 * 客服电话对话框：显示 R.string.service_pho，点“呼叫”打开拨号界面并填好号码。
 */
public class ServerPhoneDialog extends Dialog {

    /**
     * Used to start the dialer, so it should be an Activity context; a non-Activity context would
     * need FLAG_ACTIVITY_NEW_TASK on the intent.
     */
    private Context context;
    private Button cancel, call;

    public ServerPhoneDialog(Context context) {
        // Applies the IdentifyDialog style at construction, before any layout is set.
        super(context, R.style.IdentifyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_server_phone);
        cancel = (Button) findViewById(R.id.server_phone_cancel);
        call = (Button) findViewById(R.id.server_phone_call);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the dialog is already gone when the user returns from the
                // dialer.
                dismiss();
                // 号码取自客服电话文字中的数字，如“客服电话：400-000-0000”得到 4000000000。
                // 用 ACTION_DIAL 交给拨号界面，由用户确认后拨出，不需要打电话权限。
                String phone = ResUtil.getString(R.string.service_pho).replaceAll("[^0-9]", "");
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                context.startActivity(intent);
            }
        });
    }
}
