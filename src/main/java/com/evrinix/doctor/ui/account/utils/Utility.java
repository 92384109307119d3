/*
 * Resolves a Uri from the gallery, the camera or a document picker to a local file path, and
 * returns null when no path can be found. Document Uris are split by their provider authority.
 * Plain content Uris are looked up through their _data column, and file Uris give back their own
 * path. Every lookup goes through getDataColumn, which reads one column from the first matching
 * row.
 */
package com.evrinix.doctor.ui.account.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片 Uri 转文件路径。
 */
public class Utility {

	/**
	 * 把相册或相机返回的 Uri 转成本地文件路径，4.4 以后的文档 Uri 也能转换。
	 * 找不到对应文件时返回 null。
	 */
	public static String getPathFromKitKat(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// 例如 primary:DCIM/a.jpg
				String[] split = docId.split(":");
				// For example, "primary:DCIM/a.jpg" becomes the external storage directory plus
				// "/DCIM/a.jpg". A document id with any other volume name falls through to the
				// null at the end of this branch.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// Removing the four-character "raw:" prefix leaves the path itself.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				// The document id must be a number to be appended as a row id. A non-numeric id
				// throws NumberFormatException here and gives null.
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// 例如 image:1234
				String[] split = docId.split(":");
				// The prefix before the colon picks the media collection. For "image:1234" the
				// query runs on the images table with _id = "1234"; any other prefix leaves this
				// null, and the method returns null.
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null && split.length > 1) {
					return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
				}
			}
			return null;
		}
		// A content Uri that is not a document Uri is queried directly for its _data column.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 查询 Uri 对应记录的 _data 列，没有时返回 null。
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		// The IllegalArgumentException caught below covers getColumnIndexOrThrow when the column
		// is absent. The finally block closes the cursor on every return path.
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (IllegalArgumentException e) {
			// 没有 _data 列
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
