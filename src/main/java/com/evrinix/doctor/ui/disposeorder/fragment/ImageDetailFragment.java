/*
 * Builds one full-screen zoomable photo page from a URL given at creation; tapping the photo
 * finishes the hosting activity. Create it through newInstance so the URL is in place when
 * onCreateView runs.
 */
package com.evrinix.doctor.ui.disposeorder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinix.doctor.ui.chat.photoview.PhotoView;
import com.evrinix.doctor.ui.chat.photoview.PhotoViewAttacher;
import com.evrinix.doctor.utils.ImageLoaderUtils;

/**
 * 诊断记录照片的一页：可缩放的整张图片，点击关闭所在的 Activity。
 */
public class ImageDetailFragment extends Fragment {

    /**
     * The argument key shared by newInstance and onCreateView; both must use the same key.
     */
    private static final String EXTRA_URL = "url";

    public static Fragment newInstance(String url) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        // The URL is stored in the arguments rather than a field, because the system keeps the
        // arguments when it recreates the fragment.
        args.putString(EXTRA_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If there are no arguments, the url is null and is passed to the loader as it is.
        String url = getArguments() != null ? getArguments().getString(EXTRA_URL) : null;
        // Created in code rather than inflated, and sized to fill its parent.
        PhotoView photoView = new PhotoView(getActivity());
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoaderUtils.getImageLoaderUtils().displayImage(url, photoView);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // getActivity() can be null if the tap arrives after the fragment is detached, so
                // it is checked first.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return photoView;
    }
}
