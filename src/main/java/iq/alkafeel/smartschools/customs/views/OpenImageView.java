/*
 * An animation-capable image view that opens the full image in ImageViewActivity on click, once
 * enableOpen has supplied an activity and a url or uri. If no drawable is shown yet and a download
 * has been marked as failed, a click runs the retry Runnable instead. The failedDownload flag and
 * the retry Runnable are set from outside through their setters. Touch and click handling swallow
 * any exception and report the event as unhandled.
 */
package iq.alkafeel.smartschools.customs.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import iq.alkafeel.smartschools.customs.ImageViewActivity;

public class OpenImageView extends LottieAnimationView implements View.OnClickListener {
    private Activity activity;
    private String url;
    private boolean failedDownload;
    private Runnable retry;


    private Uri uri;

    public OpenImageView(Context context) {
        super(context);
    }

    public OpenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignored until an activity is set, and with neither a uri nor a non-empty url. When a
     * drawable is shown, the url extra wins over the uri, so a uri reaches the activity only when
     * url is null.
     */
    @Override
    public void onClick(View view) {
        if (activity != null) {
            if (uri == null) {
                if (url == null || url.isEmpty()) {
                    return;
                }
            }
            if (getDrawable() != null){
                ViewCompat.setTransitionName(this, "ImageView");
                Intent intent = new Intent(getContext(), ImageViewActivity.class);
                if (url != null) {
                    intent.putExtra("url", url);
                } else {
                    intent.putExtra("uri", uri);
                }
                activity.startActivity(intent);
            }else {
                if (retry != null && failedDownload){
                    retry.run();
                }
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    /**
     * Both arguments must be non-null, otherwise nothing changes and no click listener is set. Any
     * earlier uri is kept, but onClick prefers the url anyway.
     */
    public void enableOpen(Activity activity, String url){
        if (activity != null && url != null) {
            this.activity = activity;
            this.url = url;
            setOnClickListener(this);
        }
    }

    /**
     * Clears url, so onClick sends this uri rather than a url set earlier.
     */
    public void enableOpen(Activity activity, Uri uri){
        if (activity != null && uri!= null) {
            this.activity  = activity;
            this.url = null;
            this.uri = uri;
            setOnClickListener(this);
        }
    }

    public Runnable getRetry() {
        return retry;
    }

    public void setRetry(Runnable retry) {
        this.retry = retry;
    }

    public boolean isFailedDownload() {
        return failedDownload;
    }

    public void setFailedDownload(boolean failedDownload) {
        this.failedDownload = failedDownload;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any exception from the base touch handling is dropped, and the event is treated as not
        // consumed.
        try {
            return super.onTouchEvent(event);
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public boolean performClick() {
        try {
            return super.performClick();
        }catch (Exception e){
            return false;
        }
    }
}
