/*
 * Shows consultation records in four tabs (all, in progress, done, cancelled), each a list
 * fragment inside a ViewPager. Tapping a tab title or swiping selects a page and recolors the
 * titles. On a page change, a cursor image slides by a quarter of the screen width per step. The
 * activity is also registered as the count listener of each fragment, and a reported count drives
 * a badge that is hidden at zero and capped at 99+. onCreate measures the screen before building
 * the pager, so the cursor math has the width it needs.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.mine.NumRefreshListener;
import com.evrinix.doctor.ui.mine.fragment.AllOrderListFragment;
import com.evrinix.doctor.ui.mine.fragment.CanceledOrderListFragment;
import com.evrinix.doctor.ui.mine.fragment.DoingOrderListFragment;
import com.evrinix.doctor.ui.mine.fragment.DoneOrderListFragment;
import com.evrinix.frame.base.BaseActivity;

import java.util.ArrayList;

/**
 * 问诊记录
 */
public class ConsultRecordsActivity extends BaseActivity implements View.OnClickListener,NumRefreshListener{
    /**
     * Tab titles for pages 0 to 3, recolored by initTabView.
     */
    TextView all_order, doing_order, done_order, canceled_order;
    ImageView cursor_image;
    ViewPager viewPager;

    /**
     * Kept in the same order as the tabs, so index i of this list is page i of the pager.
     */
    ArrayList<Fragment> fragments;
    AllOrderListFragment allOrderListFragment;
    DoingOrderListFragment doingOrderListFragment;
    DoneOrderListFragment doneOrderListFragment;
    CanceledOrderListFragment canceledOrderListFragment;

    FrameLayout countView;
    TextView countText;
    /**
     * screenW is the display width in pixels. currIndex is the page the cursor was last moved to,
     * starting at 0.
     */
    int screenW, currIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.consult_record);
        setHeaderTitle(R.string.consult_list_title);
        displayHeaderLeftBtn();
        initView();
        // Must run before initFragment, so screenW is known when any page change moves the cursor.
        initCursorImage();
        initFragment();
        initStatusBar();
    }

    private void initView() {
        all_order = (TextView) findViewById(R.id.all_order);
        doing_order = (TextView) findViewById(R.id.doing_order);
        done_order = (TextView) findViewById(R.id.done_order);
        canceled_order = (TextView) findViewById(R.id.canceled_order);
        cursor_image = (ImageView) findViewById(R.id.cursor_image);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        countView= (FrameLayout) findViewById(R.id.count_view);
        countText= (TextView) findViewById(R.id.doing_num);

        all_order.setOnClickListener(this);
        doing_order.setOnClickListener(this);
        done_order.setOnClickListener(this);
        canceled_order.setOnClickListener(this);
    }

    private void initFragment() {

        fragments = new ArrayList<>();
        allOrderListFragment = new AllOrderListFragment();
        doingOrderListFragment = new DoingOrderListFragment();
        doneOrderListFragment = new DoneOrderListFragment();
        canceledOrderListFragment = new CanceledOrderListFragment();
        fragments.add(allOrderListFragment);
        fragments.add(doingOrderListFragment);
        fragments.add(doneOrderListFragment);
        fragments.add(canceledOrderListFragment);
        // The adapter reads the fragments list, so the list is filled before the adapter is set.
        viewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        // Colors the first tab directly, because the page listener is attached only on the next
        // line.
        initTabView(0);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Registers this activity with each of the four fragments as the receiver of setDoingNum
        // counts.
        allOrderListFragment.setNumListener(this);
        doingOrderListFragment.setNumListener(this);
        doneOrderListFragment.setNumListener(this);
        canceledOrderListFragment.setNumListener(this);
    }

    private void initCursorImage() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenW = metrics.widthPixels;
    }

    @Override
    public void onClick(View v) {
        // Each tab sets the page and recolors the titles at once. Switching to a different page
        // then fires onPageSelected, which recolors again and moves the cursor.
        switch (v.getId()) {
            case R.id.all_order:
                viewPager.setCurrentItem(0);
                initTabView(0);
                break;
            case R.id.doing_order:
                viewPager.setCurrentItem(1);
                initTabView(1);
                break;
            case R.id.done_order:
                viewPager.setCurrentItem(2);
                initTabView(2);
                break;
            case R.id.canceled_order:
                viewPager.setCurrentItem(3);
                initTabView(3);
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
            // Returns the prebuilt fragment rather than a new one. FragmentPagerAdapter calls this
            // only when the fragment is not already held by the manager.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return fragments == null ? 0 : fragments.size();
        }
    }

    /**
     * Colors the tab at position blue and the other three black; any other index leaves the colors
     * unchanged.
     */
    private void initTabView(int position) {
        switch (position) {
            case 0:
                all_order.setTextColor(getResources().getColor(R.color.color_blue));
                doing_order.setTextColor(getResources().getColor(R.color.color_black_text));
                done_order.setTextColor(getResources().getColor(R.color.color_black_text));
                canceled_order.setTextColor(getResources().getColor(R.color.color_black_text));
                break;
            case 1:
                all_order.setTextColor(getResources().getColor(R.color.color_black_text));
                doing_order.setTextColor(getResources().getColor(R.color.color_blue));
                done_order.setTextColor(getResources().getColor(R.color.color_black_text));
                canceled_order.setTextColor(getResources().getColor(R.color.color_black_text));
                break;
            case 2:
                all_order.setTextColor(getResources().getColor(R.color.color_black_text));
                doing_order.setTextColor(getResources().getColor(R.color.color_black_text));
                done_order.setTextColor(getResources().getColor(R.color.color_blue));
                canceled_order.setTextColor(getResources().getColor(R.color.color_black_text));
                break;
            case 3:
                all_order.setTextColor(getResources().getColor(R.color.color_black_text));
                doing_order.setTextColor(getResources().getColor(R.color.color_black_text));
                done_order.setTextColor(getResources().getColor(R.color.color_black_text));
                canceled_order.setTextColor(getResources().getColor(R.color.color_blue));
                break;
        }
    }

    @Override
    public void setDoingNum(String num) {
        // The value is trimmed before parsing, and null or a value of zero or less hides the
        // badge. Examples: "5" shows 5, "150" shows 99+, and "0" hides it.
        if (num!=null && Integer.parseInt(num.trim())>0){
            countView.setVisibility(View.VISIBLE);
            if (Integer.parseInt(num.trim())>99){
                countText.setText("99+");
            }else
                countText.setText(num);
        }else
            countView.setVisibility(View.GONE);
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
            // Each tab gets a quarter of the width. With screenW 1080, one is 270, so moving from
            // page 1 to page 3 slides the cursor from x 270 to 810.
            int one = screenW / 4;
            Animation anim = new TranslateAnimation(one * currIndex, one * pos, 0, 0);
            // Updated only after the animation has taken the old index as its start point.
            currIndex = pos;
            // Keeps the cursor at its end offset once the 200 ms slide ends. The view itself does
            // not move, so the next slide starts from one * currIndex.
            anim.setFillAfter(true);
            anim.setDuration(200);
            cursor_image.startAnimation(anim);
            initTabView(pos);
        }

    }

}
