/*
 * A library category that serves both as a model-library row and as a Parcelable. The parcel
 * constructor and writeToParcel share one fixed sequence of int, string and long, and CREATOR
 * rebuilds instances from it.
 */
package iq.alkafeel.smartschools.student.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A library category; stored as a row and passed to LibraryFragment as a Parcelable.
 */
public class LibraryCat extends BaseModel implements Parcelable {

    private int id;

    private String title;

    private long date;

    public LibraryCat() {
    }

    /**
     * Builds a category known only by id; title stays null and date stays 0.
     */
    public LibraryCat(int id) {
        this.id = id;
    }

    public LibraryCat(int id, String title, long date) {
        this.id = id;
        this.title = title;
        this.date = date;
    }

    /**
     * The read order must match writeToParcel.
     */
    protected LibraryCat(Parcel in) {
        id = in.readInt();
        title = in.readString();
        date = in.readLong();
    }

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<LibraryCat> CREATOR = new Creator<LibraryCat>() {
        @Override
        public LibraryCat createFromParcel(Parcel in) {
            return new LibraryCat(in);
        }

        @Override
        public LibraryCat[] newArray(int size) {
            return new LibraryCat[size];
        }
    };

    public int getId() {
        return id;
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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field has to be written here and read at the same position in LibraryCat(Parcel).
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeLong(date);
    }
}
