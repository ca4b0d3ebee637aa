package android.arch.lifecycle;

/**
 * Stands in for android.arch.lifecycle.ViewModel (lifecycle "viewmodel" artifact, not served).
 * Holds screen data for an activity or fragment; ViewModelProviders keeps one per class and owner
 * and calls onCleared once that owner is destroyed for good.
 */
public abstract class ViewModel {

    protected void onCleared() {
    }
}
