package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stands in for EasyRecyclerView's RecyclerArrayAdapter (com.jude.easyrecyclerview, not served in
 * any version); written from the app's adapters and lists.
 * <p>
 * An adapter over the list it is given (the list itself is kept, so a caller that changes that
 * list and notifies sees the change). Rows are: the header views, then the items, then the "more"
 * footer while paging is on and there is at least one item. Positions given to the item
 * listeners and to {@link #OnBindViewHolder} are data positions (headers left out);
 * {@link #getViewType(int)} gets the adapter position, headers included.
 * <p>
 * Paging: {@link #setMore} turns on a footer inflated from the given layout; each time that
 * footer is bound (it comes into view, or items were appended while it was shown) the listener's
 * onLoadMore / onMoreShow runs on the next pass of the main loop. {@link #stopMore()} removes the
 * footer until setMore is called again.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * A header row built by the caller.
     */
    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    private static final int TYPE_MORE = Integer.MIN_VALUE;
    /**
     * Payload of the footer rebind that follows appended items, so the same footer view is kept.
     */
    private static final Object MORE_PAYLOAD = new Object();

    private final Context context;
    private final List<T> objects;

    private final List<ItemView> headers = new ArrayList<>();
    /**
     * One view type per header, handed out from a counter so a removed header's recycled views
     * are never given to another.
     */
    private final List<Integer> headerTypes = new ArrayList<>();
    private int nextHeaderType = TYPE_MORE + 1;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private boolean moreEnabled;
    @LayoutRes
    private int moreLayout;
    private OnLoadMoreListener loadMoreListener;
    private OnMoreListener moreListener;
    private boolean morePosted;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        this.context = context;
        this.objects = objects;
    }

    /**
     * Creates the holder of an item row.
     */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds an item row; position is the data position.
     */
    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    /**
     * View type of the item row at the given adapter position.
     */
    public int getViewType(int position) {
        return 0;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Number of items (headers and footer not counted).
     */
    public int getCount() {
        return objects.size();
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    public int getPosition(T item) {
        return objects.indexOf(item);
    }

    public List<T> getAllData() {
        return objects;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void addAll(Collection<? extends T> collection) {
        int before = getCount();
        boolean moreBefore = isMoreShown();
        objects.addAll(collection);
        int added = getCount() - before;
        int moreAdded = (isMoreShown() ? 1 : 0) - (moreBefore ? 1 : 0);
        notifyItemRangeInserted(headers.size() + before, added + moreAdded);
        // The footer moved down: binding it again asks for the next page if it is still in view.
        if (moreBefore && added > 0) notifyItemChanged(getMorePosition(), MORE_PAYLOAD);
    }

    public void insert(T object, int index) {
        boolean moreBefore = isMoreShown();
        objects.add(index, object);
        notifyItemInserted(headers.size() + index);
        if (!moreBefore && isMoreShown()) notifyItemInserted(getMorePosition());
    }

    public void remove(T object) {
        int index = objects.indexOf(object);
        if (index >= 0) remove(index);
    }

    public void remove(int position) {
        boolean moreBefore = isMoreShown();
        objects.remove(position);
        notifyItemRemoved(headers.size() + position);
        if (moreBefore && !isMoreShown()) notifyItemRemoved(getMorePosition());
    }

    public void clear() {
        int count = getCount() + (isMoreShown() ? 1 : 0);
        objects.clear();
        notifyItemRangeRemoved(headers.size(), count);
    }

    public void addHeader(ItemView view) {
        headers.add(view);
        headerTypes.add(nextHeaderType++);
        notifyItemInserted(headers.size() - 1);
    }

    public void removeAllHeader() {
        int count = headers.size();
        headers.clear();
        headerTypes.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setMore(@LayoutRes int res, OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        this.moreListener = null;
        enableMore(res);
    }

    public void setMore(@LayoutRes int res, OnMoreListener listener) {
        this.moreListener = listener;
        this.loadMoreListener = null;
        enableMore(res);
    }

    /**
     * Ends paging: the footer goes away and the listener is no longer called.
     */
    public void stopMore() {
        if (isMoreShown()) {
            int position = getMorePosition();
            moreEnabled = false;
            notifyItemRemoved(position);
        } else {
            moreEnabled = false;
        }
    }

    private void enableMore(int res) {
        boolean shown = isMoreShown();
        moreLayout = res;
        moreEnabled = true;
        if (!shown && isMoreShown()) notifyItemInserted(getMorePosition());
    }

    private boolean isMoreShown() {
        return moreEnabled && getCount() > 0;
    }

    private int getMorePosition() {
        return headers.size() + getCount();
    }

    @Override
    public int getItemCount() {
        return headers.size() + getCount() + (isMoreShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) return headerTypes.get(position);
        if (position - headers.size() >= getCount()) return TYPE_MORE;
        return getViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) return new BaseViewHolder(parent, moreLayout);
        int header = headerTypes.indexOf(viewType);
        if (header >= 0) {
            View view = headers.get(header).onCreateView(parent);
            // A header built without layout params spans the list's width.
            if (view.getLayoutParams() == null)
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(view);
        }
        BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            return;
        }
        if (position - headers.size() >= getCount()) {
            bindMore(holder);
            return;
        }
        // Set before the holder's own bind, so a holder that sets its own click listener keeps it.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION && itemClickListener != null)
                        itemClickListener.onItemClick(adapterPosition - headers.size());
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    return adapterPosition != RecyclerView.NO_POSITION && itemLongClickListener != null
                            && itemLongClickListener.onItemLongClick(adapterPosition - headers.size());
                }
            });
        }
        OnBindViewHolder(holder, position - headers.size());
    }

    private void bindMore(BaseViewHolder holder) {
        if (moreListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener != null) moreListener.onMoreClick();
                }
            });
        }
        // Posted: the listener may change the list, which is not allowed while the list lays out.
        if (morePosted) return;
        morePosted = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                morePosted = false;
                if (!isMoreShown()) return;
                if (loadMoreListener != null) loadMoreListener.onLoadMore();
                else if (moreListener != null) moreListener.onMoreShow();
            }
        });
    }
}
