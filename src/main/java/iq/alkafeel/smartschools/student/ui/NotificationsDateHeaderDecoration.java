/*
 * Draws section headers over a RecyclerView of Notification rows. Each header's text comes from
 * Notification.getHeaderText, called with the week, week2 and month values given at construction.
 * A header goes with the first data item and with every item whose header text differs from the
 * previous item's, so it sits above the start of each group. getItemOffsets reserves the space and
 * onDrawOver paints the headers, with the first visible child's header pinned at the top.
 * getHeader builds and caches one view per item id.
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
import iq.alkafeel.smartschools.student.model.Notification;

public class NotificationsDateHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its header count is subtracted from adapter positions, so the decorated positions index only
     * the data items.
     */
    private RecyclerArrayAdapter<Notification> adapter;
    /**
     * Header views keyed by notification id; entries are never replaced, so the text computed on
     * first use stays for that id.
     */
    private SparseArray<View> headers;

    /**
     * These three values are only passed through to getHeaderText, both for comparisons and for
     * the shown text.
     */
    private long week;
    private long week2;
    private long month;

    private Context context;

    public NotificationsDateHeaderDecoration(Context context, RecyclerArrayAdapter<Notification> adapter, long week, long week2, long month) {
        this.adapter = adapter;
        this.context = context;
        this.headers = new SparseArray<>();
        this.week = week;
        this.week2 = week2;
        this.month = month;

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
            // Children with no adapter position (-1) and the adapter's own header rows get no
            // header.
            if (adapterPos > -1) {

                if ((adapterPos >= adapter.getHeaderCount())) {

                    c.save();

                    final View headerView;
                    final int position = adapterPos - adapter.getHeaderCount();
                    // Position 0 always gets a header, and any later position compares its header
                    // text with its predecessor's. For example, texts A, A, B give headers at
                    // positions 0 and 2.
                    if (position == 0) {
                        Notification current = adapter.getItem(position);
                        headerView = getHeader(parent, current.getHeaderText(week, week2, month), current.getId());
                    } else if (position - 1 >= 0) {
                        Notification current = adapter.getItem(position);
                        Notification prev = adapter.getItem(position - 1);
                        if (!current.getHeaderText(week, week2, month).equals(prev.getHeaderText(week, week2, month))) {
                            headerView = getHeader(parent, current.getHeaderText(week, week2, month), current.getId());
                        } else {
                            headerView = null;
                        }
                    } else {
                        headerView = null;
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
     * Returns the y for a header above child: child y minus header height minus 8. For the first
     * child the result is clamped to 0 so the header stays pinned, unless the next bound child is
     * closer than two header heights; then the header moves up by the shortfall. With a 40 px
     * header and that child at y 50, it is drawn at 50 - 80 = -30. The 8 px gap is not applied to
     * that pushed-up value.
     */
    private int getHeaderTop(RecyclerView parent, View child, View header, int layoutPos) {

        final int headerHeight = getHeaderHeightForLayout(header);

        int top = ((int) child.getY()) - headerHeight - 8;
        if (layoutPos == 0) {
            final int count = parent.getChildCount();
            for (int i = 1; i < count; i++) {


                // Unbound children are skipped; only the first bound child after the pinned one is
                // compared.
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
        Notification item = adapter.getItem(pos);
        // Mirrors onDrawOver: the first item and each item whose header text differs from the
        // previous one get top space equal to the header height.
        if (pos == 0) {
            header = getHeader(parent, item.getHeaderText(week, week2, month), item.getId());
        } else if (pos - 1 >= 0) {
            Notification previousItem = adapter.getItem(pos - 1);
            // Check for difference in header texts
            if (!item.getHeaderText(week, week2, month).equals(previousItem.getHeaderText(week, week2, month))) {
                header = getHeader(parent, item.getHeaderText(week, week2, month), item.getId());
            }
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

        // The width comes out exactly as the list's measured width minus its horizontal padding;
        // the height is left to the wrapped text.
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
        // read, and lets it draw without a parent.
        dateHeaderLayout.layout(0, 0, dateHeaderLayout.getMeasuredWidth(), dateHeaderLayout.getMeasuredHeight());
        headers.put(id, dateHeaderLayout);
        return dateHeaderLayout;
    }
}
