package com.jude.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for EasyRecyclerView's StickyHeaderDecoration (com.jude.easyrecyclerview, not served
 * in any version); written from its callers (MarksDailyFragment, MessagingFragment).
 * <p>
 * The header adapter gives each adapter position a header id, or -1 when the row stays under the
 * header of the rows above it. A row with a header id gets its header view drawn in a gap above
 * it; the header of the topmost visible row's group sticks to the top of the list until the next
 * header pushes it up.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private static final long NO_HEADER = -1L;

    public interface IStickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
        long getHeaderId(int position);

        T onCreateHeaderViewHolder(ViewGroup parent);

        void onBindHeaderViewHolder(T viewholder, int position);
    }

    private final IStickyHeaderAdapter adapter;
    /**
     * Header holders by header id; they are bound again each time they are used.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyHeaderDecoration(IStickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && hasHeader(position))
            outRect.top = getHeader(parent, position).getHeight();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            int headerPosition;
            if (i == 0) {
                headerPosition = position;
                while (headerPosition > 0 && !hasHeader(headerPosition)) headerPosition--;
                if (!hasHeader(headerPosition)) continue;
            } else if (hasHeader(position)) {
                headerPosition = position;
            } else {
                continue;
            }
            View header = getHeader(parent, headerPosition);
            int top = (int) child.getY() - header.getHeight();
            if (i == 0) {
                top = Math.max(parent.getPaddingTop(), top);
                // The next header pushes the sticky one up.
                for (int j = 1; j < count; j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition == RecyclerView.NO_POSITION || !hasHeader(nextPosition)) continue;
                    int nextTop = (int) next.getY() - getHeader(parent, nextPosition).getHeight();
                    top = Math.min(top, nextTop - header.getHeight());
                    break;
                }
                // getHeader above may have bound the shared holder to another position.
                header = getHeader(parent, headerPosition);
            }
            c.save();
            c.translate(parent.getPaddingLeft(), top);
            header.draw(c);
            c.restore();
        }
    }

    private boolean hasHeader(int position) {
        return adapter.getHeaderId(position) != NO_HEADER;
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headers.put(id, holder);
        }
        adapter.onBindHeaderViewHolder(holder, position);
        View header = holder.itemView;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int width = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int widthSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY), 0,
                params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT);
        int heightSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0,
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }
}
