/*
 * Custom title bar that inflates its own layout into itself and offers setters for the back
 * button, the title, one fixed right-hand button and extra right-hand buttons found by tag. By
 * default the back button finishes the host when it is an Activity. Clicks on the bar background
 * are timed so that two quick clicks report a double tap to an optional listener. Extra buttons
 * are TextViews added to the right-hand container and found again with findViewWithTag for updates
 * or visibility changes, and the single-argument addView also places views there.
 */
package com.evrinix.doctor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.frame.utils.ResUtil;

public class HeadBar extends RelativeLayout {
    /**
     * Kept so the back button can finish the host Activity and so added buttons can be created.
     */
    private Context context;
    private TextView tvTitle;
    private Button btnOther;
    private View bottomLine;
    private ImageView btnBack;
    private RelativeLayout headLayout;
    private LinearLayout layoutRight;
    /**
     * Click times in ms on the bar background. A preTime of 0 means there has been no click yet.
     */
    private long preTime;
    private long curTime;

    /**
     * Optional. When it is null, clicks still move the timestamps but nothing is reported.
     */
    private OnDoubleClickListener doubleClick;

    public void setOnDoubleClick(OnDoubleClickListener doubleClick) {
        this.doubleClick = doubleClick;
    }

    public HeadBar(Context context) {
        super(context);
        this.context = context;
        initSelf();
    }

    public HeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSelf();
    }

    public HeadBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSelf();
    }

    private void initSelf() {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches head_view's views as children, so the
        // findViewById calls below search them.
        mLayoutInflater.inflate(R.layout.head_view, this);

        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        btnBack = (ImageView) findViewById(R.id.headbar_left_btn);
        tvTitle = (TextView) findViewById(R.id.headbar_title);
        btnOther = (Button) findViewById(R.id.headbar_right_btn);
        bottomLine = findViewById(R.id.headbar_bottom_line);
        layoutRight = (LinearLayout) findViewById(R.id.headbar_right_layout);

        // Overrides any padding given by XML attributes or style.
        setPadding(0, 0, 0, 0);

        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With any other context, such as a wrapped one, the click does nothing.
                // setBackBtnListener replaces this handler entirely.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        headLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                curTime = System.currentTimeMillis();
                if (preTime == 0) {
                    preTime = curTime;
                } else {
                    // A click less than 500 ms after the previous one fires the listener. For
                    // example, clicks at 1000 and 1300 ms give 300 < 500, so it fires. A third
                    // click at 1700 ms is compared with 1300, which gives 400, so it fires again.
                    // A gap of 500 ms or more only moves preTime.
                    if (curTime - preTime < 500 && doubleClick != null) {
                        doubleClick.onDoubleClickListener();
                        preTime = curTime;
                    }
                    preTime = curTime;
                }
            }
        });
    }

    /**
     * Callback for two clicks on the bar background less than 500 ms apart.
     */
    public interface OnDoubleClickListener {
        void onDoubleClickListener();
    }

    /**
     * 设置回退按钮的显示与隐藏
     *
     * @param isGone true:隐藏  false:显示
     */
    public void setReturnBtnGone(boolean isGone) {
        if (isGone) {
            btnBack.setVisibility(View.GONE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置回退键的监听器
     *
     * @param listener
     */
    public void setBackBtnListener(OnClickListener listener) {
        // Replaces the default finish-on-click handler set in initSelf.
        btnBack.setOnClickListener(listener);
    }


    /**
     * 设置返回按钮的图片
     *
     * @param drawable
     */
    public void setBackBtnRes(int drawable) {
        btnBack.setImageResource(drawable);
    }

    /**
     * 设置标题的监听器
     *
     * @param listener
     */
    public void setTitleListener(OnClickListener listener) {
        tvTitle.setOnClickListener(listener);
    }

    /**
     * 设置标题栏的内容
     *
     * @param sub
     */
    public void setTitleTvString(String sub) {
        tvTitle.setText(sub);
    }

    /**
     * 设置标题栏的内容
     *
     * @param subRes
     */
    public void setTitleTvString(int subRes) {
        tvTitle.setText(subRes);
    }

    /**
     * 获取标题栏的内容
     */
    public String getTitleString() {
        return tvTitle.getText().toString();
    }

    /**
     * 设置右侧操作按钮的属性
     *
     * @param bgRes
     * @param btnSub
     * @param listener
     */
    public void setOtherBtnBg(int bgRes, int btnSub, final OnClickListener listener) {
        btnOther.setBackgroundResource(bgRes);
        // Sets the background, then delegates to setOtherBtnText, which also sets the listener and
        // makes the button visible.
        setOtherBtnText(btnSub, listener);
    }


    /**
     * 设置右侧操作按钮的属性
     *
     * @param btnSubString 按钮显示内容
     * @param listener     点击事件的监听器
     */
    public void setOtherBtnText(int btnSubString, final OnClickListener listener) {
        // Every text setter shows the button. Within this class only hideOtherBtn sets it back to
        // GONE.
        btnOther.setText(btnSubString);
        btnOther.setOnClickListener(listener);
        btnOther.setVisibility(View.VISIBLE);
    }


    /**
     * 设置右侧操作按钮的属性
     *
     * @param bgRes
     * @param btnSub
     * @param listener
     */
    public void setOtherBtnBg(int bgRes, String btnSub, final OnClickListener listener) {
        btnOther.setBackgroundResource(bgRes);
        setOtherBtnText(btnSub, listener);
    }

    /**
     * 设置右侧操作按钮的属性
     *
     * @param btnSubString 按钮显示内容
     * @param listener     点击事件的监听器
     */
    public void setOtherBtnText(String btnSubString, final OnClickListener listener) {
        btnOther.setText(btnSubString);
        btnOther.setOnClickListener(listener);
        btnOther.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏Other按钮
     */
    public void hideOtherBtn() {
        btnOther.setVisibility(View.GONE);
    }

    /**
     * 显示Other按钮
     */
    public void showOtherBtn() {
        btnOther.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右侧按钮是否可用
     *
     * @param enabled
     */
    public void setEnableOtherBtn(boolean enabled) {
        btnOther.setEnabled(enabled);
    }

    /**
     * 设置右侧按钮的字体颜色
     */
    public void setOtherBtnTextColor(int color) {
        btnOther.setTextColor(color);
    }

    /**
     * 在右侧添加一个按钮
     *
     * @param tag      tag
     * @param bgRes    背景资源ID
     * @param btnSub   按钮文字
     * @param listener 按钮事件监听
     */
    public void addRightBtn(Object tag, int bgRes, String btnSub, final OnClickListener listener) {
        // Each call adds a new view, even when a button with the same tag already exists. Tag
        // lookups later act on the first match that findViewWithTag finds.
        TextView tv = new TextView(context);
        tv.setText(btnSub);
        tv.setTextColor(ResUtil.getColor(R.color.white));
        tv.setBackgroundResource(bgRes);
        tv.setClickable(true);
        tv.setOnClickListener(listener);
        // Takes btnOther's layout params, so the added button is laid out like the fixed one. Its
        // text colour is always white.
        tv.setLayoutParams(btnOther.getLayoutParams());
        tv.setTag(tag);
        layoutRight.addView(tv);
    }

    /**
     * 在右侧添加一个按钮
     *
     * @param bgRes    背景资源ID
     * @param btnSub   按钮文字
     * @param listener 按钮事件监听
     */
    public void addRightBtn(int bgRes, String btnSub, final OnClickListener listener) {
        // Every button added through this overload gets the empty-string tag, so a lookup with
        // that tag reaches only the first of them.
        addRightBtn("", bgRes, btnSub, listener);
    }

    /**
     * 更新按钮的状态
     *
     * @param tag      待更新按钮的TAG
     * @param bgRes    按钮背景图
     * @param btnSub   按钮文字
     * @param listener 按钮事件
     */
    public void updateRightBtn(Object tag, int bgRes, String btnSub, final OnClickListener listener) {
        // Tags are matched with equals. When there is no match nothing changes, and a match is
        // cast to TextView.
        TextView tv = (TextView) layoutRight.findViewWithTag(tag);
        if (tv != null) {
            tv.setClickable(true);
            tv.setOnClickListener(listener);
            tv.setText(btnSub);
            tv.setBackgroundResource(bgRes);
        }
    }

    /**
     * 更新按钮的状态
     *
     * @param tag    待更新按钮的TAG
     * @param bgRes  按钮背景图
     * @param btnSub 按钮文字
     */
    public void updateRightBtn(Object tag, int bgRes, String btnSub) {
        // Unlike the four-argument overload, this keeps the existing click listener and clickable
        // state.
        TextView tv = (TextView) layoutRight.findViewWithTag(tag);
        if (tv != null) {
            tv.setText(btnSub);
            tv.setBackgroundResource(bgRes);
        }
    }

    /**
     * 设置TAG所对应按钮的显示与不显示
     *
     * @param tag
     * @param visibility
     */
    public void setRightBtnVisibility(Object tag, int visibility) {
        TextView tv = (TextView) layoutRight.findViewWithTag(tag);
        if (tv != null) {
            tv.setVisibility(visibility);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Treats the argument as a colour resource id and resolves it, whereas
        // setHeaderBackgroundColor takes a raw colour value. Both paint the inner layout, not this
        // view.
        headLayout.setBackgroundColor(ResUtil.getColor(color));
    }

    /**
     * 设置浅色主题及样式
     */
    public void setLightTheme() {
        headLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
        tvTitle.setTextColor(Color.parseColor("#414141"));
    }

    public void setTitleTextColor(int color_id) {
        // color_id is a resource id, resolved through the context's resources.
        tvTitle.setTextColor(context.getResources().getColor(color_id));
    }

    @Override
    public void addView(View v) {
        // Only the single-argument overload is redirected to the right-hand container. The other
        // addView overloads still add to this layout itself.
        layoutRight.addView(v);
    }

    public void setBottomLineShow(boolean isShow) {
        // This only hides the line; passing true does not bring back a line that was hidden
        // before.
        if (!isShow) {
            bottomLine.setVisibility(GONE);
        }
    }

    public void setHeaderBackgroundColor(int color) {
        headLayout.setBackgroundColor(color);
    }
}
