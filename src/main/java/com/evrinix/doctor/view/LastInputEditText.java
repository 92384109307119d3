/*
 * Edit text that moves the cursor to the end of the text whenever the selection collapses to one
 * point, and leaves ranged selections alone.
 */
package com.evrinix.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 光标始终位于末尾的编辑框
 */
public class LastInputEditText extends EditText {
    public LastInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastInputEditText(Context context) {
        super(context);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        //没有选中文字时将光标移到最后
        if (selStart == selEnd){
            // Moving the cursor triggers this callback again with both ends at the length. The
            // second setSelection then changes nothing, so the recursion stops there.
            setSelection(getText().length());
        }
    }
}
