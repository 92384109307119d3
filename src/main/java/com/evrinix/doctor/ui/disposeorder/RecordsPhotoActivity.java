/*
 * Shows a full-screen pager of diagnosis-record photos, one ImageDetailFragment per URL from the
 * "photo_urls" extra. The pager opens at "photo_sel_pos". When there are two or more photos, a row
 * of dots marks the current page, and PhotoChangeListener rebuilds the dots on every page change.
 * initUrl has to run before initPoints because the adapter and the dots read mPhotoUrls.
 */
package com.evrinix.doctor.ui.disposeorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.disposeorder.fragment.ImageDetailFragment;
import com.evrinix.doctor.utils.DisplayUtils;
import com.evrinix.doctor.view.HackyViewPager;
import com.evrinix.frame.base.RootActivity;
import com.evrinix.frame.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 诊断记录照片查看器
 */
public class RecordsPhotoActivity extends RootActivity {

    private HackyViewPager mPhotoViewPager; // viewpager
    /**
     * Null when the "photo_urls" extra is missing; the adapter then reports zero pages.
     */
    private ArrayList<String> mPhotoUrls; // viewpager源数据(附件url)
    /**
     * Page index into mPhotoUrls; 0 is also used when the "photo_sel_pos" extra is absent.
     */
    private int selectPos = 0; // 默认选中的图片(viewpager)
    private LinearLayout layoutDots; // 点容器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemTitleColor(R.color.black);
        setContentView(R.layout.activity_records_photo);

        mPhotoViewPager = (HackyViewPager) findViewById(R.id.records_photo_viewpager);
        mPhotoViewPager.setOnPageChangeListener(new PhotoChangeListener());

        layoutDots = (LinearLayout) findViewById(R.id.layout_dots);

        initUrl();
        initPoints();
    }

    /**
     * When the extras or the URL list are missing, this shows a toast and calls finish. finish
     * does not return from onCreate, so initPoints still runs with a null list, and getCount makes
     * that harmless.
     */
    private void initUrl() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("photo_urls")) {
            mPhotoUrls = bundle.getStringArrayList("photo_urls");
            selectPos = bundle.getInt("photo_sel_pos", 0);
        } else {
            ToastUtil.showMessage("数据出错");
            finish();
        }
    }

    private void initPoints() {
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mPhotoUrls);
        mPhotoViewPager.setAdapter(mAdapter);
        mPhotoViewPager.setCurrentItem(selectPos);
        // With zero or one page the dot row stays empty, and PhotoChangeListener is still
        // attached.
        if (mAdapter.getCount() <= 1) {  // 没有或只有一个时没有圆点
            return;
        }
        initDots(selectPos);
    }

    /**
     * 初始化点
     *
     * @param curPos 选中的点
     */
    private void initDots(int curPos) {
        // All dots are rebuilt from scratch on each call: the dot at curPos is white and the rest
        // are gray.
        layoutDots.removeAllViews();
        for (int i = 0; i < mPhotoUrls.size(); i++) {
            ImageView dot = new ImageView(this);
            if (curPos == i) {
                dot.setImageResource(R.drawable.white_point);
            } else {
                dot.setImageResource(R.drawable.gray_point);
            }
            // Every dot after the first gets a left margin of 9dp, converted to pixels, to space
            // the dots apart.
            if (i != 0) {
                LinearLayout.LayoutParams marginLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                marginLayout.setMargins(DisplayUtils.dipTopx(9, this), 0, 0, 0);
                dot.setLayoutParams(marginLayout);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutDots.addView(dot);
        }
    }

    /**
     * Only page selection matters here; scrolling and scroll-state events are ignored.
     */
    private class PhotoChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            initDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * A FragmentStatePagerAdapter may destroy off-screen pages and later recreate them through
     * getItem, so each page is rebuilt from its URL alone.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, which keeps both the pager and the dot logic working when
            // the extras were missing.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = this.fileList.get(position);
            return ImageDetailFragment.newInstance(url);
        }

    }
}
