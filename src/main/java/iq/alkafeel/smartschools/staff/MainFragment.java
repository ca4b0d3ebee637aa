/*
 * Builds a staff member's home screen from a Tpy id passed in the arguments, or taken from saved
 * state when the arguments give 0. The view loads that Tpy record and shows its profile thumbnail
 * and name with a gendered Arabic title. It then fills a fixed grid of menu slots from stored menu
 * items. Slot clicks go to the host activity through MainCallbacks, which onAttach requires and
 * onDetach clears. onSaveInstanceState keeps the id so a recreated fragment can find the record
 * again.
 */
package iq.alkafeel.smartschools.staff;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.OpenImageView;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Tpy;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

public class MainFragment extends Fragment {

    protected List<MenuItem> menuItems;
    protected DataBase dataBase;
    private MainCallbacks mainCallbacks;
    int tpyid;
    DBHelper db;
    ImageView teacherimage;

    int homeId = 1;
    int logoutid = 2;
    private int group1Id = 1;

    /**
     * Stores the id under "tpyid", the key onCreate, onCreateView and onSaveInstanceState all use.
     */
    public static MainFragment newInstance(int tpyid) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt("tpyid", tpyid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataBase = DataBase.getInstance(getContext());
        db = DBHelper.getInstance(getContext());
        Bundle args = getArguments();
        if (args != null) {
            tpyid = args.getInt("tpyid");
        }

        // A value of 0 means no id was passed, so the saved bundle is used instead.
        if (tpyid == 0) {
            if (savedInstanceState != null) {
                tpyid = savedInstanceState.getInt("tpyid");
            }
        }


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Repeats the fallback, since the view can be built with tpyid still 0 after onCreate.
        if (tpyid == 0) {
            if (savedInstanceState != null) {
                tpyid = savedInstanceState.getInt("tpyid");
            }
        }

        View fragmentView = inflater.inflate(R.layout.te_main_fragment, container, false);
        Tpy tpy = DataBase.getInstance(getContext())
                .getTpyById(tpyid);

        //the thumbnail has the same path with a "thumb_" prefix on the file name
        String thumbLink = tpy.getImageUrl();
        // Builds the thumbnail link by prefixing the last path part, e.g. "dir/sub/p.jpg" splits
        // to [dir, sub, p.jpg] and becomes "dir/sub/thumb_p.jpg".
        String[] parts = thumbLink.split("/");
        parts[(parts.length) - 1] = "thumb_" + parts[(parts.length) - 1];

        int i = 0;
        thumbLink = "";
        for (String string : parts)
            thumbLink += ((i++) < (parts.length - 1)) ? string + "/" : string;
        OpenImageView circleImageView = fragmentView.findViewById(R.id.profile_image);
        //set profile image
        if (!tpy.getImageUrl().isEmpty()) {
            // Loads the thumbnail into the circular view, with te_user as its fallback drawable.
            Tools.loadCircleImage(
                    getContext(),
                    thumbLink,
                    circleImageView,
                    0,
                    0, 0, R.drawable.te_user);
        } else {
            circleImageView.setImageResource(R.drawable.te_user);
        }

        // Opening the image shows the full-size original link, not the thumbnail.
        if (!tpy.getImageUrl().isEmpty())
            circleImageView.enableOpen(getActivity(), tpy.getImageUrl());

        //set teacher name


        ((TextView) fragmentView.findViewById(R.id.username))
                .setText(tpy.getPerson().getGender() == 1 ? "الأستاذة: "+ tpy.getPerson().getName() : "الأستاذ: "+tpy.getPerson().getName());

        //Set menu items
        SharedData.openFlag=1;
        // The items from the (2, 2) query come before those from (3, 2), and slots are filled in
        // this list order.
        menuItems = dataBase.getMenuItems(2, 2);
        menuItems.addAll(dataBase.getMenuItems(3, 2));

        // Each item's icon is looked up in SharedData.navIcons by the item's id.
        for (MenuItem menuItem : menuItems)
            menuItem.setIcon(SharedData.navIcons.get(menuItem.getId()));

        LinearLayout centerMenus = fragmentView.findViewById(R.id.center_menu_container);

        LinearLayout linearLayout;
        int menuIndex = 0;
        // Walks each row of the container, and within a row goes from the last child to the first.
        // With three slots per row, slots 2, 1 and 0 of row 0 get items 0, 1 and 2.
        for (int x = 0; x < centerMenus.getChildCount(); x++) {
            linearLayout = (LinearLayout) centerMenus.getChildAt(x);
            for (int y = linearLayout.getChildCount() - 1; y >= 0; y--) {
                // Each slot must be a LinearLayout with its image at child 0 and its text at child
                // 1.
                final LinearLayout menuLayout = (LinearLayout) linearLayout.getChildAt(y);
                if (menuItems.size() > menuIndex) {
                    TextView textView = (TextView) menuLayout.getChildAt(1);
                    ImageView imageView = (ImageView) menuLayout.getChildAt(0);
                    textView.setText(menuItems.get(menuIndex).getName());
                    imageView.setImageResource(menuItems.get(menuIndex).getIcon());
                    // Keeps a fixed copy of the index, because menuIndex keeps changing after the
                    // listener is created.
                    final int itemIndex = menuIndex;
                    // Items in state 2 are only greyed out. The click listener below is still
                    // attached to them.
                    if(menuItems.get(menuIndex).getState()==2)
                        menuLayout.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.grey_300));
                    menuLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mainCallbacks.onNavMenuItemClick(menuItems.get(itemIndex));
                        }
                    });
                } else {
                    // Slots beyond the number of items are removed from the layout with GONE.
                    menuLayout.setVisibility(View.GONE);
                }
                menuIndex++;
            }
        }


        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Written so the id outlives recreation; onCreate and onCreateView read it back when the
        // arguments give 0.
        outState.putInt("tpyid", tpyid);
        super.onSaveInstanceState(outState);
    }

    public void toast(String message) {
        Tools.toast(getActivity(), message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MainCallbacks, or attaching fails with a
        // RuntimeException.
        if (!(context instanceof MainCallbacks))
            throw new RuntimeException(context.toString() + " must implement MainCallbacks");
        mainCallbacks = (MainCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment no longer holds the detached activity.
        mainCallbacks = null;
    }

}
