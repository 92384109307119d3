/*
 * Shows two pages in a ViewPager, a doctor card and a clinic card, selected by two title tabs or
 * by swiping. Tab clicks only set the current page. The pager's change listener then slides the
 * cursor image by half the screen width and records the current index. The screen width is read
 * before the pager is built, so the listener has it.
 */
package com.evrinix.doctor.ui.mine.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.clinic.fragment.ClinicCardFragment;
import com.evrinix.doctor.ui.clinic.fragment.DoctorCardFragment;
import com.evrinix.frame.base.BaseActivity;

import java.util.ArrayList;

public class DoctorQRCodeActivity extends BaseActivity implements View.OnClickListener {
    ViewPager mPager;
    ArrayList<Fragment> mFragments;
    DoctorCardFragment mPerCard;
    ClinicCardFragment mCliCard;
    TextView mDocQR, mCliQR;
    ImageView mCursorImg;
    /**
     * currIndex starts at 0, matching the pager's first page, and is the start point of the next
     * cursor slide.
     */
    int screenW, currIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.doctor_QR_title);
        setLayoutView(R.layout.activity_doctor_qr);
        initView();
        // Runs before initFragment, so screenW is set before any page change can move the cursor.
        initCursorImage();
        initFragment();
        initStatusBar();
    }

    private void initView() {
        mPager = (ViewPager) findViewById(R.id.pager);
        mCursorImg = (ImageView) findViewById(R.id.cursor_image);
        mDocQR = (TextView) findViewById(R.id.doctor_qr);
        mCliQR = (TextView) findViewById(R.id.clinic_qr);

        mDocQR.setOnClickListener(this);
        mCliQR.setOnClickListener(this);

    }

    private void initFragment() {
        mFragments = new ArrayList<>();
        mPerCard = new DoctorCardFragment();
        mCliCard = new ClinicCardFragment();
        mFragments.add(mPerCard);
        mFragments.add(mCliCard);
        // The adapter reads mFragments, so both cards are added before it is set.
        mPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));

        mPager.addOnPageChangeListener(new PageChangeListener());
    }

    private void initCursorImage() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenW = metrics.widthPixels;
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab already shown changes nothing. Clicking the other tab fires
        // onPageSelected, which moves the cursor.
        switch (v.getId()) {
            case R.id.doctor_qr:
                mPager.setCurrentItem(0);
                break;
            case R.id.clinic_qr:
                mPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    class MyPageAdapter extends FragmentPagerAdapter {
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment. The list order (doctor card, then clinic card)
            // matches the indices used in onClick.
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return mFragments == null ? 0 : mFragments.size();
        }
    }

    private void initTabView(int position) {
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Each page gets half the width. On a 1080-pixel screen, one is 540, so going from
            // page 0 to page 1 slides the cursor from x 0 to 540.
            int one = screenW / 2;
            Animation anim = new TranslateAnimation(one * currIndex, one * pos, 0, 0);
            // Updated after the animation is built, so the slide starts from the old page.
            currIndex = pos;
            // Keeps the cursor at its end offset, since a view animation does not move the view
            // itself.
            anim.setFillAfter(true);
            anim.setDuration(200);
            mCursorImg.startAnimation(anim);
            initTabView(pos);

        }

    }

}
