/*
 * Holds one chat row for ChatArrayAdapter: side flag, text, formatted time, day label or "empty",
 * and direction.
 */
package iq.alkafeel.smartschools.staff;

class ChatRowClass {

    boolean left;
    String message, time, date, direction; //ltr or rtl

    ChatRowClass(boolean left, String message, String time, String date, String direction) {
        super();
        this.left = left;
        this.message = message;
        this.time = time;
        this.date = date;
        this.direction = direction;
    }
}
