/*
 * Logs a user in by sending their code to the server, then stores the returned profile, menus and
 * per-year records in the local database on a background thread. onPreExecute resets the shared
 * Globals.loginResponseObservableValue to an uninitialised holder. doInBackground parses the reply
 * into a LoginResponse, or gives null on any failure. onPostExecute publishes that result through
 * the same holder. Only a reply whose login, person and version checks all pass is stored in
 * Globals and the saved SharedSession, and a person of type 1 also gets a birthday job scheduled.
 */
package iq.alkafeel.smartschools.utils.getters;

import android.content.Context;
import android.os.AsyncTask;

import iq.alkafeel.smartschools.SchoolsApp;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.LoginResponse;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.model.SharedSession;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.model.Tpy;
import iq.alkafeel.smartschools.student.model.JobTag;
import iq.alkafeel.smartschools.student.model.ObservableValue;
import iq.alkafeel.smartschools.student.utils.BirthDayService;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetConfigAndLogin extends AsyncTask<Void, Void, LoginResponse> {


    private String code;
    private DataBase dataBase;
    /**
     * Held weakly, so get() can return null once the context is collected.
     */
    private WeakReference<Context> context;

    public GetConfigAndLogin(final Context context, final String code) {
        this.code = code;
        this.context = new WeakReference<>(context);
        // The database handle is taken once here, while the context is still reachable, and is
        // reused in doInBackground.
        this.dataBase = DataBase.getInstance(this.context.get());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A fresh holder with no value and inited false, so observers of an earlier login cannot
        // read its result as this one's; onPostExecute fills it in.
        Globals.loginResponseObservableValue = new ObservableValue<>(null, false);
    }

    @Override
    protected LoginResponse doInBackground(final Void... voids) {
        // Being offline gives null, the same result as a failed request or a parse error.
        if (!Tools.isNetworkOnline(context.get()))
            return null;

        final Map<String, String> post = new HashMap<>();
        // Only the code is sent here; RequestHandler.request adds the system and version fields.
        post.put("code", code);

        final String response = RequestHandler.request("https://school.example/mobile/login", post);
        if (response == null)
            return null;

        try {
            final JSONObject json = new JSONObject(response);

            final LoginResponse.LoginStatus status = LoginResponse.loginStatus(json.getJSONObject("status"));
            // A status or person state of 4 or more ends the login with only the status filled in;
            // onPostExecute then fails the same test and stores nothing.
            if (status.statusCode >= 4 || status.personState >= 4)
                return new LoginResponse(status, null, null, null, null);

            final JSONObject versionJson = json.getJSONObject("version_status");
            LoginResponse.VersionStatus versionStatus = new LoginResponse.VersionStatus(versionJson.getInt("status_code"), versionJson.getString("status"), versionJson.getString("message"));
            // A version status code of 3 or more stops before the person is read, and
            // onPostExecute's test statusCode < 3 rejects exactly the same values.
            if (versionStatus.statusCode > 2) {
                return new LoginResponse(status, versionStatus, null, null, null);
            }

            final JSONObject p = json.getJSONObject("person");
            Person person = dataBase.getPerson(p.getInt("id"));
            // A known id keeps its stored record and only the fields from the reply are
            // overwritten, so other stored fields survive; an unknown id gets a new Person whose
            // last argument is 0.
            if (person == null) {
                person = new Person(
                        p.getInt("id"),
                        p.getString("fullName"),
                        p.getString("dateOfBirth").equals("null") ? 0 : p.getLong("dateOfBirth"),
                        p.getString("address"),
                        p.getString("phone"),
                        code,
                        p.getInt("type"),
                        p.getInt("gender"),
                        0);
            } else {
                person.setName( p.getString("fullName"));
                // The server sends the string "null" for a missing birth date, which is stored as
                // 0; any other value must parse as a long, or the whole login fails.
                person.setBirthDate( p.getString("dateOfBirth").equals("null") ? 0 : p.getLong("dateOfBirth"));
                person.setAddress( p.getString("address"));
                person.setPhone( p.getString("phone"));
                person.setType( p.getInt("type"));
                person.setCode( code);
                person.setGender( p.getInt("gender"));
            }

            // A result below 1 counts as a failed insert; the exception is caught below, so the
            // task returns null.
            if (dataBase.addPerson(person) < 1) {
                throw new Exception("Can not insert person code:" + code);
            }

            final List<MenuItem> menuItems = new ArrayList<>();
            final JSONArray menus = json.getJSONArray("menus");
            for (int i = 0; i < menus.length(); i++) {
                final JSONObject m = menus.getJSONObject(i);
                // Menus with a status above 3 are dropped and never reach the database: status 3
                // is kept, 4 is not.
                if (m.getInt("status") > 3)
                    continue;

                MenuItem menuItem = new MenuItem(
                        m.getInt("id"),
                        m.getString("name"),
                        m.getInt("status"),
                        m.getString("message"),
                        m.getInt("place"),
                        person.getType(),
                        m.getInt("order")
                );
                menuItem.setForApp(m.getInt("for"));
                menuItems.add(menuItem);
            }


            // Menus are saved before the years are read, so a parse error in the years still
            // leaves this person and their menus stored, although the task returns null.
            dataBase.setMenus(menuItems, person);

            final JSONArray years = json.getJSONArray("years");
            final List<Spy> spies = new ArrayList<>();
            final List<Tpy> tpies = new ArrayList<>();
            // Type 1 entries carry a class object and are kept as Spy rows plus their Class; every
            // other type is kept as Tpy rows. Both lists are returned, and one of them is always
            // empty.
            if (person.getType() == 1) {
                for (int i = 0; i < years.length(); i++) {
                    final JSONObject y = years.getJSONObject(i);
                    final JSONObject c = y.getJSONObject("class");
                    final iq.alkafeel.smartschools.model.Class clas = new iq.alkafeel.smartschools.model.Class(
                            c.getInt("id"),
                            c.getString("title"),
                            c.getInt("yearid"),
                            c.getString("supervisor")
                    );
                    final Spy spy = new Spy(
                            y.getInt("id"),
                            person,
                            y.getInt("yearid"),
                            clas,
                            y.getString("image"),
                            y.getString("note"),
                            y.getInt("state"),
                            y.getString("final_score"),
                            y.getString("final_score2"),
                            y.getInt("app_state"),
                            y.getString("message"),
                            y.getString("year"),
                            y.getString("fee"),
                            "0");
                    // Each year is written as soon as it is parsed, so a bad entry partway through
                    // leaves the earlier entries saved.
                    dataBase.insertSpy(spy);
                    dataBase.addClass(clas);
                    spies.add(spy);
                }
            } else {
                for (int i = 0; i < years.length(); i++) {
                    final JSONObject y = years.getJSONObject(i);
                    final Tpy tpy = new Tpy(
                            y.getInt("id"),
                            person,
                            y.getInt("yearid"),
                            y.getString("image"),
                            y.getInt("state"),
                            y.getInt("app_state"),
                            y.getString("message"),
                            y.getString("year"),
                            "0");
                    dataBase.insertTpy(tpy);
                    tpies.add(tpy);
                }
            }

            return new LoginResponse(status, versionStatus, person, spies, tpies);

        } catch (final Exception e) {
            // A missing or wrongly typed JSON key lands here, as does the failed insert, and both
            // collapse to null.
            e.printStackTrace();
            Tools.logCrash(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(final LoginResponse loginResponse) {
        super.onPostExecute(loginResponse);

        // Observers get null for every kind of failure, so they cannot tell an offline device from
        // a bad reply.
        if (Globals.loginResponseObservableValue != null) {
            Globals.loginResponseObservableValue.setInited(true);
            Globals.loginResponseObservableValue.setValue(loginResponse);
        }

        if (loginResponse == null)
            return;

        // Only a fully successful login passes. A response built at the status or version cut-off
        // fails one of these tests, and a null version is only produced with a failing status, so
        // getPerson() is non-null inside.
        if (loginResponse.getStatus().statusCode < 4
                && loginResponse.getStatus().personState < 4
                && (loginResponse.getVersionStatus() == null || loginResponse.getVersionStatus().statusCode < 3)) {

            Globals.setGlobals(SchoolsApp.applicationContext, loginResponse.getPerson());
            // The session keeps the id, type and code; RequestHandler reads this code and adds it
            // to requests that carry none.
            SharedSession.setInstance(loginResponse.getPerson().getId(), loginResponse.getPerson().getType(), loginResponse.getPerson().getCode()).saveShared();
        }

        // This is checked apart from the login test, but only a successful login carries a person,
        // so the job is scheduled only then.
        if (loginResponse.getPerson() != null && loginResponse.getPerson().getType() == 1) {
            addBirthdayCongratulationsJob(loginResponse.getPerson());
        }
    }

    /*
     * Add birthday congratulation job for person
     * unless they were already congratulated this year
     * */
    private void addBirthdayCongratulationsJob(final Person person) {
        // Compared with the year stored on the person; for example, a stored year one less than
        // the current year schedules the job again.
        final int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        if (person.getCongratulatedYear() == thisYear)
            return;

        try {
            final int jobId = BirthDayService.scheduleJob(SchoolsApp.applicationContext, person);
            // A job id of 0 or less is treated as not scheduled, so no JobTag is saved.
            if (jobId > 0) {
                final JobTag jobTag = new JobTag(
                        person.getId(),
                        0,
                        person.getCode()
                );
                jobTag.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Tools.logCrash(e);
        }
    }
}
