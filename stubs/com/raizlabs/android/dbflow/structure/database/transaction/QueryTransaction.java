package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.sql.language.BaseQueriable;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.List;

/**
 * Stands in for com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction
 * (DBFlow, not served): runs a query as a transaction and hands the list of models to its
 * callback on the main thread.
 */
public class QueryTransaction<TResult> implements ITransaction {

    public interface QueryResultListCallback<TResult> {
        void onListQueryResult(QueryTransaction transaction, List<TResult> tResult);
    }

    private final BaseQueriable<TResult> queriable;
    private final QueryResultListCallback<TResult> queryResultListCallback;

    public QueryTransaction(BaseQueriable<TResult> queriable, QueryResultListCallback<TResult> queryResultListCallback) {
        this.queriable = queriable;
        this.queryResultListCallback = queryResultListCallback;
    }

    @Override
    public void execute(DatabaseWrapper databaseWrapper) {
        final List<TResult> result = queriable.queryList(databaseWrapper);
        if (queryResultListCallback != null) {
            Transaction.postToMain(new Runnable() {
                @Override
                public void run() {
                    queryResultListCallback.onListQueryResult(QueryTransaction.this, result);
                }
            });
        }
    }
}
