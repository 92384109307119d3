/*
 * Drives getting a photo from the camera or the gallery, optionally cropping it, and hands the
 * final image Uri to a listener supplied by the subclass. showPopupWindow opens the choice dialog
 * with the listener from getListener. Each choice builds an intent that the subclass launches in
 * startPhotoActivity, and the host must pass activity results to handlePhotoActivityResult. With
 * cropping on, the capture or pick result starts a crop whose result carries the image. With
 * cropping off, the capture or pick is started under the crop request code, so its result goes
 * straight to onPhotoSelect. The temp and crop-target Uris are created once in the constructor and
 * reused.
 */
package com.evrinix.doctor.ui.mine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evrinix.doctor.R;
import com.evrinix.doctor.utils.PhotoUtils;

import java.io.FileNotFoundException;

public abstract class PhotoSelectionHandler {
	public final String TAG = PhotoSelectionHandler.class.getSimpleName();

	private static final int REQUEST_CODE_CAMERA_WITH_DATA = 1001;
	private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 1002;
	private static final int REQUEST_CROP_PHOTO = 1003;

	/**
	 * Crop size used when the contacts provider reports no maximum photo dimension.
	 */
	private static final int mDefaultPhotoDim = 720;
	/**
	 * Static, so it is shared by all instances. Once a nonzero size has been read, later instances
	 * reuse it without another query.
	 */
	private static int mPhotoDim;
	/**
	 * Side length in pixels passed to the crop intent. It is fixed at construction.
	 */
	private final int mPhotoPickSize;
	Context mContext;
	Uri mTempPhotoUri;
	Uri mCroppedPhotoUri;
	private View mPhotoView;
	private PhotoActionPopUp mPopup;
	/** 是否裁剪图片标识 */
	public boolean isCropped = false;

	public abstract PhotoActionListener getListener();

	/**
	 * Base class for the listeners that subclasses supply. Camera and gallery choices both target
	 * mTempPhotoUri, and if no app can handle the intent, only a toast is shown.
	 */
	public abstract class PhotoActionListener implements PhotoActionPopUp.Listener {
		@Override
		public void onTakePhotoChosen() {
			try {
				startTakePhotoActivity(mTempPhotoUri);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onPickFromGalleryChosen() {
			try {
				startPickFromGalleryActivity(mTempPhotoUri);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			mPopup.dismiss();
		}

		public abstract void onPhotoSelect(Uri uri) throws FileNotFoundException;
	}

	/**
	 * Implemented by the host to launch the intent. The host must route the result for requestCode
	 * back to handlePhotoActivityResult; uri is the image the intent acts on.
	 */
	public abstract void startPhotoActivity(Intent intent, int requestCode, Uri uri);

	public void showPopupWindow() {
		PhotoSelectionHandler.PhotoActionListener listener = getListener();
		// With no listener, no dialog is shown and mPopup keeps its previous value.
		if (listener != null) {
			mPopup = new PhotoActionPopUp(mContext, listener);
			mPopup.show();
		}
	}

	/**
	 * Returns true when it consumed the result. It returns false for unknown request codes and for
	 * any non-OK result, leaving those to the caller.
	 */
	public boolean handlePhotoActivityResult(int requestCode, int resultCode, Intent data) {
		PhotoSelectionHandler.PhotoActionListener listener = getListener();
		switch (requestCode) {
		case REQUEST_CODE_CAMERA_WITH_DATA:
		case REQUEST_CODE_PHOTO_PICKED_WITH_DATA:
			if (resultCode == Activity.RESULT_OK) {
				// case one use camera case two photo picker
				Uri uri = null;
				// Gallery picks return the chosen Uri in data. A camera capture written to the
				// extra output Uri may return no data, so the temp Uri is used instead.
				if (data != null && data.getData() != null) {
					uri = data.getData();
				} else {
					uri = mTempPhotoUri;
				}
				doCropPhoto(uri, mCroppedPhotoUri);
				return true;
			}
			break;
		case REQUEST_CROP_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				Uri croppedImageUri = null;
				if (data != null && data.getData() != null) {
					croppedImageUri = data.getData();
				} else {
					// Without data, the image is in the crop target when cropping is on, otherwise
					// in the temp Uri the camera wrote to.
					croppedImageUri = isCropped ? mCroppedPhotoUri : mTempPhotoUri;
				}

				try {
					// The temp file is removed after the listener has read the result.
					listener.onPhotoSelect(croppedImageUri);
					// Runs only after onPhotoSelect returns normally. If onPhotoSelect throws
					// FileNotFoundException, the temp entry stays, only a log line is written, and
					// the result still counts as handled.
					mContext.getContentResolver().delete(mTempPhotoUri, null, null);

				} catch (FileNotFoundException e) {
					Log.i(TAG, "file not exist");
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 是否裁剪图片标识 true：裁剪 flase：不裁剪
	 * 
	 * @return
	 */
	public boolean isCropped() {
		return this.isCropped;
	}

	/**
	 * 设置是否裁剪
	 * 
	 * @param isCropped
	 */
	public void setIsCropped(boolean isCropped) {
		this.isCropped = isCropped;
	}

	private void doCropPhoto(Uri sourceUri, Uri destUri) {

		try {
			final Intent intent = getCropImageIntent(sourceUri, destUri);
			// Any failure while building or launching the crop is logged, and the flow ends with
			// no callback to the listener.
			startPhotoActivity(intent, REQUEST_CROP_PHOTO, sourceUri);

		} catch (Exception e) {
			Log.e(TAG, "Cannot crop image", e);
		}
	}

	// 获取图片后进行裁剪
	private Intent getCropImageIntent(Uri sourceUri, Uri destUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(sourceUri, "image/*");
		// destUri becomes the crop output target, and mPhotoPickSize sets the crop size, for
		// example 720 when the provider reports nothing.
		PhotoUtils.addPhotoPickerExtras(intent, destUri);
		PhotoUtils.addCropExtras(intent, mPhotoPickSize);
		return intent;
	}

	private Intent getTakePhotoIntent(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		PhotoUtils.addPhotoPickerExtras(intent, uri);
		return intent;
	}

	private Intent getPhotoPickIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		PhotoUtils.addPhotoPickerExtras(intent, uri);

		return intent;
	}

	private int getPhotoPickSize() {
		if (mPhotoDim != 0) {
			return mPhotoDim;
		}
		// Asks the contacts provider for its maximum display photo dimension. A null cursor or an
		// empty result leaves mPhotoDim at 0.
		Cursor c = mContext.getContentResolver().query(ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI,
				new String[] { ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM }, null, null, null);
		try {
			if (c != null && c.moveToFirst()) {
				mPhotoDim = c.getInt(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Example: if the provider gives nothing, 720 is returned. The cache stays at 0, so the
		// next instance queries again.
		return mPhotoDim == 0 ? mDefaultPhotoDim : mPhotoDim;
	}

	public PhotoSelectionHandler(Context context, View photoView) {
		this.mContext = context;
		this.mPhotoView = photoView;
		// mContext is assigned first because the Uri helpers and getPhotoPickSize both read it.
		this.mTempPhotoUri = PhotoUtils.generateTempImageUri(mContext);
		this.mCroppedPhotoUri = PhotoUtils.generateTempCroppedImageUri(mContext);
		mPhotoPickSize = getPhotoPickSize();

	}

	/** 通过拍照获取图片 */
	private void startTakePhotoActivity(Uri photoUri) {
		Intent intent = getTakePhotoIntent(photoUri);
		// With cropping on, the capture result goes on to doCropPhoto. With it off, the crop
		// request code makes handlePhotoActivityResult treat the capture itself as the final
		// image.
		if (this.isCropped) {
			startPhotoActivity(intent, REQUEST_CODE_CAMERA_WITH_DATA, photoUri);
		} else {
			startPhotoActivity(intent, REQUEST_CROP_PHOTO, photoUri);
		}

	}

	/** 通过相册获取图片 */
	private void startPickFromGalleryActivity(Uri photoUri) {
		Intent intent = getPhotoPickIntent(photoUri);
		// Same routing as for the camera, decided by isCropped at the moment the picker starts.
		if (this.isCropped) {
			startPhotoActivity(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA, photoUri);
		} else {
			startPhotoActivity(intent, REQUEST_CROP_PHOTO, photoUri);
		}
	}
}
