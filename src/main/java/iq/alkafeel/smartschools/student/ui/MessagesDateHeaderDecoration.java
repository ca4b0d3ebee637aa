/*
 * Draws day-separator headers over a RecyclerView of HeaderDecoratedItem rows, giving a header to
 * each data item whose next item has a different day of year, and to the last item. getItemOffsets
 * reserves header-height space above such items, and onDrawOver paints the headers there. The
 * first visible child's header stays pinned at the top until the next child pushes it up. Both
 * paths get their header views from getHeader, which builds each one once per item id.
 */
package iq.alkafeel.smartschools.student.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.student.interfaces.HeaderDecoratedItem;

public class MessagesDateHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its header count is subtracted from adapter positions in both callbacks, so the decorated
     * positions index only the data items.
     */
    private RecyclerArrayAdapter<? extends HeaderDecoratedItem> adapter;
    /**
     * Header views keyed by item id; an entry is never replaced, so a header keeps the text and
     * width it was first built with.
     */
    private SparseArray<View> headers;

    private Context context;

    public MessagesDateHeaderDecoration(Context context, RecyclerArrayAdapter<? extends HeaderDecoratedItem> adapter) {
        this.adapter = adapter;
        this.context = context;
        this.headers = new SparseArray<>();
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (adapter == null) {
            return;
        }

        if (parent.getAdapter() == null) {
            return;
        }

        // This will calculate the offset and translate the view accordingly,
        // So that the next date section views gets pushed up and hides the current date section
        final int childCount = parent.getChildCount();
        for (int layoutPos = 0; layoutPos < childCount; layoutPos++) {
            final View child = parent.getChildAt(layoutPos);
            final int adapterPos = parent.getChildAdapterPosition(child);
            // Views with no adapter position report -1 and are skipped, as are the adapter's own
            // header rows.
            if (adapterPos > -1) {
                if ((adapterPos >= adapter.getHeaderCount())) {
                    c.save();

                    final View headerView;
                    final int position = adapterPos - adapter.getHeaderCount();
                    // Same rule as getItemOffsets: a header goes with an item when the next item
                    // falls on another day of year. For example, items on days 40, 40, 41 get
                    // headers at positions 1 and 2 only, and the last item always gets one.
                    if (adapter.getCount() > position + 1) {
                        HeaderDecoratedItem current = adapter.getItem(position);
                        HeaderDecoratedItem next = adapter.getItem(position + 1);

                        if (current.getDayOfYear() != next.getDayOfYear()) {
                            headerView = getHeader(parent, current.getHeaderText(), current.getId());
                        } else {
                            headerView = null;
                        }

                    } else {
                        if (position < adapter.getCount()) {
                            HeaderDecoratedItem current = adapter.getItem(position);
                            headerView = getHeader(parent, current.getHeaderText(), current.getId());
                        } else {
                            headerView = null;
                        }
                    }

                    if (headerView != null) {
                        // First translate X to the child's left,
                        // Then translate Y to stick it to the top
                        final int childLeft = child.getLeft();
                        final int headerTop = getHeaderTop(parent, child, headerView, layoutPos);
                        c.translate(childLeft, headerTop);
                        headerView.setTranslationX(childLeft);
                        headerView.setTranslationY(headerTop);
                        headerView.draw(c);
                        c.restore();
                    }
                }
            }
        }

    }

    /**
     * Returns the y for a header above child, which is child y minus header height. For the first
     * child the result is clamped to 0 so the header stays pinned, unless the next bound child is
     * closer than two header heights; then the header moves up by the shortfall. With a 40 px
     * header and that child at y 60, it is drawn at 60 - 80 = -20. With that child at y 120 and
     * the first child at y -30, the result is max(0, -70) = 0.
     */
    private int getHeaderTop(RecyclerView parent, View child, View header, int layoutPos) {

        final int headerHeight = getHeaderHeightForLayout(header);

        int top = ((int) child.getY()) - headerHeight;
        if (layoutPos == 0) {
            final int count = parent.getChildCount();
            for (int i = 1; i < count; i++) {


                // Unbound children are passed over, so the push-up is measured against the next
                // bound child.
                if (parent.getChildAdapterPosition(parent.getChildAt(i)) == -1) {
                    continue;
                }

                final int offset = ((int) (parent.getChildAt(i).getY())) - (headerHeight + getHeaderHeightForLayout(header));
                if (offset < 0) {
                    return offset;
                } else {
                    break;
                }

            }
            return Math.max(0, top);
        } else {
            return top;
        }
    }

    private int getHeaderHeightForLayout(View header) {
        return header.getHeight();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // As in onDrawOver, the adapter header count is subtracted, so pos indexes the data items;
        // header rows and views with no adapter position (-1) come out negative.
        int pos = parent.getChildAdapterPosition(view) - adapter.getHeaderCount();
        if (pos < 0 || pos >= adapter.getCount()) {
            return;
        }

        View header = null;
        HeaderDecoratedItem item = adapter.getItem(pos);
        // Space is reserved only above an item that ends its day or is the last item, and it is
        // set to the header's laid-out height; onDrawOver fills that gap.
        if (adapter.getCount() > pos + 1) {
            HeaderDecoratedItem nextItem = adapter.getItem(pos + 1);
            // Check for difference in dates
            if (item.getDayOfYear() != nextItem.getDayOfYear()) {
                header = getHeader(parent, item.getHeaderText(), item.getId());
            }
        } else {
            header = getHeader(parent, item.getHeaderText(), item.getId());
        }

        if (header != null) {
            outRect.top = header.getHeight();
        }
    }

    /**
     * Returns the cached header for id or builds one: a centered text view on the header
     * background, inside a full-width FrameLayout. messageDate only matters on the first call for
     * an id.
     */
    private View getHeader(RecyclerView parent, String messageDate, int id) {

        if (context == null) {
            return null;
        }

        if (this.headers.get(id) != null) { return headers.get(id); };

        TextView dateTextView = new TextView(context);
        dateTextView.setText(messageDate);
        FrameLayout.LayoutParams tvLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.gravity = Gravity.CENTER;
        dateTextView.setLayoutParams(tvLayoutParams);
        dateTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.st_list_bg_messages_header));

        FrameLayout dateHeaderLayout = new FrameLayout(context);
        dateHeaderLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateHeaderLayout.addView(dateTextView);

        // The width comes out exactly as the list's measured width minus its horizontal padding,
        // through the MATCH_PARENT params; the height is left to the wrapped text.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                dateHeaderLayout.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                dateHeaderLayout.getLayoutParams().height);

        dateHeaderLayout.measure(childWidth, childHeight);

        // Laying out at the origin gives the view the height that getItemOffsets and getHeaderTop
        // read, and lets it draw without any parent.
        dateHeaderLayout.layout(0, 0, dateHeaderLayout.getMeasuredWidth(), dateHeaderLayout.getMeasuredHeight());
        headers.put(id, dateHeaderLayout);
        return dateHeaderLayout;
    }
}
