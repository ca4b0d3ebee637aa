/*
 * Holds one image URL linked to a notification by notificationId, and derives a thumbnail URL by
 * adding the prefix thumb_ to the file name.
 */
package iq.alkafeel.smartschools.student.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class NotificationImage extends BaseModel {

    private String url;
    private int notificationId;
    private String thumbUrl;


    public NotificationImage() {
    }

    public NotificationImage(String url, int notificationId) {
        this.url = url;
        this.notificationId = notificationId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Replaces the last path segment, so a/b/c.jpg becomes a/b/thumb_c.jpg. The result is cached
     * and has no column, and a later setUrl does not refresh it.
     */
    public String getThumbUrl() {
        if (thumbUrl == null) {
            String[] spl = url.split("/");
            spl[spl.length - 1] = "thumb_" + spl[spl.length - 1];
            StringBuilder sb = new StringBuilder();
            for (String s : spl)
                sb.append(s)
                        .append("/");
            sb.deleteCharAt(sb.length() - 1);
            thumbUrl = sb.toString();
        }
        return thumbUrl;
    }
}
