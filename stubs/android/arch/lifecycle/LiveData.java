package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for android.arch.lifecycle.LiveData (lifecycle "livedata-core" artifact, not served).
 * Holds a value and hands it to observers bound to a LifecycleOwner: an observer is called only
 * while its owner is at least STARTED, gets the latest value it has not seen when the owner
 * becomes started, and is dropped when the owner is destroyed. Used on the main thread;
 * postValue may be called from any thread.
 */
public abstract class LiveData<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Map<Observer<T>, Binding> observers = new LinkedHashMap<>();
    private T value;
    /** Counts the values set; -1 while none has been set, so observers get nothing yet. */
    private int version = -1;

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        // Observing with an observer already bound to another owner returns silently here.
        // LiveData throws IllegalArgumentException.
        if (observers.containsKey(observer)) return;
        Binding binding = new Binding(owner, observer);
        observers.put(observer, binding);
        // The registry brings the binding up to the owner's current state at once, which delivers
        // the current value if the owner is already started.
        owner.getLifecycle().addObserver(binding);
    }

    public void removeObserver(Observer<T> observer) {
        Binding binding = observers.remove(observer);
        if (binding != null) binding.owner.getLifecycle().removeObserver(binding);
    }

    public void removeObservers(LifecycleOwner owner) {
        for (Binding binding : new ArrayList<>(observers.values())) {
            if (binding.owner == owner) removeObserver(binding.observer);
        }
    }

    protected void setValue(T value) {
        version++;
        this.value = value;
        for (Binding binding : new ArrayList<>(observers.values())) {
            binding.deliver();
        }
    }

    protected void postValue(final T value) {
        // Every post is delivered here. LiveData keeps only the last value posted before the main
        // thread runs.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    public T getValue() {
        return value;
    }

    private class Binding implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<T> observer;
        /** The version last handed to the observer. */
        int seen = -1;

        Binding(LifecycleOwner owner, Observer<T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            deliver();
        }

        void deliver() {
            // Skips a binding removed by an earlier observer during the same round.
            if (observers.get(observer) != this) return;
            if (!owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
            if (seen >= version) return;
            seen = version;
            observer.onChanged(value);
        }
    }
}
