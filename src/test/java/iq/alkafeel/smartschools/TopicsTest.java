/*
 * Follows two things through login, add and remove topic pushes, a sync, logouts and unsubscribing
 * from all topics: the device's FCM topic subscriptions and the Topic rows stored per person.
 * Students 1001 and 1002 are persons 10 and 11 and share topic 3, while topic 1, class_31, is held
 * only by 1001. The tests show that a subscription is kept while any stored student still holds
 * it. Subscription lists are sorted before comparing because the stored set carries no order.
 */
package iq.alkafeel.smartschools;

import android.app.Activity;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.model.Topic;
import iq.alkafeel.smartschools.student.model.Topic_Table;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static iq.alkafeel.smartschools.PushTest.pushSilently;
import static iq.alkafeel.smartschools.PushTest.student;
import static iq.alkafeel.smartschools.PushTest.subscribed;
import static iq.alkafeel.smartschools.PushTest.synced;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * B11 (and the topic pushes of B3): the FCM topics the device is subscribed to follow the topics of
 * the accounts stored on it.
 */
public class TopicsTest extends AppTest {


    @Test
    public void studentLoginSubscribesToTheTopicsOfItsClass() throws Exception {
        student("1001");
        // Login of 1001 subscribes to its class topic and to the all-students topic.
        assertEquals("[all_students, class_31]", sorted(subscribed()));
        // Their ids, 1 and 3, are stored for person 10.
        assertEquals("[1, 3]", topicIds(10));
    }

    @Test
    public void addTopicPushSubscribesAndRecordsTheTopic() throws Exception {
        student("1001");
        // Type -1 adds a topic and posts no notification.
        assertNull(pushSilently("to", "1", "type", "-1", "payload", addTopic()));
        assertTrue(subscribed().contains("science_club"));
        assertEquals("[1, 3, 9]", topicIds(10));
    }

    @Test
    public void topicTheServerNoLongerListsIsLeftOnTheNextSync() throws Exception {
        student("1001");
        pushSilently("to", "1", "type", "-1", "payload", addTopic());
        // The sync's topic list lacks science_club, so both the subscription and the row with id 9
        // go.
        JobsTest.sync();
        pump(200);
        assertFalse(subscribed().contains("science_club"));
        assertEquals("[1, 3]", topicIds(10));
    }

    @Test
    public void removeTopicPushLeavesOnlyTopicsNoOtherStudentHolds() throws Exception {
        addAccount(student("1001"), "1002");
        synced(11);
        // Type -2 removes a topic; no other student holds class_31, so it is left.
        pushSilently("to", "1", "type", "-2", "payload", "{spyId: 501, id: 1, name: 'الأول المتوسط - أ', topic: 'class_31', person_id: 10, year_id: 7}");
        assertFalse(subscribed().contains("class_31"));
        // all students is held by 1002 too
        pushSilently("to", "1", "type", "-2", "payload", "{spyId: 501, id: 3, name: 'جميع الطلاب', topic: 'all_students', person_id: 10, year_id: 7}");
        // all_students stays, because person 11 still holds topic 3.
        assertTrue(subscribed().contains("all_students"));
        // Person 10 has no topics left, while person 11 keeps 2 and 3.
        assertEquals("[]", topicIds(10));
        assertEquals("[2, 3]", topicIds(11));
    }

    @Test
    public void removingAStudentKeepsTheTopicsTheOtherStudentHolds() throws Exception {
        Activity main = addAccount(student("1001"), "1002");
        synced(11);
        ((BaseActivity) main).onNavMenuItemClick(new MenuItem(MenuItem.LOGOUT, "تسجيل الخروج", 1, "", 1, 3, 15));
        // Logging out the current account, 1002, clears person 11's topics. Both subscriptions
        // stay because 1001 still holds them.
        until(() -> topicIds(11).equals("[]"));
        assertEquals("[all_students, class_31]", sorted(subscribed()));
    }

    /** What the student home does when the server answers the info refresh with a status of 2 or more. */
    @Test
    public void unsubscribingFromAllTopicsDropsTheTopicsOfEveryStudent() throws Exception {
        addAccount(student("1001"), "1002");
        synced(11);
        // Called directly, without any screen.
        Topic.unSubscribeFromAllTopics();
        assertEquals("[]", topicIds(10));
        assertEquals("[]", topicIds(11));
        // Both stored topic lists and every subscription are cleared.
        assertEquals("[]", sorted(subscribed()));
    }

    @Test
    public void removingTheTeacherUnsubscribesTheStaffTopic() throws Exception {
        Activity main = login(launch(), "2001");
        until(() -> subscribed().contains("staff"));
        ((BaseActivity) main).onNavMenuItemClick(new MenuItem(MenuItem.LOGOUT, "تسجيل الخروج", 1, "", 1, 3, 15));
        // Logging out the only account, a teacher, removes the staff subscription.
        until(() -> !subscribed().contains("staff"));
    }

    // ---------------------------------------------------------------------------------------------

    /** A push to student 1001 adding the topic "science_club" (id 9) in year 7. */
    protected static String addTopic() {
        return "{spyId: 501, topic: 'science_club', person_id: 10, id: 9, name: 'نادي العلوم', year_id: 7}";
    }

    /** The ids of the person's stored topics, in order. */
    protected static String topicIds(int personId) {
        List<Integer> ids = new ArrayList<>();
        // Only the given person's rows; the ids are sorted so the string does not depend on query
        // order.
        for (Topic topic : SQLite.select().from(Topic.class).where(Topic_Table.personId.eq(personId)).queryList()) ids.add(topic.getId());
        Collections.sort(ids);
        return ids.toString();
    }

    protected static String sorted(List<String> values) {
        // Sorts the given list in place and returns its printed form.
        Collections.sort(values);
        return values.toString();
    }
}
