/*
 * TextView that draws the text before the first slash 25 pixels larger than its current text size,
 * and leaves text without a slash unchanged.
 */
package com.evrinix.doctor.ui.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义TextView, "/" 之前的文字放大显示
 */
public class PhotoTextView extends TextView {
    public PhotoTextView(Context context) {
        super(context);
    }

    public PhotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text) && text.toString().contains("/")) {

            String[] split = text.toString().split("/");
            SpannableString msp = new SpannableString(text);

            // The span covers indexes 0 up to the length of the first piece: for "12/30",
            // characters 0 and 1 are enlarged while "/30" keeps the normal size.
            msp.setSpan(new AbsoluteSizeSpan((int) (getTextSize() + 25)), 0, split[0].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            super.setText(msp, type);
        } else {
            super.setText(text, type);
        }
    }
}
