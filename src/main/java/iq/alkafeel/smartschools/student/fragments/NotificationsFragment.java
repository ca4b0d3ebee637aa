/*
 * Lists notifications of one type for the current student and opens each one in
 * `NotificationShowActivity` when tapped. `onCreate` reads the type from the arguments, then marks
 * every notification of that type for this spy as seen before anything is shown. `load` backs the
 * list with a cursor-based `FlowQueryList` ordered newest first, and adds a date header decoration
 * built from three past cut-off times. That list is closed in `onDetach`. `ImagesAdapter` is a
 * separate image list adapter that loads each image URL and lets the user open it.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.list.FlowQueryList;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.OpenImageView;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.activities.NotificationShowActivity;
import iq.alkafeel.smartschools.student.model.Notification;
import iq.alkafeel.smartschools.student.model.NotificationImage;
import iq.alkafeel.smartschools.student.model.Notification_Table;
import iq.alkafeel.smartschools.student.ui.NotificationsDateHeaderDecoration;
import iq.alkafeel.smartschools.student.utils.adapters.NotificationListAdapter;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.Calendar;
import java.util.List;

public class NotificationsFragment extends ListFragment {
    /**
     * Argument key used by `newInstance` to store the notification type and by `onCreate` to read
     * it back.
     */
    private static final String PARAM_TYPE = "type";
    private NotificationListAdapter adapter;
    private FlowQueryList<Notification> notifications;

    public NotificationsFragment() {
        // Required empty public constructor
    }

    public static NotificationsFragment newInstance(int type) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a full activity rather than a dialog. Only the notification id and spy id travel in
     * the extras, under the `"id"` and `"spy_id"` keys.
     */
    public static void showDialog(Activity activity, Notification notification) {
        Intent intent = new Intent(activity, NotificationShowActivity.class);
        Bundle b = new Bundle();
        b.putInt("id", notification.getId());
        b.putInt("spy_id", notification.getSpyId());
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    private int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.type = args.getInt(PARAM_TYPE);
        }
        layout = R.layout.st_fragment_notification;

        // Session data is loaded first when no spy is set yet, because the update below needs the
        // spy id.
        if (baseViewModel.getSpy() == null) baseViewModel.loadSessionData();
        // The update runs once per creation and flags every notification of this type for this spy
        // as seen. It happens before the list loads, so it covers rows the user has not yet
        // scrolled to.
        SQLite.update(Notification.class)
                .set(Notification_Table.seen.eq(true))
                .where(Notification_Table.type.eq(type))
                .and(Notification_Table.spyId.eq(baseViewModel.getSpy().getId()))
                .execute();

    }


    @Override
    protected void afterCreateView(View view) {
        super.afterCreateView(view);
    }

    @Override
    protected void load() {
        // The query result stays bound to a database cursor. This field keeps it so `onDetach` can
        // close it.
        notifications = SQLite.select()
                .from(Notification.class)
                .where(Notification_Table.spyId.eq(baseViewModel.getSpy().getId()))
                .and(Notification_Table.type.eq(type))
                .orderBy(Notification_Table.u_date, false)
                .flowQueryList();

        adapter = new NotificationListAdapter(getContext(), notifications);
        setAdapter(adapter);

        setItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The item is read back from the base class's adapter and cast to `Notification`.
                // This relies on the adapter set just above.
                Notification notification = (Notification) getAdapter().getItem(position);
                showDialog(getActivity(), notification);
            }
        });

        // The cut-offs are computed from the current time by moving back 1, then 1 more, then 2
        // more weeks, giving 1, 2 and 4 weeks ago, each converted to seconds. At a current time of
        // 2,000,000 seconds, that yields 1,395,200, 790,400 and -419,200, ignoring daylight-saving
        // shifts.
        Calendar lastWeekDate = Calendar.getInstance();
        lastWeekDate.add(Calendar.WEEK_OF_MONTH, -1);
        long lastWeek = lastWeekDate.getTimeInMillis() / 1000;
        lastWeekDate.add(Calendar.WEEK_OF_MONTH, -1);
        long weekBefore = lastWeekDate.getTimeInMillis() / 1000;
        lastWeekDate.add(Calendar.WEEK_OF_MONTH, -2);
        long older = lastWeekDate.getTimeInMillis() / 1000;

        // The decoration receives the same adapter plus the three cut-offs. It uses them to place
        // its date headers.
        NotificationsDateHeaderDecoration decor = new NotificationsDateHeaderDecoration(getContext(), adapter, lastWeek, weekBefore, older);
        recyclerView.addItemDecoration(decor);


    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reInit() {

        if (getContext() == null || getMainCallbacks() == null) return;

        // menu key 7 for type 1, otherwise 6
        if (baseViewModel.getSparseMenuItems().get(type == 1 ? MenuItem.NOTIFICATIONS_ADMINISTRATIVE : MenuItem.NOTIFICATIONS_SCIENTIFIC) != null)
            mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(type == 1 ? MenuItem.NOTIFICATIONS_ADMINISTRATIVE : MenuItem.NOTIFICATIONS_SCIENTIFIC).getName());

        getMainCallbacks().getAppBarManager().hideSubTitle();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The cursor behind the list is released when the fragment detaches. The null check covers
        // a fragment that never reached `load`.
        if (notifications != null) notifications.close();
    }

    /**
     * Shows notification images. Each row loads its URL into an `OpenImageView` and enables
     * opening it full size.
     */
    public static class ImagesAdapter extends RecyclerArrayAdapter<NotificationImage> {

        public ImagesAdapter(Context context, List<NotificationImage> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.st_notifcation_images_item, parent, false);
            return new Holder(view);
        }


        class Holder extends BaseViewHolder<NotificationImage> {
            OpenImageView openImageView;

            public Holder(View itemView) {
                super(itemView);
                openImageView = itemView.findViewById(R.id.imageView);
            }

            @Override
            public void setData(NotificationImage data) {
                super.setData(data);
                // A raw loading resource is shown while the image downloads and an error drawable
                // if it fails. The adapter's context is cast to `Activity`, so the adapter must be
                // created with an activity context.
                Tools.loadImage(getContext(), data.getUrl(), openImageView, R.raw.file_download, R.drawable.ic_error, null);
                openImageView.enableOpen((Activity) getContext(), data.getUrl());
            }


        }
    }

}
