package android.arch.lifecycle;

import java.util.Map;

/**
 * Stands in for android.arch.lifecycle.ViewModelProvider (lifecycle "viewmodel" artifact, not
 * served). Answers the owner's ViewModel of a class, making it with the class's no-argument
 * constructor the first time it is asked for.
 */
public class ViewModelProvider {

    private final Map<String, ViewModel> models;

    ViewModelProvider(Map<String, ViewModel> models) {
        this.models = models;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        String key = modelClass.getName();
        ViewModel model = models.get(key);
        if (model != null) {
            return modelClass.cast(model);
        }
        T created;
        try {
            // Only the no-argument constructor is used. The library's default factory also builds
            // AndroidViewModel subclasses.
            created = modelClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
        models.put(key, created);
        return created;
    }
}
