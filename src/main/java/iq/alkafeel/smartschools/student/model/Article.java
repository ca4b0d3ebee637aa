/*
 * Holds one article. The full constructor fills the scalar fields, while images and cats start as
 * empty lists and are filled separately through their setters. After the empty constructor only id
 * and title can be set, besides the two lists.
 */
package iq.alkafeel.smartschools.student.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A news article; stored by DataBase in the articles table, its images and categories in the
 * images and cats tables. date is in seconds.
 */
public class Article {

    private int id;

    private String title;

    private String content;

    private long date;

    private String imageUrl;

    private int views;

    private String videoUrl;

    private String youtubeId;

    private boolean downloaded;

    /**
     * Empty until set, not null: DataBase.getArticles(int, String) and getUnseenArticles leave the
     * categories unset.
     */
    private ArrayList<String> images = new ArrayList<>();

    /**
     * Like images, starts as an empty list, so readers can iterate without a null check until
     * setCats replaces it.
     */
    private List<ArticleCat> cats = new ArrayList<>();

    public Article() {
    }

    public Article(int id, String title, String content, long date, String imageUrl, int views, String videoUrl, String youtubeId, boolean downloaded) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.date = date;
        this.imageUrl = imageUrl;
        this.views = views;
        this.videoUrl = videoUrl;
        this.youtubeId = youtubeId;
        this.downloaded = downloaded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getViews() {
        return views;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Returns the field itself, not a copy; changes made through it alter this article.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Keeps the passed list reference as it is; a null argument replaces the empty default.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public List<ArticleCat> getCats() {
        return cats;
    }

    public void setCats(List<ArticleCat> cats) {
        this.cats = cats;
    }
}
