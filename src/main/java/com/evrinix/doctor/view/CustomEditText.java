/*
 * Edit text that asks its parent not to intercept touches on press and on drag, so an enclosing
 * scrolling container does not take the gesture away from it.
 */
package com.evrinix.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 自定义的编辑框
 */

public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context) {
        super(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The framework's view groups clear this disallow flag themselves at the next
            // ACTION_DOWN and after UP or CANCEL, so the empty branch below has nothing to undo.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
        }
        // Returning super's result keeps the normal cursor, selection and focus handling.
        return super.onTouchEvent(event);
    }
}
