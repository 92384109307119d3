package com.evrinix.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrinix.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 水波纹动画: while started, rings in the app's blue grow from the centre to the edge of the
 * view and fade out as they grow; a new ring starts each time the newest one has grown by a
 * third of the radius. stop() clears the rings.
 */
public class WhewView extends View {

    /** Time between two animation steps, in ms. */
    private static final int FRAME_DELAY = 30;
    /** Time a ring takes from the centre to the edge, in ms. */
    private static final int RING_DURATION = 1800;
    /** Rings live at once at most. */
    private static final int RING_COUNT = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Progress of each ring from 0 (centre) to 1 (edge), oldest first. */
    private final List<Float> mRings = new ArrayList<Float>();
    private boolean isStarting = false;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            float step = (float) FRAME_DELAY / RING_DURATION;
            for (int i = mRings.size() - 1; i >= 0; i--) {
                float progress = mRings.get(i) + step;
                if (progress >= 1f) {
                    mRings.remove(i);
                } else {
                    mRings.set(i, progress);
                }
            }
            if (mRings.isEmpty() || mRings.get(mRings.size() - 1) >= 1f / RING_COUNT) {
                mRings.add(0f);
            }
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public WhewView(Context context) {
        super(context);
        init();
    }

    public WhewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.color_blue));
    }

    public void start() {
        if (isStarting) {
            return;
        }
        isStarting = true;
        mRings.clear();
        // Before the view is attached, onAttachedToWindow starts the steps.
        if (getWindowToken() != null) {
            post(mStep);
        }
    }

    public void stop() {
        isStarting = false;
        removeCallbacks(mStep);
        mRings.clear();
        invalidate();
    }

    public boolean isStarting() {
        return isStarting;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The steps stop with the window; start() is not undone, so re-attaching resumes them.
        removeCallbacks(mStep);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isStarting) {
            removeCallbacks(mStep);
            post(mStep);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        for (float progress : mRings) {
            // The ring fades from half opacity at the centre to nothing at the edge.
            mPaint.setAlpha((int) (128 * (1f - progress)));
            canvas.drawCircle(cx, cy, maxRadius * progress, mPaint);
        }
    }
}
