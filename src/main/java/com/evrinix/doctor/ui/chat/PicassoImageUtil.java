/*
 * Wraps Picasso image loading: init installs an application-wide Picasso singleton, and each load
 * overload adds a WebP format query to the url before loading it into an ImageView, with optional
 * placeholders, error images and resizing.
 */
package com.evrinix.doctor.ui.chat;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public final class PicassoImageUtil {

    public static String IMG_FORMAT_WEBP = "x-oss-process=image/format,webp";

    public static int LOADING_PLACE_HOLDER = android.R.drawable.alert_dark_frame;
    public static int FAILED_PLACE_HOLDER = android.R.drawable.alert_dark_frame;

    /**
     * Call this once, before any load, because Picasso.setSingletonInstance accepts only a single
     * instance; using the application context keeps the singleton from holding an activity.
     */
    public static void init(Context context) {
        Picasso picasso = new Picasso.Builder(context.getApplicationContext()).listener
            (new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                }
            }).build();
        Picasso.setSingletonInstance(picasso);
    }

    public static void load(Context context, String url, ImageView imageView) {

        // A null or empty url returns without touching the ImageView, so any image it already
        // shows stays.
        if (Strings.isNullOrEmpty(url)) {
            return;
        }
        Picasso.with(context)
            .load(getWebpUrl(url))
            .placeholder(LOADING_PLACE_HOLDER)
            .error(FAILED_PLACE_HOLDER)
            .into(imageView);

    }

    //自定义错误页面
    public static void load(Context context, String url, ImageView imageView, int errorId) {

        if (Strings.isNullOrEmpty(url)) {
            return;
        }
        // An errorId of 0 means no error drawable, and this overload never sets a placeholder.
        if (errorId != 0) {
            Picasso.with(context)
                .load(getWebpUrl(url))
                .error(errorId)
                .into(imageView);
        } else {
            Picasso.with(context)
                .load(getWebpUrl(url))
                .into(imageView);
        }
    }

    public static void load(Context context, String url, ImageView imageView, int placeHolder, int errorId, int width, int height) {
        if (Strings.isNullOrEmpty(url)) {
            return;
        }
        Picasso.with(context)
            .load(getWebpUrl(url))
            .resize(width, height)
            .placeholder(placeHolder)
            .error(errorId)
            .into(imageView);
    }

    public static void load(Context context, String url, ImageView imageView, int width, int height) {
        // Uses the shared default loading and failure drawables with the requested size.
        load(context, url, imageView, LOADING_PLACE_HOLDER, FAILED_PLACE_HOLDER, width, height);
    }

    public static String getWebpUrl(String url) {
        // Uses "?" when the url has no query yet and "&" otherwise, so "a.jpg" becomes
        // "a.jpg?x-oss-process=image/format,webp".
        String separator = url.indexOf("?") == -1 ? "?" : "&";
        return url + separator + IMG_FORMAT_WEBP;
    }
}
