/*
 * Downloads a single news article by id in the background and builds an Article with its image
 * list and categories. It stores the article through the app's DataBase and returns it. A failed
 * request, or any exception while reading or storing, gives null.
 */
package iq.alkafeel.smartschools.student.utils.getters;

import android.content.Context;
import android.os.AsyncTask;

import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.model.ArticleCat;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleGetter extends AsyncTask<Void,Void,Article> {

    /**
     * Used only to obtain the DataBase instance.
     */
    private Context context;
    private int id;

    public ArticleGetter(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    @Override
    protected Article doInBackground(Void... params) {

        HashMap<String,String> map = new HashMap<>();
        map.put("id",String.valueOf(id));
        // The database handle is obtained before the request so it is ready for the insert at the
        // end.
        DataBase dataBase = DataBase.getInstance(context);

        String json = RequestHandler.request("https://school.example/mobile//news/get",map);
        if(json != null){
            try {
                JSONObject o = new JSONObject(json);
                // This local id shadows the field, so the Article is built with the id the server
                // returns, not necessarily the one requested.
                int id = o.getInt("id");
                String title = o.getString("title");
                String content = o.getString("content");
                // "image" must be present but may be JSON null. "video" and "youtube_id" may also
                // be absent entirely. In each of these cases the string becomes null.
                String image = (!o.isNull("image") ? o.getString("image") : null);
                long date = o.getLong("date");
                int views = o.getInt("views");
                String video = (o.has("video") && !o.isNull("video") ? o.getString("video") : null);
                String youtubeId = ((o.has("youtube_id") && !o.isNull("youtube_id")) ? o.getString("youtube_id") : null);

                // "imgs" and "cats" are required arrays; an empty array gives an empty list rather
                // than null.
                JSONArray imgs = o.getJSONArray("imgs");
                ArrayList<String> images = new ArrayList<>();

                for (int i=0 ; i< imgs.length();i++){
                    images.add(imgs.getString(i));
                }

                JSONArray cats = o.getJSONArray("cats");
                List<ArticleCat> articleCats = new ArrayList<>();

                for (int i=0;i<cats.length();i++){
                    JSONObject cat = cats.getJSONObject(i);
                    ArticleCat mcat = new ArticleCat(cat.getInt("id"),
                            cat.getString("title"));
                    articleCats.add(mcat);
                }

                // Built with the same arguments and final true flag as in ArticlesGetter.parse, so
                // single and listed articles are stored in the same shape.
                Article a = new Article(id,title,content,date,image,views,video,youtubeId,true);
                a.setImages(images);
                a.setCats(articleCats);

                // The article is stored before it is returned, so a successful result is always
                // already in the database.
                dataBase.insertArticle(a);

                return a;


            } catch (Exception e) {
                // Every Exception is caught here, not only JSON errors, so a failing insert also
                // ends the task with null.
                e.printStackTrace();
                Tools.logCrash(e);
            }

        }

        return null;
    }
}
