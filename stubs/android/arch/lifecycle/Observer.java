package android.arch.lifecycle;

/**
 * Stands in for android.arch.lifecycle.Observer (lifecycle "livedata-core" artifact, not served).
 * Receives the values of a LiveData.
 */
public interface Observer<T> {

    void onChanged(T t);
}
