/*
 * Holds static state that lasts for the whole process and is shared between the staff screens:
 * lists of messages, contacts, notifications and topics, some user fields, and a table from
 * numeric keys to drawable ids. In the shown code, ServerSync and OutcomingNotificationsActivity
 * clear and refill these lists rather than replacing them, so an adapter given a list keeps seeing
 * its current contents.
 */
package iq.alkafeel.smartschools.staff;

import android.util.SparseIntArray;

import iq.alkafeel.smartschools.R;

import java.util.ArrayList;
import java.util.List;

public class SharedData {

	public static List<MessengerClass> messengerList = new ArrayList<>();
	public static List<MessengerClass> searchMessengerList = new ArrayList<>();

	public static List<Notification> notificationList = new ArrayList<>();
    /**
     * Filled by OutcomingNotificationsActivity from the database. The same list backs that
     * screen's adapter and its click handler.
     */
    public static List<Notification> stdnotificationList = new ArrayList<>();

	public static List<MessengerClass> contactList = new ArrayList<>();
	public static List<MessengerClass> searchContactList = new ArrayList<>();

	/**
	 * ServerSync puts type-1 topics in topiclist1 and all other types in topiclist2. Each list
	 * starts with a shared placeholder when any topics arrive.
	 */
	public static List<Topics> topiclist1 = new ArrayList<>();
	public static List<Topics> topiclist2 = new ArrayList<>();

    public static int synchronize = 0;
    public static int openFlag = 0;
    public static int teacherid = 0;
    public static int random = 0;
    public static String profile = null;
    public static String teachername = "";
    public static String studyingyear = "";
    public static String code = "";

    /**
     * SparseIntArray maps int keys to drawable resource ids without boxing. get returns 0 for a
     * key that is not listed here.
     */
    public static SparseIntArray navIcons = new SparseIntArray();
    static {
        navIcons.put( 20, R.drawable.te_ic_20 );
        navIcons.put( 21, R.drawable.te_ic_21 );
        navIcons.put( 22, R.drawable.te_ic_22 );
        navIcons.put( 23, R.drawable.te_ic_23 );
        navIcons.put( 24, R.drawable.te_ic_24 );
        navIcons.put( 25, R.drawable.te_ic_25 );

        navIcons.put( 26, R.drawable.te_ic_26 );
        navIcons.put( 27, R.drawable.te_ic_27 );
        navIcons.put( 14, R.drawable.te_ic_14 );
    }
}
