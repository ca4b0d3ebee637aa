package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.RetrievalAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.BaseQueriable (DBFlow, not served; not
 * named by the app): a statement over the table of T, run as SQL with its values bound as
 * parameters. The forms without a DatabaseWrapper use the writable database of T's table; rows
 * become models through the adapter registered for their class.
 */
public abstract class BaseQueriable<T> {

    private final Class<T> table;

    BaseQueriable(Class<T> table) {
        this.table = table;
    }

    Class<T> getTable() {
        return table;
    }

    /**
     * Writes the whole statement, with "?" for each value, and adds the values to args.
     */
    abstract void appendQuery(StringBuilder query, List<Object> args);

    abstract boolean isSelect();

    boolean hasLimit() {
        return false;
    }

    private DatabaseWrapper getWritableDatabase() {
        return FlowManager.getWritableDatabaseForTable(table);
    }

    FlowCursor query(DatabaseWrapper wrapper, boolean single) {
        StringBuilder query = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(query, args);
        if (single && !hasLimit()) {
            query.append(" LIMIT 1");
        }
        return wrapper.rawQuery(query.toString(), args.toArray());
    }

    long executeUpdateDelete(DatabaseWrapper wrapper) {
        StringBuilder query = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(query, args);
        DatabaseStatement statement = wrapper.compileStatement(query.toString(), args.toArray());
        try {
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    @SuppressWarnings("unchecked")
    static <M> RetrievalAdapter<M> getRetrievalAdapter(Class<M> modelClass) {
        return (RetrievalAdapter<M>) FlowManager.getInstanceAdapter(modelClass);
    }

    private static <M> List<M> loadList(RetrievalAdapter<M> adapter, FlowCursor cursor) {
        List<M> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                M model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Runs the query on the transaction thread; see AsyncQuery.
     */
    public AsyncQuery<T> async() {
        return new AsyncQuery<>(this);
    }

    public void execute() {
        execute(getWritableDatabase());
    }

    public void execute(DatabaseWrapper wrapper) {
        if (isSelect()) {
            query(wrapper, false).close();
        } else {
            executeUpdateDelete(wrapper);
        }
    }

    /**
     * True when the first column of the first row (the count of a selectCountOf) is above 0.
     */
    public boolean hasData(DatabaseWrapper wrapper) {
        FlowCursor cursor = query(wrapper, false);
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The result rows; the caller closes the cursor.
     */
    public FlowCursor query() {
        return query(getWritableDatabase(), false);
    }

    /**
     * The rows as models of a query class, through its QueryModelAdapter.
     */
    public <Q> List<Q> queryCustomList(Class<Q> queryModelClass) {
        return loadList(getRetrievalAdapter(queryModelClass), query(getWritableDatabase(), false));
    }

    public List<T> queryList() {
        return queryList(getWritableDatabase());
    }

    public List<T> queryList(DatabaseWrapper wrapper) {
        return loadList(getRetrievalAdapter(table), query(wrapper, false));
    }

    /**
     * The first row, or null when there is none.
     */
    public T querySingle() {
        return querySingle(getWritableDatabase());
    }

    public T querySingle(DatabaseWrapper wrapper) {
        List<T> list = loadList(getRetrievalAdapter(table), query(wrapper, true));
        return list.isEmpty() ? null : list.get(0);
    }
}
