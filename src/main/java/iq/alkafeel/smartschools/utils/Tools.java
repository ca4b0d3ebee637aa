/*
 * Static helpers used across the app: long toasts, a network-connectivity check, Glide image
 * loading into an ImageView, formatting of second-based timestamps, Crashlytics forwarding, and
 * color and dp conversion. Every image overload ends up in the six-argument loadImage. That method
 * screens out empty upload URLs, builds Glide request options from the placeholder, the error
 * image and an optional circle-border transformation, and reports success or failure back to
 * OpenImageView instances. None of the helpers keeps state between calls.
 */
package iq.alkafeel.smartschools.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.AnyRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.OpenImageView;

import java.util.Calendar;
import java.util.Locale;

public class Tools {

    public static void setBool(@Nullable Boolean visible_exam) {
        // intentionally does nothing
    }


    /**
     * Posts the toast to the activity's UI thread, so callers may invoke it from a background
     * thread.
     */
    public static void uiToast(final Activity context, final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null){
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    public static void toast(final Context context, final String msg) {
        if (context != null){
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A null
     * context, a missing ConnectivityManager, no active network or any exception during the lookup
     * all give false.
     */
    public static boolean isNetworkOnline(@Nullable Context context) {
        if (context == null)
            return false;
        boolean status = false;
        try {
            ConnectivityManager connectivityManager
                    = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivityManager != null) {
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    status = true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;

    }

    public static void loadCircleImage(Context context, String imageUrl,
                                       ImageView imageView) {
        // Defaults are no border, a black border color, and 0 for both placeholder and error, so
        // loadImage sets neither.
        loadCircleImage(context, imageUrl, imageView, 0, Color.BLACK, 0, 0);
    }

    public static void loadCircleImage(Context context, String imageUrl,
                                       ImageView imageView, int borderWidth, int borderColor) {
        loadCircleImage(context, imageUrl, imageView, borderWidth, borderColor, 0, 0);
    }

    public static void loadCircleImage(Context context, String imageUrl,
                                       ImageView imageView, int borderWidth, int borderColor,
                                       @DrawableRes int res_placeHolder,
                                       @DrawableRes int res_error) {
        // A non-null CircleCropBorder makes loadImage apply circleCrop before the border
        // transformation.
        loadImage(context, imageUrl, imageView, res_placeHolder, res_error, new iq.alkafeel.smartschools.customs.utils.Tools.CircleCropBorder(borderColor, borderWidth));
    }

    public static void loadImage(Context context, final String imageUrl, final ImageView imageView,
                                 @AnyRes int res_placeHolder, @DrawableRes int res_error,
                                 iq.alkafeel.smartschools.customs.utils.Tools.CircleCropBorder transformation) {
        // A null URL, or one ending in an empty uploads path, is treated as having no image. The
        // error resource is set directly when one is given, and Glide is never called, so no
        // placeholder or listener runs.
        if (imageUrl == null || imageUrl.endsWith("uploads//") || imageUrl.endsWith("uploads/")) {
            Log.e("onError", "context : " + context.getClass().getName() + "  " + imageUrl);
            if (res_error != 0) {
                imageView.setImageResource(res_error);
            }
            return;
        }
        // Only the decoded, transformed result is cached on disk, not the original download.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // The raw file_download id is handled as an animated Lottie placeholder, which is why this
        // parameter is @AnyRes. The composition loads asynchronously and the drawable starts
        // looping once it arrives. Any other non-zero id is used as a drawable placeholder, and 0
        // sets none.
        if (res_placeHolder == R.raw.file_download) {
            final LottieDrawable lottieDrawable = new LottieDrawable();
            LottieComposition.Factory.fromRawFile(context, R.raw.file_download, new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(@Nullable LottieComposition composition) {
                    lottieDrawable.setComposition(composition);
                    lottieDrawable.loop(true);
                    lottieDrawable.playAnimation();
                }
            });
            requestOptions = requestOptions.placeholder(lottieDrawable);
        } else if (res_placeHolder != 0)
            requestOptions = requestOptions.placeholder(res_placeHolder);
        if (res_error != 0)
            requestOptions = requestOptions.error(res_error);
        if (transformation != null) {
            // circleCrop runs first, and the border transformation then draws on the
            // already-cropped image.
            requestOptions = requestOptions.circleCrop().transform(transformation);
        }
        Glide.with(context).load(Uri.parse(imageUrl)).apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("load failed ", imageUrl + " " + (e != null ? e.getMessage() : ""));

                        if (imageView instanceof OpenImageView) {
                            ((OpenImageView) imageView).setFailedDownload(true);
                        }
                        // Returning false lets Glide still place the error drawable into the
                        // target, so the listener only records the outcome on OpenImageView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (imageView instanceof OpenImageView) {
                            ((OpenImageView) imageView).setFailedDownload(false);
                        }
                        return false;
                    }
                }).into(imageView);
    }

    public static void loadImage(Context context, String imageUrl, ImageView imageView,
                                 iq.alkafeel.smartschools.customs.utils.Tools.CircleCropBorder transformation) {
        // Uses the animated download placeholder and ic_error as the error image.
        loadImage(context, imageUrl, imageView, R.raw.file_download, R.drawable.ic_error, transformation);
    }

    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        loadImage(context, imageUrl, imageView, 0, 0, null);
    }

    private static class Transformation {

    }


    public static String parseDate(long time) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // The input is in seconds and is scaled to milliseconds. For example, 86400 becomes
        // 86400000 ms, which formats as 02/01/1970 in a UTC time zone, because the calendar uses
        // the device's default zone.
        calendar.setTimeInMillis(time * 1000);
        return DateFormat.format("dd/MM/yyyy", calendar).toString();
    }

    public static String parseTimeOnly(long time) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(time * 1000);
        // Uses a 12-hour clock with an AM/PM marker, so 13:05 formats as 01:05 followed by the
        // marker.
        return DateFormat.format("hh:mm a", calendar).toString();
    }

    public static String parseDateWithDayName(long time) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(time * 1000);
        // The weekday name is taken in Arabic and placed, with a space, before the same dd/MM/yyyy
        // date that parseDate produces.
        String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("Ar"));
        return dayName + " " + DateFormat.format("dd/MM/yyyy", calendar).toString();
    }

    public static void logCrash(Exception e) {
        // If Fabric is not initialized, the exception is dropped without being sent.
        if (Fabric.isInitialized()) {
            Crashlytics.logException(e);
        }
    }


    public static void crashlyticsLog(String log) {
        if (Fabric.isInitialized()) {
            Crashlytics.log(log);
        }
    }

    public static int color(Context context ,int colorId){
        return context.getResources().getColor(colorId);
    }

    public static int dp(Context context ,int dp){
        float density = context.getResources().getDisplayMetrics().density;
        // Multiplies by the screen density and truncates toward zero. For example, 16dp at density
        // 2.0 gives 32 px, while 3dp at density 1.5 gives 4.5 and returns 4.
        return (int) (density * dp);
    }
}
