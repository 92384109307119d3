package com.evrinix.doctor.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照、选图、裁剪用到的临时文件和 Intent 参数. The temp files live in the app's cache under
 * photo/ and are handed out as content:// URIs of the FileProvider with authority
 * PACKAGE.fileprovider (res/xml/photo_utils_paths.xml), so the camera, gallery and crop apps
 * can write them.
 */
public class PhotoUtils {

	private static final String PHOTO_DIR = "photo";

	public static Uri generateTempImageUri(Context context) {
		return getUri(context, generateTempPhotoFileName(""));
	}

	public static Uri generateTempCroppedImageUri(Context context) {
		return getUri(context, generateTempPhotoFileName("-cropped"));
	}

	/**
	 * Asks the target app to write its result to uri, and lets it read and write that uri.
	 */
	public static void addPhotoPickerExtras(Intent intent, Uri uri) {
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Grants only reach URIs in the data or the clip data, so the output uri goes in the clip
		// data; a crop intent's source uri is kept there too.
		ClipData clipData = ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uri);
		if (intent.getData() != null) {
			clipData.addItem(new ClipData.Item(intent.getData()));
		}
		intent.setClipData(clipData);
	}

	/**
	 * Crop extras: a square crop (1:1) scaled to photoSize x photoSize pixels.
	 */
	public static void addCropExtras(Intent intent, int photoSize) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", photoSize);
		intent.putExtra("outputY", photoSize);
	}

	private static String generateTempPhotoFileName(String suffix) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
		return "IMG_" + dateFormat.format(new Date()) + suffix + ".jpg";
	}

	private static Uri getUri(Context context, String fileName) {
		File dir = new File(context.getCacheDir(), PHOTO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}
}
