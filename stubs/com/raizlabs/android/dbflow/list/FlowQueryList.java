package com.raizlabs.android.dbflow.list;

import com.raizlabs.android.dbflow.structure.RetrievalAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.AbstractList;

/**
 * Stands in for com.raizlabs.android.dbflow.list.FlowQueryList (DBFlow, not served).
 * A read-only list over an open query result: each get reads its row from the cursor into a new
 * model. close releases the cursor.
 */
public class FlowQueryList<T> extends AbstractList<T> {

    private final RetrievalAdapter<T> adapter;
    private final FlowCursor cursor;

    /**
     * DBFlow's list writes add and remove to the table; this one rejects every change.
     */
    public FlowQueryList(RetrievalAdapter<T> adapter, FlowCursor cursor) {
        this.adapter = adapter;
        this.cursor = cursor;
    }

    @Override
    public T get(int index) {
        if (!cursor.moveToPosition(index)) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
        T model = adapter.newInstance();
        adapter.loadFromCursor(cursor, model);
        return model;
    }

    @Override
    public int size() {
        return cursor.getCount();
    }

    public void close() {
        cursor.close();
    }
}
