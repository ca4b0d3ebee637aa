/*
 * Holds the table adapters, query adapters and migrations that a generated definition registers.
 * It opens the SQLite file lazily under a lock and keeps one wrapper until close drops the helper
 * and the wrapper together.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for com.raizlabs.android.dbflow.config.DatabaseDefinition (DBFlow, not served).
 * Base of a generated database definition: it keeps the database's table adapters, query adapters
 * and migrations, and opens the SQLite file "name.db" on first use. A new file gets every table
 * from its adapter's creation query; an older file gets the creation queries (all of the form
 * CREATE TABLE IF NOT EXISTS) and then the migrations of each version above its own, in order.
 */
public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private final Map<Class<?>, QueryModelAdapter<?>> queryModelAdapterMap = new HashMap<>();
    private final Map<Integer, List<BaseMigration>> migrationMap = new HashMap<>();

    private OpenHelper helper;
    private AndroidDatabase database;

    /**
     * The class the app names this database by.
     */
    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected void addModelAdapter(ModelAdapter<?> modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    protected void addQueryModelAdapter(QueryModelAdapter<?> queryModelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(queryModelAdapter.getModelClass(), this);
        queryModelAdapterMap.put(queryModelAdapter.getModelClass(), queryModelAdapter);
    }

    /**
     * Migrations of one version run in the order they were added.
     */
    protected void addMigration(int version, BaseMigration migration) {
        List<BaseMigration> migrations = migrationMap.get(version);
        if (migrations == null) {
            migrations = new ArrayList<>();
            migrationMap.put(version, migrations);
        }
        migrations.add(migration);
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return (ModelAdapter<T>) modelAdapters.get(table);
    }

    @SuppressWarnings("unchecked")
    public <T> QueryModelAdapter<T> getQueryModelAdapterForQueryClass(Class<T> queryModel) {
        return (QueryModelAdapter<T>) queryModelAdapterMap.get(queryModel);
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (database == null) {
            if (helper == null) {
                helper = new OpenHelper(FlowManager.getContext(), getDatabaseName() + ".db", getDatabaseVersion());
            }
            database = new AndroidDatabase(helper.getWritableDatabase());
        }
        return database;
    }

    /**
     * The transaction runs later on the transaction thread; see Transaction.
     */
    public Transaction.Builder beginTransactionAsync(ITransaction transaction) {
        return new Transaction.Builder(transaction, this);
    }

    /**
     * Runs the transaction at once, inside one SQLite transaction that is committed only if it
     * returns normally.
     */
    public void executeTransaction(ITransaction transaction) {
        AndroidDatabase wrapper = (AndroidDatabase) getWritableDatabase();
        wrapper.database.beginTransaction();
        try {
            transaction.execute(wrapper);
            wrapper.database.setTransactionSuccessful();
        } finally {
            wrapper.database.endTransaction();
        }
    }

    synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        database = null;
    }

    private final class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context, String fileName, int version) {
            super(context, fileName, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(new AndroidDatabase(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AndroidDatabase wrapper = new AndroidDatabase(db);
            createTables(wrapper);
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                List<BaseMigration> migrations = migrationMap.get(version);
                if (migrations == null) continue;
                for (BaseMigration migration : migrations) {
                    // Unlike DBFlow's own helper, which calls onPostMigrate after each migration's
                    // migrate, this stub never calls onPostMigrate.
                    migration.onPreMigrate();
                    migration.migrate(wrapper);
                }
            }
        }

        private void createTables(DatabaseWrapper wrapper) {
            for (ModelAdapter<?> modelAdapter : modelAdapters.values()) {
                wrapper.execSQL(modelAdapter.getCreationQuery());
            }
        }
    }

    /**
     * Values are bound with their own SQLite type: booleans as 1 or 0, whole numbers as integers,
     * fractions as reals, null as NULL, anything else as its text.
     */
    private static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Boolean) {
            program.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            program.bindLong(index, ((Number) value).longValue());
        } else {
            program.bindString(index, value.toString());
        }
    }

    private static final class AndroidDatabase implements DatabaseWrapper {

        final SQLiteDatabase database;

        AndroidDatabase(SQLiteDatabase database) {
            this.database = database;
        }

        @Override
        public void execSQL(String query) {
            database.execSQL(query);
        }

        @Override
        public FlowCursor rawQuery(String query, final Object[] args) {
            Cursor cursor = database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery sqLiteQuery) {
                    for (int i = 0; i < args.length; i++) {
                        bind(sqLiteQuery, i + 1, args[i]);
                    }
                    return new SQLiteCursor(driver, editTable, sqLiteQuery);
                }
            }, query, null, null);
            return FlowCursor.from(cursor);
        }

        @Override
        public DatabaseStatement compileStatement(String query, Object[] args) {
            SQLiteStatement statement = database.compileStatement(query);
            for (int i = 0; i < args.length; i++) {
                bind(statement, i + 1, args[i]);
            }
            return new AndroidDatabaseStatement(statement);
        }
    }

    private static final class AndroidDatabaseStatement implements DatabaseStatement {

        private final SQLiteStatement statement;

        AndroidDatabaseStatement(SQLiteStatement statement) {
            this.statement = statement;
        }

        @Override
        public void bindLong(int index, long value) {
            statement.bindLong(index, value);
        }

        @Override
        public void bindNull(int index) {
            statement.bindNull(index);
        }

        @Override
        public void bindStringOrNull(int index, String value) {
            if (value == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, value);
            }
        }

        @Override
        public long executeInsert() {
            return statement.executeInsert();
        }

        @Override
        public long executeUpdateDelete() {
            return statement.executeUpdateDelete();
        }

        @Override
        public void close() {
            statement.close();
        }
    }
}
