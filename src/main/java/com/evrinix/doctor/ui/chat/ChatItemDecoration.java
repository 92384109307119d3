/*
 * Spaces chat list rows: every row gets a 50-pixel bottom offset, and only the first row also gets
 * 50 pixels of top padding.
 */
package com.evrinix.doctor.ui.chat;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChatItemDecoration extends RecyclerView.ItemDecoration {

    // 第一项加顶部内边距, 每项底部留 50 的间距
    @Override
    public void getItemOffsets(Rect rect, View view , RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            view.setPadding(view.getPaddingLeft(), 50, view.getPaddingRight(), 0);
            rect.set(0, 0, 0, 50);
        } else {
            // Resets the top padding to zero because a recycled view may have been the first row
            // earlier.
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
            rect.set(0, 0, 0, 50);
        }
    }
}
