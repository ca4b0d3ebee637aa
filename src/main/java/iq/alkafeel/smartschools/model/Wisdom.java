package iq.alkafeel.smartschools.model;

/**
 * A wisdom of the day, stored by DataBase in the wisdom table. day, month and year are 0 for a
 * wisdom without a date; seen is the day of the year it was last shown on.
 */
public class Wisdom {

    private int id;

    private String content;

    /**
     * The date parts are all 0 together for an undated wisdom, so test year, month and day as one.
     */
    private int year;

    private int month;

    private int day;

    /**
     * Holds only a day number, 1 to 366, with no year, so the same value comes round each year.
     */
    private int seen;

    public Wisdom(int id, String content, int year, int month, int day, int seen) {
        this.id = id;
        this.content = content;
        this.year = year;
        this.month = month;
        this.day = day;
        this.seen = seen;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }
}
