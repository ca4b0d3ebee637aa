/*
 * Represents one message in three ways: as a row saved through DBFlow (BaseModel plus the
 * Message_Table adapter), as a Parcelable that can pass between Android components, and as a dated
 * item in the student main list. These three use different sets of fields. The table stores the
 * ten constructor fields plus notificationId. The parcel carries the ten constructor fields plus
 * animated and dayOfYear. The fields under the unsynced marker live only in memory. A click looks
 * up the sender's Contact by sourceId and hands it to the hosting activity.
 */
package iq.alkafeel.smartschools.student.model;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import iq.alkafeel.smartschools.student.interfaces.HeaderDecoratedItem;
import iq.alkafeel.smartschools.student.interfaces.MainViewSubItem;
import iq.alkafeel.smartschools.student.interfaces.StudentMainCallbacks;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.Calendar;
import java.util.Locale;

public class Message extends BaseModel implements MainViewSubItem, Parcelable , HeaderDecoratedItem {

    private int id ;

    private int sourceId;

    private int destId;

    private int tpyId;

    private String name;

    private int yearId;

    private boolean seen = false;

    private int notificationId;

    /**
     * Read as seconds since the epoch, because getDayOfYear multiplies it by 1000 before giving it
     * to Calendar.
     */
    private long date;

    private int spyId;

    private String text;

    /**
     * It is in the parcel but is not a table column, so it survives passing between components but
     * is false on a row loaded from the database.
     */
    private boolean animated = false;

    //Unsynced Fields
    private boolean showRetry = true;
    private boolean deleted ;
    private View.OnClickListener retry ;
    /**
     * Cache for getDayOfYear, where 0 means not yet computed; this works because
     * Calendar.DAY_OF_YEAR is never below 1.
     */
    private int dayOfYear = 0 ;
    private boolean doneAnimated = true;

    /**
     * Message_Table.newInstance uses this constructor and then fills the stored columns from a
     * cursor; every other field keeps its initializer value.
     */
    public Message() {
    }

    /**
     * Leaves notificationId at 0 and the animation, retry and cache fields at their initializer
     * values.
     */
    public Message(int id, int sourceId, int destId, int tpyId, String name, int yearId, boolean seen, long date, int spyId, String text) {
        this.id = id;
        this.sourceId = sourceId;
        this.destId = destId;
        this.tpyId = tpyId;
        this.name = name;
        this.yearId = yearId;
        this.seen = seen;
        this.date = date;
        this.spyId = spyId;
        this.text = text;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so adding or moving a field in one but not
     * the other shifts every later read. notificationId, deleted, showRetry, retry and
     * doneAnimated are not in the parcel, so a copy gets 0, false, true, null and true for them.
     */
    protected Message(Parcel in) {
        id = in.readInt();
        sourceId = in.readInt();
        destId = in.readInt();
        tpyId = in.readInt();
        name = in.readString();
        yearId = in.readInt();
        seen = in.readByte() != 0;
        date = in.readLong();
        spyId = in.readInt();
        text = in.readString();
        animated = in.readByte() != 0;
        dayOfYear = in.readInt();
    }

    /**
     * Parcelable requires this so Android can rebuild Message instances and arrays from a Parcel.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int getId() {
        return id;
    }

    /**
     * The header label is built from the stored seconds value by the imported utils Tools class.
     */
    @Override
    public String getHeaderText() {
        return Tools.parseDate(getDate());
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getDestId() {
        return destId;
    }

    public void setDestId(int destId) {
        this.destId = destId;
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

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    @Override
    public long getDate() {
        return date;
    }

    /**
     * Returns the same seconds value as getDate, to satisfy the second interface accessor.
     */
    @Override
    public long getU_date() {
        return getDate();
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * Computed once from date and then cached. For example, date 1,000,000 seconds becomes
     * 1,000,000,000 ms, about 11.6 days after the epoch, so with a UTC default time zone this
     * returns 12. The Calendar uses the device's default time zone, so the same date can give a
     * different day on another device.
     */
    @Override
    public int getDayOfYear() {
        if (dayOfYear == 0){
            Calendar cal = Calendar.getInstance(new Locale("Ar"));
            cal.setTimeInMillis(date * 1000L);
            dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        }
        return dayOfYear;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isShowRetry() {
        return showRetry;
    }

    public void setShowRetry(boolean showRetry) {
        this.showRetry = showRetry;
    }

    public View.OnClickListener getRetry() {
        return retry;
    }

    public void setRetry(View.OnClickListener retry) {
        this.retry = retry;
    }

    public boolean isDoneAnimated() {
        return doneAnimated;
    }

    public void setDoneAnimated(boolean doneAnimated) {
        this.doneAnimated = doneAnimated;
    }

    /**
     * No file descriptors are written to the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getMainViewSubItemTitle() {
        return getName();
    }

    /**
     * Names the student-package Tools in full because the imported Tools is a different class,
     * from the utils package.
     */
    @Override
    public String getMainViewSubItemText() {
        return iq.alkafeel.smartschools.student.utils.Tools.parseDateTime(date) + " - " + getText();
    }

    /**
     * The hosting activity must implement StudentMainCallbacks, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public void onClick(Activity a, int position, View transitionView) {

        StudentMainCallbacks callbacks = (StudentMainCallbacks) a;

        // Runs a synchronous single-row query on the calling thread; if several contacts share the
        // personId, only one comes back.
        Contact contact = SQLite.select().from(Contact.class)
                    .where(Contact_Table.personId.eq(this.sourceId)).querySingle();

        // When no contact is stored for the sender, a fallback Contact is built instead, so the
        // callback never receives null. It has id 0, the sender id, a fixed Arabic label, an empty
        // string and this message's spyId.
        if (contact == null){
            contact = new Contact(0, this.sourceId , "معلومات الحساب غير متوفرة" ,
                    "" , this.spyId , false);
        }

        Tools.crashlyticsLog("Message Main Item click contact:" + contact);
        callbacks.onContactClicked(contact);

    }

    /**
     * The write order must mirror Message(Parcel); each boolean is written as one byte, 1 for true
     * and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sourceId);
        dest.writeInt(destId);
        dest.writeInt(tpyId);
        dest.writeString(name);
        dest.writeInt(yearId);
        dest.writeByte((byte) (seen ? 1 : 0));
        dest.writeLong(date);
        dest.writeInt(spyId);
        dest.writeString(text);
        dest.writeByte((byte) (animated ? 1 : 0));
        dest.writeInt(dayOfYear);
    }


}
