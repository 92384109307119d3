// Stand-in for com.chanven.lib.cptr.loadmore.OnLoadMoreListener (pull-to-refresh library): told when the list
// inside a PtrFrameLayout was scrolled to its end while load-more is on.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
