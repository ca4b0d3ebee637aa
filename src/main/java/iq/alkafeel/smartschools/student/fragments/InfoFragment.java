/*
 * Shows one student's profile and their rating and behavior history. onCreate takes the
 * activity-scoped BaseViewModel, onCreateView inflates the layout and wires the views and two
 * empty list adapters, and load() fills them from the view model's Spy and Person plus Rating and
 * Behavior rows read from the local DBFlow database. load() runs straight from onCreateView only
 * when the host is UpdateNotificationsActivity; otherwise only reInit() triggers it, and reInit()
 * also sets the app bar title. onAttach requires a MainCallbacks host, and onDetach clears it so
 * reInit() does nothing while detached.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.BaseViewModel;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.customs.views.Button;
import iq.alkafeel.smartschools.customs.views.RectangleImageView;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.activities.UpdateNotificationsActivity;
import iq.alkafeel.smartschools.student.interfaces.FragmentsInterface;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.model.Behavior;
import iq.alkafeel.smartschools.student.model.Behavior_Table;
import iq.alkafeel.smartschools.student.model.Rating;
import iq.alkafeel.smartschools.student.model.Rating_Table;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends Fragment implements FragmentsInterface {

    private List<Rating> ratings;
    private List<Behavior> behaviors;

    private View behaviorContainer;
    private View ratingContainer;
    private BehaviorListAdapter behaviorListAdapter;

    private Button oldRatings;
    private RatingListAdapter ratingListAdapter;

    private BaseViewModel baseViewModel;
    private RectangleImageView image;
    private TextViewBold name;
    private TextView className;
    private TextView supervisor;
    private TextView rating;
    private TextView behavior;
    private TextView address;
    private TextView fee;
    private TextView phone;
    private TextView gender;
    private TextView notes;
    private RecyclerView ratingsList;
    private RecyclerView behaviorsList;

    private MainCallbacks mainCallbacks;

    public InfoFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is always empty; nothing reads a value from it.
     */
    public static InfoFragment newInstance() {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment reads the same Spy, Person and menu items as
        // the other fragments of that activity.
        baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);
        getArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.st_fragment_info, container, false);
        initViews(v);
        // Inside UpdateNotificationsActivity the data is loaded immediately; in other hosts the
        // views stay empty until reInit() runs.
        if(getContext() instanceof UpdateNotificationsActivity){
            load();
        }
        return v;
    }

    private void initViews(View v) {
        image = v.findViewById(R.id.st_info_first_image);
        name = v.findViewById(R.id.st_info_first_name);
        className = v.findViewById(R.id.st_info_first_className);
        supervisor = v.findViewById(R.id.st_info_first_supervisor);
        rating = v.findViewById(R.id.st_info_first_rating);
        behavior = v.findViewById(R.id.st_info_first_behavior);
        fee = v.findViewById(R.id.st_info_second_fee);
        address = v.findViewById(R.id.st_info_first_address);
        phone = v.findViewById(R.id.st_info_first_phone);
        gender = v.findViewById(R.id.st_info_first_gender);
        notes = v.findViewById(R.id.st_info_first_notes);
        behaviorsList = v.findViewById(R.id.st_info_behaviors_list);
        ratingsList = v.findViewById(R.id.st_info_ratings_list);
        CollapsingToolbarLayout collapsingToolbarLayout = v.findViewById(R.id.collapsingToolbarLayout);
        // Sets the collapsing header's minimum height from the screen width at about a 16:9 ratio;
        // a 1080 px wide screen gives (int)(1080 / 1.77) = 610 px.
        collapsingToolbarLayout.setMinimumHeight((int) (getResources().getDisplayMetrics().widthPixels / 1.77f));
        // Both adapters start empty so load() can later clear and refill them without replacing
        // the adapters.
        ratingListAdapter = new RatingListAdapter(getContext(), new ArrayList<Rating>());
        ratingsList.setAdapter(ratingListAdapter);
        behaviorListAdapter = new BehaviorListAdapter(getContext(), new ArrayList<Behavior>());
        behaviorsList.setAdapter(behaviorListAdapter);
        ratingContainer = v.findViewById(R.id.st_info_ratings_container);
        behaviorContainer = v.findViewById(R.id.st_info_behaviors_container);
    }

    /**
     * Requires baseViewModel to hold a non-null Spy and Person with a class, since their getters
     * are called without checks.
     */
    private void load(){
        Spy spy = baseViewModel.getSpy();
        Person person = baseViewModel.getPerson();
        // Ordered by id descending, so index 0 is the row with the highest id, which is treated as
        // the current rating.
        ratings = SQLite.select().from(Rating.class)
                .where(Rating_Table.spyId.eq(spy.getId()))
                .orderBy(Rating_Table.id, false).queryList();
        behaviors = SQLite.select().from(Behavior.class)
                .where(Behavior_Table.spyId.eq(spy.getId()))
                .orderBy(Behavior_Table.id, false)
                .queryList();

        Tools.loadImage(getContext(), spy.getImageUrl(), image);
        supervisor.setText(spy.getStClass().getSupervisor());
        name.setText(person.getName());

        className.setText(spy.getStClass().getTitle());
        // With no rows the summary field keeps whatever text it had before, such as a value from
        // an earlier load.
        if (ratings.size() > 0) {
            rating.setText(ratings.get(0).getRating());
        }
        if (behaviors.size() > 0) {
            behavior.setText(behaviors.get(0).getRating());
        }
        address.setText(person.getAddress());
        phone.setText(person.getPhone());
        // Gender code 0 selects the first fixed label; any other value selects the second.
        gender.setText(person.getGender() == 0 ? "ذكر" : "انثى");
        notes.setText(spy.getNote());
        fee.setText(spy.getFee());

        // Density converts the 8 dp list spacing to pixels; at density 2.75 the divider is
        // (int)(2.75 * 8) = 22 px.
        float d = getContext().getResources().getDisplayMetrics().density;

        // The list container appears only when there is history beyond the latest rating, which is
        // already shown above. The divider decoration is added once, so repeated reInit calls do
        // not stack the spacing.
        if(ratings.size() > 1){
            ratingContainer.setVisibility(View.VISIBLE);
            ratingsList.setLayoutManager(new LinearLayoutManager(getContext()));
            if (ratingsList.getItemDecorationCount() == 0)
                ratingsList.addItemDecoration(new DividerDecoration(Color.TRANSPARENT, (int)(d * 8)));
            // Clearing first makes a repeated load() replace the list instead of appending a
            // second copy of the same rows.
            ratingListAdapter.clear();
            ratingListAdapter.addAll(ratings);
        }

        // Same rules as the ratings block: the history list appears only when there are at least
        // two behavior rows.
        if(behaviors.size() > 1){
            behaviorContainer.setVisibility(View.VISIBLE);
            behaviorsList.setLayoutManager(new LinearLayoutManager(getContext()));
            if (behaviorsList.getItemDecorationCount() == 0)
                behaviorsList.addItemDecoration(new DividerDecoration(Color.TRANSPARENT, (int)(d * 8)));
            behaviorListAdapter.clear();
            behaviorListAdapter.addAll(behaviors);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach when the host cannot supply the app bar manager that reInit() uses.
        if (context instanceof MainCallbacks) {
            mainCallbacks = (MainCallbacks) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MainCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes reInit() a no-op after detach.
        mainCallbacks = null;
    }

    @Override
    public void reInit() {
        //to change title and reSet data
        if (getContext() != null && mainCallbacks != null){
            // The title is taken from the view model's menu entry keyed by MenuItem.INFO; when no
            // such entry exists the previous title stays.
            if (baseViewModel.getSparseMenuItems().get(MenuItem.INFO) != null){
                mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.INFO).getName());
            }
            mainCallbacks.getAppBarManager().hideSubTitle();
            load();
        }
    }

    /**
     * Rating rows use the shared list item layout: rating text as title and the formatted date
     * below it.
     */
    class RatingListAdapter extends RecyclerArrayAdapter<Rating> {

        public RatingListAdapter(Context context, List<Rating> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(parent, R.layout.st_list_raiting_item);
        }

        class Holder extends BaseViewHolder<Rating>{

            TextView title;
            TextView date;

            public Holder(ViewGroup parent, int res) {

                super(parent, res);
                title = itemView.findViewById(R.id.st_info_rating_list_title);
                date = itemView.findViewById(R.id.st_info_rating_list_date);

            }

            @Override
            public void setData(Rating item) {
                title.setText(item.getRating());
                date.setText(Tools.parseDate(item.getDate()));
            }
        }
    }

    /**
     * Mirrors RatingListAdapter with the same layout and view ids, bound to Behavior rows.
     */
    class BehaviorListAdapter extends RecyclerArrayAdapter<Behavior> {

        public BehaviorListAdapter(Context context, List<Behavior> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(parent, R.layout.st_list_raiting_item);
        }

        class Holder extends BaseViewHolder<Behavior>{

            TextView title;
            TextView date;

            public Holder(ViewGroup parent, int res) {

                super(parent, res);
                title = itemView.findViewById(R.id.st_info_rating_list_title);
                date = itemView.findViewById(R.id.st_info_rating_list_date);

            }

            @Override
            public void setData(Behavior item) {
                title.setText(item.getRating());
                date.setText(Tools.parseDate(item.getDate()));
            }
        }
    }

}
