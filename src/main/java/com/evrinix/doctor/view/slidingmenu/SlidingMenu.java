package com.evrinix.doctor.view.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: a FrameLayout with the menu behind and the content above. The content is what the
 * layout puts inside this view (one child, or several, which are then wrapped in one
 * FrameLayout); the menu comes from setMenu. showMenu slides the content right by the view's
 * width minus the behind offset, uncovering the menu, which is that wide; showContent slides it
 * back. The content can also be dragged, as the touch mode above allows; while the menu shows, a
 * tap on the visible edge of the content closes it. While the menu is uncovered it is darkened
 * by the fade degree (fully at closed, not at all at open) and drawn through the canvas
 * transformer.
 */
public class SlidingMenu extends FrameLayout {

    /** The content can be dragged open from its left edge only. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** The content can be dragged open from anywhere. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** The content cannot be dragged open. */
    public static final int TOUCHMODE_NONE = 2;

    /** Width of the left edge for TOUCHMODE_MARGIN, in dp. */
    private static final int MARGIN_DP = 48;
    private static final int ANIMATION_DURATION = 250;

    public interface CanvasTransformer {
        /**
         * Called each time the menu is drawn; percentOpen runs from 0 (closed) to 1 (open).
         */
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public interface OnOpenedListener {
        /** The menu has finished opening. */
        void onOpened();
    }

    private View mContent;
    private View mMenu;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private CanvasTransformer mTransformer;
    private OnOpenedListener mOpenedListener;
    private boolean mMenuShowing;
    private ValueAnimator mAnimator;
    private final Paint mFadePaint = new Paint();

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mCanDrag;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFadePaint.setColor(Color.BLACK);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 1) {
            mContent = getChildAt(0);
        } else if (getChildCount() > 1) {
            FrameLayout content = new FrameLayout(getContext());
            while (getChildCount() > 0) {
                View child = getChildAt(0);
                removeViewAt(0);
                content.addView(child);
            }
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mContent = content;
        }
    }

    public View getContent() {
        return mContent;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    /**
     * Width of the content left showing when the menu is open, in pixels.
     */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        if (mMenu != null) {
            ((LayoutParams) mMenu.getLayoutParams()).rightMargin = offset;
            mMenu.requestLayout();
        }
    }

    /**
     * How dark a closed menu is drawn, from 0 (not at all) to 1 (black).
     */
    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = mBehindOffset;
        addView(mMenu, 0, params);
        mMenu.setVisibility(getOpenTranslation() > 0 ? VISIBLE : INVISIBLE);
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        mTransformer = transformer;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        animateContentTo(getMaxTranslation());
    }

    public void showContent() {
        mMenuShowing = false;
        animateContentTo(0);
    }

    /** How far the content moves to uncover the whole menu. */
    private int getMaxTranslation() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private float getOpenTranslation() {
        return mContent == null ? 0 : mContent.getTranslationX();
    }

    private float getPercentOpen() {
        int max = getMaxTranslation();
        return max == 0 ? 0 : Math.min(1f, getOpenTranslation() / max);
    }

    private void setContentTranslation(float translation) {
        if (mContent == null) {
            return;
        }
        mContent.setTranslationX(translation);
        if (mMenu != null) {
            // A covered menu is hidden, so touches the content lets through do not reach it.
            mMenu.setVisibility(translation > 0 ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    private void animateContentTo(final float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(getOpenTranslation(), target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentTranslation((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (!cancelled && target > 0 && mOpenedListener != null) {
                    mOpenedListener.onOpened();
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // An open menu stays fully open when the size changes.
        if (changed && mMenuShowing && mAnimator == null) {
            setContentTranslation(getMaxTranslation());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != mMenu) {
            return super.drawChild(canvas, child, drawingTime);
        }
        float percentOpen = getPercentOpen();
        boolean result;
        if (mTransformer != null) {
            int saveCount = canvas.save();
            mTransformer.transformCanvas(canvas, percentOpen);
            result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(saveCount);
        } else {
            result = super.drawChild(canvas, child, drawingTime);
        }
        if (mFadeDegree > 0 && percentOpen < 1f) {
            mFadePaint.setAlpha((int) (255 * mFadeDegree * (1f - percentOpen)));
            canvas.drawRect(child.getLeft(), child.getTop(), mContent == null ? child.getRight()
                    : mContent.getLeft() + getOpenTranslation(), child.getBottom(), mFadePaint);
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A hidden menu is not drawn, but the transformer still hears that it is closed.
        if (mTransformer != null && (mMenu == null || mMenu.getVisibility() != VISIBLE)) {
            int saveCount = canvas.save();
            mTransformer.transformCanvas(canvas, 0);
            canvas.restoreToCount(saveCount);
        }
    }

    /** Where the content's visible part starts. */
    private float getContentEdge() {
        return mContent == null ? 0 : mContent.getLeft() + getOpenTranslation();
    }

    /**
     * Whether a gesture starting at x may drag the content.
     */
    private boolean canDragFrom(float x) {
        if (mContent == null) {
            return false;
        }
        if (mMenuShowing) {
            return x >= getContentEdge();
        }
        switch (mTouchModeAbove) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                return x <= MARGIN_DP * getResources().getDisplayMetrics().density;
            default:
                return false;
        }
    }

    /**
     * Starts a drag once the finger has moved sideways past the touch slop, in the direction
     * that opens a closed menu or closes an open one.
     */
    private boolean startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                && (mMenuShowing ? dx < 0 : dx > 0)) {
            mDragging = true;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mStartTranslation = getOpenTranslation();
            mDownX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mCanDrag = canDragFrom(mDownX);
                // While the menu shows, the content's visible edge only closes it.
                return mMenuShowing && mCanDrag;
            case MotionEvent.ACTION_MOVE:
                return mCanDrag && startDragIfMoved(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch, or when the open menu's content edge was
                // touched.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mCanDrag = canDragFrom(mDownX);
                return mCanDrag;
            case MotionEvent.ACTION_MOVE:
                if (mCanDrag && (mDragging || startDragIfMoved(ev))) {
                    float translation = mStartTranslation + ev.getX() - mDownX;
                    setContentTranslation(Math.max(0, Math.min(getMaxTranslation(), translation)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (getOpenTranslation() > getMaxTranslation() / 2f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && ev.getX() >= getContentEdge()) {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
