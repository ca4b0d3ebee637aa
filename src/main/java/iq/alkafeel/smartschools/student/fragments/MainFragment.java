/*
 * Builds the student home screen: a header with the student's name, class and photo, a two-column
 * grid of at most four shortcut menu entries, and a vertical list of summary cards. getListData
 * queries the local DBFlow database for a birthday, an absence, new marks, the next exam, ratings,
 * unread messages, notifications, a wisdom and the next timetable day. It wraps each result in one
 * of the inner card types, and it marks marks, ratings and behaviours as seen while doing so.
 * loadAsync runs that work on an AsyncTask and swaps the result into the adapter. reInit resets
 * the app bar and starts that load, and onActivityCreated calls it when the "network" argument is
 * false. The host activity must implement both MainCallbacks and StudentMainCallbacks.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import iq.alkafeel.smartschools.BaseViewModel;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.customs.views.AvatarImageView;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Wisdom;
import iq.alkafeel.smartschools.student.activities.WisdomShowActivity;
import iq.alkafeel.smartschools.student.interfaces.FragmentsInterface;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.interfaces.MainViewItem;
import iq.alkafeel.smartschools.student.interfaces.MainViewSubItem;
import iq.alkafeel.smartschools.student.interfaces.StudentMainCallbacks;
import iq.alkafeel.smartschools.student.model.Absence;
import iq.alkafeel.smartschools.student.model.Absence_Table;
import iq.alkafeel.smartschools.student.model.Behavior;
import iq.alkafeel.smartschools.student.model.Behavior_Table;
import iq.alkafeel.smartschools.student.model.Mark;
import iq.alkafeel.smartschools.student.model.Mark_Table;
import iq.alkafeel.smartschools.student.model.Message;
import iq.alkafeel.smartschools.student.model.Message_Table;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem_Table;
import iq.alkafeel.smartschools.student.model.Notification;
import iq.alkafeel.smartschools.student.model.Notification_Table;
import iq.alkafeel.smartschools.student.model.Rating;
import iq.alkafeel.smartschools.student.model.Rating_Table;
import iq.alkafeel.smartschools.student.model.TimeTableItem;
import iq.alkafeel.smartschools.student.model.TimeTableItem_Table;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.student.utils.adapters.MainViewListAdapter;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Home fragment of the student section; FragmentsInterface supplies the reInit entry point used to
 * refresh the app bar and the card list.
 */
public class MainFragment extends Fragment implements FragmentsInterface {


    /**
     * Scoped to the activity through ViewModelProviders.of(getActivity()), so the fragment reads
     * the same spy, person and menu data as its host. It is set to null in onDestroy and onDetach,
     * and reInit does nothing while it is null.
     */
    private BaseViewModel baseViewModel;
    /**
     * Both callback fields refer to the same host context, cast in onAttach. This one opens the
     * shortcut grid entries; the other handles card clicks and pull-to-refresh.
     */
    private MainCallbacks mainCallbacks;
    private StudentMainCallbacks callbacks;

    /**
     * Cap on rows shown in a list card, also used to compute the overflow count passed to it. For
     * example, 8 marks show the first 5 with a count of 3, while 3 marks show all 3 with a count
     * of -2.
     */
    private final int notReadElementCount = 5;
    private AvatarImageView personImageView;
    private EasyRecyclerView recyclerView;
    private TextViewBold name;

    private RecyclerView sectionsList;
    private TextView className;
    /**
     * The single pending list load; starting a new one cancels the one held here.
     */
    private AsyncTask<Void, Void, List<MainViewItem>> loader;
    /**
     * Set in onCreate only when the arguments hold "network" explicitly as false;
     * onActivityCreated then starts the first load through reInit.
     */
    private boolean mustInit;
    private MainViewListAdapter adapter;

    /**
     * The bundle is empty, so a fragment made here never sets mustInit by itself.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is looked up on the activity, not the fragment, so the data is shared
        // across the host's fragments.
        baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);

        // containsKey is needed because getBoolean returns false for a missing key, which would
        // otherwise trigger the initial load for every fragment without arguments.
        if (getArguments() != null && getArguments().containsKey("network") && !getArguments().getBoolean("network")) {
            mustInit = true;
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {


        // Fetches the view model again if the field was cleared by onDestroy or onDetach while
        // this fragment instance is reused.
        if (baseViewModel == null && getActivity() != null)
            baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);


        View v = inflater.inflate(R.layout.st_fragment_main, container, false);

        recyclerView = v.findViewById(R.id.st_main_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is switched off on both the EasyRecyclerView wrapper and the
        // RecyclerView inside it, since the flag applies to each view separately.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        ViewCompat.setNestedScrollingEnabled(recyclerView.getRecyclerView(), false);

        name = v.findViewById(R.id.st_main_profile_name);
        className = v.findViewById(R.id.st_main_profile_class);

        // Starts empty; load and loadAsync later clear it and add the built cards.
        adapter = new MainViewListAdapter(getContext(), new ArrayList<>());

        recyclerView.setProgressView(R.layout.st_list_progress);

        // Each row slides up from one full screen height below with strong deceleration over 500
        // ms, while fading in over 200 ms. setFillAfter keeps the faded-in alpha once that part
        // ends.
        final AnimationSet set = new AnimationSet(true);

        Animation animation = new TranslateAnimation(
                0.0f, 0.0f, getContext().getResources().getDisplayMetrics().heightPixels, 0.0f);
        animation.setInterpolator(new DecelerateInterpolator(4.f));
        animation.setDuration(500);
        set.addAnimation(animation);

        animation = new AlphaAnimation(0.f, 1.f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        set.addAnimation(animation);

        // The 0.2 delay is a fraction of the set's duration, which is its longest child, 500 ms.
        // Consecutive rows therefore start 0.2 × 500 = 100 ms apart.
        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.2f);

        recyclerView.getRecyclerView().setLayoutAnimation(controller);
        recyclerView.setAdapter(adapter);
        // The list stays in its progress state until the adapter gets data; swipe refresh puts it
        // back into that state.
        recyclerView.showProgress();


        sectionsList = v.findViewById(R.id.st_main_list_menu);
        ViewCompat.setNestedScrollingEnabled(sectionsList, false);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        sectionsList.setLayoutManager(manager);
        personImageView = v.findViewById(R.id.st_main_profile_image);
        final SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.swipeToRefresh);
        // Refresh does not rebuild the list here; it asks the host to reload through loadInfo. The
        // spinner is hidden at once, and the list's progress view shows the pending state instead.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.showProgress();
                callbacks.loadInfo();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        ((AppBarLayout)v.findViewById(R.id.appbar)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Refresh is allowed only while the app bar is fully expanded (offset 0).
                // Otherwise a downward drag on a collapsed bar would start a refresh instead of
                // expanding it.
                swipeRefreshLayout.setEnabled(verticalOffset==0);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (baseViewModel == null && getActivity() != null)
            baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);

        // These calls need the view model, the spy, its person and its class to be present; a null
        // at any step throws here.
        name.setText(baseViewModel.getSpy().getPerson().getName());
        className.setText(baseViewModel.getSpy().getStClass().getTitle());

        List<MenuItem> menuShow = new ArrayList<>();

        // Only menu items whose place is greater than 1 go to the shortcut grid, and the footer
        // adapter shows at most four of them.
        for (MenuItem menuItem : baseViewModel.getMenuItems())
            if (menuItem.getPlace() > 1)
                menuShow.add(menuItem);

        final MainListFooterAdapter footerAdapter = new MainListFooterAdapter(getContext(), menuShow);

        footerAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passes the tapped MenuItem to the host for navigation.
                mainCallbacks.onNavMenuItemClick(footerAdapter.getItem(position));
            }
        });

        sectionsList.setAdapter(footerAdapter);

        Tools.loadImage(
                getContext(), baseViewModel.getSpy().getImageUrl(),
                personImageView, R.drawable.st_ic_person, R.drawable.st_ic_person, null
        );
        personImageView.enableOpen(getActivity(), baseViewModel.getSpy().getImageUrl());

        // Starts the first load only when the arguments said "network" is false; otherwise the
        // list stays in its progress state until something else loads it.
        if (mustInit)
            reInit();

    }


    /**
     * Rebuilds the list on the calling thread, including every database query and the seen-flag
     * updates done in getListData.
     */
    private void load() {

        adapter.clear();
        adapter.addAll(getListData());
    }

    @SuppressLint("StaticFieldLeak")
    public void loadAsync() {

        // A task cancelled before it finishes gets onCancelled instead of onPostExecute, so an
        // older result can't overwrite the list from a newer load.
        if (loader != null)
            loader.cancel(true);
        loader = new AsyncTask<Void, Void, List<MainViewItem>>() {
            @Override
            protected List<MainViewItem> doInBackground(Void... voids) {

                try {
                    // Any failure while building yields null, and onPostExecute then leaves the
                    // list as it was.
                    return getListData();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<MainViewItem> mainViewItems) {
                super.onPostExecute(mainViewItems);

                if (mainViewItems == null)
                    return;
                adapter.clear();
                adapter.addAll(mainViewItems);
            }
        };
        loader.execute();
    }

    /**
     * Builds the cards in a fixed order: birthday, absence, next exam, rating, messages,
     * scientific notifications, administrative notifications, wisdom and then the timetable. The
     * marks card is inserted at index 0, so it comes before all of them. Marks, ratings and
     * behaviours are flagged as seen along the way, so a second build only shows those dated after
     * todayStart.
     */
    private List<MainViewItem> getListData() {

        // Both load() on the calling thread and the AsyncTask in loadAsync() build the list here,
        // so the lock keeps two builds from reading and flipping the same "seen" flags at once.
        synchronized (this) {
            List<MainViewItem> items = new ArrayList<>();
            // hToday keeps the current moment and is used for the birthday match and the exam
            // window. calendar is moved to midnight, and database dates are compared in seconds,
            // hence the division by 1000.
            Calendar hToday = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            final long todayStart = calendar.getTimeInMillis() / 1000;


            // The birth date is stored in seconds. The cast to long comes before the
            // multiplication because, for example, 1,000,000,000 s × 1000 is far beyond the int
            // limit of 2,147,483,647.
            calendar.setTimeInMillis((long) baseViewModel.getPerson().getBirthDate() * 1000);
            // Only day of month and month are compared, so the card appears on the birthday in
            // every year.
            if (hToday.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)

                    && hToday.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                // The message wording depends on gender: 0 picks the first choice in each pair,
                // and any other value picks the second.
                String text = "تهنئكم ادارة " + getResources().getString(R.string.school_name)
                        + " بعيد ميلاد " + (baseViewModel.getPerson().getGender() == 0 ? "ابنكم " : "ابنتكم ")
                        + "متمنين " + (baseViewModel.getPerson().getGender() == 0 ? "له " : "لها ") + "دوام الصحة و العافية.";
                // The drawable is handed to the card while still empty. It gets its composition,
                // starts looping and begins playing only once the raw file finishes loading.
                final LottieDrawable lottieDrawable = new LottieDrawable();
                LottieComposition.Factory.fromRawFile(getContext(), R.raw.file_download, new OnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(@Nullable LottieComposition composition) {
                        lottieDrawable.setComposition(composition);
                        lottieDrawable.loop(true);
                        lottieDrawable.playAnimation();
                    }
                });
                // A birthday card does nothing when tapped.
                items.add(new BirthDayMainView("تهنئة", text, R.drawable.st_ic_birthday_cake, lottieDrawable) {
                    @Override
                    public void onMainViewItemClick(Activity activity, int position, View view) {

                    }
                });
            }

            // Writable handle on StudentDB, passed to the queries and updates that accept it.
            DatabaseWrapper databaseWrapper = FlowManager.getWritableDatabase(StudentDB.class);
            // Any absence of this student whose range starts or ends today or later qualifies.
            // Only the first matching row is shown.
            Absence absence = SQLite.select().from(Absence.class)
                    .where(Absence_Table.spyId.eq(baseViewModel.getSpy().getId()))
                    .and(OperatorGroup.clause(Absence_Table.fromDate.greaterThanOrEq(todayStart))
                    .or(Absence_Table.toDate.greaterThanOrEq(todayStart)))
                    .querySingle();


            if (absence != null) {

                items.add(new TextMainView("غياب", absence.getDetail(), R.drawable.ic_nav_absences, R.color.main_item_notification) {
                    @Override
                    public void onMainViewItemClick(Activity activity, int position, View view) {
                        callbacks.onMenuItemClicked(MenuItem.ABSENCES);
                    }
                });

            }

            // Marks of this student that are dated after today's start or not yet seen, newest id
            // first.
            List<Mark> marks = SQLite.select().from(Mark.class).where(Mark_Table.spyId.eq(baseViewModel.getSpy().getId()))
                    .and(OperatorGroup.clause(Mark_Table.date.greaterThan(todayStart)).or(Mark_Table.seen.eq(false)))
                    .orderBy(Mark_Table.id, false).queryList(databaseWrapper);

            if (marks.size() > 0) {

                // Index 0 puts marks at the top of the list, ahead of the birthday and absence
                // cards added earlier.
                items.add(0, new ListMainView("درجات مضافة حديثا", marks.size() > notReadElementCount ? marks.subList(0, notReadElementCount) : marks,
                        R.drawable.ic_nav_marks, marks.size() - notReadElementCount) {
                    @Override
                    public void onMainViewItemClick(Activity activity, int position, View view) {
                        callbacks.onMenuItemClicked(MenuItem.MARKS);
                    }
                });

                // Runs after the card is built, so the marks just shown stay listed now but will
                // only reappear later if dated after the day's start.
                SQLite.update(Mark.class).set(Mark_Table.seen.eq(true))
                        .where(Mark_Table.seen.eq(false))
                        .and(Mark_Table.spyId.eq(baseViewModel.getSpy().getId())).execute();
            }


            // Next exam window: strictly after the current second and strictly before the same
            // moment three days ahead, earliest first. Adding to DAY_OF_WEEK moves the date by
            // whole days. hToday is no longer needed for the birthday check, so changing it here
            // is harmless.
            long pDate = hToday.getTimeInMillis() / 1000;
            hToday.add(Calendar.DAY_OF_WEEK, 3);
            MonthlyTableItem table = SQLite.select().from(MonthlyTableItem.class)
                    .where(MonthlyTableItem_Table.spyId.eq(baseViewModel.getSpy().getId()))
                    .and(MonthlyTableItem_Table.date.greaterThan(pDate))
                    .and(MonthlyTableItem_Table.date.lessThan(hToday.getTimeInMillis() / 1000))
                    .orderBy(MonthlyTableItem_Table.date, true).querySingle(databaseWrapper);
            if (table != null)
                items.add(new TextMainView("الامتحان القادم", table, R.drawable.ic_nav_monthly_table) {
                    @Override
                    public void onMainViewItemClick(Activity activity, int position, View view) {
                        callbacks.onMenuItemClicked(MenuItem.MONTHLY_TIMETABLE);
                    }
                });
            // The newest rating and the newest behaviour that are dated after today's start or
            // unseen; each may be null.
            Rating rating = SQLite.select().from(Rating.class).where(Rating_Table.spyId.eq(baseViewModel.getSpy().getId()))
                    .and(OperatorGroup.clause(Rating_Table.date.greaterThan(todayStart)).or(Rating_Table.seen.eq(false)))
                    .orderBy(Rating_Table.id, false).querySingle();
            Behavior behavior = SQLite.select().from(Behavior.class).where(Behavior_Table.spyId.eq(baseViewModel.getSpy().getId()))
                    .and(OperatorGroup.clause(Behavior_Table.date.greaterThan(todayStart)).or(Behavior_Table.seen.eq(false)))
                    .orderBy(Behavior_Table.id, false).querySingle();
            // A newline follows the rating only when there is one, so a behaviour-only text has no
            // leading blank line. If both are missing the text is empty and no card is added.
            String text = (rating != null ? ("التقييم العلمي : " + rating.getRating() + "\n") : "")
                    + (behavior != null ? ("تقييم السلوك : " + behavior.getRating()) : "");
            if (!text.isEmpty()) {
                // Both tables are flagged as seen whenever either value was found, even if the
                // other query returned nothing.
                SQLite.update(Rating.class).set(Rating_Table.seen.eq(true))
                        .where(Rating_Table.spyId.eq(baseViewModel.getSpy().getId()))
                        .and(Rating_Table.seen.eq(false)).execute(databaseWrapper);
                SQLite.update(Behavior.class).set(Behavior_Table.seen.eq(true))
                        .where(Behavior_Table.spyId.eq(baseViewModel.getSpy().getId()))
                        .and(Behavior_Table.seen.eq(false)).execute(databaseWrapper);

                items.add(new TextMainView("التقييم", text, R.drawable.ic_nav_info) {
                    @Override
                    public void onMainViewItemClick(Activity activity, int position, View view) {
                        callbacks.onMenuItemClicked(MenuItem.INFO);
                    }
                });
            }

            // Unread messages for this student not sent by the student's own person id. Grouping
            // by sourceId leaves one row per sender, and ordering is by date, newest first.
            List<Message> messages = SQLite.select().from(Message.class).where(Message_Table.seen.eq(false))
                    .and(Message_Table.spyId.eq(baseViewModel.getSpy().getId()))
                    .and(Message_Table.sourceId.notEq(baseViewModel.getSpy().getPerson().getId()))
                    .orderBy(Message_Table.date, false)
                    .groupBy(Message_Table.sourceId).queryList(databaseWrapper);

            if (messages.size() > 0) {

                items.add(new ListMainView("رسائل جديدة", messages.size() > notReadElementCount ? messages.subList(0, notReadElementCount) : messages,
                        R.drawable.ic_nav_messaging, messages.size() - notReadElementCount) {
                    @Override
                    public void onMainViewItemClick(Activity activity, int position, View view) {
                        callbacks.onMenuItemClicked(MenuItem.MESSAGING);
                    }
                });
            }
            Calendar nowCalendar = Calendar.getInstance();
            // Current time in seconds minus 7 × 86,400 = 604,800 seconds, a rolling week rather
            // than calendar days.
            long weekAgo = nowCalendar.getTimeInMillis() / 1000 - TimeUnit.DAYS.toSeconds(7);

            // Type 2 notifications from the last week that are either dated after today's start or
            // unseen. Unlike marks and ratings, their seen flags are not changed here.
            List<Notification> nots = SQLite.select().from(Notification.class).where(Notification_Table.spyId.eq(baseViewModel.getSpy().getId()))
                    .and(Notification_Table.type.eq(2))
                    .and(Notification_Table.date.greaterThanOrEq(weekAgo))
                    .and(OperatorGroup.clause(Notification_Table.date.greaterThan(todayStart)).or(Notification_Table.seen.eq(false)))
                    .orderBy(Notification_Table.date, false).queryList(databaseWrapper);
            if (nots.size() > 0)
                items.add(new ListMainView("اشعارات علمية جديدة", nots.size() > notReadElementCount ? nots.subList(0, notReadElementCount) : nots,
                        R.drawable.ic_nav_noti, nots.size() - notReadElementCount, R.color.main_item_notification) {
                    @Override
                    public void onMainViewItemClick(Activity activity, int position, View view) {
                        // The inherited click is empty, so only the navigation below has any
                        // effect.
                        super.onMainViewItemClick(activity, position, view);
                        callbacks.onMenuItemClicked(MenuItem.NOTIFICATIONS_SCIENTIFIC);
                    }
                });

            // limit(5) returns at most five rows, so the count passed to this card is always zero
            // or negative.
            nots = SQLite.select().from(Notification.class)
                    .where(Notification_Table.spyId.eq(baseViewModel.getSpy().getId()))
                    .and(Notification_Table.type.eq(1))
                    .and(Notification_Table.date.greaterThanOrEq(weekAgo))
                    .and(OperatorGroup.clause(Notification_Table.date.greaterThan(todayStart)).or(Notification_Table.seen.eq(false)))
                    .orderBy(Notification_Table.date, false)
                    .limit(5).queryList(databaseWrapper);
            if (nots.size() > 0)

                items.add(new ListMainView("اشعارات ادارية جديدة", nots.size() > notReadElementCount ? nots.subList(0, notReadElementCount) : nots,
                        R.drawable.ic_nav_noti2, nots.size() - notReadElementCount, R.color.main_item_notification) {
                    @Override
                    public void onMainViewItemClick(Activity activity, int position, View view) {
                        super.onMainViewItemClick(activity, position, view);
                        callbacks.onMenuItemClicked(MenuItem.NOTIFICATIONS_ADMINISTRATIVE);
                    }
                });
            // The wisdom card appears only when the secondary menu holds an item built from
            // MenuItem.WISDOM.
            if (baseViewModel.getSecMenuItems().contains(new MenuItem(MenuItem.WISDOM))) {
                final Wisdom wisdom = DataBase.getInstance(getContext()).getWisdom();
                if (wisdom != null)
                    items.add(new TextMainView("حكمة اليوم", wisdom.getContent(), R.drawable.ic_nav_wise) {
                        @Override
                        public void onMainViewItemClick(Activity activity, int position, View view) {
                            // Opens the wisdom screen for this wisdom, passing its id as the "id"
                            // extra.
                            Intent wisdomIntent = new Intent(MainFragment.this.getContext(), WisdomShowActivity.class);
                            wisdomIntent.putExtra("id", wisdom.getId());
                            startActivity(wisdomIntent);
                        }
                    });
            }

            // Slot 0 holds the name of Calendar's day 1, and each later slot holds the next day.
            String days[] = new String[]{"الاحد", "الاثنين", "الثلاثاء", "الاربعاء", "الخميس", "الجمعة", "السبت"};
            // Calendar numbers Sunday as 1 through Saturday as 7, as the day column does. Saturday
            // is folded to 0 so that tomorrow, one more, is Sunday's 1.
            int csDay = nowCalendar.get(Calendar.DAY_OF_WEEK);

            if (csDay == 7)
                csDay = 0;
            int day;
            day = csDay;
            // The search starts from tomorrow and goes through the days 1 to 7. The loop stops
            // after wrapping back to today (Saturday's 7 counts as 0), so today's own timetable is
            // never chosen.
            day++;

            List<TimeTableItem> list = null;

            // look ahead for the next day that has timetable entries
            while (day % 7 != csDay && (list == null || list.isEmpty())) {

                list = SQLite.select().from(TimeTableItem.class).where(TimeTableItem_Table.day.eq(day))
                        .and(TimeTableItem_Table.spyId.eq(baseViewModel.getSpy().getId()))
                        .queryList();
                // Wraps 7 back to 1. Because this step also runs after the matching query, day
                // ends one past the day that was found.
                day = day % 7 + 1;
            }
            if (list != null && !list.isEmpty())
                items.add(new ListMainView("جدول يوم " + days[(day + 5) % 7], list, R.drawable.ic_nav_timetable, 0));


            return items;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces must be implemented by the same context; otherwise attaching fails with
        // a RuntimeException.
        if (context instanceof MainCallbacks && context instanceof StudentMainCallbacks) {
            mainCallbacks = (MainCallbacks) context;
            callbacks = (StudentMainCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MainCallbacks");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseViewModel = null;
        callbacks = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        baseViewModel = null;
        callbacks = null;
        // Cancelling here keeps a pending load from delivering its result to the adapter after the
        // fragment has left its host.
        if (loader != null)
            loader.cancel(true);
    }


    /**
     * Text card shown as TYPE_TEXT_ONLY. Its constructors cover plain text, text with a background
     * colour, a separate subtitle, a sub-item whose title and text are copied, and a large
     * drawable. A tap goes to the sub-item when one was given; the anonymous subclasses in
     * getListData override the tap instead.
     */
    class TextMainView implements MainViewItem {

        String title, cardTitle, text;
        int icon;
        MainViewSubItem subItem;
        private Drawable drawable;

        @ColorRes
        private int backgroundColor;

        public TextMainView(String cardTitle, String text, int icon) {
            this.cardTitle = cardTitle;
            this.text = text;
            this.icon = icon;
        }

        public TextMainView(String cardTitle, String text, int icon, @ColorRes int backgroundColor) {
            this.cardTitle = cardTitle;
            this.text = text;
            this.icon = icon;
            this.backgroundColor = backgroundColor;
        }

        public TextMainView(String cardTitle, String title, String text, int icon) {
            this.title = title;
            this.cardTitle = cardTitle;
            this.text = text;
            this.icon = icon;
        }

        public TextMainView(String cardTitle, MainViewSubItem subItem, int icon) {
            this.title = subItem.getMainViewSubItemTitle();
            this.cardTitle = cardTitle;
            this.subItem = subItem;
            this.text = subItem.getMainViewSubItemText();
            this.icon = icon;
        }

        public TextMainView(String cardTitle, String title, int icon, Drawable drawable) {
            this.title = title;
            this.icon = icon;
            this.cardTitle = cardTitle;
            this.drawable = drawable;
        }

        @Override
        public int getIcon() {
            return icon;
        }

        @Override
        public void onMainViewItemClick(Activity activity, int position, View view) {

            if (subItem != null)
                subItem.onClick(activity, position, view);
        }

        @Override
        public String getMainViewCardTitle() {
            return cardTitle;
        }

        @Override
        public String getMainViewTitle() {
            return title;
        }

        @Override
        public String getMainViewText() {
            return text;
        }

        @Override
        public int getBackgroundColor() {
            // An unset colour stays 0, and resource ids are positive, so 0 falls back to white.
            return backgroundColor <= 0 ? R.color.white : backgroundColor;
        }

        @Override
        public Drawable getBigImage() {
            return drawable;
        }

        @Override
        public List<? extends MainViewSubItem> getSubItems() {
            return null;
        }

        @Override
        public int getMainViewType() {
            return MainViewListAdapter.TYPE_TEXT_ONLY;
        }

        @Override
        public int getCount() {
            return 0;
        }
    }

    /**
     * List card shown as TYPE_LIST_ONLY. It holds up to the visible rows plus an overflow count
     * supplied by the caller, which can be zero or negative.
     */
    class ListMainView implements MainViewItem {

        String title;
        List<? extends MainViewSubItem> items;
        int icon, count;
        @ColorRes
        int backgroundColor;

        public ListMainView(String title, List<? extends MainViewSubItem> items, int icon, int count) {
            this.title = title;
            this.items = items;
            this.icon = icon;
            this.count = count;
            // Cards built without a colour default to white.
            backgroundColor = R.color.white;
        }

        public ListMainView(String title, List<? extends MainViewSubItem> items, int icon, int count, @ColorRes int backgroundColor) {
            this.title = title;
            this.items = items;
            this.icon = icon;
            this.count = count;
            this.backgroundColor = backgroundColor;
        }

        @Override
        public int getIcon() {
            return icon;
        }

        /**
         * Empty by design; each card built in getListData supplies its own navigation here.
         */
        @Override
        public void onMainViewItemClick(Activity activity, int position, View view) {

        }

        @Override
        public String getMainViewCardTitle() {
            return title;
        }

        @Override
        public String getMainViewTitle() {
            return title;
        }

        @Override
        public List<? extends MainViewSubItem> getSubItems() {
            return items;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public Drawable getBigImage() {
            return null;
        }

        @Override
        public String getMainViewText() {
            return null;
        }

        @Override
        public int getMainViewType() {
            return MainViewListAdapter.TYPE_LIST_ONLY;
        }

    }

    /**
     * Birthday card shown as TYPE_BIRTH_DAY. It has a white background and no body text, and the
     * animated drawable is returned as its large image.
     */
    class BirthDayMainView implements MainViewItem {

        String title, cardTitle;
        int icon;
        Drawable drawable;

        public BirthDayMainView(String cardTitle, String title, int icon, Drawable drawable) {
            this.title = title;
            this.icon = icon;
            this.cardTitle = cardTitle;
            this.drawable = drawable;
        }

        @Override
        public int getIcon() {
            return icon;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public void onMainViewItemClick(Activity activity, int position, View view) {

        }

        @Override
        public String getMainViewCardTitle() {
            return cardTitle;
        }

        @Override
        public String getMainViewTitle() {
            return title;
        }

        @Override
        public String getMainViewText() {
            return null;
        }

        @Override
        public int getBackgroundColor() {
            return R.color.white;
        }

        @Override
        public Drawable getBigImage() {
            return drawable;
        }

        @Override
        public List<? extends MainViewSubItem> getSubItems() {
            return null;
        }

        @Override
        public int getMainViewType() {
            return MainViewListAdapter.TYPE_BIRTH_DAY;
        }
    }

    /**
     * Adapter for the shortcut grid under the header, filled with the menu items whose place is
     * greater than 1.
     */
    class MainListFooterAdapter extends RecyclerArrayAdapter<MenuItem> {

        MainListFooterAdapter(Context context, List<MenuItem> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(getContext()).inflate(R.layout.st_list_main_footer, parent, false);

            return new Holder(v);
        }

        @Override
        public int getCount() {
            // Caps the grid at four entries: six items show four, and three items show three.
            return super.getCount() <= 4 ? super.getCount() : 4;
        }

        class Holder extends BaseViewHolder<MenuItem> {

            ImageView imageView;

            TextViewBold textView;

            View view;

            public Holder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                textView = itemView.findViewById(R.id.textView);
            }

            @Override
            public void setData(MenuItem item) {
                imageView.setImageResource(item.getIcon());
                textView.setText(item.getName());

            }
        }
    }


    @Override
    public void reInit() {
        if (getContext() == null || baseViewModel == null)
            return;
        mainCallbacks.getAppBarManager().setTitleText(getContext().getResources().getString(R.string.app_name));
        mainCallbacks.getAppBarManager().hideSubTitle();
        mainCallbacks.getAppBarManager().hideIcon();
        loadAsync();
    }
}
