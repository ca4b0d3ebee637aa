/*
 * Stand-in for the school's server (school.example, school-portal.example, portal.example and
 * app.example, paths /mobile/...), which can't be reached here. A small HTTP server on localhost
 * that answers every request the app makes; each reply is computed from the request and from the
 * records in school-data.json beside this file. The app is pointed at it with the system property
 * smartschools.server (for example -Dsmartschools.server=http://127.0.0.1:8123).
 */
package iq.alkafeel.smartschools.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SchoolServer implements HttpHandler {

    private static final Charset UTF8 = StandardCharsets.UTF_8, BYTES = StandardCharsets.ISO_8859_1;
    private static final String BAD_CODE = "رمز الدخول غير صحيح";

    private final HttpServer http;
    private final JSONObject data;
    private final JSONArray messages, notifications;
    private final Map<String, JSONObject> byCode = new HashMap<>();
    private final Map<Integer, JSONObject> persons = new TreeMap<>(), spies = new TreeMap<>(), tpys = new TreeMap<>(),
            classes = new TreeMap<>(), courses = new TreeMap<>(), topics = new TreeMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private int lastId;
    private String base;

    /** Starts the server on 127.0.0.1 at the given port (0 = a free port). */
    public static SchoolServer start(int port) throws IOException {
        InputStream in = SchoolServer.class.getResourceAsStream("school-data.json");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        copy(in, text);
        try {
            return new SchoolServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), new JSONObject(new String(text.toByteArray(), UTF8)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Runs the server until the process is killed; the port is the first argument (default 8123). */
    public static void main(String[] args) throws IOException {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("School server: -Dsmartschools.server=http://127.0.0.1:" + server.getPort());
    }

    private SchoolServer(HttpServer http, JSONObject data) throws JSONException {
        this.http = http;
        this.data = data;
        for (JSONObject p : list(data.getJSONArray("persons"))) {
            byCode.put(p.getString("code"), p);
            persons.put(p.getInt("id"), p);
            for (JSONObject y : list(p.getJSONArray("years")))
                (p.getInt("type") == 1 ? spies : tpys).put(y.getInt("id"), y.put("person", p.getInt("id")));
        }
        index(data.getJSONArray("classes"), classes);
        index(data.getJSONArray("courses"), courses);
        index(data.getJSONArray("topics"), topics);
        messages = data.getJSONArray("messages");
        notifications = data.getJSONArray("notifications");
        for (JSONObject r : list(messages)) lastId = Math.max(lastId, r.getInt("id"));
        for (JSONObject r : list(notifications)) lastId = Math.max(lastId, r.getInt("id"));
        http.createContext("/", this);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The id of the person the push token is registered to here (student/token, teacher/setToken), or null. */
    public synchronized Integer tokenOwner(String token) {
        return tokens.get(token);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        // the app writes most paths as /mobile//..., so repeated slashes count as one
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/"), type = "application/json; charset=utf-8";
        // file URLs in the replies point back at the address the request came to
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        byte[] out = null;
        int status = 200;
        try {
            if (path.startsWith("/static/uploads/")) {
                String rel = path.substring(16), name = rel.substring(rel.lastIndexOf('/') + 1);
                boolean thumb = name.startsWith("thumb_");
                String file = thumb ? rel.substring(0, rel.length() - name.length()) + name.substring(6) : rel;
                type = URLConnection.guessContentTypeFromName(file);
                out = uploads.containsKey(file) ? uploads.get(file)
                        : file.endsWith(".png") ? png(file, thumb ? 24 : 96) : file.endsWith(".pdf") ? pdf(name) : null;
                if (out == null) status = 404;
            } else {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                read(ex, p, files);
                Object reply = answer(path, p, files);
                if (reply instanceof String) type = "text/plain; charset=utf-8";
                if (reply == null) status = 403;
                else out = reply.toString().getBytes(UTF8);
            }
        } catch (FileNotFoundException e) {
            status = 404;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    /** The reply to one request: a JSON object/array or a text, or null when the code is refused. */
    private Object answer(String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        long now = System.currentTimeMillis() / 1000, since = since(p.get("m_date"));
        JSONObject person = byCode.get(p.get("code")), spy = null, tpy = null;
        if (person != null && person.getInt("type") == 1) spy = spies.get(num(p.get("spy")));
        if (spy != null && spy.getInt("person") != person.getInt("id")) spy = null;
        if (person != null && person.getInt("type") == 2) tpy = tpys.get(num(p.get("tpyid")));
        if (tpy != null && tpy.getInt("person") != person.getInt("id")) tpy = null;
        switch (path) {
            case "/mobile/login":
                return login(person, num(p.get("version")));

            case "/mobile/student/info":
                if (spy == null) return refused();
                return ok(new JSONObject().put("update_time", cursor(now)).put("info", info(spy, since)));

            case "/mobile/student/token":
                if (spy == null) return refused();
                tokens.put(p.get("token"), person.getInt("id"));
                return ok(new JSONObject());

            case "/mobile/student/messages/get": {
                if (spy == null) return refused();
                JSONObject teacher = teacherOf(spy, num(p.get("tpy_id")));
                if (teacher == null) return noPermission();
                // newest first, older than last_id (0 = the newest page)
                int last = num(p.get("last_id"));
                JSONArray page = new JSONArray();
                for (int i = messages.length() - 1; i >= 0 && page.length() < 50; i--) {
                    JSONObject m = messages.getJSONObject(i);
                    if (m.getInt("spy") == spy.getInt("id") && m.getInt("tpy") == teacher.getInt("id") && (last == 0 || m.getInt("id") < last))
                        page.put(studentMessage(m, spy));
                }
                return ok(new JSONObject().put("contact", contact(teacher, spy)).put("messages", page));
            }

            case "/mobile/student/messages/send": {
                if (spy == null || num(p.get("person")) != person.getInt("id")) return refused();
                JSONObject teacher = teacherOf(spy, num(p.get("tpy")));
                if (teacher == null || contact(teacher, spy).getInt("can_message") != 1) return noPermission();
                String text = p.get("text") == null ? "" : p.get("text").trim();
                if (text.isEmpty()) return new JSONObject().put("status", status(-1, 1, "الرسالة فارغة"));
                // success is status_code 0 here
                return new JSONObject().put("status", status(0, 1, null))
                        .put("message", studentMessage(message(spy, teacher, 0, text, now), spy));
            }

            case "/mobile/student/notifications/get": {
                if (spy == null) return refused();
                JSONObject n = byId(notifications, num(p.get("id")));
                if (n == null || !topicsOf(spy).contains(n.getInt("topicid")))
                    return new JSONObject().put("status", status(-1, 1, "التبليغ غير موجود"));
                return ok(new JSONObject().put("notification", studentNotification(n, spy)));
            }

            case "/mobile/wisdom":
                if (person == null) return null;
                return new JSONObject().put("update_time", cursor(now)).put("wisdom", fresh(data.getJSONArray("wisdom"), since));

            case "/mobile/tokens/remove": {
                Integer owner = tokens.get(p.get("token"));
                // the app sends the code of the session, which after a logout is another person's or none
                boolean removed = owner != null && owner == num(p.get("person_id"));
                if (removed) tokens.remove(p.get("token"));
                return new JSONObject().put("state_code", removed ? 1 : 0);
            }

            case "/mobile/news/get": {
                if (person == null) return null;
                JSONObject news = data.getJSONObject("news");
                // with an id: that article itself; otherwise a page of articles, newest first
                if (p.containsKey("id")) {
                    JSONObject a = byId(news.getJSONArray("articles"), num(p.get("id")));
                    if (a == null) throw new FileNotFoundException(path);
                    return article(a.put("views", a.getInt("views") + 1), news);
                }
                int cat = num(p.get("cat")), count = Math.max(1, num(p.get("count"))), page = Math.max(1, num(p.get("page")));
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject a : list(news.getJSONArray("articles")))
                    if (cat == 0 || ints(a.getJSONArray("cats")).contains(cat)) found.add(0, a);
                JSONArray articles = new JSONArray();
                for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) articles.put(article(found.get(i), news));
                return new JSONObject().put("pages", (found.size() + count - 1) / count).put("articles", articles);
            }

            case "/mobile/books/cats":
                if (person == null) return null;
                return page(data.getJSONObject("library").getJSONArray("cats"), 0, p);

            case "/mobile/books/get":
                if (person == null) return null;
                return page(data.getJSONObject("library").getJSONArray("books"), num(p.get("cat_id")), p);

            case "/mobile/teacher/getTeacherInfo": {
                if (tpy == null) return null;
                JSONArray msgs = new JSONArray(), contacts = new JSONArray(), choices = new JSONArray(),
                        income = new JSONArray(), outcome = new JSONArray(), mine = new JSONArray();
                for (JSONObject m : list(messages))
                    if (m.getInt("tpy") == tpy.getInt("id") && m.optLong("mtime") >= since) msgs.put(teacherMessage(m));
                for (JSONObject s : spies.values())
                    if (teaches(tpy, s)) contacts.put(new JSONObject().put("id", s.getInt("person")).put("fullName", name(s))
                            .put("classname", classes.get(s.getInt("class")).getString("title")).put("link", url(s.getString("image"))));
                for (int id : ints(tpy.getJSONArray("topics"))) {
                    JSONObject t = topics.get(id);
                    choices.put(new JSONObject().put("topicid", id).put("title", t.getString("name"))
                            .put("topicname", t.getString("topic")).put("type", t.getInt("type")));
                }
                for (int id : staffTopics()) mine.put(new JSONObject().put("topicid", id).put("topic", topics.get(id).getString("topic")));
                for (JSONObject n : list(notifications)) {
                    if (n.optLong("mtime") < since) continue;
                    JSONObject row = pick(n, "id", "title", "message").put("destination", topics.get(n.getInt("topicid")).getString("name"))
                            .put("date", "" + n.getLong("date")).put("isdeleted", 0).put("imagenumber", n.getJSONArray("images").length());
                    if (n.getInt("sender_tpy") == tpy.getInt("id")) outcome.put(row.put("type", "" + n.getInt("type")));
                    else if (staffTopics().contains(n.getInt("topicid")))
                        income.put(row.put("tpyid", n.getInt("sender_tpy")).put("aliasname", sender(n)));
                }
                return new JSONArray().put(new JSONObject().put("messages", msgs).put("contacts", contacts)
                        .put("notificationtopics", choices).put("incomenotifications", income).put("outcomenotifications", outcome)
                        .put("mytopics", mine).put("timestamp", new JSONArray().put(new JSONObject().put("timestamp", cursor(now)))));
            }

            case "/mobile/teacher/setToken":
                if (tpy == null) return null;
                tokens.put(p.get("token"), person.getInt("id"));
                return "ok";

            case "/mobile/teacher/sendMessage": {
                // the trailing separators keep the last field apart from the newline the app adds to each line
                if (tpy == null || num(p.get("sourceid")) != person.getInt("id")) return "errror&&&" + BAD_CODE + "&&&";
                JSONObject student = null;
                for (JSONObject s : spies.values())
                    if (s.getInt("person") == num(p.get("destid")) && teaches(tpy, s)) student = s;
                String text = p.get("text") == null ? "" : p.get("text").trim();
                if (student == null || tpy.getInt("app_state") != 1) return "errror&&&لا يمكن مراسلة هذا الطالب&&&";
                if (text.isEmpty()) return "errror&&&الرسالة فارغة&&&";
                return "okk&&&" + now + "&&&" + message(student, tpy, 1, text, now).getInt("id") + "&&&";
            }

            case "/mobile/teacher/getNotificationimages": {
                if (tpy == null) return null;
                JSONObject n = byId(notifications, num(p.get("id")));
                JSONArray links = new JSONArray();
                if (n != null && (n.getInt("sender_tpy") == tpy.getInt("id") || staffTopics().contains(n.getInt("topicid"))))
                    for (String s : strings(n.getJSONArray("images"))) links.put(new JSONObject().put("link", url(s)));
                return links;
            }

            case "/mobile/teacher/sendNotification2": {
                int topic = num(p.get("topicid")), kind = num(p.get("type"));
                String title = p.get("title") == null ? "" : p.get("title").trim();
                if (tpy == null || tpy.getInt("app_state") != 1 || !ints(tpy.getJSONArray("topics")).contains(topic)
                        || (kind != 1 && kind != 2) || title.isEmpty()) return "error";
                int id = ++lastId;
                JSONArray images = new JSONArray();
                for (int i = 0; files.containsKey("myFile[" + i + "]"); i++) {
                    String name = p.get("myFile[" + i + "]");
                    String rel = "notifications/n" + id + "_" + i + (name.matches(".*\\.[A-Za-z0-9]+") ? name.substring(name.lastIndexOf('.')) : ".jpg");
                    uploads.put(rel, files.get("myFile[" + i + "]"));
                    images.put(rel);
                }
                notifications.put(new JSONObject().put("id", id).put("title", title).put("message", p.get("message") == null ? "" : p.get("message"))
                        .put("type", kind).put("topicid", topic).put("sender_tpy", tpy.getInt("id")).put("date", now).put("images", images).put("mtime", now));
                return "ok<0>" + now + "<0>" + id;
            }

            default:
                throw new FileNotFoundException(path);
        }
    }

    private JSONObject login(JSONObject person, int version) throws JSONException {
        if (person == null) return new JSONObject().put("status", status(5, 5, BAD_CODE));
        JSONObject v = data.getJSONObject("version");
        int state = version < v.getInt("min") ? 3 : version < v.getInt("latest") ? 2 : 1, type = person.getInt("type");
        JSONArray menus = new JSONArray(), years = new JSONArray();
        for (JSONObject m : list(data.getJSONArray("menus")))
            if (m.getInt("for") == type || m.getInt("for") == 3) menus.put(m);
        for (JSONObject y : list(person.getJSONArray("years"))) {
            JSONObject year = type == 1
                    ? pick(y, "id", "yearid", "note", "state", "final_score", "final_score2", "app_state", "message", "year", "fee")
                    .put("class", pick(classes.get(y.getInt("class")), "id", "title", "yearid", "supervisor"))
                    : pick(y, "id", "yearid", "state", "app_state", "message", "year");
            years.put(year.put("image", url(y.getString("image"))));
        }
        return ok(new JSONObject()
                .put("version_status", new JSONObject().put("status_code", state).put("status", state == 1 ? "ok" : "update")
                        .put("message", state == 1 ? "null" : v.getString("message")))
                .put("person", pick(person, "id", "fullName", "dateOfBirth", "address", "phone", "type", "gender"))
                .put("menus", menus).put("years", years));
    }

    /** The student's records; lists that only grow are sent from the cursor on, the rest in full. */
    private JSONObject info(JSONObject spy, long since) throws JSONException {
        JSONObject cls = classes.get(spy.getInt("class"));
        JSONArray contacts = new JSONArray(), msgs = new JSONArray(), mine = new JSONArray(), notes = new JSONArray(),
                courseList = new JSONArray(), marks = fresh(spy.getJSONArray("marks"), since);
        for (JSONObject t : tpys.values()) if (teaches(t, spy)) contacts.put(contact(t, spy));
        for (JSONObject m : list(messages))
            if (m.getInt("spy") == spy.getInt("id") && m.optLong("mtime") >= since) msgs.put(studentMessage(m, spy));
        Set<Integer> topicIds = topicsOf(spy);
        for (int id : topicIds) mine.put(pick(topics.get(id), "id", "name", "topic"));
        for (JSONObject n : list(notifications))
            if (topicIds.contains(n.getInt("topicid")) && n.optLong("mtime") >= since) notes.put(studentNotification(n, spy));
        for (int id : ints(cls.getJSONArray("courses"))) courseList.put(courses.get(id));
        for (JSONObject m : list(marks)) m.put("course_title", courses.get(m.getInt("course_id")).getString("title"));
        return new JSONObject()
                .put("ratings", fresh(spy.getJSONArray("ratings"), since))
                .put("behaviors", fresh(spy.getJSONArray("behaviors"), since))
                .put("absences", fresh(spy.getJSONArray("absences"), since))
                .put("vacations", fresh(spy.getJSONArray("vacations"), since))
                .put("contacts", contacts)
                .put("messages", msgs)
                .put("topics", mine)
                .put("notification", notes)
                .put("timetable", cls.get("timetable"))
                .put("monthly_timetable", fresh(cls.getJSONArray("monthly_timetable"), since))
                .put("calendar", fresh(data.getJSONArray("calendar"), since))
                .put("courses", courseList)
                .put("marks", marks);
    }

    private JSONObject message(JSONObject spy, JSONObject tpy, int staff, String text, long now) throws JSONException {
        JSONObject m = new JSONObject().put("id", ++lastId).put("spy", spy.getInt("id")).put("tpy", tpy.getInt("id"))
                .put("staff", staff).put("text", text).put("date", now).put("seen", 0).put("mtime", now);
        messages.put(m);
        return m;
    }

    private JSONObject studentMessage(JSONObject m, JSONObject spy) throws JSONException {
        JSONObject t = tpys.get(m.getInt("tpy"));
        boolean fromStaff = m.getInt("staff") == 1;
        int student = spy.getInt("person"), teacher = t.getInt("person");
        return pick(m, "id", "text", "date").put("sourceid", fromStaff ? teacher : student).put("destid", fromStaff ? student : teacher)
                .put("tpyid", t.getInt("id")).put("name", t.getString("aliasname")).put("image", url(t.getString("image")))
                .put("yearid", t.getInt("yearid")).put("seen", fromStaff ? m.getInt("seen") : 1).put("isdeleted", 0);
    }

    private JSONObject teacherMessage(JSONObject m) throws JSONException {
        JSONObject s = spies.get(m.getInt("spy"));
        return pick(m, "id", "text", "staff").put("personid", s.getInt("person")).put("fullName", name(s))
                .put("classname", classes.get(s.getInt("class")).getString("title"))
                .put("seen", m.getInt("staff") == 1 ? 1 : m.getInt("seen")).put("date", "" + m.getLong("date")).put("isdeleted", 0);
    }

    private JSONObject studentNotification(JSONObject n, JSONObject spy) throws JSONException {
        List<String> urls = new ArrayList<>();
        for (String s : strings(n.getJSONArray("images"))) urls.add(url(s));
        return pick(n, "id", "title", "message", "topicid", "type", "sender_tpy", "date").put("yearid", spy.getInt("yearid"))
                .put("topic", topics.get(n.getInt("topicid")).getString("name")).put("sender", sender(n))
                .put("u_date", n.getLong("date")).put("c_date", n.getLong("date")).put("images", String.join("##", urls)).put("isdeleted", 0);
    }

    private JSONObject contact(JSONObject tpy, JSONObject spy) throws JSONException {
        return new JSONObject().put("tpyid", tpy.getInt("id")).put("personid", tpy.getInt("person"))
                .put("aliasname", tpy.getString("aliasname")).put("image", url(tpy.getString("image")))
                .put("can_message", spy.getInt("app_state") == 1 && tpy.getInt("app_state") == 1 ? 1 : 0);
    }

    private JSONObject article(JSONObject a, JSONObject news) throws JSONException {
        JSONArray imgs = new JSONArray(), cats = new JSONArray();
        for (String s : strings(a.getJSONArray("imgs"))) imgs.put(url(s));
        for (int id : ints(a.getJSONArray("cats"))) cats.put(byId(news.getJSONArray("cats"), id));
        JSONObject out = pick(a, "id", "title", "content", "date", "views").put("image", url(a.getString("image"))).put("imgs", imgs).put("cats", cats);
        return a.has("video") ? out.put("video", url(a.getString("video"))) : out;
    }

    /** Library paging: newest first, ids below last_id (0 = from the newest), at most count. */
    private JSONArray page(JSONArray all, int cat, Map<String, String> p) throws JSONException {
        int last = num(p.get("last_id")), count = num(p.get("count"));
        JSONArray out = new JSONArray();
        for (int i = all.length() - 1; i >= 0 && out.length() < count; i--) {
            JSONObject r = all.getJSONObject(i);
            if ((last == 0 || r.getInt("id") < last) && r.optInt("cat", cat) == cat) {
                if (!r.has("files")) out.put(r);
                else {
                    JSONArray files = new JSONArray();
                    for (JSONObject f : list(r.getJSONArray("files"))) files.put(pick(f, "id", "title").put("file", url(f.getString("file"))));
                    out.put(pick(r, "id", "title", "description", "date").put("image", url(r.getString("image"))).put("files", files));
                }
            }
        }
        return out;
    }

    private JSONObject teacherOf(JSONObject spy, int tpyId) throws JSONException {
        JSONObject t = tpys.get(tpyId);
        return t != null && teaches(t, spy) ? t : null;
    }

    private boolean teaches(JSONObject tpy, JSONObject spy) throws JSONException {
        return ints(tpy.getJSONArray("classes")).contains(spy.getInt("class"));
    }

    /** Topics a student receives: their class's and the whole school's (class 0). */
    private Set<Integer> topicsOf(JSONObject spy) throws JSONException {
        Set<Integer> ids = new TreeSet<>();
        for (JSONObject t : topics.values())
            if (t.getInt("class") == spy.getInt("class") || t.getInt("class") == 0) ids.add(t.getInt("id"));
        return ids;
    }

    /** Topics the teaching staff receive (class -1). */
    private Set<Integer> staffTopics() throws JSONException {
        Set<Integer> ids = new TreeSet<>();
        for (JSONObject t : topics.values()) if (t.getInt("class") == -1) ids.add(t.getInt("id"));
        return ids;
    }

    private String name(JSONObject year) throws JSONException {
        return persons.get(year.getInt("person")).getString("fullName");
    }

    private String sender(JSONObject n) throws JSONException {
        return n.getInt("sender_tpy") == 0 ? data.getString("admin") : tpys.get(n.getInt("sender_tpy")).getString("aliasname");
    }

    private String url(String file) {
        return base + "/static/uploads/" + file;
    }

    private static JSONObject ok(JSONObject reply) throws JSONException {
        return reply.put("status", status(1, 1, null));
    }

    private static JSONObject refused() throws JSONException {
        return new JSONObject().put("status", status(5, 5, BAD_CODE));
    }

    private static JSONObject noPermission() throws JSONException {
        return new JSONObject().put("status", status(-4, 1, "لا تملك صلاحية المراسلة"));
    }

    private static JSONObject status(int code, int personState, String message) throws JSONException {
        return new JSONObject().put("status_code", code).put("person_state", personState)
                .put("status", code == 0 || code == 1 ? "ok" : "error").put("message", message == null ? "null" : message);
    }

    /** Cursors are the reply time as "yyyy-MM-dd HH:mm:ss"; "0" or anything else unreadable means from the start. */
    private static String cursor(long seconds) {
        return format().format(seconds * 1000);
    }

    private static long since(String cursor) {
        try {
            return format().parse(cursor).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** Records from the data file carry no "mtime" and count as older than any cursor. */
    private static JSONArray fresh(JSONArray all, long since) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : list(all)) if (r.optLong("mtime") >= since) out.put(new JSONObject(r.toString()));
        return out;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String k : keys) to.put(k, from.get(k));
        return to;
    }

    private static JSONObject byId(JSONArray all, int id) throws JSONException {
        for (JSONObject r : list(all)) if (r.getInt("id") == id) return r;
        return null;
    }

    private static void index(JSONArray all, Map<Integer, JSONObject> into) throws JSONException {
        for (JSONObject r : list(all)) into.put(r.getInt("id"), r);
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<Integer> ints(JSONArray a) throws JSONException {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getInt(i));
        return out;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
        return out;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Query string and body: a url-encoded form, or multipart parts (files by name, their file names as the values). */
    private static void read(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(ex.getRequestBody(), body);
        String all = new String(body.toByteArray(), BYTES), type = ex.getRequestHeaders().getFirst("Content-Type");
        form(ex.getRequestURI().getRawQuery(), p);
        if (type == null || !type.startsWith("multipart/")) {
            form(all, p);
            return;
        }
        for (String part : all.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String value = part.substring(head + 4, Math.max(head + 4, part.lastIndexOf("\r\n")));
            String name = attr(part.substring(0, head), "name"), file = attr(part.substring(0, head), "filename");
            if (file != null) files.put(name, value.getBytes(BYTES));
            p.put(name, file != null ? file : new String(value.getBytes(BYTES), UTF8));
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
    }

    /** A square RGB picture in stripes of two colours taken from the file name. */
    private static byte[] png(String file, int size) throws IOException {
        int seed = file.hashCode();
        ByteArrayOutputStream rows = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            rows.write(0);
            for (int x = 0; x < size; x++) {
                int c = ((x + y) * 6 / size) % 2 == 0 ? seed : ~seed;
                rows.write(c >> 16);
                rows.write(c >> 8);
                rows.write(c);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        z.write(rows.toByteArray());
        z.close();
        png.write(new byte[]{(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] bytes) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(BYTES));
        crc.update(bytes);
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(bytes.length);
        out.write(type.getBytes(BYTES));
        out.write(bytes);
        out.writeInt((int) crc.getValue());
    }

    /** A one-page PDF showing the file name. */
    private static byte[] pdf(String name) {
        String text = "BT /F1 16 Tf 24 96 Td (" + name.replaceAll("[^A-Za-z0-9_.-]", "") + ") Tj ET";
        String[] objects = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(BYTES);
    }
}
