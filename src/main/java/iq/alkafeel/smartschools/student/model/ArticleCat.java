package iq.alkafeel.smartschools.student.model;

/**
 * A news category as it comes with an article; stored by DataBase in the cats table.
 */
public class ArticleCat {

    private int id;

    private String tittle;

    public ArticleCat(int id, String tittle) {
        this.id = id;
        this.tittle = tittle;
    }

    public int getId() {
        return id;
    }

    public String getTittle() {
        return tittle;
    }
}
