package com.evrinix.doctor.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载工具类, over Universal Image Loader, which DoctorApplication configures at start.
 */
public class ImageLoaderUtils {

	private static ImageLoaderUtils imageLoaderUtils;

	private ImageLoaderUtils() {
	}

	public static synchronized ImageLoaderUtils getImageLoaderUtils() {
		if (imageLoaderUtils == null) {
			imageLoaderUtils = new ImageLoaderUtils();
		}
		return imageLoaderUtils;
	}

	/**
	 * Loads url into imageView, cached in memory and on disk. The view keeps its image while
	 * loading and when the load fails; an empty url clears it.
	 */
	public void displayImage(String url, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * As above, showing defaultRes while loading, for an empty url and when the load fails.
	 */
	public void displayImage(String url, ImageView imageView, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
