/*
 * Contract for items exposing header text, an id, a day of year and two long timestamps.
 */
package iq.alkafeel.smartschools.student.interfaces;

public interface HeaderDecoratedItem {
    String getHeaderText();

    int getId();

    int getDayOfYear();

    long getDate();

    long getU_date();

}
