/*
 * Model of a contact with tpy, personId, spyId, name, imageName and a canMessage flag. It is
 * persisted through DBFlow's BaseModel and passed between Android components as a Parcelable.
 * Equality and hashing use tpy alone. Parcel writing and reading go through three fixed-size
 * arrays, so writeToParcel and the Parcel constructor must stay in step.
 */
package iq.alkafeel.smartschools.student.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Contact extends BaseModel implements Parcelable {

    private int tpy;

    private int personId;

    private String name, imageName;

    private int spyId;

    private boolean canMessage;

    public Contact() {
    }

    public Contact(int tpy, int personId, String name, String imageName, int spyId, boolean canMessage) {
        this.tpy = tpy;
        this.personId = personId;
        this.name = name;
        this.imageName = imageName;
        this.spyId = spyId;
        this.canMessage = canMessage;
    }

    public int getTpy() {
        return tpy;
    }

    public int getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }

    public String getImageName() {
        return imageName;
    }

    public int getSpyId() {
        return spyId;
    }

    public void setTpy(int tpy) {
        this.tpy = tpy;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setSpyId(int spyId) {
        this.spyId = spyId;
    }

    public boolean isCanMessage() {
        return canMessage;
    }

    public void setCanMessage(boolean canMessage) {
        this.canMessage = canMessage;
    }

    /**
     * contacts assumed as equals if has the same Tpy (ignoring all other fields)
     *
     * @param obj the other object to compare
     * @return true if objects assumed equal or else false
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Contact && ((Contact) obj).getTpy() == tpy;
    }

    @Override
    public int hashCode() {
        // Returning tpy keeps hashCode consistent with equals. Two contacts with tpy 7 but
        // different names are equal and hash alike, so a HashSet keeps only the first one added.
        return tpy;
    }


    /**
     * Reads in the exact order writeToParcel writes: three ints, then two strings, then one
     * boolean. Each array must match the written length, because Parcel's array readers reject a
     * length mismatch.
     */
    public Contact(Parcel in) {
        int[] ints = new int[3];
        in.readIntArray(ints);
        String[] strings = new String[2];
        in.readStringArray(strings);
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);

        // Indices mirror writeToParcel: 0 is tpy, 1 is personId, 2 is spyId.
        tpy = ints[0];
        personId = ints[1];
        spyId = ints[2];

        name = strings[0];
        imageName = strings[1];

        canMessage = booleans[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means growing the matching array here and updating its size and indices
        // in the Parcel constructor.
        int []ints = new int[] {
                tpy, personId, spyId
        };

        String []strings = new String[] {
                name, imageName
        };

        boolean []booleans = new boolean[]{canMessage};

        dest.writeIntArray(ints);
        dest.writeStringArray(strings);
        dest.writeBooleanArray(booleans);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild Contact instances, and arrays of
     * them, from a Parcel.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
