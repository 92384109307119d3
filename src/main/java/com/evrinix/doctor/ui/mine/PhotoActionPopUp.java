/*
 * Dialog that offers take photo, choose from album and cancel, and reports the choice to a
 * Listener given at construction. Each button dismisses the dialog first and then calls the
 * matching listener method. Tapping the root layout or outside the dialog only dismisses it, with
 * no listener call. Views are looked up in onCreate, so the click handlers can only be attached
 * after that lookup.
 */
package com.evrinix.doctor.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;

public class PhotoActionPopUp extends Dialog {
	public static interface Listener {
		public void onTakePhotoChosen();

		public void onPickFromGalleryChosen();

		public void onCancel();
	}

	/**
	 * Expected to be non-null, since every button handler calls it without a check.
	 */
	private Listener listener;

	public PhotoActionPopUp(Context context, Listener listener) {
		super(context, R.style.ChoicePicDialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choicepic);
		// Touching outside closes the dialog with no listener callback, the same as tapping the
		// background layout.
		setCanceledOnTouchOutside(true);
		initViews();
		// Must follow initViews, which fills the view fields these handlers use.
		viewEvents();
	}

	/** 设置各事件 */
	private void viewEvents() {
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoActionPopUp.this.dismiss();
				listener.onTakePhotoChosen();
			}
		});
		chose_from_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoActionPopUp.this.dismiss();
				listener.onPickFromGalleryChosen();
			}
		});

		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoActionPopUp.this.dismiss();
				listener.onCancel();
			}
		});

		// The background layout only closes the dialog, so onCancel is not called on this path.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoActionPopUp.this.dismiss();

			}
		});

	}

	private TextView btn_cancle, btn_take_photo, chose_from_album;
	private RelativeLayout parent;

	/** 初始化控件 */
	private void initViews() {
		btn_cancle = (TextView) findViewById(R.id.btn_cancle);
		chose_from_album = (TextView) findViewById(R.id.chose_from_album);
		btn_take_photo = (TextView) findViewById(R.id.btn_take_photo);
		parent = (RelativeLayout) findViewById(R.id.parent);

	}

}
