package com.evrinix.frame.net;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader of the ImageLoader: http(s), file, content, assets and drawable images.
 */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context) {
		super(context);
	}
}
