/*
 * Holds one value that can be watched: setValue stores it and notifies both java.util.Observer
 * instances and one optional Runnable callback.
 */
package iq.alkafeel.smartschools.student.model;

import java.util.Observable;

public class ObservableValue<T> extends Observable {
    private T value;
    private Runnable onChanged;
    /**
     * Only stored and returned here; changing the value never reads or updates it.
     */
    private boolean inited=false;

    public ObservableValue(T value,boolean inited) {
        this.value = value;
        this.inited=inited;
    }


    public T getValue() {
        return value;
    }

    /**
     * Observable.notifyObservers only reaches observers when setChanged was called, so it is
     * called first; the observers and onChanged both see this.
     */
    public void setValue(T value) {
        this.value=value;
        setChanged();
        notifyObservers();
    }

    @Override
    public void notifyObservers() {
        // Observers run first, then onChanged, which runs on every call even without setChanged,
        // because only the super call checks that flag.
        super.notifyObservers();
        if (onChanged != null) onChanged.run();
    }

    public Runnable getOnChanged() {
        return onChanged;
    }

    public void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }
}
