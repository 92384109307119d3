// Stand-in for com.chanven.lib.cptr.PtrFrameLayout (pull-to-refresh library), which no registry serves.
// Its content is the child that is not the header (a ListView, GridView, RecyclerView, ScrollView...).
// Pull to refresh: a downward drag that starts while the content is at its top pulls the content down; released
// past the refresh distance (the header's height, at least 56dp) it stays open and the PtrHandler's
// onRefreshBegin runs, if checkCanDoRefresh allows; refreshComplete() closes it. autoRefresh() does the same
// without a drag.
// Load more: setLoadMoreEnable(true) adds a footer (a TextView with the app's id loadmore_default_footer_tv) to a
// ListView or RecyclerView content. While load-more is on, not loading, not refreshing and not out of data,
// scrolling the content to its end calls the OnLoadMoreListener; loadMoreComplete / setNoMoreData end the load.
package com.chanven.lib.cptr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * Header and content follow the finger by view translation, and every change of offset is applied
 * at once. In this stub, releasing, autoRefresh and refreshComplete jump straight to the refresh
 * distance or back to zero. The pull-to-refresh library instead scrolls the header and content
 * there with an animation.
 */
public class PtrFrameLayout extends FrameLayout {

    private static final float DRAG_RESISTANCE = 1.7f;
    private static final int MIN_REFRESH_DISTANCE_DP = 56;
    private static final String FOOTER_IDLE = "上拉加载更多";
    private static final String FOOTER_LOADING = "正在加载...";
    private static final String FOOTER_NO_MORE = "没有更多数据了";

    private final int touchSlop;
    private PtrHandler ptrHandler;
    private View headerView;
    private View contentView;
    private float downY;
    private boolean pulling;
    private boolean refreshing;
    private int offset;

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnable;
    private boolean loadingMore;
    private boolean noMoreData;
    private View footerView;
    private TextView footerText;
    private View scrollWatched;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    /** Starts a refresh as a completed pull would. */
    public void autoRefresh() {
        View content = getContent();
        if (!refreshing && ptrHandler != null && content != null && ptrHandler.checkCanDoRefresh(this, content, headerView)) {
            startRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        if (!pulling) {
            setOffset(0);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /** Turning it on also clears "no more data"; the footer, once added, stays with its text. */
    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        if (enable) {
            noMoreData = false;
            addFooter();
        }
    }

    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        if (hasMore) {
            setFooterText(FOOTER_IDLE);
        } else {
            setNoMoreData();
        }
    }

    public void setNoMoreData() {
        loadingMore = false;
        noMoreData = true;
        setFooterText(FOOTER_NO_MORE);
    }

    /** The header drawn above the content while it is pulled; subclasses set one. */
    protected void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setOffset(offset);
    }

    /** Called whenever the pull offset or the refreshing state changes, for the header to follow. */
    protected void onPtrStateChanged(int offset, int refreshDistance, boolean refreshing) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (!isEnabled() || ptrHandler == null || content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !refreshing && ev.getY() - downY > touchSlop) {
                    if (ptrHandler.checkCanDoRefresh(this, content, headerView)) {
                        pulling = true;
                        // the content loses this gesture
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else {
                        // the content scrolls; a pull counts from where it no longer can
                        downY = ev.getY();
                    }
                }
                if (pulling) {
                    setOffset((int) Math.max(0, (ev.getY() - downY - touchSlop) / DRAG_RESISTANCE));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= refreshDistance()) {
                        startRefresh();
                    } else {
                        setOffset(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(offset);
    }

    private void startRefresh() {
        refreshing = true;
        setOffset(refreshDistance());
        ptrHandler.onRefreshBegin(this);
    }

    private int refreshDistance() {
        int min = (int) (MIN_REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density + 0.5f);
        return headerView != null ? Math.max(headerView.getHeight(), min) : min;
    }

    private void setOffset(int value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (headerView != null) {
            headerView.setTranslationY(offset - headerView.getHeight());
            headerView.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        onPtrStateChanged(offset, refreshDistance(), refreshing);
    }

    private View getContent() {
        if (contentView == null || contentView.getParent() != this) {
            contentView = null;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != headerView) {
                    contentView = getChildAt(i);
                    break;
                }
            }
        }
        return contentView;
    }

    // [begin] load more
    private void addFooter() {
        View content = getContent();
        if (content == null) {
            return;
        }
        if (footerView == null) {
            Context context = getContext();
            FrameLayout footer = new FrameLayout(context);
            TextView text = new TextView(context);
            int id = context.getResources().getIdentifier("loadmore_default_footer_tv", "id", context.getPackageName());
            if (id != 0) {
                text.setId(id);
            }
            int padding = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
            text.setPadding(0, padding, 0, padding);
            text.setGravity(Gravity.CENTER);
            text.setText(FOOTER_IDLE);
            footer.addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footerView = footer;
            footerText = text;
        }
        if (content instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) content;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && !(adapter instanceof FooterAdapter)) {
                recyclerView.setAdapter(new FooterAdapter(adapter, footerView));
            }
        }
        if (scrollWatched == content) {
            return;
        }
        scrollWatched = content;
        if (content instanceof ListView) {
            ((ListView) content).addFooterView(footerView);
        }
        if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        checkListEnd(view);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    checkListEnd(view);
                }
            });
        } else if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    int rows = adapter == null ? 0 : adapter.getItemCount() - (adapter instanceof FooterAdapter ? 1 : 0);
                    if (rows > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMoreIfAllowed();
                    }
                }
            });
        }
    }

    /** The list's last row (the footer, when there is one) is on screen and the list has rows of its own. */
    private void checkListEnd(AbsListView view) {
        int count = view.getCount();
        int rows = count;
        if (view instanceof ListView) {
            rows -= ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
        }
        if (rows > 0 && view.getChildCount() > 0 && view.getLastVisiblePosition() >= count - 1) {
            loadMoreIfAllowed();
        }
    }

    private void loadMoreIfAllowed() {
        if (!loadMoreEnable || loadingMore || noMoreData || refreshing || onLoadMoreListener == null) {
            return;
        }
        loadingMore = true;
        final OnLoadMoreListener listener = onLoadMoreListener;
        // not from inside the list's layout pass
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setFooterText(FOOTER_LOADING);
                listener.loadMore();
            }
        });
    }

    private void setFooterText(String text) {
        if (footerText != null) {
            footerText.setText(text);
        }
    }

    /** Shows the footer as the last row of a RecyclerView's own adapter. */
    private static class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_FOOTER = Integer.MIN_VALUE;

        private final RecyclerView.Adapter inner;
        private final View footer;

        FooterAdapter(RecyclerView.Adapter inner, View footer) {
            this.inner = inner;
            this.footer = footer;
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
            }
        }
    }
    // [end] load more
}
