/*
 * Lists mark categories as collapsible rows. Tapping a row expands a nested list of that
 * category's marks, built on demand from getMarks(spy) with a MarksListAdapter in mode 2, and
 * tapping it again collapses the list. A single divider decoration made in the constructor is
 * shared by every nested list. The Spy given to the constructor is kept for the life of the
 * adapter and passed to each getMarks call.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.model.MarkType;

import java.util.List;

public class MarkTypesListAdapter extends RecyclerArrayAdapter<MarkType> {

    class Holder extends BaseViewHolder<MarkType> {
        TextViewBold name;
        ViewGroup root;
        RecyclerView list;

        public Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.st_course_item_name);
            root = itemView.findViewById(R.id.st_course_item_root);
            list = itemView.findViewById(R.id.st_course_item_mark);
        }

        @Override
        public void setData(final MarkType data) {
            // Names the row with data.toString(), then sets a new layout manager on the nested
            // list on each bind.
            name.setText(data.toString());
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            // The shared divider is added only when the list has no decoration yet, so a rebound
            // row never stacks a second one.
            if(list.getItemDecorationCount()==0)
                list.addItemDecoration(dividerItemDecoration);
            // A recycled holder starts collapsed, not showing the marks of its earlier category.
            list.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(list.getVisibility()==View.GONE){
                        list.setVisibility(View.VISIBLE);
                        // The marks adapter is rebuilt on every expand, so getMarks is called
                        // again each time the row opens. In mode 2 each row shows the course name
                        // and the mark.
                        list.setAdapter(new MarksListAdapter(getContext(),data.getMarks(spy),2));
                    }else list.setVisibility(View.GONE);
                }
            });
        }
    }

    private LayoutInflater layoutInflater;
    private Spy spy;
    /**
     * This one decoration instance is added to every nested list the holders create.
     */
    private final DividerItemDecoration dividerItemDecoration;

    public MarkTypesListAdapter(Context context, List<MarkType> objects, Spy spy) {
        super(context, objects);
        layoutInflater = LayoutInflater.from(context);
        this.spy = spy;
        dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right-= 16*getContext().getResources().getDisplayMetrics().density;
                super.getItemOffsets(outRect, view, parent, state);
            }
        };
        // The decoration draws this drawable between the rows of the nested lists.
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.st_secondary_list_divider));
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.st_list_course_item,parent,false));
    }
}
