/*
 * Row model that ties a file title and url to the LibraryDocument it belongs to, together with the
 * DownloadManager reference of its download. The owning document is held as an object, not as an
 * id.
 */
package iq.alkafeel.smartschools.student.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One downloadable file of a library document; downloadReference is the DownloadManager id of its
 * download, 0 before the first one.
 */
public class LibraryFile extends BaseModel {

    private int id;

    private String title;

    private String fileUrl;

    private LibraryDocument document;

    /**
     * A long, like the ids returned by DownloadManager.enqueue; compare it with 0 to tell whether
     * a download was ever started.
     */
    private long downloadReference;

    public LibraryFile() {
    }

    public LibraryFile(int id, String title, String fileUrl, LibraryDocument document, long downloadReference) {
        this.id = id;
        this.title = title;
        this.fileUrl = fileUrl;
        this.document = document;
        this.downloadReference = downloadReference;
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

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public LibraryDocument getDocument() {
        return document;
    }

    public void setDocument(LibraryDocument document) {
        this.document = document;
    }

    public long getDownloadReference() {
        return downloadReference;
    }

    /**
     * Each new download overwrites the value, so only the latest reference is kept.
     */
    public void setDownloadReference(long downloadReference) {
        this.downloadReference = downloadReference;
    }
}
