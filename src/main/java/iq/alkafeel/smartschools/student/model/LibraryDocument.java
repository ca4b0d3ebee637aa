/*
 * Row model for a library document with a title, description, image url and date. Every field can
 * be set one by one after the empty constructor, or all at once through the full one.
 */
package iq.alkafeel.smartschools.student.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A library document (book); its files are LibraryFile rows and its categories are linked through
 * LibraryCat_LibraryDocument.
 */
public class LibraryDocument extends BaseModel {

    private int id;

    private String title;

    private String description;

    private String imageUrl;

    private long date;

    public LibraryDocument() {
    }

    /**
     * Sets every field as given, with no validation, so null strings are kept as null.
     */
    public LibraryDocument(int id, String title, String description, String imageUrl, long date) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.date = date;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
