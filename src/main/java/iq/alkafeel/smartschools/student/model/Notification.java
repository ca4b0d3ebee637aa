/*
 * Holds one notification row, stored by Notification_Table under the pair id and spyId, with its
 * image URLs kept in the NotificationImage table and linked by notificationId. getImages loads the
 * images lazily, and setImagesArray writes new image rows for the current id, so id must be set
 * first. The week label and the day of year are worked out from u_date once and cached in fields
 * that have no column. As a main-view sub item it supplies a title and a text line, and a click
 * opens the notification dialog and marks the stored row as seen.
 */
package iq.alkafeel.smartschools.student.model;

import android.app.Activity;
import android.view.View;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import iq.alkafeel.smartschools.student.fragments.NotificationsFragment;
import iq.alkafeel.smartschools.student.interfaces.MainViewSubItem;
import iq.alkafeel.smartschools.student.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Notification extends BaseModel implements MainViewSubItem {

    private int id;
    /**
     * Has no column; filled from the NotificationImage table by getImages, or set by
     * setImagesArray and setImages.
     */
    private List<NotificationImage> images;


    private String title;
    private String message;

    /**
     * Cache for getHeaderText, with no column, so each loaded instance computes it once.
     */
    private String headerString;

    private int topicId;
    private int tpyId;
    private String topicName;
    private String name;
    private int yearId;
    private long date;
    private int spyId;

    /**
     * Timestamp in seconds, since getDayOfYear multiplies it by 1000 to get milliseconds; it also
     * picks the header label.
     */
    private long u_date;
    private int type;
    private boolean seen = false;
    private boolean has_images = false;
    /**
     * Stored in the trimmed3 column by Notification_Table.
     */
    private boolean trimmed = false;

    /**
     * Cache for getDayOfYear, where 0 means not yet computed; DAY_OF_YEAR is never 0, so no real
     * value looks like an empty cache.
     */
    private int dayOfYear;

    public Notification() {
    }

    public Notification(int id, String title, String message, int topicId, String topicName, int tpyId, String name, int yearId, long date, long u_date, int spyId, int type, boolean seen) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.topicId = topicId;
        this.tpyId = tpyId;
        this.topicName = topicName;
        this.name = name;
        this.yearId = yearId;
        this.date = date;
        this.u_date = u_date;
        this.spyId = spyId;
        this.type = type;
        this.seen = seen;
    }

    public int getId() {
        return id;
    }

    /**
     * The thresholds are tested against u_date in order, and the first one it exceeds picks the
     * label, so callers pass them newest first. With oneWeek 700, twoWeeks 600 and oneMonth 400, a
     * u_date of 650 fails the first test and gets the second label, and 300 falls through to the
     * last. The label is cached on the first call, so thresholds passed later are ignored.
     */
    public String getHeaderText(long oneWeek, long twoWeeks, long oneMonth) {
        if (headerString == null) {
            if (getU_date() > oneWeek)
                headerString = "اخر اسبوع";
            else if (getU_date() > twoWeeks)
                headerString = "قبل اسبوع";
            else if (getU_date() > oneMonth)
                headerString = "قبل اسبوعين";
            else
                headerString = "قبل شهر";
        }
        return headerString;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getTpyId() {
        return tpyId;
    }

    public void setTpyId(int tpyId) {
        this.tpyId = tpyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getYearId() {
        return yearId;
    }

    public void setYearId(int yearId) {
        this.yearId = yearId;
    }

    public int getDayOfYear() {
        if (dayOfYear == 0) {
            // The calendar uses the device's default time zone, so a timestamp near midnight can
            // land on a different day in another zone.
            Calendar calendar = Calendar.getInstance(new Locale("Ar"));
            calendar.setTimeInMillis(getU_date() * 1000L);
            dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        }
        return dayOfYear;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getSpyId() {
        return spyId;
    }

    public void setSpyId(int spyId) {
        this.spyId = spyId;
    }

    public long getU_date() {
        return u_date;
    }

    public void setU_date(long u_date) {
        this.u_date = u_date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public boolean isHas_images() {
        return has_images;
    }

    public void setHas_images(boolean has_images) {
        this.has_images = has_images;
    }

    public boolean isTrimmed() {
        return trimmed;
    }

    public void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    /**
     * A null or empty list triggers a query for rows whose notificationId equals id, so a
     * notification without images queries again on every call. Notification_Table calls this after
     * loading each row and around every save and delete.
     */
    public List<NotificationImage> getImages() {
        if (images == null || images.isEmpty()) {
            images = SQLite.select()
                    .from(NotificationImage.class)
                    .where(NotificationImage_Table.notificationId.eq(id))
                    .queryList();
        }
        return images;
    }

    public void setImages(List<NotificationImage> images) {
        this.images = images;
    }

    /**
     * Each URL is saved at once as its own row with the current id. Because url is that table's
     * key, a URL that is already stored is updated to point at this notification instead of being
     * added twice.
     */
    public void setImagesArray(String[] imagesArray) {
        List<NotificationImage> images = new ArrayList<>();
        for (String url : imagesArray) {
            NotificationImage notificationImage = new NotificationImage(url, this.id);
            notificationImage.save();
            images.add(notificationImage);
        }
        setImages(images);
    }

    @Override
    public String getMainViewSubItemTitle() {
        return name;
    }

    @Override
    public String getMainViewSubItemText() {
        // Builds the line from the date as formatted by Tools.parseDateTime, then " - ", then the
        // title.
        return Tools.parseDateTime(date) + " - " + title;
    }

    @Override
    public void onClick(Activity activity, int position, View mainItem) {
        // The dialog opens before the write. The update matches on id alone, so every stored row
        // with this id is marked seen whatever its spyId, and this object's seen field stays as it
        // was.
        NotificationsFragment.showDialog(activity, this);
        SQLite.update(getClass()).set(Notification_Table.seen.eq(true)).where(
                Notification_Table.id.eq(this.id)).execute();
    }
}
