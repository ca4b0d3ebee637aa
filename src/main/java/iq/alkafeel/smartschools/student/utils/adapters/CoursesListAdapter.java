/*
 * Shows courses as expandable rows, each holding a nested RecyclerView of the course's marks built
 * with MarksListAdapter. The course whose id equals the constructor's courseId is expanded when
 * bound, and tapping a row's root toggles its marks list, creating the nested adapter on the first
 * expand. One divider decoration, created in the constructor, is shared by every nested list. The
 * Spy passed in is handed to Course.getMarks each time a marks adapter is built.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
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
import iq.alkafeel.smartschools.student.model.Course;

import java.util.List;

public class CoursesListAdapter extends RecyclerArrayAdapter<Course> {

    private LayoutInflater layoutInflater;
    private Spy spy;
    private DividerItemDecoration dividerItemDecoration;
    private int courseId;

    /**
     * courseId selects the course expanded on bind; an id that matches no course leaves every row
     * collapsed.
     */
    public CoursesListAdapter(Context context, List<Course> objects,Spy spy,int courseId) {
        super(context, objects);
        layoutInflater =LayoutInflater.from(context);
        this.spy=spy;

        // The right offset is reduced by 16 times the display density before
        // DividerItemDecoration's own offsets run. The compound assignment narrows the float to
        // int: at density 1.5 the reduction is 24 pixels, and at 2.0 it is 32.
        dividerItemDecoration=new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // pull the right edge in by 16dp
                outRect.right -= 16 * getContext().getResources().getDisplayMetrics().density;
                super.getItemOffsets(outRect, view, parent, state);
            }
        };
        // The divider drawable is fetched once here and shared by every nested list that receives
        // this decoration.
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.st_secondary_list_divider));

        this.courseId=courseId;
    }


    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.st_list_course_item,parent,false));
    }

    class Holder extends BaseViewHolder<Course> {
        TextViewBold name;
        ViewGroup root;
        RecyclerView list;

            public Holder(View itemView) {
                super(itemView);
                name=itemView.findViewById(R.id.st_course_item_name);
                root=itemView.findViewById(R.id.st_course_item_root);

                list=itemView.findViewById(R.id.st_course_item_mark);
            }

            @Override
            public void setData(final Course data) {

                name.setText(data.getName());

                // A fresh LinearLayoutManager is attached on every bind, replacing the one set by
                // any earlier bind.
                list.setLayoutManager(new LinearLayoutManager(getContext()));

                // The shared decoration is added only when the list has none, so a recycled holder
                // that is bound again does not stack the same divider twice.
                if (list.getItemDecorationCount()==0) {
                    list.addItemDecoration(dividerItemDecoration);
                }
                // Nested scrolling is turned off so the inner marks list does not take scroll
                // gestures inside the outer list.
                ViewCompat.setNestedScrollingEnabled(list,false);

                // The matching course is expanded straight away. Other courses start collapsed and
                // without an adapter, so a recycled row keeps no earlier course's marks.
                if (data.getId()==courseId) {
                    // getMarks is called with spy here, and again in the click handler when a
                    // collapsed row is first expanded.
                    list.setAdapter(new MarksListAdapter(getContext(), data.getMarks(spy),1));
                    list.setVisibility(View.VISIBLE);
                } else {
                    list.setAdapter(null);
                    list.setVisibility(View.GONE);
                }

                // toggle the marks list, creating its adapter on first expand
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Visibility serves as the toggle state, with GONE meaning collapsed. A
                        // collapse keeps the adapter, so a second expand reuses it without calling
                        // getMarks again.
                        if (list.getVisibility() == View.GONE) {
                            if (list.getAdapter()==null){
                                list.setAdapter(new MarksListAdapter(getContext(),data.getMarks(spy),1));
                            }

                            list.setVisibility(View.VISIBLE);
                        } else {
                            list.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
}
