package android.arch.lifecycle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for android.arch.lifecycle.ViewModelProviders (lifecycle "extensions" artifact, not
 * served). The ViewModels of an activity or fragment live in a retained, view-less Holder fragment
 * added to the activity's fragment manager or to the fragment's child fragment manager, so they
 * outlast a configuration change and are cleared (onCleared) when the owner is destroyed for good.
 * Fragments that ask for their activity's provider share the activity's models.
 */
public class ViewModelProviders {

    private static final String TAG = "android.arch.lifecycle.ViewModelProviders.Holder";

    /** Holders made for a fragment manager but not yet added to it. */
    private static final Map<FragmentManager, Holder> pending = new WeakHashMap<>();

    public static ViewModelProvider of(FragmentActivity activity) {
        // No check that the activity is attached to an application. The library throws
        // IllegalStateException when it is not.
        return new ViewModelProvider(holder(activity.getSupportFragmentManager(), activity).models);
    }

    public static ViewModelProvider of(Fragment fragment) {
        return new ViewModelProvider(holder(fragment.getChildFragmentManager(), fragment).models);
    }

    private static Holder holder(final FragmentManager fragmentManager, LifecycleOwner owner) {
        Holder holder = pending.get(fragmentManager);
        if (holder != null) return holder;
        Fragment found = fragmentManager.findFragmentByTag(TAG);
        if (found != null) return (Holder) found;

        final Holder created = new Holder();
        pending.put(fragmentManager, created);
        if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            created.addTo(fragmentManager);
        } else {
            // Before the owner is created its fragment manager may not take transactions yet
            // (an activity asking before super.onCreate), so the holder is added once it is.
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event != Lifecycle.Event.ON_CREATE) return;
                    source.getLifecycle().removeObserver(this);
                    created.addTo(fragmentManager);
                }
            });
        }
        return created;
    }

    /** Keeps the ViewModels of one owner, by class name. */
    public static class Holder extends Fragment {
        final Map<String, ViewModel> models = new HashMap<>();

        public Holder() {
            setRetainInstance(true);
        }

        void addTo(FragmentManager fragmentManager) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A holder restored with the owner after this one was handed out is replaced, so
            // every caller keeps using the same models.
            Fragment restored = fragmentManager.findFragmentByTag(TAG);
            if (restored != null) transaction.remove(restored);
            transaction.add(this, TAG).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (pending.get(getFragmentManager()) == this) pending.remove(getFragmentManager());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            for (ViewModel model : models.values()) {
                model.onCleared();
            }
            models.clear();
        }
    }
}
