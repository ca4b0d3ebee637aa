/*
 * Shows the settings screen as a fragment that inflates a fixed layout and keeps no data of its
 * own. The host activity must implement MainCallbacks. The fragment holds that link only between
 * attach and detach, and reInit uses it to put the settings title on the app bar and hide the
 * subtitle.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.student.interfaces.FragmentsInterface;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;

public class SettingFragment extends Fragment implements FragmentsInterface
{
    private MainCallbacks mainCallbacks;

    public SettingFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingFragment.
     */
    public static SettingFragment newInstance()
    {
        // The arguments are an empty bundle, so the later getArguments call in onCreate returns a
        // bundle with nothing in it.
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.st_fragment_setting, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without MainCallbacks fails at once with a RuntimeException that
        // names the host.
        if (context instanceof MainCallbacks)
        {
            mainCallbacks = (MainCallbacks) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MainCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment drops its link to the old activity; reInit checks for
        // this null.
        mainCallbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reInit()
    {
        // Does nothing before attach or after detach, because setting the title needs both the
        // context and the callbacks.
        if (getContext() != null && mainCallbacks != null)
        {
            mainCallbacks.getAppBarManager().setTitleText(getContext().getResources().getString(R.string.nav_settings));
            mainCallbacks.getAppBarManager().hideSubTitle();
        }
    }
}
