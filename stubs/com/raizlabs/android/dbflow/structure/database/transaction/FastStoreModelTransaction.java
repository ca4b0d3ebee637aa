package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stands in for
 * com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction (DBFlow,
 * not served): saves, inserts or deletes a list of models, in the order added, through their
 * adapter on the given database.
 */
public class FastStoreModelTransaction<T> implements ITransaction {

    private interface ProcessModelList<T> {
        void processModel(List<T> models, ModelAdapter<T> adapter, DatabaseWrapper wrapper);
    }

    private final List<T> models;
    private final ModelAdapter<T> modelAdapter;
    private final ProcessModelList<T> processModelList;

    private FastStoreModelTransaction(Builder<T> builder) {
        models = builder.models;
        modelAdapter = builder.modelAdapter;
        processModelList = builder.processModelList;
    }

    public static <T> Builder<T> saveBuilder(ModelAdapter<T> modelAdapter) {
        return new Builder<>(modelAdapter, new ProcessModelList<T>() {
            @Override
            public void processModel(List<T> models, ModelAdapter<T> adapter, DatabaseWrapper wrapper) {
                adapter.saveAll(models, wrapper);
            }
        });
    }

    public static <T> Builder<T> insertBuilder(ModelAdapter<T> modelAdapter) {
        return new Builder<>(modelAdapter, new ProcessModelList<T>() {
            @Override
            public void processModel(List<T> models, ModelAdapter<T> adapter, DatabaseWrapper wrapper) {
                adapter.insertAll(models, wrapper);
            }
        });
    }

    /**
     * DBFlow also offers an updateBuilder alongside these three, which this stub lacks.
     */
    public static <T> Builder<T> deleteBuilder(ModelAdapter<T> modelAdapter) {
        return new Builder<>(modelAdapter, new ProcessModelList<T>() {
            @Override
            public void processModel(List<T> models, ModelAdapter<T> adapter, DatabaseWrapper wrapper) {
                adapter.deleteAll(models, wrapper);
            }
        });
    }

    @Override
    public void execute(DatabaseWrapper wrapper) {
        processModelList.processModel(models, modelAdapter, wrapper);
    }

    public static final class Builder<T> {

        private final ModelAdapter<T> modelAdapter;
        private final ProcessModelList<T> processModelList;
        private final List<T> models = new ArrayList<>();

        private Builder(ModelAdapter<T> modelAdapter, ProcessModelList<T> processModelList) {
            this.modelAdapter = modelAdapter;
            this.processModelList = processModelList;
        }

        public Builder<T> add(T model) {
            models.add(model);
            return this;
        }

        public Builder<T> addAll(Collection<? extends T> models) {
            this.models.addAll(models);
            return this;
        }

        public FastStoreModelTransaction<T> build() {
            return new FastStoreModelTransaction<>(this);
        }
    }
}
