/*
 * Plain holder for a topic's title, name and numeric id.
 */
package iq.alkafeel.smartschools.staff;

class Topics {
    public String title;
    public String topicname;
    public int topicid;
}
