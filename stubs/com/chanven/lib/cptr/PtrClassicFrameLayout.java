// Stand-in for com.chanven.lib.cptr.PtrClassicFrameLayout (pull-to-refresh library): a PtrFrameLayout with a
// text header that tells the user to pull, to release, or that the refresh is running.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private TextView headerText;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerText = new TextView(context);
        int padding = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
        headerText.setPadding(0, padding, 0, padding);
        headerText.setGravity(Gravity.CENTER);
        setHeaderView(headerText);
    }

    @Override
    protected void onPtrStateChanged(int offset, int refreshDistance, boolean refreshing) {
        if (headerText == null) {
            return;
        }
        String text;
        if (refreshing) {
            text = "正在刷新...";
        } else if (offset >= refreshDistance) {
            text = "松开立即刷新";
        } else {
            text = "下拉刷新";
        }
        // onLayout passes through here too; an unchanged text is not set again
        if (!text.contentEquals(headerText.getText())) {
            headerText.setText(text);
        }
    }
}
