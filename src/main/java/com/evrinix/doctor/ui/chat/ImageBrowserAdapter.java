/*
 * Feeds a ViewPager with zoomable PhotoViews, one per ProductImgVO, loading each image1 url
 * through ImageLoaderUtils; tapping a photo finishes the hosting ImageBrowserActivity.
 */
package com.evrinix.doctor.ui.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evrinix.doctor.ui.chat.photoview.PhotoView;
import com.evrinix.doctor.ui.chat.photoview.PhotoViewAttacher;
import com.evrinix.doctor.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class ImageBrowserAdapter extends PagerAdapter {
    private ArrayList<ProductImgVO> productImgVOs;
    private Context mContext;

    public ImageBrowserAdapter(Context context, ArrayList<ProductImgVO> images) {
        this.mContext = context;
        if (images != null) {
            this.productImgVOs = images;
        }
    }

    @Override
    public int getCount() {
        // With two or more images the count is Integer.MAX_VALUE, so paging seems endless, and
        // instantiateItem wraps positions back into the list.
        if (productImgVOs.size() > 1) {
            return Integer.MAX_VALUE;
        } else {
            return productImgVOs.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        PhotoView photo = new PhotoView(container.getContext());
        // The position maps to a list index by modulo: with 3 images, position 7 shows index 1.
        ImageLoaderUtils.getImageLoaderUtils().displayImage(productImgVOs.get(position % productImgVOs.size()).image1, photo);
        container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The screen closes only when the adapter was built with an ImageBrowserActivity
                // context; with any other context, taps do nothing.
                if (mContext instanceof ImageBrowserActivity) {
                    ((ImageBrowserActivity) mContext).finish();
                }
            }
        });
        return photo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same PhotoView that instantiateItem returned, which isViewFromObject matches
        // by identity.
        container.removeView((View) object);
    }
}
