/*
 * Pairs one LibraryDocument with one LibraryCat under a numeric _id, as a DBFlow model that links
 * the two.
 */
package iq.alkafeel.smartschools.student.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public final class LibraryCat_LibraryDocument extends BaseModel {
    /**
     * Has a getter but no setter, so only code in this package can assign it.
     */
    long _id;
    LibraryDocument libraryDocument;
    LibraryCat libraryCat;

    public final long getId() {
        return _id;
    }

    public final LibraryDocument getLibraryDocument() {
        return libraryDocument;
    }

    public final void setLibraryDocument(LibraryDocument libraryDocument) {
        this.libraryDocument = libraryDocument;
    }

    public final LibraryCat getLibraryCat() {
        return libraryCat;
    }

    public final void setLibraryCat(LibraryCat libraryCat) {
        this.libraryCat = libraryCat;
    }

}
