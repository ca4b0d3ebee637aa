/*
 * Plain record linking a tag string to a personId and spyId, persisted by JobTag_Table, where all
 * three values together form the row key.
 */
package iq.alkafeel.smartschools.student.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class JobTag extends BaseModel {

    private int personId;

    private int spyId;

    /**
     * Part of the key, so changing it on a saved object makes a later update or delete look for a
     * different row.
     */
    private String tag;

    public JobTag(int personId, int spyId, String tag) {
        this.personId = personId;
        this.spyId = spyId;
        this.tag = tag;
    }

    public JobTag() {
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getSpyId() {
        return spyId;
    }

    public void setSpyId(int spyId) {
        this.spyId = spyId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
