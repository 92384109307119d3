/*
 * On each draw, rebuilds an oval path from the current size and padding, clips the canvas to it,
 * and lets ImageView draw the image inside the clip.
 */
package com.evrinix.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round image view (avatars): the image is clipped to the oval inside the padding, a circle when
 * the view is square.
 */
public class RoundedImageView extends ImageView {

    /**
     * Reused across draws so onDraw does not allocate, and reset each time because the size can
     * change.
     */
    private final Path mClipPath = new Path();
    private final RectF mClipRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, 100x100 with padding 10 gives the rect 10,10,90,90 and a circle of radius
        // 40.
        mClipRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        mClipPath.reset();
        mClipPath.addOval(mClipRect, Path.Direction.CW);
        // Saving and restoring the canvas keeps the clip from affecting anything drawn after the
        // image.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
