/*
 * Hosts three patient-list fragments in a ViewPager with a tab label above each: signed at page 0,
 * inquired at 1 and concerned at 2. Tapping a label selects its page. Selecting a page, by tap or
 * swipe, recolors the labels and slides the cursor image to that third of the screen width. The
 * header's right button opens the doctor QR code screen. onCreate reads the screen width and
 * builds the fragment list before the pager adapter and page listener are attached, since both
 * read them.
 */
package com.evrinix.doctor.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.mine.fragment.ConcernedPatientFragment;
import com.evrinix.doctor.ui.mine.fragment.InquiredPatientFragment;
import com.evrinix.doctor.ui.mine.fragment.SignedPatientFragment;
import com.evrinix.frame.base.BaseActivity;

import java.util.ArrayList;

public class PatientListActivity extends BaseActivity implements View.OnClickListener {

	static final String TAG = "PatientListActivity";
	ViewPager mViewPager;
	TextView mConcernedTxt, mSignedTxt, mInquiredTxt;
	/**
	 * 游标图标
	 */
	ImageView mCursorImage;
	/**
	 * 当前游标位置
	 */
	int mCurrentIndex;
	/**
	 * 屏幕宽度
	 */
	int mScreenWidth;

	ArrayList<Fragment> mFragmentList;
	/**
	 * 关注患者
	 */
	ConcernedPatientFragment mConcernedFragment;
	/**
	 * 签约患者
	 */
	SignedPatientFragment mSignedFragment;
	/**
	 * 咨询患者
	 */
	InquiredPatientFragment mInquiredFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.patient_list_title);
		displayHeaderRightBtn();
		setHeadRightBtn(R.string.add_patient, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent qrIntent = new Intent(PatientListActivity.this, DoctorQRCodeActivity.class);
				startActivity(qrIntent);
			}
		});

		setLayoutView(R.layout.activity_patientlist);
		initView();
		initCursorImage();
		initFragment();
		initViewPager();
		initStatusBar();
	}

	private void initView() {
		mConcernedTxt = (TextView) findViewById(R.id.patient_concerned);
		mSignedTxt = (TextView) findViewById(R.id.patient_signed);
		mInquiredTxt = (TextView) findViewById(R.id.patient_inquired);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mCursorImage = (ImageView) findViewById(R.id.cursor_image);

		mConcernedTxt.setOnClickListener(this);
		mSignedTxt.setOnClickListener(this);
		mInquiredTxt.setOnClickListener(this);
	}

	private void initFragment() {
		mFragmentList = new ArrayList<Fragment>();
		mConcernedFragment = new ConcernedPatientFragment();
		mSignedFragment = new SignedPatientFragment();
		mInquiredFragment = new InquiredPatientFragment();

		// Insertion order, not field order, sets the page index used by onClick and initTabView: 0
		// signed, 1 inquired, 2 concerned.
		mFragmentList.add(mSignedFragment);
		mFragmentList.add(mInquiredFragment);
		mFragmentList.add(mConcernedFragment);
	}

	private void initCursorImage() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width in pixels; each tab slot and each cursor step is a third of it.
		mScreenWidth = metrics.widthPixels;
	}

	private void initViewPager() {
		mViewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
		// The page listener is added only after this line, so the first tab is colored by calling
		// initTabView(0) directly; mCurrentIndex keeps its default 0 to match.
		initTabView(0);
		mViewPager.addOnPageChangeListener(new PageChangeListener());
	}

	private void initTabView(int position) {
		// The selected tab's text turns blue and the others black; a position outside 0 to 2
		// leaves the colors unchanged.
		switch (position) {
		case 0:
			mSignedTxt.setTextColor(getResources().getColor(R.color.color_blue));
			mInquiredTxt.setTextColor(getResources().getColor(R.color.color_black_text));
			mConcernedTxt.setTextColor(getResources().getColor(R.color.color_black_text));

			break;
		case 1:
			mSignedTxt.setTextColor(getResources().getColor(R.color.color_black_text));
			mInquiredTxt.setTextColor(getResources().getColor(R.color.color_blue));
			mConcernedTxt.setTextColor(getResources().getColor(R.color.color_black_text));

			break;
		case 2:
			mSignedTxt.setTextColor(getResources().getColor(R.color.color_black_text));
			mInquiredTxt.setTextColor(getResources().getColor(R.color.color_black_text));
			mConcernedTxt.setTextColor(getResources().getColor(R.color.color_blue));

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
			// Returns the instances built in initFragment, so each page shows the fragment stored
			// at its index.
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			// Zero while the fragment list is not yet built.
			return mFragmentList == null ? 0 : mFragmentList.size();
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.i(TAG, "onPageScrollStateChanged");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Log.i(TAG, "onPageScrolled");
		}

		@Override
		public void onPageSelected(int position) {
			Log.i(TAG, "onPageSelected");
			// Example with a 1080 px screen: moving from page 0 to page 2 animates the cursor from
			// x 0 to x 720, in 360 px steps per page.
			int fromX = mCurrentIndex * (mScreenWidth / 3);
			int toX = (mScreenWidth / 3) * position;
			TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
			// The index is saved before the animation starts, so the next selection starts from
			// this page's offset.
			mCurrentIndex = position;
			// Fill-after keeps the cursor drawn at the end offset, since a TranslateAnimation does
			// not move the view's layout position.
			animation.setFillAfter(true);
			animation.setDuration(200);
			mCursorImage.startAnimation(animation);
			initTabView(position);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.patient_concerned:
			// Tab taps only change the pager page; coloring and cursor movement follow through
			// onPageSelected.
			mViewPager.setCurrentItem(2);
			break;
		case R.id.patient_inquired:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.patient_signed:
			mViewPager.setCurrentItem(0);
			break;

		default:
			break;
		}
	}
}
