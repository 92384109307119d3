/*
 * Downloads an APK over HTTP into the app's private files directory and hands it to the system
 * package installer. downLoadApk shows a non-cancelable CustomProgressDialog and starts
 * downloadFile. downloadFile streams the response on a worker thread, updating the bar directly
 * and posting byte counts to mHandler for the text fields. When the stream ends, install()
 * launches the installer and, for a forced update, clears shared preferences and exits the
 * process.
 */
package com.evrinix.doctor.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.frame.utils.LogUtils;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.frame.utils.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载并安装apk
 */
public class DownloadApk {

	private CustomProgressDialog mProgressDialog;

	public final static String APK_NAME = "evrinix.apk";

	private Context mContext;

	private static final int MSG_DOWN_APKING = 1;
	private static final int MSG_DOWN_APK_DONE = 2;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs DownloadApk.
	 * Each message carries the running byte total as an Integer, which feeds both the percent and
	 * the size text.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_DOWN_APKING) {
				int curProgress = (Integer) msg.obj;
				mProgressDialog.setPercent(curProgress);
				mProgressDialog.setLoadSize(curProgress);
			}
		}
	};

	public DownloadApk(Context context) {
		this.mContext = context;
	}

	/**
	 * The handler and the failure path use the field mProgressDialog, which only downLoadApk sets,
	 * so this method relies on being called through it.
	 */
	public void downloadFile(final String url,
			final CustomProgressDialog progressDialog) {
		new Thread() {
			public void run() {
				FileOutputStream fileStream = null;
				BufferedInputStream bufferedInput = null;
				int totalSize = 0;
				try {
					// Gives the worker thread its own Looper.
					Looper.prepare();
					HttpGet httpGet = new HttpGet(url);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(httpGet);
					HttpEntity entity = response.getEntity();
					// getContentLength returns -1 when the server sends no length, and that value
					// becomes the dialog maximum unchanged.
					int fileSize = (int) entity.getContentLength();
					progressDialog.setMaxProgress(fileSize);
					InputStream inputStream = entity.getContent();
					if (null != inputStream) {
						File file = new File(
								mContext.getFilesDir(),
								APK_NAME);
						fileStream = new FileOutputStream(file);
						// Installers before Android 7 read it as a file: others may read it, not write it.
						file.setReadable(true, false);
						bufferedInput = new BufferedInputStream(inputStream);
						byte[] buffer = new byte[1024];
						int length = 0;
						while ((length = bufferedInput.read(buffer)) != -1) {
							fileStream.write(buffer, 0, length);
							// Each pass adds the bytes just read. For example, three full
							// 1024-byte reads and a 200-byte read give 3272.
							totalSize += length;
							progressDialog.setCurProgress(totalSize);

							// 发送当前下载进度更新ui
							Message msg = new Message();

							msg.what = MSG_DOWN_APKING;
							msg.obj = totalSize;
							mHandler.sendMessage(msg);

						}
						progressDialog.dismiss();
						inputStream.close();
					}

					install(mContext);
				} catch (final Exception e) {
					LogUtils.e(getClass(), e);
					mProgressDialog.dismiss();
					ToastUtil.showMessage(R.string.apk_download_failure_toast_message);
				} finally {
					if (fileStream != null) {
						try {
							fileStream.flush();
							fileStream.close();
						} catch (IOException e) {
							LogUtils.e(getClass(), e);
						}
					}
					if (bufferedInput != null) {
						try {
							bufferedInput.close();
						} catch (IOException e) {
							LogUtils.e(getClass(), e);
						}
					}
				}
			};
		}.start();
	}

	/**
	 * 安装应用程序
	 */
	public void install(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the start work from a non-activity context, and the read grant lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Kept in the app's own files, the installer reads it through the FileProvider (Android 7+).
		File file = new File(context.getFilesDir(),
				APK_NAME);
		// The authority packageName + ".fileprovider" must match a FileProvider declared in the
		// manifest whose paths cover the files directory.
		intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		// 强制更新时候应该退出app
		if (GlobalParameters.getInstance().getmCheckUpdate().getData().getApp()
				.getType() == 2) {
			// Type 2 wipes stored preferences before the process ends, right after the installer
			// is started.
			SharedPreferencesUtils
					.clearSharedPreferences(context.getApplicationContext());
			System.exit(0);
		}
	}

	/**
	 * 下载apk
	 */
	public void downLoadApk(String url) {
		mProgressDialog = new CustomProgressDialog(mContext,
				R.style.updatedialog);
		mProgressDialog.initDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		// Only errors in starting the thread land here, because download errors are caught inside
		// the worker.
		try {
			downloadFile(url, mProgressDialog);
		} catch (Exception e) {
			LogUtils.e(getClass(), e);
		}
	}

}
