/*
 * Opens the chat image browser as a pager of images. The image list and the starting index are
 * read from the launch intent. When there is nothing to show, the screen closes right away.
 */
package com.evrinix.doctor.ui.chat;

import android.os.Bundle;

import com.evrinix.doctor.R;
import com.evrinix.doctor.view.HackyViewPager;
import com.evrinix.frame.base.RootActivity;

import java.util.ArrayList;

/**
 * 聊天图片浏览：extra LOAD_IMG 是 ArrayList&lt;ProductImgVO&gt;，"position" 是先显示的图片下标（没有时为 0）。
 * 点击图片关闭（见 ImageBrowserAdapter）。
 */
public class ImageBrowserActivity extends RootActivity {

    public static final String LOAD_IMG = "load_img";

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemTitleColor(R.color.black);
        setContentView(R.layout.activity_image_browser);

        ArrayList<ProductImgVO> images = (ArrayList<ProductImgVO>) getIntent().getSerializableExtra(LOAD_IMG);
        // Without images there is nothing to page through, so the screen closes before any view
        // lookup.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        int position = getIntent().getIntExtra("position", 0);

        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.image_browser_viewpager);
        viewPager.setAdapter(new ImageBrowserAdapter(this, images));
        // This is called after setAdapter, so the pager already knows its page count when the
        // index is applied.
        viewPager.setCurrentItem(position);
    }
}
