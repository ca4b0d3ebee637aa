package iq.alkafeel.smartschools.student.model;

/**
 * A news category as it comes with an article; stored by DataBase in the cats table.
 */
public class ArticleCat {

    private int id;

    private String title;

    /**
     * id and title have no setters, so a category does not change once constructed.
     */
    public ArticleCat(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
