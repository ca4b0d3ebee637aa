package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.saveable.ModelSaver (DBFlow, not served).
 * Writes one model through its adapter's statements on the given database.
 */
public class ModelSaver<T> {

    static final Object[] NO_ARGS = new Object[0];

    private ModelAdapter<T> modelAdapter;

    public void setModelAdapter(ModelAdapter<T> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    protected ModelAdapter<T> getModelAdapter() {
        return modelAdapter;
    }

    /**
     * Updates the row when the adapter finds it, inserts it otherwise.
     */
    public boolean save(T model, DatabaseWrapper wrapper) {
        // Unlike DBFlow's ModelSaver, this stub's save, insert, update and delete send no
        // model-change notification to listeners, and its methods are not synchronized.
        boolean saved = modelAdapter.exists(model, wrapper);
        if (saved) {
            saved = update(model, wrapper);
        }
        if (!saved) {
            saved = insert(model, wrapper) > -1;
        }
        return saved;
    }

    /**
     * DBFlow's base insert passes a row id above -1 to updateAutoIncrement, but this stub does
     * not; here only AutoIncrementModelSaver does that.
     */
    public long insert(T model, DatabaseWrapper wrapper) {
        modelAdapter.saveForeignKeys(model, wrapper);
        DatabaseStatement statement = wrapper.compileStatement(modelAdapter.getInsertStatementQuery(), NO_ARGS);
        try {
            modelAdapter.bindToInsertStatement(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public boolean update(T model, DatabaseWrapper wrapper) {
        modelAdapter.saveForeignKeys(model, wrapper);
        DatabaseStatement statement = wrapper.compileStatement(modelAdapter.getUpdateStatementQuery(), NO_ARGS);
        try {
            modelAdapter.bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    public boolean delete(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(modelAdapter.getDeleteStatementQuery(), NO_ARGS);
        try {
            modelAdapter.bindToDeleteStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }
}
