package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.AsyncQuery (DBFlow, not served; not
 * named by the app). execute runs the query as a QueryTransaction on the transaction thread; the
 * callback gets the list on the main thread.
 */
public class AsyncQuery<T> {

    private final BaseQueriable<T> queriable;
    private QueryTransaction.QueryResultListCallback<T> queryResultListCallback;

    AsyncQuery(BaseQueriable<T> queriable) {
        this.queriable = queriable;
    }

    public AsyncQuery<T> queryListResultCallback(QueryTransaction.QueryResultListCallback<T> callback) {
        this.queryResultListCallback = callback;
        return this;
    }

    public void execute() {
        FlowManager.getDatabaseForTable(queriable.getTable())
                .beginTransactionAsync(new QueryTransaction<>(queriable, queryResultListCallback))
                .execute();
    }
}
