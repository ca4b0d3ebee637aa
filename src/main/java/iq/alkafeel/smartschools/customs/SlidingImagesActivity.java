/*
 * Full-screen image viewer that pages through either a list of URL strings or a list of content
 * Uris taken from the launching intent, opening at the page given by the "index" extra. URL pages
 * use ImageFragment, which loads through Glide, shows a shared Lottie loading animation and
 * reveals a retry button when loading fails. Uri pages use UriImageFragment, which loads with no
 * disk or memory cache. The download icon works only for URL lists: it checks the write-storage
 * permission, asks for it if missing, then hands the current page's URL to the system
 * DownloadManager. In both kinds of page, dragging the fling layout fades the backdrop, and a
 * dismiss finishes the activity.
 */
package iq.alkafeel.smartschools.customs;

import android.Manifest;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chuross.flinglayout.FlingLayout;

import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.customs.views.Button;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public class SlidingImagesActivity extends AppCompatActivity {

    /**
     * Set only when the intent carries "urls". download() indexes it by the pager's current
     * position, so pager pages and list entries must stay one-to-one.
     */
    private List<String> urls;
    /**
     * Set only on the Uri branch; it feeds UriPagerAdapter.
     */
    private List<Uri> uris;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding_images);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView download_icon = findViewById(R.id.download_icon);


        mViewPager = findViewById(R.id.container);

        // get the clicked item's position
        int index = getIntent().getIntExtra("index", 0);

        // "urls" is checked first, so it wins if both extras are present. If neither is present
        // the pager gets no adapter.
        if (getIntent().hasExtra("urls")) {
            urls = getIntent().getStringArrayListExtra("urls");
            PagerAdapter mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), urls);
            mViewPager.setAdapter(mPagerAdapter);
            download_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryDownload();
                }
            });
        } else if (getIntent().hasExtra("uris")) {
            uris = getIntent().getParcelableArrayListExtra("uris");
            // A null Uri list leaves the pager empty and the download icon visible, but with no
            // click listener.
            if (uris != null) {
                UriPagerAdapter mPagerAdapter = new UriPagerAdapter(getSupportFragmentManager(), uris);
                // Uri pages cannot be downloaded, because download() reads only the urls list.
                download_icon.setVisibility(View.GONE);
                mViewPager.setAdapter(mPagerAdapter);
            }
        }

        // Runs after the adapter is set so the pager can jump to the clicked item. The index
        // defaults to 0 when the extra is absent.
        mViewPager.setCurrentItem(index);

    }

    /**
     * When the permission is missing, the download is deferred until onRequestPermissionsResult
     * reports a grant.
     */
    private void tryDownload() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            download();
        }
    }

    private void download() {
        // The visible page's position is used directly as the index into urls.
        int index = mViewPager.getCurrentItem();
        String url = urls.get(index);
        // Addresses not beginning with "http" are skipped without feedback. "https" addresses also
        // pass this prefix test.
        if (!url.startsWith("http")) return;

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        request.setTitle("صورة الاشعار");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The extension comes from the address's last path segment, without its query.
        String name = String.valueOf(Uri.parse(url).getLastPathSegment());
        // Example: ".../photos/cat.jpg?x=1" gives segment "cat.jpg", the dot is at 3 and the
        // postfix is ".jpg". "README" (no dot) and ".hidden" (dot at 0) both fall back to ".png".
        // A null segment becomes the text "null", which has no dot, so it also gets ".png".
        int indexOfDot = name.lastIndexOf('.');
        String postfix = indexOfDot > 0 && indexOfDot < name.length() ?
                name.substring(indexOfDot) : ".png";
        // The file goes under DCIM/<app name>/ and is named by a millisecond timestamp plus the
        // postfix, so repeated downloads of the same image get distinct names.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, getResources().getString(R.string.app_name) + "/" + System.currentTimeMillis() + postfix);
        // The toast appears only after enqueue returns. Any exception from enqueue is swallowed,
        // so a failed download shows nothing.
        try {
            if (downloadManager != null) {
                downloadManager.enqueue(request);
                Tools.toast(this, "جار التحميل");
            }
        } catch (Exception ignored) {
        }
    }

    private void requestPermission() {
        // The answer comes back asynchronously through onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is examined. An empty array, as when the dialog is
        // dismissed, takes the toast branch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download();
        } else
            Toast.makeText(this, "يجب السماح للتطبيق بالوصول لملفات الجهاز", Toast.LENGTH_SHORT).show();
    }


    /**
     * Creates one ImageFragment per URL. A state pager adapter drops fragments that move
     * off-screen and keeps only their saved state, which suits long lists.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        List<String> urls;

        PagerAdapter(FragmentManager fm, List<String> urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(urls.get(position));
        }

        @Override
        public int getCount() {
            return urls.size();
        }
    }


    /**
     * Creates one UriImageFragment per Uri. This adapter keeps each fragment instance in memory
     * once it has been created, detaching only its view.
     */
    public class UriPagerAdapter extends FragmentPagerAdapter {

        List<Uri> uris;

        UriPagerAdapter(FragmentManager fm, List<Uri> uris) {
            super(fm);
            this.uris = uris;
        }

        @Override
        public Fragment getItem(int position) {
            return UriImageFragment.newInstance(uris.get(position));
        }

        @Override
        public int getCount() {
            return uris.size();
        }
    }

    /**
     * A single URL page. The image loads through a reusable Glide request, a Lottie loading
     * animation plays until the image arrives, and failures reveal a retry button that re-runs the
     * same request.
     */
    public static class ImageFragment extends Fragment {
        // the fragment initialization parameter
        private static final String ARG_URL = "url";

        // lottie animation for loading URL
        private static LottieComposition composition;

        /**
         * Read from the arguments in onCreate. It stays null if no arguments were set.
         */
        private String url; // image url

        // request options for glide
        static RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_error)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .encodeFormat(Bitmap.CompressFormat.JPEG);

        /**
         * The same view hosts both the Lottie loading animation and the loaded image. The Lottie
         * callback uses getDrawable() to tell whether the image is already there.
         */
        private PhotoView photoView;

        private Button retryButton;
        /**
         * Built once per view in onCreateView and reused by load(), so a retry repeats the
         * identical request with the same options and listener.
         */
        private RequestBuilder<Drawable> requestBuilder;

        public ImageFragment() {
            // Required empty public constructor
        }

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param url url of the image
         * @return A new instance of fragment ImageFragment.
         */
        public static ImageFragment newInstance(String url) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are set only by newInstance, so a fragment created another way has a null
            // url.
            if (getArguments() != null) {
                url = getArguments().getString(ARG_URL);
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.fragment_sliding_image, container, false);
            FlingLayout flingLayout = view.findViewById(R.id.flingLayout);
            final View backView = view.findViewById(R.id.backView);
            retryButton = view.findViewById(R.id.retry);
            photoView = view.findViewById(R.id.imageView);

            // prepare glide builder and listener
            requestBuilder = Glide.with(this)
                    .load(url)
                    .apply(options)
                    .listener(new RetryRequestListener(retryButton, photoView));

            // set the loading animation
            if (composition == null) {
                // composition is static and shared by every ImageFragment. Fragments created
                // before the first load finishes each start their own load, because the field is
                // still null; the first result to arrive is stored.
                LottieCompositionFactory.fromRawRes(getContext(), R.raw.file_download)
                        .addListener(new LottieListener<LottieComposition>() {
                            @Override
                            public void onResult(LottieComposition result) {
                                if (result != null) {
                                    composition = result;
                                    // The animation is attached only if no image has been set yet,
                                    // so an image that arrived first is not covered by the loading
                                    // animation.
                                    if (photoView.getDrawable() == null) {
                                        photoView.setComposition(composition);

                                        // play loading animation
                                        photoView.playAnimation();
                                        photoView.setRepeatCount(LottieDrawable.INFINITE);
                                    }
                                }
                            }
                        });
            } else {
                // if animation retrieved previously, then do not request again, just re-set it
                photoView.setComposition(composition);
                // animate the loading
                photoView.playAnimation();
                photoView.setRepeatCount(LottieDrawable.INFINITE);
            }


            // load image
            load();

            // handle fling layout (sliding images behavior)
            flingLayout.setPositionChangeListener(new Function3<Integer, Integer, Float, Unit>() {
                @Override
                public Unit invoke(Integer from, Integer to, Float fraction) {
                    // fraction grows as the layout is dragged away. For example, 0.25 gives a
                    // backdrop alpha of 0.75, and 1.0 makes it fully transparent.
                    backView.setAlpha(1f - fraction);
                    return null;
                }
            });

            flingLayout.setDismissListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // getActivity() is null when the fragment is detached, so the finish is
                    // skipped then.
                    if (getActivity() != null)
                        getActivity().finish();
                    return null;
                }
            });

            // Hidden until RetryRequestListener.onLoadFailed makes it visible.
            retryButton.setVisibility(View.GONE);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-runs the stored request into the same PhotoView, then hides the button
                    // again until the next failure.
                    load();
                    retryButton.setVisibility(View.GONE);
                }
            });
            return view;
        }

        /**
         * Exceptions thrown when starting the request are printed and not rethrown, so a failed
         * start leaves the page on its loading state.
         */
        void load() {
            try {
                requestBuilder.into(photoView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Holds the views through weak references, so a listener kept by Glide does not keep a
         * destroyed fragment's views alive. Each callback checks for a cleared reference first.
         */
        private static class RetryRequestListener implements RequestListener<Drawable> {

            WeakReference<Button> retryButton;
            WeakReference<PhotoView> photoView;

            public RetryRequestListener(Button retryButton, PhotoView photoView) {
                this.retryButton = new WeakReference<>(retryButton);
                this.photoView = new WeakReference<>(photoView);
            }


            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                if (retryButton.get() != null)
                    retryButton.get().setVisibility(View.VISIBLE);
                // Returning false lets Glide continue its normal failure handling, so the error
                // drawable from the options is still shown under the retry button.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // Zooming is switched on only once a real image is ready. Returning false lets
                // Glide set the drawable on the target as usual.
                if (photoView.get() != null) photoView.get().setZoomable(true);
                return false;
            }
        }
    }


    /**
     * A single page for a local or content Uri. It loads the image with downsampling and no
     * caching, shows no retry button and no loading animation, and shares the same
     * fling-to-dismiss handling as ImageFragment.
     */
    public static class UriImageFragment extends Fragment {
        // the fragment initialization parameter
        private static final String ARG_URI = "url";
        private static LottieComposition composition; // loading animation
        private Uri uri; // uri of the image

        public UriImageFragment() {
            // Required empty public constructor
        }

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param uri extra parameter uri of the image to be displayed
         * @return A new instance of fragment UriImageFragment.
         */
        public static UriImageFragment newInstance(Uri uri) {
            // The Uri travels as a Parcelable in the arguments, so it survives the fragment being
            // recreated by the framework.
            UriImageFragment fragment = new UriImageFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_URI, uri);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The key in the arguments matches the one newInstance writes. Without arguments, uri
            // stays null.
            if (getArguments() != null) {
                uri = getArguments().getParcelable(ARG_URI);
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.fragment_sliding_image, container, false);
            // Inflates the same layout as ImageFragment. The retry view in it is never looked up
            // here, so it stays in its layout state.
            FlingLayout flingLayout = view.findViewById(R.id.flingLayout);
            final View backView = view.findViewById(R.id.backView);
            PhotoView photoView = view.findViewById(R.id.imageView);

            // prepare glide request options
            RequestOptions options = new RequestOptions()
                    .downsample(DownsampleStrategy.AT_MOST)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .encodeFormat(Bitmap.CompressFormat.JPEG);

            // loads the image
            Glide.with(this)//
                    .load(uri)//
                    .apply(options)//
                    .into(photoView);

            // handles fling layout (sliding images behavior)
            flingLayout.setPositionChangeListener(new Function3<Integer, Integer, Float, Unit>() {
                @Override
                public Unit invoke(Integer from, Integer to, Float fraction) {
                    // Same fade as ImageFragment: alpha is 1 minus the drag fraction, so a
                    // fraction of 0.5 gives 0.5.
                    backView.setAlpha(1f - fraction);
                    return null;
                }
            });
            flingLayout.setDismissListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // Skips the finish when the fragment is no longer attached to an activity.
                    if (getActivity() != null)
                        getActivity().finish();
                    return null;
                }
            });
            return view;
        }

    }


}
