/*
 * Offers three ways to get a picture: take a photo, pick from the album, or cancel. Each choice
 * dismisses the dialog first and then calls the matching OnChoicePicBack method, so the callback
 * passed to the constructor must not be null. Tapping the parent layout or touching outside the
 * dialog only dismisses it, with no callback.
 */
package com.evrinix.doctor.ui.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;

public class ChoicePicDialog extends Dialog {
	private TextView btn_cancle;
	private TextView chose_from_album;
	private TextView btn_take_photo;
	private OnChoicePicBack onBack;
	private RelativeLayout parent;

	public ChoicePicDialog(Context context, OnChoicePicBack onBack) {
		super(context, R.style.ChoicePicDialog);
		this.onBack = onBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choicepic);
		setCanceledOnTouchOutside(true);
		initViews();
		viewEvents();
	}

	private void viewEvents() {
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChoicePicDialog.this.dismiss();
				onBack.onTakePho();
			}
		});
		chose_from_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChoicePicDialog.this.dismiss();
				onBack.onChooseFromAlbum();
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChoicePicDialog.this.dismiss();
				onBack.onCancel();
			}
		});
		// The parent layout acts as a backdrop: tapping it dismisses without any callback, unlike
		// the cancel button.
		parent.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	private void initViews() {
		btn_cancle = (TextView) this.findViewById(R.id.btn_cancle);
		chose_from_album = (TextView) this.findViewById(R.id.chose_from_album);
		btn_take_photo = (TextView) this.findViewById(R.id.btn_take_photo);
		parent=(RelativeLayout) this.findViewById(R.id.parent);
	}

	/**
	 * Receives the user's choice after the dialog has already been dismissed.
	 */
	public interface OnChoicePicBack {
		public void onTakePho();

		public void onChooseFromAlbum();
		
		public void onCancel();
	}
}
