package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for com.raizlabs.android.dbflow.structure.database.transaction.Transaction (DBFlow,
 * not served). execute queues the work on the one transaction thread, where transactions run one
 * after another, each inside a database transaction. When the work returns, the success callback
 * runs on the main thread; when it throws, the database transaction is rolled back, the error is
 * logged and no callback runs.
 */
public final class Transaction {

    private static final String TAG = "Transaction";

    private static ExecutorService transactionQueue;

    /**
     * Called on the main thread once the transaction has been committed.
     */
    public interface Success {
        void onSuccess(Transaction transaction);
    }

    private final ITransaction transaction;
    private final DatabaseDefinition databaseDefinition;
    private final Success success;

    private Transaction(Builder builder) {
        transaction = builder.transaction;
        databaseDefinition = builder.databaseDefinition;
        success = builder.success;
    }

    private static synchronized ExecutorService getTransactionQueue() {
        if (transactionQueue == null) {
            transactionQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "DBFlow Transaction Queue");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return transactionQueue;
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void execute() {
        getTransactionQueue().execute(new Runnable() {
            @Override
            public void run() {
                executeSync();
            }
        });
    }

    private void executeSync() {
        try {
            databaseDefinition.executeTransaction(transaction);
        } catch (RuntimeException e) {
            Log.e(TAG, "Transaction on " + databaseDefinition.getDatabaseName() + " failed", e);
            return;
        }
        if (success != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    success.onSuccess(Transaction.this);
                }
            });
        }
    }

    public static final class Builder {

        private final ITransaction transaction;
        private final DatabaseDefinition databaseDefinition;
        private Success success;

        public Builder(ITransaction transaction, DatabaseDefinition databaseDefinition) {
            this.transaction = transaction;
            this.databaseDefinition = databaseDefinition;
        }

        public Builder success(Success success) {
            this.success = success;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }

        public void execute() {
            build().execute();
        }
    }
}
