/*
 * Full-screen viewer for one image, given either as a "url" extra that Glide loads or as a "uri"
 * extra that is set directly. Flinging the FlingLayout away closes the screen and fades the
 * backdrop as it moves. For url images, the download icon first checks the storage permission and
 * asks for it if needed. Once it is granted, the image is queued in the system DownloadManager
 * under DCIM, and onRequestPermissionsResult takes up the download after a grant.
 */
package iq.alkafeel.smartschools.customs;

import android.Manifest;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chuross.flinglayout.FlingLayout;

import iq.alkafeel.smartschools.customs.utils.Tools;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public class ImageViewActivity extends AppCompatActivity {

    /**
     * Shows the image. While a url loads, it also plays the looping Lottie download animation.
     */
    private PhotoView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        imageView  = findViewById(R.id.imageView);
        final View backView = findViewById(R.id.backView);

        FlingLayout flingLayout = findViewById(R.id.flingLayout);

        flingLayout.setDismissListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                finish();
                return null;
            }
        });
        flingLayout.setPositionChangeListener(new Function3<Integer, Integer, Float, Unit>() {
            @Override
            public Unit invoke(Integer from, Integer to, Float fraction) {
                // The backdrop's alpha is one minus the fling fraction, so a fraction of 0.25
                // gives alpha 0.75.
                backView.setAlpha(1f - fraction);
                return null;
            }
        });

        ImageView downloadImageView = findViewById(R.id.download_icon);
        downloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryDownload();
            }
        });

        if(getIntent().hasExtra("url"))
        {
            final LottieDrawable drawable = new LottieDrawable();

            // The composition loads asynchronously from R.raw.file_download and plays in an
            // endless loop on the image view while the remote image loads.
            LottieComposition.Factory.fromRawFile(this, R.raw.file_download, new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(@Nullable LottieComposition composition) {
                    // A null composition, for example when the raw file fails to load, leaves the
                    // view without the animation.
                    if(composition != null) {
                        drawable.setComposition(composition);
                        drawable.playAnimation();
                        drawable.setRepeatCount(LottieDrawable.INFINITE);

                        imageView.setComposition(composition);
                        imageView.playAnimation();
                        imageView.setRepeatCount(LottieDrawable.INFINITE);
                    }
                }
            });

            // AT_MOST downsamples the bitmap to fit the view's size and never scales it up. Only
            // the decoded resource is kept on disk, stored as JPEG, and the memory cache is
            // skipped. If loading fails, ic_error is shown.
            RequestOptions options = new RequestOptions()
                    .downsample(DownsampleStrategy.AT_MOST)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
                    .error(R.drawable.ic_error)
                    .encodeFormat(Bitmap.CompressFormat.JPEG);

            Glide.with(this).load(Uri.parse(getIntent().getStringExtra("url"))).apply(options).into(imageView);
        }
        else
        {
            // A local uri has nothing to download, since download reads only the "url" extra, so
            // the icon is hidden.
            downloadImageView.setVisibility(View.GONE);
            Uri uri = getIntent().getParcelableExtra("uri");
            imageView.setImageURI(uri);
        }
    }

    private void download()
    {
        // When the DownloadManager check fails, a dialog asks the user to enable it and nothing is
        // queued.
        if(Tools.isDownloadManagerAvailable(getApplicationContext())) {

            String download_url = null;

            if(getIntent().hasExtra("url"))
            {
                download_url = getIntent().getStringExtra("url");
            }

            // Without a "url" extra, nothing is queued and no message is shown.
            if(download_url == null) return;

            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download_url)); //Create request for downloadmanager
            request.setTitle("صورة الاشعار");
            String ext = ".png";
            // The extension keeps the dot and everything after the last '.' in the address's last
            // path segment, without its query. For example, ".../a.jpg?v=2" gives ".jpg". Without
            // such a segment, or a dot in it past position 0, ".png" is used.
            String name = String.valueOf(Uri.parse(download_url).getLastPathSegment());
            int indexOfDot = name.lastIndexOf('.');
            if(indexOfDot>0 && indexOfDot<name.length())
            {
                ext = name.substring(indexOfDot);
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //for visibility in notification
            // The file goes to DCIM/<app_name>/<current time in ms><ext>, for example
            // DCIM/<app_name>/12345.jpg. The timestamp keeps repeated downloads from sharing a
            // name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, getResources().getString(R.string.app_name) + "/" + System.currentTimeMillis() + ext); //set destination for file save
            // A null DownloadManager service means nothing is queued and no toast is shown.
            if (downloadManager != null) {
                // Errors from enqueue are swallowed; the toast shows only once the download is
                // queued.
                try {
                    downloadManager.enqueue(request); //enque the download
                    iq.alkafeel.smartschools.utils.Tools.toast(this, "جار التحميل");
                } catch (Exception e) { }
            }
        }
        else
        {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setMessage("برنامج مدير التحميلات معطل في جهازك يرجى تفعيله لتحميل الصورة")
                    .create().show();
        }
    }

    private void tryDownload()
    {
        // The storage permission is checked on every tap. If it is missing, the download continues
        // only through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        }
        else
        {
            download();
        }
    }

    private void requestPermission()
    {
        // Request code 12 asks only for WRITE_EXTERNAL_STORAGE. The result handler does not check
        // this code.
        ActivityCompat.requestPermissions
                (
                        this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12
                );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts. A grant starts the download. A denial, or empty results
        // from a cancelled dialog, shows a toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            download();
        }
        else
        {
            Toast.makeText(this, "يجب السماح للتطبيق بالوصول لملفات الجهاز", Toast.LENGTH_SHORT).show();
        }
    }
}
