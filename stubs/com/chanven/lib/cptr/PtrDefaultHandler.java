// Stand-in for com.chanven.lib.cptr.PtrDefaultHandler (pull-to-refresh library): a PtrHandler that allows a
// refresh whenever the content is scrolled to its top. Subclasses give onRefreshBegin.
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when content can't scroll further up, so pulling it down means a refresh. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
