/*
 * Pulls a student's update feed from the server in the background and applies it to local storage,
 * push topics and reminder jobs. The request sends the spy's last update time and id, and the
 * response status is checked before anything is touched. An accepted response moves the spy to the
 * server's update_time. Each section under "info" is then handed to its own parser. Contacts and
 * push topics are reconciled against what is stored, the timetable is replaced, monthly items get
 * reminder jobs, and the "deleted" list is applied last. The method returns null when offline,
 * with no spy, with no response or on a JSONException.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import iq.alkafeel.smartschools.SchoolsApp;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.model.Absence;
import iq.alkafeel.smartschools.student.model.Absence_Table;
import iq.alkafeel.smartschools.student.model.Behavior;
import iq.alkafeel.smartschools.student.model.Behavior_Table;
import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.Contact_Table;
import iq.alkafeel.smartschools.student.model.InfoResponse;
import iq.alkafeel.smartschools.student.model.JobTag;
import iq.alkafeel.smartschools.student.model.LibraryCat;
import iq.alkafeel.smartschools.student.model.LibraryCat_Table;
import iq.alkafeel.smartschools.student.model.LibraryDocument;
import iq.alkafeel.smartschools.student.model.LibraryDocument_Table;
import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.model.Mark;
import iq.alkafeel.smartschools.student.model.Mark_Table;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem_Table;
import iq.alkafeel.smartschools.student.model.Rating;
import iq.alkafeel.smartschools.student.model.Rating_Table;
import iq.alkafeel.smartschools.student.model.ResponseStatus;
import iq.alkafeel.smartschools.student.model.SchoolCalendarItem;
import iq.alkafeel.smartschools.student.model.SchoolCalendarItem_Table;
import iq.alkafeel.smartschools.student.model.TimeTableItem;
import iq.alkafeel.smartschools.student.model.TimeTableItem_Table;
import iq.alkafeel.smartschools.student.model.Topic;
import iq.alkafeel.smartschools.student.model.Topic_Table;
import iq.alkafeel.smartschools.student.model.Vacation;
import iq.alkafeel.smartschools.student.model.Vacation_Table;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetter extends AsyncTask<Void, Void, InfoResponse> {


    /**
     * The spy whose data is fetched; its id scopes every query here, and its m_date is both sent
     * and updated.
     */
    protected Spy spy;
    /**
     * Held weakly so a running task does not keep the Context alive; it is only read for the
     * network check.
     */
    private WeakReference<Context> context;

    public InfoGetter(Context context, Spy spy){
        this.context = new WeakReference<>(context);
        this.spy = spy;
    }

    @Override
    protected InfoResponse doInBackground(Void... voids) {
        // Every early exit returns null, as do a missing response and a JSON error, so a null
        // result does not say which case happened.
        if (!Tools.isNetworkOnline(context.get())) return null;

        HashMap<String, String> params = new HashMap<>();
        if (spy == null)return null;
        // String concatenation turns a null m_date into the text "null" rather than failing.
        params.put("m_date", ""+spy.getM_date());
        params.put("spy", String.valueOf(spy.getId()));

        String response = RequestHandler.request("https://school-portal.example/mobile//student/info", params);
        if (response == null) return null;

        try {
            InfoResponse infoResponse;
            JSONObject result = new JSONObject(response);

            ResponseStatus responseStatus = ResponseStatus.responseStatus(result.getJSONObject("status"));

            // A status that handleStatus rejects yields a response with that status and a null
            // date, not marked accepted, and no local data is changed.
            if (!ListResponse.handleStatus(responseStatus)){
                return new InfoResponse(responseStatus,null);
            }

            // The old date is kept unless the server sends update_time.
            String m_date = spy.getM_date();
            if (result.has("update_time")){
                m_date = result.getString("update_time");
            }

            infoResponse = new InfoResponse(responseStatus,m_date);
            infoResponse.setAccepted(true);
            // The spy gets the new date before any section is parsed, so a JSONException in a
            // later section still leaves the new date on the spy while the method returns null.
            spy.setM_date(m_date);




            // Each section is optional and is parsed on its own; a missing key leaves that field
            // of the response unset.
            if (result.has("info")){
                JSONObject data = result.getJSONObject("info");
                if (data.has("ratings"))infoResponse.setRatings(RatingsGetter.parse(data.getJSONArray("ratings"),spy.getId()));
                if (data.has("behaviors"))infoResponse.setBehaviors(BehaviorsGetter.parse(data.getJSONArray("behaviors"),spy.getId()));
                if (data.has("absences"))infoResponse.setAbsences(AbsencesGetter.parse(data.getJSONArray("absences"),spy.getId()));
                if (data.has("vacations"))infoResponse.setVacations(VacationsGetter.parse(data.getJSONArray("vacations"),spy.getId()));

                    if (data.has("contacts")) {
                    List<Contact> contacts = ContactsGetter.parse(data.getJSONArray("contacts"), spy.getId());
                    infoResponse.setContacts(contacts);
                    // The stored contacts for this spy are compared with the fetched list, and any
                    // stored one the server no longer sends is deleted.
                    List<Contact> localContacts = SQLite.select().from(Contact.class).where(Contact_Table.spyId.eq(spy.getId())).queryList();
                    // The containsAll check skips the loop when nothing was dropped; both checks
                    // go through Contact.equals.
                    if ( ! contacts.containsAll(localContacts) ){
                        for (Contact contact : localContacts){
                            if ( ! contacts.contains(contact) ){
                                contact.delete();
                            }
                        }
                    }


                }

                if (data.has("messages"))infoResponse.setMessages(MessagesGetter.parse(data.getJSONArray("messages"),spy.getId()));

                if (data.has("topics")) {

                    // topics of other persons or years are left subscribed
                    final Set<Topic> externalTopics = new HashSet<>(SQLite.select().from(Topic.class)
                            .where(Topic_Table.personId.notEq(spy.getPerson().getId()))
                            .or(Topic_Table.yearId.notEq(spy.getYearId()))
                            .queryList());

                    // These are the stored topics for this person and year. They are read before
                    // TopicsGetter.parse runs, so they reflect the state before this response.
                    final Set<Topic> pastTopics = new HashSet<>(SQLite.select().from(Topic.class)
                            .where(Topic_Table.personId.eq(spy.getPerson().getId()))
                            .and(Topic_Table.yearId.eq(spy.getYearId()))
                            .queryList());

                    List<Topic> fetchedTopics = TopicsGetter.parse(data.getJSONArray("topics"),spy);
                    infoResponse.setTopics(fetchedTopics);
                    Set<Topic> currentTopics = new HashSet<>(fetchedTopics);

                    // A topic is unsubscribed only when it was stored for this person and year, is
                    // absent from the fetched set, and is not also stored for another person or
                    // year. All of these checks compare by Topic equality.
                    for (final Topic topic : pastTopics) {

                        if ( ! currentTopics.contains(topic) && ! externalTopics.contains(topic)) {
                            // The stored row is deleted only inside the success callback, so a
                            // failed unsubscribe keeps it, and it is considered again on the next
                            // sync.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.getTopic()).addOnSuccessListener(new OnSuccessListener<Void>() {

                                @Override
                                public void onSuccess(Void aVoid) {

                                    topic.delete();

                                }
                            });
                            // This logs when the request is issued, not when it completes.
                            Log.e("un--subscribe", topic.getTopic());
                        }

                    }

                    // Newly fetched topics not already stored for this person and year, and not
                    // held by another person or year, are subscribed.
                    for (final Topic topic : currentTopics) {

                        if ( ! pastTopics.contains(topic) && !externalTopics.contains(topic)) {
                            FirebaseMessaging.getInstance().subscribeToTopic(topic.getTopic()).addOnFailureListener(

                                    new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {

                                            // If the subscribe fails, the topic's stored row is
                                            // removed.
                                            topic.delete();

                                        }
                                    });

                            Log.e("subscribe", topic.getTopic());
                        }

                    }

                }

                if (data.has("notification"))infoResponse.setNotifications(NotificationsGetter.parse(data.getJSONArray("notification"),spy.getId()));
                // Timetable rows for this spy are cleared before parsing, so the timetable is
                // replaced in full rather than merged; a null or non-object value leaves them.
                if (data.has("timetable") && data.optJSONObject("timetable")!=null){
                    SQLite.delete(
                            TimeTableItem.class
                    ).where(TimeTableItem_Table.spyId.eq(spy.getId())).execute();
                    infoResponse.setTimetableItems(TimeTableGetter.parse(data.getJSONObject("timetable"),spy.getId()));
                }
                if (data.has("monthly_timetable")){
                    // Monthly items are keyed by both the spy id and the spy's class id.
                    infoResponse.setMonthlyTimetableItems(MonthlyTimeTableGetter.parse(data.getJSONArray("monthly_timetable"),spy.getId(),spy.getStClass().getId()));
                    // Reminders are built from every stored monthly item for this spy, not only
                    // the ones just fetched.
                    addMonthlyTableJob();
                }

                if (data.has("calendar"))infoResponse.setSchoolCalendarItems(CalendarGetter.parse(data.getJSONArray("calendar"),spy.getId()));
                if (data.has("courses"))infoResponse.setCourses(CoursesGetter.parse(data.getJSONArray("courses"),spy.getId()));
                if (data.has("marks"))infoResponse.setMarks(MarksGetter.parse(data.getJSONArray("marks"),spy));
                // Deletions run after all other sections, so an id in "deleted" is removed even if
                // a section above in the same response just wrote it.
                if (data.has("deleted"))deleteIds(data.getJSONArray("deleted"));
            }else
            if (responseStatus.status_code >= 3 ){
                Topic.unSubscribeFromMyTopics(SchoolsApp.applicationContext,spy.getYearId(),spy.getPerson().getId());
            }

            return infoResponse;

        }catch (JSONException e){e.printStackTrace();}



        // Only reached after a JSONException.
        return null;
    }

    @Override
    public int hashCode() {
        // Uses the spy id, matching equals, so two getters for the same spy hash alike.
        return spy.getId();
    }

    @Override
    public boolean equals(Object obj) {
        // Two getters are equal whenever their spy ids match, whatever their contexts.
        return obj instanceof InfoGetter && ((InfoGetter) obj).spy.getId()==spy.getId() ;
    }

    /**
     * Each entry carries a "type" and a "deleted_id", and the row with that id is removed from the
     * store for that type.
     */
    private void deleteIds(JSONArray deletedArr) {
        for (int i = 0 ; i< deletedArr.length();i++){
            try {

                JSONObject deletedObj = deletedArr.getJSONObject(i);

                String type = deletedObj.getString("type");
                int delId = deletedObj.getInt("deleted_id");

                // An unrecognised type is ignored. Types such as daily wisdom and content articles
                // go through the DataBase helper, and the rest go through DBFlow.
                switch (type){
                    case "absences":
                        SQLite.delete().from(Absence.class).where(Absence_Table.id.eq(delId)).execute();
                        break;
                    case "vacations":
                        SQLite.delete().from(Vacation.class).where(Vacation_Table.id.eq(delId)).execute();
                        break;
                    case "dailywisdom":
                        DataBase db = DataBase.getInstance(SchoolsApp.applicationContext);
                        db.deleteWisdom(delId);
                        break;
                    case "marks":
                        SQLite.delete().from(Mark.class).where(Mark_Table.id.eq(delId)).execute();
                        break;
                    case "BooksCategories":
                        SQLite.delete().from(LibraryCat.class).where(LibraryCat_Table.id.eq(delId)).execute();
                        break;
                    case "Books":
                        SQLite.delete().from(LibraryDocument.class).where(LibraryDocument_Table.id.eq(delId)).execute();
                        break;
                    case "calendar":
                        SQLite.delete().from(SchoolCalendarItem.class).where(SchoolCalendarItem_Table.id.eq(delId)).execute();
                        break;
                    case "ContentsCategories":
                        DataBase.getInstance(SchoolsApp.applicationContext).deleteCatArticle(delId);
                        break;
                    case "contents":
                        DataBase.getInstance(SchoolsApp.applicationContext).deleteArticle(delId);
                        break;
                    case "students_behavior":
                        SQLite.delete().from(Behavior.class).where(Behavior_Table.id.eq(delId)).execute();
                        break;
                    case "students_rating":
                        SQLite.delete().from(Rating.class).where(Rating_Table.id.eq(delId)).execute();
                        break;
                    case "monthly_timetable":
                        SQLite.delete().from(MonthlyTableItem.class).where(MonthlyTableItem_Table.id.eq(delId)).execute();
                        break;
                }


            }catch (JSONException e){
                // A malformed entry is logged and skipped, and the loop moves on to the next one.
                e.printStackTrace();
                Tools.logCrash(e);
            }
        }
    }



    /**
     * Schedules one exact reminder job per upcoming monthly item of this spy and records each
     * job's tag.
     */
    private void addMonthlyTableJob(){

        // dateCal is reset from each item's date at the start of every iteration, so the day and
        // hour changes below never carry over to the next item.
        Calendar dateCal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        DatabaseWrapper databaseWrapper = FlowManager.getWritableDatabaseForTable(JobTag.class);
        List<MonthlyTableItem> items = SQLite.select().from(MonthlyTableItem.class)
                .where(MonthlyTableItem_Table.spyId.eq(spy.getId()))
                .queryList();
        for(MonthlyTableItem item : items){

            // item.date is in seconds, so it is scaled to milliseconds.
            dateCal.setTimeInMillis(item.date*1000L);

            // The exam day must be after today (a later year, or a later day of this year), and the
            // state must be below 2, for a reminder to be set.
            if ((now.get(Calendar.YEAR) < dateCal.get(Calendar.YEAR) || now.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) < dateCal.get(Calendar.DAY_OF_YEAR)) && item.getState() < 2){
                // The reminder is set for 18:00 on the day before the item. For an item on day
                // 100, the reminder falls on day 99 at 18:00. The year check also covers an item
                // on January 1 seen from December 31.
                dateCal.add(Calendar.DAY_OF_YEAR, -1);
                dateCal.set(Calendar.HOUR_OF_DAY, 18);
                dateCal.set(Calendar.MINUTE, 0);

                long remindTime = dateCal.getTimeInMillis() - now.getTimeInMillis();
                // If the reminder time has already passed, the delay is clamped to 1 ms so the job
                // fires at once. For example, with an item tomorrow and the clock at 20:00,
                // today's 18:00 is past.
                if (remindTime<=0)remindTime = 1;
                PersistableBundleCompat extras = new PersistableBundleCompat();

                extras.putInt("spyId", item.getSpyId());
                extras.putString("name", item.course);
                extras.putString("type", item.getType());
                extras.putLong("date", item.date);
                extras.putInt("id", item.getId());

                // Because setUpdateCurrent is used, a pending job with the same tag is replaced
                // rather than duplicated.
                new JobRequest.Builder(item.getJobTag())
                        .setUpdateCurrent(true)
                        .setExact(remindTime)
                        .setExtras(extras)
                        .build().schedule();

                // The tag is stored with the person and spy ids.
                new JobTag(spy.getPerson().getId(), spy.getId(), item.getJobTag()).save(databaseWrapper);

            }
        }
    }


}
