/*
 * Mutable row record for a chat partner, used by both lists.
 */
package iq.alkafeel.smartschools.staff;

public class MessengerClass {

    public String name, class_name,image;
    public int user_id, unread_no=0, pos=0;
}
