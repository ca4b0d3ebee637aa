package iq.alkafeel.smartschools.student.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import iq.alkafeel.smartschools.BaseViewModel;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.student.interfaces.FragmentsInterface;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;

import java.util.ArrayList;
import java.util.List;

abstract public class FragmentsTabsFragment extends Fragment implements FragmentsInterface {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    protected int firstSelectedTab;

    protected MainCallbacks mainCallbacks;

    protected BaseViewModel baseViewModel;
    protected Adapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.st_fragment_tabs, container, false);
        tabLayout = v.findViewById(R.id.st_timetable_tablayout);
        viewPager = v.findViewById(R.id.st_fragment_viewpager);

        adapter = new Adapter(getChildFragmentManager());
        load();
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        setupTabs(tabLayout);
        firstSelectedTab = tabLayout.getTabCount() - 1;

        afterViewCreated();

        return v;
    }

    protected void afterViewCreated() {
        if (tabLayout.getTabCount() > 0)
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(firstSelectedTab).select();
                }
            });
    }

    protected final void setTabChangeListener(TabLayout.OnTabSelectedListener onTabChangeListener) {
        tabLayout.addOnTabSelectedListener(onTabChangeListener);
    }


    private void setupTabs(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                String title = tab.getText().toString();
                TextViewBold textView = new TextViewBold(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(getContext().getResources().getColor(android.R.color.white));
                textView.setText(title);
                textView.setLines(1);
                textView.setGravity(Gravity.CENTER);
                tab.setCustomView(textView);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainCallbacks) {
            mainCallbacks = (MainCallbacks) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MainCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainCallbacks = null;
    }

    public MainCallbacks getMainCallbacks() {
        return mainCallbacks;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    protected void load() {
    }

    class Adapter extends FragmentPagerAdapter {

        List<Pair<String, Fragment>> fragments;

        public Adapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position).second;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).first;
        }

        public void add(String title, Fragment fragment) {
            this.fragments.add(new Pair<>(title, fragment));
        }
    }

}
