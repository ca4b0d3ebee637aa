/*
 * Stores push-messaging topic strings as DBFlow rows keyed by topic id, person and year, and
 * unsubscribes the device from them through Firebase Cloud Messaging as rows are removed. The
 * static methods query rows through Topic_Table's column properties and load them into HashSets.
 * Because equals and hashCode compare id alone, rows that share an id count once in those sets.
 * Except in the remove-everything method, a topic string is unsubscribed only when no row outside
 * the removed scope still holds that id and DBHelper.useTopic returns false, and the rows are
 * deleted either way.
 */
package iq.alkafeel.smartschools.student.model;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import iq.alkafeel.smartschools.staff.DBHelper;

import java.util.HashSet;
import java.util.Set;

public class Topic extends BaseModel{

    private int id;
    private String name;
    private String topic;
    private int personId;
    private int yearId;


    public Topic(){

    }

    public Topic(int id, String name, String topic, int personId, int yearId) {
        this.id = id;
        this.name = name;
        this.topic = topic;
        this.personId = personId;
        this.yearId = yearId;
    }

    /**
     * Neither other rows nor DBHelper.useTopic are checked here. Each distinct id is unsubscribed
     * with the topic string of whichever row the set kept, so if rows under one id carry different
     * strings, the other strings are not unsubscribed.
     */
    public static void unSubscribeFromAllTopics() {
        // The set is built first so the loop does not read a list that its own deletes change.
        // Equal ids collapse into one entry here, so a topic held under several persons is
        // unsubscribed only once, and all of its rows are deleted together.
        Set<Topic> allTopics = new HashSet<>(SQLite.select().from(Topic.class).queryList());
        for (Topic topic : allTopics) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.getTopic());
            SQLite.delete().from(Topic.class).where(Topic_Table.id.eq(topic.getId())).execute();
            Log.e("un  subscribe", topic.getTopic());


        }
    }

    /**
     * allTopics is every row outside this person-and-year pair, and myTopics is the rows inside
     * it. Example: id 7 is stored for (person 3, year 2) and (person 4, year 2); calling with
     * yearId 2 and personId 3 finds id 7 in allTopics, so it skips the unsubscribe and removes
     * only the (7, 3, 2) row.
     */
    public static void unSubscribeFromMyTopics(Context context, int yearId, int personId) {
        Set<Topic> allTopics = new HashSet<>(SQLite.select().from(Topic.class)
                .where(Topic_Table.personId.notEq(personId))
                .or(Topic_Table.yearId.notEq(yearId))
                .queryList());

        Set<Topic> myTopics = new HashSet<>(SQLite.select().from(Topic.class)
                .where(Topic_Table.personId.eq(personId))
                .and(Topic_Table.yearId.eq(yearId))
                .queryList());

        for (Topic topic : myTopics) {
            if (!allTopics.contains(topic)) {
                // Even when no other pair holds the id, the unsubscribe also needs
                // DBHelper.useTopic to return false.
                if (!DBHelper.useTopic(topic.id,context)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.getTopic());
                    Log.e("un  subscribe", topic.getTopic());

                }
            }
            // BaseModel.delete goes through Topic_Table's delete statement keyed on id, personId
            // and yearId, so only this pair's row is removed.
            topic.delete();
        }
    }
    /**
     * Same check as the year-scoped overload, but the pair is widened to the whole person, so rows
     * of other persons in any year keep a topic subscribed.
     */
    public static void unSubscribeFromMyTopics(Context context,int personId) {
        Set<Topic> allTopics = new HashSet<>(SQLite.select().from(Topic.class)
                .where(Topic_Table.personId.notEq(personId))
                .queryList());

        Set<Topic> myTopics = new HashSet<>(SQLite.select().from(Topic.class)
                .where(Topic_Table.personId.eq(personId))
                .queryList());

        for (Topic topic : myTopics) {
            if (!allTopics.contains(topic)) {
                if (!DBHelper.useTopic(topic.id,context)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.getTopic());
                    Log.e("un  subscribe", topic.getTopic());


                }
            }
            // The set holds one row per id, so the rows of every year of this id go together.
            SQLite.delete().from(Topic.class).where(Topic_Table.id.eq(topic.id)).and(Topic_Table.personId.eq(personId)).execute();
        }
    }
    /**
     * Handles one given topic. Other rows are looked up by their topic column matched against
     * topic.topic, and the given topic is deleted whatever the outcome.
     */
    public static void unSubscribeFromMyTopics(Context context,int personId,Topic topic) {
        // Since contains compares ids, a row of another person blocks the unsubscribe only when
        // both its topic string and its id match. A row of another person with the same string but
        // a different id does not block it.
        Set<Topic> allTopics = new HashSet<>(SQLite.select().from(Topic.class)
                .where(Topic_Table.personId.notEq(personId))
                .and(Topic_Table.topic.eq(topic.topic))
                .queryList());

        {
            if (!allTopics.contains(topic)) {
                if (!DBHelper.useTopic(topic.id,context)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.getTopic());
                    Log.e("un  subscribe", topic.getTopic());


                }
            }
            topic.delete();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getYearId() {
        return yearId;
    }

    public void setYearId(int yearId) {
        this.yearId = yearId;
    }

    /**
     * Equality and hashCode use id only, not the table's three-column key, which is what lets the
     * HashSets above merge rows of one id held under different persons or years.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Topic) {
            return ((Topic) obj).getId() == getId();
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return id + "." + name + "." + topic;
    }

    @Override
    public int hashCode() {
        return (id);
    }
}
