/*
 * Maps NotificationImage to the NotificationImage table, with url as the primary key and
 * notificationId as the link back to a notification. The static properties build queries such as
 * the one in Notification.getImages. The bind methods fill statement parameters in the same order
 * as the SQL strings below, so a column change must be made in both. thumbUrl has no column and is
 * rebuilt after loading.
 */
package iq.alkafeel.smartschools.student.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class NotificationImage_Table extends ModelAdapter<NotificationImage> {

    /**
     * Primary key column, so two images with the same URL share one row.
     */
    public static final Property<String> url = new Property<String>(NotificationImage.class, "url");

    public static final Property<Integer> notificationId = new Property<Integer>(NotificationImage.class, "notificationId");

    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{url, notificationId};

    public NotificationImage_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<NotificationImage> getModelClass() {
        return NotificationImage.class;
    }

    /**
     * Quotes the name before matching, so both url and `url` resolve; any other name throws
     * IllegalArgumentException.
     */
    @Override
    public final Property getProperty(String name) {
        final String quoted = QueryBuilder.quoteIfNeeded(name);
        switch (quoted) {
            case "`url`": {
                return url;
            }
            case "`notificationId`": {
                return notificationId;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final String getTableName() {
        return "`NotificationImage`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final NotificationImage newInstance() {
        return new NotificationImage();
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, NotificationImage notificationImage) {
        contentValues.put("`url`", notificationImage.getUrl());
        contentValues.put("`notificationId`", notificationImage.getNotificationId());
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, NotificationImage notificationImage, int start) {
        databaseStatement.bindStringOrNull(start + 1, notificationImage.getUrl());
        databaseStatement.bindLong(start + 2, notificationImage.getNotificationId());
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, NotificationImage notificationImage) {
        databaseStatement.bindStringOrNull(1, notificationImage.getUrl());
        databaseStatement.bindLong(2, notificationImage.getNotificationId());
        databaseStatement.bindStringOrNull(3, notificationImage.getUrl());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, NotificationImage notificationImage) {
        databaseStatement.bindStringOrNull(1, notificationImage.getUrl());
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, NotificationImage notificationImage) {
        // Missing or null columns take the cursor's default values instead of failing.
        notificationImage.setUrl(flowCursor.getStringOrDefault("url"));
        notificationImage.setNotificationId(flowCursor.getIntOrDefault("notificationId"));
    }

    @Override
    public final boolean exists(NotificationImage notificationImage, DatabaseWrapper databaseWrapper) {
        // Counts rows that match the url key; DBFlow's save uses this check to choose between
        // update and insert.
        return SQLite.selectCountOf()
                .from(NotificationImage.class).where(getPrimaryConditionClause(notificationImage)).hasData(databaseWrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(NotificationImage notificationImage) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(url.eq(notificationImage.getUrl()));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `NotificationImage`(`url`,`notificationId`) VALUES (?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // With url as the PRIMARY KEY, a row is unique per URL, and the notification it belongs to
        // is only an ordinary column.
        return "CREATE TABLE IF NOT EXISTS `NotificationImage`(`url` TEXT, `notificationId` INTEGER, PRIMARY KEY(`url`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // Deletes by url only, matching the single parameter bound in bindToDeleteStatement.
        return "DELETE FROM `NotificationImage` WHERE `url`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `NotificationImage` SET `url`=?,`notificationId`=? WHERE `url`=?";
    }
}
