/*
 * Maps Notification to the Notification table, keyed by the pair id and spyId, and carries every
 * write over to the notification's rows in the NotificationImage table. The static properties let
 * other code build queries, as Notification.onClick does. The bind methods fill parameters in the
 * exact column order of the SQL strings below, so adding or renaming a column means changing the
 * properties, the switch, the binds, the cursor load and all four SQL strings together. The field
 * trimmed is stored under the column trimmed3. Each save, insert, update and delete writes the
 * notification row first and then its images.
 */
package iq.alkafeel.smartschools.student.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Notification_Table extends ModelAdapter<Notification> {

    /**
     * id and spyId together form the primary key, so the same id may appear once for each spyId.
     */
    public static final Property<Integer> id = new Property<Integer>(Notification.class, "id");

    public static final Property<String> title = new Property<String>(Notification.class, "title");

    public static final Property<String> message = new Property<String>(Notification.class, "message");

    public static final Property<Integer> topicId = new Property<Integer>(Notification.class, "topicId");

    public static final Property<String> topicName = new Property<String>(Notification.class, "topicName");

    public static final Property<Integer> tpyId = new Property<Integer>(Notification.class, "tpyId");

    public static final Property<String> name = new Property<String>(Notification.class, "name");

    public static final Property<Integer> yearId = new Property<Integer>(Notification.class, "yearId");

    public static final Property<Long> date = new Property<Long>(Notification.class, "date");

    public static final Property<Long> u_date = new Property<Long>(Notification.class, "u_date");

    public static final Property<Integer> spyId = new Property<Integer>(Notification.class, "spyId");

    public static final Property<Integer> type = new Property<Integer>(Notification.class, "type");

    public static final Property<Boolean> seen = new Property<Boolean>(Notification.class, "seen");

    public static final Property<Boolean> has_images = new Property<Boolean>(Notification.class, "has_images");

    /**
     * Column for the trimmed field; the names differ, so queries must use this property and not a
     * column called trimmed.
     */
    public static final Property<Boolean> trimmed3 = new Property<Boolean>(Notification.class, "trimmed3");

    /**
     * This order matches the column order in the INSERT, UPDATE and CREATE strings and in the bind
     * methods.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, title, message, topicId, topicName, tpyId, name, yearId, date, u_date, spyId, type, seen, has_images, trimmed3};

    public Notification_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Notification> getModelClass() {
        return Notification.class;
    }

    @Override
    public final Property getProperty(String columnName) {
        final String quoted = QueryBuilder.quoteIfNeeded(columnName);
        switch (quoted) {
            case "`id`": {
                return id;
            }
            case "`title`": {
                return title;
            }
            case "`message`": {
                return message;
            }
            case "`topicId`": {
                return topicId;
            }
            case "`topicName`": {
                return topicName;
            }
            case "`tpyId`": {
                return tpyId;
            }
            case "`name`": {
                return name;
            }
            case "`yearId`": {
                return yearId;
            }
            case "`date`": {
                return date;
            }
            case "`u_date`": {
                return u_date;
            }
            case "`spyId`": {
                return spyId;
            }
            case "`type`": {
                return type;
            }
            case "`seen`": {
                return seen;
            }
            case "`has_images`": {
                return has_images;
            }
            case "`trimmed3`": {
                return trimmed3;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final String getTableName() {
        return "`Notification`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final Notification newInstance() {
        return new Notification();
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Notification notification) {
        contentValues.put("`id`", notification.getId());
        contentValues.put("`title`", notification.getTitle());
        contentValues.put("`message`", notification.getMessage());
        contentValues.put("`topicId`", notification.getTopicId());
        contentValues.put("`topicName`", notification.getTopicName());
        contentValues.put("`tpyId`", notification.getTpyId());
        contentValues.put("`name`", notification.getName());
        contentValues.put("`yearId`", notification.getYearId());
        contentValues.put("`date`", notification.getDate());
        contentValues.put("`u_date`", notification.getU_date());
        contentValues.put("`spyId`", notification.getSpyId());
        contentValues.put("`type`", notification.getType());
        contentValues.put("`seen`", notification.isSeen() ? 1 : 0);
        contentValues.put("`has_images`", notification.isHas_images() ? 1 : 0);
        contentValues.put("`trimmed3`", notification.isTrimmed() ? 1 : 0);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, Notification notification, int start) {
        databaseStatement.bindLong(start + 1, notification.getId());
        databaseStatement.bindStringOrNull(start + 2, notification.getTitle());
        databaseStatement.bindStringOrNull(start + 3, notification.getMessage());
        databaseStatement.bindLong(start + 4, notification.getTopicId());
        databaseStatement.bindStringOrNull(start + 5, notification.getTopicName());
        databaseStatement.bindLong(start + 6, notification.getTpyId());
        databaseStatement.bindStringOrNull(start + 7, notification.getName());
        databaseStatement.bindLong(start + 8, notification.getYearId());
        databaseStatement.bindLong(start + 9, notification.getDate());
        databaseStatement.bindLong(start + 10, notification.getU_date());
        databaseStatement.bindLong(start + 11, notification.getSpyId());
        databaseStatement.bindLong(start + 12, notification.getType());
        databaseStatement.bindLong(start + 13, notification.isSeen() ? 1 : 0);
        databaseStatement.bindLong(start + 14, notification.isHas_images() ? 1 : 0);
        databaseStatement.bindLong(start + 15, notification.isTrimmed() ? 1 : 0);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, Notification notification) {
        databaseStatement.bindLong(1, notification.getId());
        databaseStatement.bindStringOrNull(2, notification.getTitle());
        databaseStatement.bindStringOrNull(3, notification.getMessage());
        databaseStatement.bindLong(4, notification.getTopicId());
        databaseStatement.bindStringOrNull(5, notification.getTopicName());
        databaseStatement.bindLong(6, notification.getTpyId());
        databaseStatement.bindStringOrNull(7, notification.getName());
        databaseStatement.bindLong(8, notification.getYearId());
        databaseStatement.bindLong(9, notification.getDate());
        databaseStatement.bindLong(10, notification.getU_date());
        databaseStatement.bindLong(11, notification.getSpyId());
        databaseStatement.bindLong(12, notification.getType());
        databaseStatement.bindLong(13, notification.isSeen() ? 1 : 0);
        databaseStatement.bindLong(14, notification.isHas_images() ? 1 : 0);
        databaseStatement.bindLong(15, notification.isTrimmed() ? 1 : 0);
        databaseStatement.bindLong(16, notification.getId());
        databaseStatement.bindLong(17, notification.getSpyId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, Notification notification) {
        databaseStatement.bindLong(1, notification.getId());
        databaseStatement.bindLong(2, notification.getSpyId());
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, Notification notification) {
        notification.setId(flowCursor.getIntOrDefault("id"));
        notification.setTitle(flowCursor.getStringOrDefault("title"));
        notification.setMessage(flowCursor.getStringOrDefault("message"));
        notification.setTopicId(flowCursor.getIntOrDefault("topicId"));
        notification.setTopicName(flowCursor.getStringOrDefault("topicName"));
        notification.setTpyId(flowCursor.getIntOrDefault("tpyId"));
        notification.setName(flowCursor.getStringOrDefault("name"));
        notification.setYearId(flowCursor.getIntOrDefault("yearId"));
        notification.setDate(flowCursor.getLongOrDefault("date"));
        notification.setU_date(flowCursor.getLongOrDefault("u_date"));
        notification.setSpyId(flowCursor.getIntOrDefault("spyId"));
        notification.setType(flowCursor.getIntOrDefault("type"));
        int index_seen = flowCursor.getColumnIndex("seen");
        if (index_seen != -1 && !flowCursor.isNull(index_seen)) {
            notification.setSeen(flowCursor.getBoolean(index_seen));
        } else {
            notification.setSeen(false);
        }
        int index_has_images = flowCursor.getColumnIndex("has_images");
        if (index_has_images != -1 && !flowCursor.isNull(index_has_images)) {
            notification.setHas_images(flowCursor.getBoolean(index_has_images));
        } else {
            notification.setHas_images(false);
        }
        int index_trimmed3 = flowCursor.getColumnIndex("trimmed3");
        if (index_trimmed3 != -1 && !flowCursor.isNull(index_trimmed3)) {
            notification.setTrimmed(flowCursor.getBoolean(index_trimmed3));
        } else {
            notification.setTrimmed(false);
        }
        // Loads the image list eagerly, so each notification read from the database costs one
        // extra query on the NotificationImage table.
        notification.getImages();
    }

    @Override
    public final boolean exists(Notification notification, DatabaseWrapper databaseWrapper) {
        return SQLite.selectCountOf()
                .from(Notification.class).where(getPrimaryConditionClause(notification)).hasData(databaseWrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Notification notification) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(notification.getId()));
        clause.and(spyId.eq(notification.getSpyId()));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `Notification`(`id`,`title`,`message`,`topicId`,`topicName`,`tpyId`,`name`,`yearId`,`date`,`u_date`,`spyId`,`type`,`seen`,`has_images`,`trimmed3`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // PRIMARY KEY(id, spyId) makes a row unique per pair, not per id.
        return "CREATE TABLE IF NOT EXISTS `Notification`(`id` INTEGER, `title` TEXT, `message` TEXT, `topicId` INTEGER, `topicName` TEXT, `tpyId` INTEGER, `name` TEXT, `yearId` INTEGER, `date` INTEGER, `u_date` INTEGER, `spyId` INTEGER, `type` INTEGER, `seen` INTEGER, `has_images` INTEGER, `trimmed3` INTEGER, PRIMARY KEY(`id`, `spyId`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Notification` WHERE `id`=? AND `spyId`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `Notification` SET `id`=?,`title`=?,`message`=?,`topicId`=?,`topicName`=?,`tpyId`=?,`name`=?,`yearId`=?,`date`=?,`u_date`=?,`spyId`=?,`type`=?,`seen`=?,`has_images`=?,`trimmed3`=? WHERE `id`=? AND `spyId`=?";
    }

    @Override
    public final boolean delete(Notification notification) {
        boolean status = super.delete(notification);
        if (notification.getImages() != null) {
            FlowManager.getModelAdapter(NotificationImage.class)
                    .deleteAll(notification.getImages());
        }
        notification.setImages(null);
        return status;
    }

    @Override
    public final boolean delete(Notification notification, DatabaseWrapper databaseWrapper) {
        boolean status = super.delete(notification, databaseWrapper);
        if (notification.getImages() != null) {
            FlowManager.getModelAdapter(NotificationImage.class)
                    .deleteAll(notification.getImages(), databaseWrapper);
        }
        notification.setImages(null);
        return status;
    }

    @Override
    public final boolean save(Notification notification) {
        boolean status = super.save(notification);
        if (notification.getImages() != null) {
            FlowManager.getModelAdapter(NotificationImage.class)
                    .saveAll(notification.getImages());
        }
        return status;
    }

    @Override
    public final long insert(Notification notification) {
        long status = super.insert(notification);
        if (notification.getImages() != null) {
            FlowManager.getModelAdapter(NotificationImage.class)
                    .insertAll(notification.getImages());
        }
        return status;
    }

    @Override
    public final boolean update(Notification notification) {
        boolean status = super.update(notification);
        if (notification.getImages() != null) {
            FlowManager.getModelAdapter(NotificationImage.class)
                    .updateAll(notification.getImages());
        }
        return status;
    }

    @Override
    public final boolean save(Notification notification, DatabaseWrapper databaseWrapper) {
        boolean status = super.save(notification, databaseWrapper);
        if (notification.getImages() != null) {
            FlowManager.getModelAdapter(NotificationImage.class)
                    .saveAll(notification.getImages(), databaseWrapper);
        }
        return status;
    }

    @Override
    public final long insert(Notification notification, DatabaseWrapper databaseWrapper) {
        long status = super.insert(notification, databaseWrapper);
        if (notification.getImages() != null) {
            FlowManager.getModelAdapter(NotificationImage.class)
                    .insertAll(notification.getImages(), databaseWrapper);
        }
        return status;
    }

    @Override
    public final boolean update(Notification notification, DatabaseWrapper databaseWrapper) {
        boolean status = super.update(notification, databaseWrapper);
        if (notification.getImages() != null) {
            FlowManager.getModelAdapter(NotificationImage.class)
                    .updateAll(notification.getImages(), databaseWrapper);
        }
        return status;
    }
}
