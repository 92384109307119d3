package com.evrinix.doctor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinix.doctor.R;

/**
 * 可展开的文本: a LinearLayout holding the text TextView @id/expandable_text (and, in the
 * layouts, the title TextView @id/expandtext_title_text). Text longer than the collapsed line
 * count is cut to that many lines with an ellipsis; a tap anywhere on the view expands it, and a
 * second tap collapses it again. Each setText starts collapsed.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int DEFAULT_MAX_COLLAPSED_LINES = 4;

    private TextView mTv;
    private int mMaxCollapsedLines = DEFAULT_MAX_COLLAPSED_LINES;
    private boolean mCollapsed = true;
    /** True when the text has more lines than mMaxCollapsedLines, so a tap can expand it. */
    private boolean mCanExpand;
    /** Set when the text, the line count or the state changed, so onMeasure works the lines out again. */
    private boolean mRelayout;

    public ExpandableTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTv = (TextView) findViewById(R.id.expandable_text);
        setOnClickListener(this);
    }

    public void setText(CharSequence text) {
        mRelayout = true;
        mCollapsed = true;
        mTv.setText(text);
        requestLayout();
    }

    /**
     * Lines shown while collapsed.
     */
    public void setmMaxCollapsedLines(int maxCollapsedLines) {
        mMaxCollapsedLines = maxCollapsedLines;
        mRelayout = true;
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        if (!mCanExpand) {
            return;
        }
        mCollapsed = !mCollapsed;
        mRelayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mRelayout || mTv == null || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // Measured at full length first to count the lines the text needs.
        mTv.setMaxLines(Integer.MAX_VALUE);
        mTv.setEllipsize(null);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mCanExpand = mTv.getLineCount() > mMaxCollapsedLines;
        if (mCanExpand && mCollapsed) {
            mTv.setMaxLines(mMaxCollapsedLines);
            mTv.setEllipsize(TextUtils.TruncateAt.END);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
