package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for EasyRecyclerView's BaseViewHolder (com.jude.easyrecyclerview, not served in any
 * version); written from the app's holders. A holder of one item of a {@link RecyclerArrayAdapter}:
 * the adapter hands it its item through {@link #setData(Object)}.
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    /**
     * The adapter that created this holder, so the data position can leave out its header rows.
     */
    RecyclerArrayAdapter adapter;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflates the given layout for a row of the parent list.
     */
    public BaseViewHolder(ViewGroup parent, @LayoutRes int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    /**
     * Finds a view of the row by id.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(@IdRes int id) {
        return (T) itemView.findViewById(id);
    }

    /**
     * Shows the item in the row; called by the adapter on every bind.
     */
    public void setData(M data) {
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /**
     * The index of this row's item in the adapter's data, that is its adapter position less the
     * header rows; NO_POSITION when the row has no position.
     */
    protected int getDataPosition() {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || adapter == null) return position;
        return position - adapter.getHeaderCount();
    }
}
