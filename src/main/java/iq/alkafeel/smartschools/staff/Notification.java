/*
 * Plain holder for one notification's text, date, sender, receiver, id and image count.
 */
package iq.alkafeel.smartschools.staff;

class Notification {
    public String title;
    public String message;
    public String date;
    public String destination;
    public String source;
    public int id ;
    public String imagenumber ;
}
