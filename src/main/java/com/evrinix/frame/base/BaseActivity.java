/*
 * Gives activities a shared screen skeleton: onCreate installs one base layout with a head bar, a
 * content frame and a guide overlay, looks those views up once and keeps them in fields.
 * Subclasses put their own content into the frame with setLayoutView and drive the head bar
 * through helpers that only change visibility, text, background or listeners on the stored views.
 * Every helper needs onCreate to have run first, because the fields stay null until then.
 */
package com.evrinix.frame.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.view.HeadBar;
import com.evrinix.frame.utils.ResUtil;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity extends RootActivity {

	/**
	 * 主布局view
	 */
	private FrameLayout mActivityFrameLayout;
	/**
	 * 子布局view
	 */
	private FrameLayout mBaseFrameLayout;
	/**
	 * 头部HeadView
	 */
	private HeadBar mHeadView;
	/**
	 * 头部左侧返回键
	 */
	private ImageView mHeaderLeftBtn;

	/**
	 * Optional view that dismissHeader hides along with the head bar; it is null if the base
	 * layout has no view with this id.
	 */
	private View empty_view;
	/**
	 * 头部标题
	 */
	private TextView mHeaderText;
	/**
	 * 头部右侧按钮
	 */
	public Button mHeaderRightBtn;
	/**
	 * 头部右侧view
	 */
	public LinearLayout mHeaderRightView;
	
	private FragmentManager mFragmentManager;

	private ImageView baseGuideImage;
	private RelativeLayout baseGuideRel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		mFragmentManager = getSupportFragmentManager();
		// The views must be looked up before any helper runs, so subclasses call super.onCreate
		// before setLayoutView or any header method.
		initView();
	}

	public LinearLayout getHeaderRightView() {
		return mHeaderRightView;
	}

	private void initView() {
		empty_view = findViewById(R.id.empty_view);
		mHeadView = (HeadBar) findViewById(R.id.activity_base_headview);
		mHeaderLeftBtn = (ImageView) findViewById(R.id.headbar_left_btn);
		mHeaderText = (TextView) findViewById(R.id.headbar_title);
		mHeaderRightBtn = (Button) findViewById(R.id.headbar_right_btn);
		mHeaderRightView = (LinearLayout) findViewById(R.id.headbar_right_layout);
		mActivityFrameLayout = (FrameLayout) findViewById(R.id.activity_base);
		mBaseFrameLayout = (FrameLayout) findViewById(R.id.activity_base_framelayout);
		
		baseGuideImage = (ImageView) findViewById(R.id.base_guide_image);
		baseGuideRel = (RelativeLayout) findViewById(R.id.base_guide_rel);

		// The left head button goes through onBackPressed, so overriding that method changes both
		// the hardware back key and this button.
		setHeadLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}


	/**
	 * 设置导航引导页
	 *
	 * @param imageRes
	 */
	public void setBaseGuideImage(int imageRes,View.OnClickListener onClickListener) {
		baseGuideImage.setBackgroundResource(imageRes);
		baseGuideImage.setVisibility(View.VISIBLE);
		baseGuideRel.setVisibility(View.VISIBLE);
		// Returning true consumes every touch that reaches the overlay container itself, while the
		// image inside it still gets its own clicks.
		baseGuideRel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		baseGuideImage.setOnClickListener(onClickListener);
	}
	/**
	 * 关闭导航引导页
	 */
	public void dismissGuideImage() {
		// Only the container is hidden, which hides the image inside it too; the next
		// setBaseGuideImage call makes both visible again.
		baseGuideRel.setVisibility(View.GONE);
	}

	/**
	 * 关闭头部
	 */
	public void dismissHeader() {
		mHeadView.setVisibility(View.GONE);
		// Null check because the id may be absent from the layout.
		if (null != empty_view) {
			empty_view.setVisibility(View.GONE);
		}
	}
	/**
	 * 开启头部
	 */
	public void displayHeader() {
		mHeadView.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭头部左侧返回键
	 */
	public void dismissHeaderLeftBtn() {
		mHeaderLeftBtn.setVisibility(View.GONE);
	}
	/**
	 * 开启头部左侧返回键
	 */
	public void displayHeaderLeftBtn() {
		mHeaderLeftBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭右侧按钮
	 */
	public void dismissHeaderRightBtn() {
		mHeaderRightBtn.setVisibility(View.GONE);
	}
	/**
	 * 开启右侧按钮
	 */
	public void displayHeaderRightBtn() {
		mHeaderRightBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题
	 *
	 * @param resid
	 */
	public void setHeaderTitle(int resid) {
		// Resolves the string resource through ResUtil and hands the text to the String overload.
		setHeaderTitle(ResUtil.getString(resid));
	}

	/**
	 * 获取HeadView
	 */
	public HeadBar getHeadView() {
		return mHeadView;
	}

	/**
	 * 设置标题
	 *
	 * @param title
	 */
	public void setHeaderTitle(String title) {
		mHeaderText.setText(title);
	}

	/**
	 * 标题监听
	 */
	public void setHeaderListener(View.OnClickListener onClickListener) {
		mHeaderText.setOnClickListener(onClickListener);
	}

	/**
	 * 设置HeadView的背景
	 *
	 * @param resid
	 */
	public void setHeaderBackgroundColor(int resid) {
		mHeadView.setHeaderBackgroundColor(resid);
	}

	/**
	 * 设置activity的背景
	 *
	 * @param resid
	 */
	public void setActivityBackground(int resid) {
		mActivityFrameLayout.setBackgroundResource(resid);
	}

	/**
	 * 设置左侧监听
	 */
	public void setHeadLeftListener(View.OnClickListener onClickListener) {
		mHeaderLeftBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 设置HeadRightBtn
	 * 
	 * @param resid
	 *            文字资源
	 * @param onClickListener
	 *            监听
	 */
	public void setHeadRightBtn(int resid, View.OnClickListener onClickListener) {
		mHeaderRightBtn.setVisibility(View.VISIBLE);
		mHeaderRightBtn.setText(ResUtil.getString(resid));
		mHeaderRightBtn.setOnClickListener(onClickListener);
	}
	/**
	 * Same as setHeadRightBtn but sets a background drawable instead of text; neither method
	 * clears what the other set.
	 */
	public void setHeadRightImageBtn(int resid, View.OnClickListener onClickListener) {
		mHeaderRightBtn.setVisibility(View.VISIBLE);
		mHeaderRightBtn.setBackgroundResource(resid);
		mHeaderRightBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 实例化View并添加
	 * 
	 * @param resLayout
	 */
	protected void setLayoutView(int resLayout) {
		// Inflating with a null root drops the layout_ attributes of the layout's root, so addView
		// gives it the FrameLayout default of match_parent in both directions. Each call adds
		// another child on top of earlier ones.
		View mContentBody = getLayoutInflater().inflate(resLayout, null);
		mBaseFrameLayout.addView(mContentBody);
	}

	/**
	 * Only calls through to the superclass; the left head button also ends here.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
