package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Stands in for EasyRecyclerView (com.jude.easyrecyclerview, not served in any version); written
 * from the app's list screens.
 * <p>
 * A frame holding a RecyclerView, a progress view and an empty view, one of which shows at a
 * time. {@link #showProgress()} switches to the progress view; {@link #showEmpty()} to the empty
 * view when one was set, whatever rows the adapter has, as the library does (else to the list).
 * Any change the adapter reports shows the list again (or the empty view, when the adapter has no
 * rows and an empty view was set).
 */
public class EasyRecyclerView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final FrameLayout progressView;
    private final FrameLayout emptyView;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showContent();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            showContent();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            showContent();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            showContent();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            showContent();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes only reach FrameLayout here; the library also reads its own XML
        // attributes, such as the empty and progress layouts.
        recyclerView = new RecyclerView(context);
        progressView = new FrameLayout(context);
        emptyView = new FrameLayout(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showContent();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = recyclerView.getAdapter();
        if (old != null) old.unregisterAdapterDataObserver(observer);
        recyclerView.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        setFullSpanRows();
        showContent();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        setFullSpanRows();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * The view shown by {@link #showProgress()}, inflated from the given layout.
     */
    public void setProgressView(@LayoutRes int layout) {
        progressView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout, progressView);
    }

    /**
     * The view shown by {@link #showEmpty()}.
     */
    public void setEmptyView(View view) {
        emptyView.removeAllViews();
        emptyView.addView(view);
    }

    public void showProgress() {
        show(progressView);
    }

    public void showEmpty() {
        show(emptyView.getChildCount() > 0 ? emptyView : recyclerView);
    }

    private void showContent() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter.getItemCount() == 0 && emptyView.getChildCount() > 0)
            show(emptyView);
        else
            show(recyclerView);
    }

    private void show(View view) {
        recyclerView.setVisibility(view == recyclerView ? VISIBLE : GONE);
        progressView.setVisibility(view == progressView ? VISIBLE : GONE);
        emptyView.setVisibility(view == emptyView ? VISIBLE : GONE);
    }

    /**
     * In a grid, header and footer rows of a RecyclerArrayAdapter take the whole width; a span
     * lookup the caller set is kept.
     */
    private void setFullSpanRows() {
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) return;
        final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
        if (!(grid.getSpanSizeLookup() instanceof GridLayoutManager.DefaultSpanSizeLookup)) return;
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (!(recyclerView.getAdapter() instanceof RecyclerArrayAdapter)) return 1;
                RecyclerArrayAdapter adapter = (RecyclerArrayAdapter) recyclerView.getAdapter();
                int dataPosition = position - adapter.getHeaderCount();
                return dataPosition < 0 || dataPosition >= adapter.getCount() ? grid.getSpanCount() : 1;
            }
        });
    }
}
