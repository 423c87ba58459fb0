// Stands in for XRecyclerView (com.jcodecraeer.xrecyclerview), which no registry serves: a RecyclerView
// that wraps its adapter as [refresh header][header views][items][load-more footer] (so the items'
// positions start at 1 + the number of header views), pulls down to refresh and loads more when the
// list comes to rest at its end.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 10000, TYPE_FOOTER = 10001, TYPE_HEADER = 10002;

    private final List<View> headers = new ArrayList<>();
    private final TextView refreshHeader, footer;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true;
    private boolean refreshing, loadingMore, noMore;
    private int progressStyle;
    private float downY = -1;
    private Adapter<ViewHolder> inner;
    private final Wrap wrap = new Wrap();
    /** Passes the inner adapter's changes on, at the wrapped positions. */
    private final AdapterDataObserver forward = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrap.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            wrap.notifyItemRangeChanged(start + 1 + headers.size(), count);
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            wrap.notifyItemRangeInserted(start + 1 + headers.size(), count);
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            wrap.notifyItemRangeRemoved(start + 1 + headers.size(), count);
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = line(context);
        footer = line(context);
        showStates();
    }

    private static TextView line(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 24, 0, 24);
        t.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return t;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        showStates();
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) loadingMore = false;
        showStates();
        wrap.notifyDataSetChanged();
    }

    /** The style of the load-more spinner (kept; the footer shows text). */
    public void setLaodingMoreProgressStyle(int style) {
        progressStyle = style;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void addHeaderView(View view) {
        headers.add(view);
        wrap.notifyDataSetChanged();
    }

    public void refreshComplete() {
        refreshing = false;
        noMore = false;
        showStates();
    }

    public void loadMoreComplete() {
        loadingMore = false;
        showStates();
    }

    /** No more pages: load-more stops and the footer says so. */
    public void noMoreLoading() {
        loadingMore = false;
        noMore = true;
        showStates();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) inner.unregisterAdapterDataObserver(forward);
        inner = adapter;
        if (inner != null) inner.registerAdapterDataObserver(forward);
        super.setAdapter(wrap);
        wrap.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || loadingMore || noMore
                || refreshing || !(getLayoutManager() instanceof LinearLayoutManager)) return;
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        if (lm.findLastVisibleItemPosition() >= wrap.getItemCount() - 1 && itemCount() > 0) {
            loadingMore = true;
            showStates();
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Nothing moves while the finger drags here: a refresh is decided only on release, after a
        // pull of more than 80 dp that began with the list at its top, whereas the library's
        // header grows with the pull and springs back.
        if (pullRefreshEnabled && !refreshing && loadingListener != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = canScrollVertically(-1) ? -1 : e.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (downY >= 0 && e.getY() - downY > refreshHeader.getResources().getDisplayMetrics().density * 80) {
                        refreshing = true;
                        showStates();
                        scrollToPosition(0);
                        loadingListener.onRefresh();
                    }
                    downY = -1;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    private int itemCount() {
        return inner == null ? 0 : inner.getItemCount();
    }

    /** The header shows only while refreshing; the footer while loading more or when there is no more. */
    private void showStates() {
        // The header is a plain text line; the library's header has an arrow that turns once the
        // pull passes its threshold and a spinner while refreshing.
        refreshHeader.setText("正在刷新...");
        show(refreshHeader, refreshing);
        footer.setText(noMore ? "没有更多了" : "正在加载...");
        show(footer, loadingMore || noMore);
    }

    /**
     * A hidden line keeps one pixel: a row of no height never counts as visible, so the list (and an
     * enclosing SwipeRefreshLayout) would not know that it is at its top, nor reach its footer.
     */
    private static void show(View v, boolean on) {
        v.setVisibility(on ? VISIBLE : GONE);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = on ? ViewGroup.LayoutParams.WRAP_CONTENT : 1;
        v.setLayoutParams(lp);
    }

    private final class Wrap extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return 1 + headers.size() + itemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_REFRESH_HEADER;
            if (position <= headers.size()) return TYPE_HEADER + position - 1;
            int i = position - 1 - headers.size();
            if (i >= itemCount()) return TYPE_FOOTER;
            return inner.getItemViewType(i);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == TYPE_REFRESH_HEADER) v = refreshHeader;
            else if (viewType == TYPE_FOOTER) v = footer;
            else if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) v = headers.get(viewType - TYPE_HEADER);
            else return inner.onCreateViewHolder(parent, viewType);
            if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
            if (!(v.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
                int h = v.getLayoutParams() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : v.getLayoutParams().height;
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }
            return new ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int i = position - 1 - headers.size();
            if (position > headers.size() && i < itemCount()) inner.onBindViewHolder(holder, i);
        }
    }
}
