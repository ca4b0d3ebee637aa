package android.arch.lifecycle;

/**
 * Stands in for android.arch.lifecycle.MutableLiveData (lifecycle "livedata-core" artifact, not
 * served): a LiveData whose value anyone may set.
 */
public class MutableLiveData<T> extends LiveData<T> {

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }
}
