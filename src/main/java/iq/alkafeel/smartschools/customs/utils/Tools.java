package iq.alkafeel.smartschools.customs.utils;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Static helpers of the customs views: clipboard, share sheet, download manager check and round
 * images with an optional border.
 */
public class Tools {

    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard service can be null; nothing is copied then.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Opens the system chooser to send the text as plain text.
     */
    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser with its default title.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * False when the system has no download service or its provider app is disabled.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        // This is also false when the service is null.
        if (!(context.getSystemService(Context.DOWNLOAD_SERVICE) instanceof DownloadManager))
            return false;
        try {
            // This throws IllegalArgumentException when no package has this name.
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // The default and enabled states both count as available.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // the provider has another package name here; the service itself is present
            return true;
        }
    }

    /**
     * Loads a drawable resource into the view as a circle with a border of borderWidth pixels.
     */
    public static void loadCircleImageResource(Context context, @DrawableRes int resId, ImageView imageView,
                                               int borderWidth, int borderColor) {
        Glide.with(context).load(resId)
                .apply(RequestOptions.bitmapTransform(new CircleCropBorder(borderColor, borderWidth)))
                .into(imageView);
    }

    /**
     * Crops the image to a circle and draws a ring of the given colour and width inside its edge.
     * A width of 0 or less draws no ring.
     */
    public static class CircleCropBorder extends BitmapTransformation {
        private static final String ID = "iq.alkafeel.smartschools.customs.utils.Tools.CircleCropBorder";
        private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

        private final int borderColor;
        private final int borderWidth;

        public CircleCropBorder(int borderColor, int borderWidth) {
            this.borderColor = borderColor;
            this.borderWidth = borderWidth;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
            if (borderWidth <= 0)
                return circle;
            // The cropped bitmap can be immutable, and a Canvas can only draw on a mutable one.
            if (!circle.isMutable())
                circle = circle.copy(Bitmap.Config.ARGB_8888, true);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);
            // The stroke is centred on the radius, so a radius of half minus half the width keeps
            // the whole ring inside the edge. With 100x100 and width 4: half is 50 and the radius
            // 48, so the stroke spans 46 to 50.
            float half = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
            new Canvas(circle).drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f,
                    half - borderWidth / 2f, paint);
            return circle;
        }

        @Override
        public boolean equals(Object o) {
            // equals, hashCode and updateDiskCacheKey all cover colour and width, so Glide keeps a
            // separate cached result for each combination.
            return o instanceof CircleCropBorder
                    && ((CircleCropBorder) o).borderColor == borderColor
                    && ((CircleCropBorder) o).borderWidth == borderWidth;
        }

        @Override
        public int hashCode() {
            return ID.hashCode() + 31 * borderColor + 17 * borderWidth;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
            // Two 4-byte ints take exactly 8 bytes.
            messageDigest.update(ByteBuffer.allocate(8).putInt(borderColor).putInt(borderWidth).array());
        }
    }
}
