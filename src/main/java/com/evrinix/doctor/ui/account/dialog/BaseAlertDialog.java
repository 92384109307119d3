/*
 * Builds a simple alert dialog in stages. builder inflates the layout, hides the message, the
 * content area and both buttons, and creates the Dialog. Each setter then fills one part and makes
 * it visible, and show displays the dialog. Every setter uses the views made by builder, so
 * calling one before builder throws a NullPointerException.
 */
package com.evrinix.doctor.ui.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;

/**
 * 链式调用的提示框：new BaseAlertDialog(context).builder().setMsg(..).addView(..)
 * .setNegativeButton(..).setPositiveButton(..).show()。没有设置的部分不显示。
 */
public class BaseAlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtMsg;
	private LinearLayout layoutContent;
	private Button btnNegative;
	private Button btnPositive;

	public BaseAlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * 创建对话框，其它方法都要在它之后调用。
	 */
	public BaseAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_base_alert, null);
		txtMsg = (TextView) view.findViewById(R.id.base_alert_msg);
		layoutContent = (LinearLayout) view.findViewById(R.id.base_alert_content);
		btnNegative = (Button) view.findViewById(R.id.base_alert_negative);
		btnPositive = (Button) view.findViewById(R.id.base_alert_positive);
		txtMsg.setVisibility(View.GONE);
		layoutContent.setVisibility(View.GONE);
		btnNegative.setVisibility(View.GONE);
		btnPositive.setVisibility(View.GONE);

		// Created after the views are set up, with the IdentifyDialog style. Both button listeners
		// dismiss this same instance.
		dialog = new Dialog(context, R.style.IdentifyDialog);
		dialog.setContentView(view);
		return this;
	}

	public BaseAlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		txtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 把 view 加到提示文字和按钮之间。
	 */
	public BaseAlertDialog addView(View view) {
		// Views are appended, so calling addView twice stacks both views in the order they were
		// added.
		layoutContent.addView(view);
		layoutContent.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 左边按钮，text 为空时显示“取消”；点击后先回调 listener（可为 null），再关闭对话框。
	 */
	public BaseAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		// The text is set on each call, so calling this again replaces the label and the listener
		// of the same button.
		btnNegative.setText(TextUtils.isEmpty(text) ? context.getString(R.string.cancel) : text);
		btnNegative.setVisibility(View.VISIBLE);
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// The dialog is always dismissed after the listener runs, so the listener cannot
				// keep it open.
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * 右边按钮，text 为空时显示“确定”；点击后回调 listener（可为 null），isDismiss 为 true 时再关闭对话框。
	 */
	public BaseAlertDialog setPositiveButton(String text, final View.OnClickListener listener, final boolean isDismiss) {
		btnPositive.setText(TextUtils.isEmpty(text) ? context.getString(R.string.affirm) : text);
		btnPositive.setVisibility(View.VISIBLE);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// With isDismiss false, the click leaves the dialog open.
				if (isDismiss) {
					dialog.dismiss();
				}
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
