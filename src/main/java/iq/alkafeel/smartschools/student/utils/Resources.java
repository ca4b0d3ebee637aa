/*
 * Holds the server endpoint addresses and integer codes used by the student side as static
 * constants. The student endpoints extend api with one path segment each, so changing api moves
 * them all. remove_token, articles, articles_view, library, library_cats and wisdom are built from
 * the base address directly and do not follow api. The integer constants form three groups: EDARI
 * and ELMI, plus two parallel sets of person and app states numbered 1 to 4.
 */
package iq.alkafeel.smartschools.student.utils;

public class Resources {

    /**
     * token, info, courses and the rest through monthly_timetable are each api plus a suffix;
     * marks, for instance, is api followed by "/marks".
     */
    public static final String api = "https://sampleschool.example/mobile/" + "" + "/student";
    public static final String token = api + "/token";
    public static final String remove_token = "https://sampleschool.example/mobile/" + "" + "/tokens/remove";
    public static final String info = api + "/info";
    public static final String courses = api + "/courses";
    public static final String absences = api + "/absences";
    public static final String vacations = api + "/vacations";
    public static final String behaviors = api + "/behaviors";
    public static final String ratings = api + "/ratings";
    public static final String news = api + "/news";
    public static final String calendar = api + "/calendar";
    public static final String topics = api + "/topics";
    public static final String timetable = api + "/timetable";
    public static final String marks = api + "/marks";
    public static final String messages_get = api + "/messages/get";
    public static final String messages_send = api + "/messages/send";
    public static final String contacts = api + "/contacts";
    public static final String notifications = api + "/notifications";
    public static final String monthly_timetable = api + "/monthly_timetable";

    /**
     * Article and library addresses sit outside the student path, so they stay the same if api is
     * changed.
     */
    public static final String articles = "https://sampleschool.example/mobile/" + "" + "/news/get";
    public static final String articles_view = "https://sampleschool.example/mobile/" + "" + "/news/view";

    public static final String library = "https://sampleschool.example/mobile/" + "" + "/books/get";
    public static final String library_cats = "https://sampleschool.example/mobile/" + "" + "/books/cats";

    public static final String wisdom = "https://sampleschool.example/mobile/" + "" + "/wisdom";

    /**
     * Two distinct codes, 1 and 2.
     */
    public static final int EDARI = 1;
    public static final int ELMI = 2;

    /**
     * Person states run 1 to 4 in the order OK, NO_SEND, OFFLINE, DISABLED.
     */
    public static final int PERSON_STATE_OK = 1;
    public static final int PERSON_STATE_NO_SEND = 2;
    public static final int PERSON_STATE_OFFLINE = 3;
    public static final int PERSON_STATE_DISABLED = 4;

    /**
     * App states reuse the same four values in the same order, so PERSON_STATE_OFFLINE and
     * APP_STATE_OFFLINE are both 3 and compare equal.
     */
    public static final int APP_STATE_OK = 1;
    public static final int APP_STATE_NO_SEND = 2;
    public static final int APP_STATE_OFFLINE = 3;
    public static final int APP_STATE_DISABLED = 4;
}
