/*
 * Fetches one page of news articles, optionally for a category, and turns each entry into an
 * Article with its images and categories. Each article is stored in the app's DataBase and the
 * page is returned in a ListResponse. doInBackground waits, sends page, count and category, then
 * hands the "articles" array to the static parse method. The returned ListResponse never carries a
 * status, because this response is not read for a status object. A missing body or unreadable JSON
 * gives null.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.content.Context;
import android.os.AsyncTask;

import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.model.ArticleCat;
import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesGetter extends AsyncTask<Void,Void,ListResponse<Article>> {

    /**
     * Fixed page size sent with every request as "count".
     */
    public static final int COUNT = 15;
    private int page;
    /**
     * Sent as "cat" unchanged.
     */
    private int cat;
    private Context context;

    public ArticlesGetter(Context context, int page, int cat) {
        this.context = context;
        this.page = page;
        this.cat = cat;
    }

    /**
     * Parses the articles in order and inserts each one as soon as it is built. If a later entry
     * throws JSONException, the earlier ones stay stored, the exception reaches the caller and no
     * list is returned.
     */
    public static List<Article> parse(Context context, JSONArray articles) throws JSONException {
        List<Article> articlesItems = new ArrayList<>();
        DataBase dataBase = DataBase.getInstance(context);

        for (int i=0;i<articles.length();i++){
            JSONObject o = articles.getJSONObject(i);
            int id = o.getInt("id");
            String title = o.getString("title");
            String content = o.getString("content");
            // "image" must exist but may be null. "video" and "youtube_id" may be absent or null.
            // Each such case yields a null string.
            String image = (!o.isNull("image") ? o.getString("image") : null);
            long date = o.getLong("date");
            int views = o.getInt("views");
            String video = (o.has("video") && !o.isNull("video") ? o.getString("video") : null);
            String youtubeId = ((o.has("youtube_id") && !o.isNull("youtube_id")) ? o.getString("youtube_id") : null);

            // Required array; an empty one gives an empty image list.
            JSONArray imgs = o.getJSONArray("imgs");
            ArrayList<String> images = new ArrayList<>();

            for (int j=0 ; j< imgs.length();j++){
                images.add(imgs.getString(j));
            }

            JSONArray cats = o.getJSONArray("cats");
            List<ArticleCat> articleCats = new ArrayList<>();

            for (int j=0;j<cats.length();j++){
                JSONObject cat = cats.getJSONObject(j);
                ArticleCat mcat = new ArticleCat(cat.getInt("id"),
                        cat.getString("title"));
                articleCats.add(mcat);
            }

            Article a = new Article(id,title,content,date,image,views,video,youtubeId,true);
            a.setImages(images);
            a.setCats(articleCats);

            articlesItems.add(a);

            // Articles are written one at a time through DataBase, not in a single batch.
            dataBase.insertArticle(a);

        }

        return articlesItems;
    }

    @Override
    protected ListResponse<Article> doInBackground(Void... params) {

        HashMap<String,String> map = new HashMap<>();
        try {
            // Blocks the background thread for 1000 ms before every request. An interrupt is only
            // printed, and the request still goes ahead.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        map.put("page",String.valueOf(page));
        map.put("count",String.valueOf(COUNT));
        map.put("cat",String.valueOf(cat));

        String json = RequestHandler.request("https://school.example/mobile//news/get",map);
        if(json != null){
            try {
                JSONObject o = new JSONObject(json);
                // The total page count comes from "pages"; this.page below is the page that was
                // requested.
                int totalPages = o.getInt("pages");
                JSONArray articles = o.getJSONArray("articles");
                // A parse error raised inside parse is caught below, so the task returns null even
                // if some articles were already stored.
                List<Article> articlesItems = parse(context,articles);

                // The status slot is null; callers must not expect a ResponseStatus from this
                // getter.
                return new ListResponse<>(null,this.page, totalPages,articlesItems);

            } catch (JSONException e) {
                e.printStackTrace();
                Tools.logCrash(e);
            }

        }

        return null;
    }
}
