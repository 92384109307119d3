/*
 * Keeps the camera, gallery and crop flow of PhotoSelectionHandler but turns the chosen image into
 * a Bitmap before handing it on. Subclasses return a listener extending the inner
 * PhotoActionListener. Its uri callback opens the uri through the stored context, decodes it, and
 * then calls the Bitmap callback.
 */
package com.evrinix.doctor.ui.mine.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evrinix.doctor.ui.mine.PhotoSelectionHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照/相册/裁剪流程沿用 PhotoSelectionHandler，只是把选中的图片读成 Bitmap 交给监听。
 * 宿主用 startPhotoActivity 启动 intent，并把 onActivityResult 交给 handlePhotoActivityResult。
 */
public abstract class PhotoSelectorHandler extends PhotoSelectionHandler {

	private Context mContext;

	public PhotoSelectorHandler(Context context) {
		super(context, null);
		this.mContext = context;
	}

	@Override
	public abstract PhotoActionListener getListener();

	public abstract class PhotoActionListener extends PhotoSelectionHandler.PhotoActionListener {

		/**
		 * 读取 uri 对应的图片后回调 onPhotoSelect(Bitmap)；图片读不出时传 null。
		 */
		@Override
		public void onPhotoSelect(Uri uri) throws FileNotFoundException {
			// openInputStream throws FileNotFoundException when the uri cannot be opened, and it
			// leaves this method before any decoding.
			InputStream in = mContext.getContentResolver().openInputStream(uri);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// 读完了，关闭失败不影响图片
				}
			}
			onPhotoSelect(bitmap);
		}

		public abstract void onPhotoSelect(Bitmap bmp) throws FileNotFoundException;
	}
}
