/*
 * Shifts an activity's content up by a fixed distance while the soft keyboard shows, and back when
 * it hides. It takes the first child of the content view and listens for layout passes. On each
 * pass it compares the visible window height with the root view's height. A gap larger than a
 * quarter of the root height sets a negative top margin; otherwise the margin is reset to 0.
 */
package com.evrinix.doctor.ui.account.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evrinix.doctor.R;
import com.evrinix.frame.utils.LogUtils;

/**
 * 软键盘弹出时将内容上移，隐藏时恢复。
 */
public class SoftInputUtil {
	private View mChildOfContent;
	/**
	 * Starts at 0, so the first layout pass with a nonzero visible height counts as a change.
	 */
	private int usableHeightPrevious;
	private RelativeLayout.LayoutParams relativeLayoutParams;

	/**
	 * 监听软键盘，弹出时将内容上移指定距离
	 * 
	 * @param activity
	 * @param distance
	 *            ：软键盘弹出时内容上移的距离
	 */
	public static void assistActivity(Activity activity, int distance) {
		// The registered listener holds a reference to the new instance, so no return value is
		// needed to keep it alive.
		new SoftInputUtil(activity, distance);
	}

	private SoftInputUtil(Activity activity, final int topMargin) {
		// The cast requires the view with id content to be a RelativeLayout, and its first child
		// must carry RelativeLayout layout params.
		RelativeLayout content = (RelativeLayout) activity
				.findViewById(R.id.content);
		mChildOfContent = content.getChildAt(0);

		// 监听软键盘的调起和隐藏
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						possiblyResizeChildOfContent(topMargin);
					}
				});
		relativeLayoutParams = (RelativeLayout.LayoutParams) mChildOfContent
				.getLayoutParams();
	}

	private void possiblyResizeChildOfContent(int topMargin) {
		// 0.高度变化了
		int usableHeightNow = computeUsableHeight();
		// Only a change in visible height triggers work, so repeat passes, including those from
		// requestLayout below, do nothing.
		if (usableHeightNow != usableHeightPrevious) {
			// 1.获得最外层View的高度
			int usableHeightSansKeyboard = mChildOfContent.getRootView()
					.getHeight();
			int topNoKeyboard = mChildOfContent.getTop();
			int paddingNoKeyboard = mChildOfContent.getPaddingTop();
			LogUtils.d("xsl", "topNoKeyboard:" + topNoKeyboard);
			LogUtils.d("xsl", "paddingNoKeyboard:" + paddingNoKeyboard);
			// 2.软键盘高度大于1/4屏幕则视为显示,否则隐藏
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// With a root height of 1920 and a visible height of 1100, the gap of 820 is more than
			// 480, so the keyboard counts as shown. A visible height of 1850 leaves a gap of 70,
			// so the margin is reset.
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// 3.软键盘显示：内容上移
				relativeLayoutParams.topMargin = -topMargin;
				LogUtils.d("调起软键盘");
			} else {
				relativeLayoutParams.topMargin = 0;
				LogUtils.d("隐藏软键盘");
			}
			// 重绘
			mChildOfContent.requestLayout();
			// 记录当前可用高度
			usableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// This is the visible window height, which shrinks when the keyboard covers part of the
		// window.
		return (r.bottom - r.top);
	}
}
