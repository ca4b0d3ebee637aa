/*
 * Tests the news list for a student and a teacher: loading in pages of 15, loading the next page
 * at the end of the list, filtering by category, falling back to stored articles when a request
 * fails, and reading one article from the list or from a notification. Titles are read from the
 * RecyclerArrayAdapter's data rather than from views, so titles() also sees articles that are not
 * on screen. The server field is a running SchoolServer; tests stop it to make requests fail, and
 * one test restarts it on the same port. Tests that change the server's news edit it through
 * news() before logging in.
 */
package iq.alkafeel.smartschools.shared;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.LockActivity;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.SlidingImagesActivity;
import iq.alkafeel.smartschools.server.SchoolServer;
import iq.alkafeel.smartschools.student.activities.VideoPlayerActitvty;
import iq.alkafeel.smartschools.student.fragments.ArticleReadFragment;
import iq.alkafeel.smartschools.student.fragments.ArticlesCatsFragment;
import iq.alkafeel.smartschools.student.model.Article;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static iq.alkafeel.smartschools.shared.SessionTest.db;
import static iq.alkafeel.smartschools.shared.SessionTest.list;
import static iq.alkafeel.smartschools.shared.SessionTest.row;
import static iq.alkafeel.smartschools.shared.SessionTest.tapMenu;
import static iq.alkafeel.smartschools.shared.SessionTest.tapTile;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G1 the news list (all, by category), G2 reading one article, from the list or a notification. */
public class NewsTest extends AppTest {

    /**
     * FAILED is the toast shown when the list request fails, and NOT_LOADED the one shown when a
     * single article cannot be fetched.
     */
    private static final String FAILED = "حدث خطأ في تحميل الاخبار, تحقق من الاتصال بالانترنت",
            NOT_LOADED = "فشل تحميل الخبر, تحقق من الاتصال بشبكة الانترنت";
    /** The three newest articles of the 16 on the server; a page holds 15. */
    private static final List<String> NEWEST = Arrays.asList("تكريم المتفوقين", "سفرة علمية", "بدء العام الدراسي");

    @Test
    public void studentNewsListsTheArticlesNewestFirstAndStoresThem() throws Exception {
        Activity main = login(launch(), "1001");

        tapMenu(main, "الأخبار");
        // Waiting for 15 articles, one full page, means the first page has loaded.
        List<String> titles = titles(main, 15);

        assertEquals(NEWEST, titles.subList(0, 3));
        // Index 14 is the last article of the first page; the 16th article arrives only with the
        // next page.
        assertEquals("من أرشيف الأخبار 5", titles.get(14));
        // All 15 articles of the first page must be stored.
        assertEquals(15, db().getArticles("100").size());
        // stored after the list was opened, they are not seen yet (the five newest are returned)
        assertEquals(5, db().getUnseenArticles().size());
        // The toolbar shows the news title when the list is not filtered by category.
        assertEquals("الأخبار", texts(main.findViewById(R.id.st_toolbar_title)).get(0));
    }

    @Test
    public void teacherOpensTheNewsFromTheHomeTile() throws Exception {
        Activity main = login(launch(), "2001");

        tapTile(main, "الأخبار");

        assertEquals(NEWEST, titles(main, 15).subList(0, 3));
    }

    @Test
    public void scrollingToTheEndOfTheNewsLoadsTheNextPage() throws Exception {
        Activity main = login(launch(), "1001");
        tapMenu(main, "الأخبار");
        titles(main, 15);

        // Position 15 lies past the last loaded row, index 14, so reaching it must trigger loading
        // of the next page.
        list(main).scrollToPosition(15);
        List<String> titles = titles(main, 16);

        // Index 15 is the one article on the second page.
        assertEquals("من أرشيف الأخبار 4", titles.get(15));
    }

    @Test
    public void aNextPageThatFailedLoadsWhenTheEndOfTheNewsIsReachedAgain() throws Exception {
        Activity main = login(launch(), "1001");
        tapMenu(main, "الأخبار");
        titles(main, 15);
        // The port is kept so the server can be restarted at the address the app already uses.
        int port = server.getPort();
        server.stop();
        list(main).scrollToPosition(15);
        pump(200);
        // the request of the next page (run one after another with the app's other tasks) fails
        settle();
        // With the server back, the failed page must load on the next reach of the end, not by
        // itself.
        server = SchoolServer.start(port);

        // the user scrolls back up, then to the end again
        list(main).scrollBy(0, -100000);
        pump(300);
        list(main).scrollToPosition(15);
        // The wait for 16 articles shows the retried page was appended.
        List<String> titles = titles(main, 16);

        assertEquals("من أرشيف الأخبار 4", titles.get(15));
    }

    @Test
    public void categoryOfAnArticleListsTheArticlesOfThatCategory() throws Exception {
        Activity main = login(launch(), "1001");
        tapMenu(main, "الأخبار");
        titles(main, 15);

        // Tapping the category label inside the article's row, not the row itself, opens that
        // category's list.
        find(row(list(main), "سفرة علمية"), "نشاطات").performClick();

        // Only two articles belong to this category, and the toolbar switches to the category's
        // name.
        assertEquals(Arrays.asList("تكريم المتفوقين", "سفرة علمية"), titles(main, 2));
        assertEquals("نشاطات", texts(main.findViewById(R.id.st_toolbar_title)).get(0));
    }

    @Test
    public void failedRequestShowsTheStoredArticlesOfTheCategory() throws Exception {
        Activity main = login(launch(), "1001");
        tapMenu(main, "الأخبار");
        titles(main, 15);
        // The first page was stored before the server stopped, so the category list can come from
        // the database.
        server.stop();

        find(row(list(main), "سفرة علمية"), "نشاطات").performClick();

        assertEquals(Arrays.asList("تكريم المتفوقين", "سفرة علمية"), titles(main, 2));
    }

    @Test
    public void articleWithoutACategoryShowsNoneWhenScrolledTo() throws Exception {
        // the school took article 9 out of its category
        for (int i = 0; i < news().getJSONArray("articles").length(); i++)
            if (news().getJSONArray("articles").getJSONObject(i).getInt("id") == 9)
                news().getJSONArray("articles").getJSONObject(i).put("cats", new JSONArray());
        // Login happens after the edit, so the app loads the changed article.
        Activity main = login(launch(), "1001");
        tapMenu(main, "الأخبار");
        titles(main, 15);

        View row = null;
        // RecyclerView binds only rows near the screen, so the list is scrolled by 100 pixels up
        // to 40 times, 4000 in all, until the row appears; row stays null if it never does.
        for (int i = 0; i < 40 && (row = row(list(main), "من أرشيف الأخبار 9")) == null; i++) {
            list(main).scrollBy(0, 100);
            pump(50);
        }

        // the title comes first, with no category above it
        assertEquals("من أرشيف الأخبار 9", texts(row).get(0));
    }

    @Test
    public void failedRequestShowsTheStoredArticles() throws Exception {
        Activity main = login(launch(), "1001");
        tapMenu(main, "الأخبار");
        titles(main, 15);
        server.stop();

        // Tapping the menu again issues a new request, which fails now that the server is stopped.
        tapMenu(main, "الأخبار");
        until(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // Despite the failure toast, the list shows the stored articles in the same order.
        assertEquals(NEWEST, titles(main, 15).subList(0, 3));
    }

    @Test
    public void failedRequestShowsTheStoredArticlesInTheListOfCategories() throws Exception {
        FragmentActivity main = (FragmentActivity) login(launch(), "1001");
        tapMenu(main, "الأخبار");
        titles(main, 15);
        server.stop();

        // The categories fragment is put into the main frame directly with a fragment transaction
        // rather than through the menu.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.st_main_frame, ArticlesCatsFragment.newInstance()).commit();
        pump(200);

        assertEquals(ArticlesCatsFragment.class, top(main).getClass());
        assertEquals(NEWEST, titles(main, 15).subList(0, 3));
        // The list must be shown rather than hidden, even though its request failed.
        assertTrue(list(main).isShown());
    }

    @Test
    public void articleOpensFromTheListWithItsGallery() throws Exception {
        Activity main = login(launch(), "1001");
        tapMenu(main, "الأخبار");
        titles(main, 15);

        row(list(main), "بدء العام الدراسي").performClick();
        pump(500);
        View article = top(main).getView();

        assertEquals(ArticleReadFragment.class, top(main).getClass());
        assertTrue(texts(article).toString(), texts(article).contains("استقبلت المدرسة طلابها في أول أيام العام الدراسي الجديد."));
        RecyclerView gallery = article.findViewById(R.id.st_article_read_images_list);
        // This article has two images, so the gallery binds two children.
        assertEquals(2, gallery.getChildCount());
        gallery.getChildAt(1).performClick();
        // getNextStartedActivity reads the intent the tap started without running that activity.
        Intent slides = shadowOf(main).getNextStartedActivity();
        assertEquals(SlidingImagesActivity.class.getName(), slides.getComponent().getClassName());
        // The gallery receives the tapped position as "index" and every image address as "urls",
        // so it can open at the second image.
        assertEquals(1, slides.getIntExtra("index", 0));
        assertTrue(slides.getStringArrayListExtra("urls").get(1).endsWith("/static/uploads/news/a1_2.png"));
    }

    @Test
    public void articleWithAVideoPlaysItFromItsImage() throws Exception {
        Activity main = login(launch(), "1001");
        tapMenu(main, "الأخبار");
        titles(main, 15);

        row(list(main), "سفرة علمية").performClick();
        pump(500);
        View article = top(main).getView();

        // An article with a video shows the play mark over its image, and tapping the image starts
        // the player with the video's address.
        assertEquals(View.VISIBLE, article.findViewById(R.id.st_article_read_play).getVisibility());
        article.findViewById(R.id.st_article_read_image).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActitvty.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("url"), player.getStringExtra("url").endsWith("/static/uploads/news/a2.mp4"));
    }

    @Test
    public void articleNotificationOpensTheArticleFetchedFromTheServer() throws Exception {
        // Logs in first; the notification launch below then builds a new LockActivity.
        login(launch(), "1001");

        Activity main = launchFromArticleNotification(3);
        // The article is fetched from the server, so the wait is for its title to appear.
        until(() -> find(top(main).getView(), "تكريم المتفوقين") != null);

        assertEquals(ArticleReadFragment.class, top(main).getClass());
        assertNotNull(find(top(main).getView(), "كرمت إدارة المدرسة الطلاب المتفوقين في امتحانات الشهر الأول."));
        // The fetched article is also stored, so it can be read back by its id.
        assertEquals("تكريم المتفوقين", db().getArticle(3).getTitle());
    }

    @Test
    public void articleThatCannotBeFetchedOffersARetry() throws Exception {
        login(launch(), "1001");
        // The server is stopped before the notification launch, so the article fetch fails.
        server.stop();

        Activity main = launchFromArticleNotification(3);
        until(() -> NOT_LOADED.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(NOT_LOADED, ShadowToast.getTextOfLatestToast());
        // After the failure, the article fragment shows a retry button.
        assertEquals(View.VISIBLE, top(main).getView().findViewById(R.id.retryButton).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The news the server keeps: its categories and articles. */
    private JSONObject news() throws Exception {
        // Returns the news section of the server's data; edits made to it change what the server
        // sends.
        return schoolData().getJSONObject("news");
    }

    /** Starts the app as a tap on the "new article" notification does (FirebaseMessagingService). */
    private static Activity launchFromArticleNotification(int id) throws Exception {
        // The extras copy those carried by the notification's intent: the type, the
        // fromNotification flag, an empty payload and the article id.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), LockActivity.class)
                .putExtra("type", 8).putExtra("fromNotification", 1).putExtra("payload", "{}").putExtra("id", id);
        // setup() takes the activity through create, start and resume, as a real launch does.
        Activity lock = Robolectric.buildActivity(LockActivity.class, tap).setup().get();
        Activity splash = follow(lock);
        // Time is advanced so the splash moves on, and the activity it starts is the one returned.
        pump(2500);
        return follow(splash);
    }

    /** Waits until the list on top holds the given number of articles and returns their titles in order. */
    private static List<String> titles(Activity main, int count) {
        // The wait is for the exact count, so a list holding more or fewer articles keeps the test
        // waiting.
        until(() -> articles(main) != null && articles(main).size() == count);
        List<String> titles = new ArrayList<>();
        // Titles follow the adapter's order, which is the order shown on screen.
        for (Article article : articles(main)) titles.add(article.getTitle());
        return titles;
    }

    /** The articles of the list on top; null until that fragment shows a list. */
    @SuppressWarnings("unchecked")
    private static List<Article> articles(Activity main) {
        RecyclerView list = list(main);
        // Returns null while there is no list, so until keeps polling instead of failing;
        // otherwise it returns all of the adapter's data, bound or not.
        return list == null ? null : ((RecyclerArrayAdapter<Article>) list.getAdapter()).getAllData();
    }
}
