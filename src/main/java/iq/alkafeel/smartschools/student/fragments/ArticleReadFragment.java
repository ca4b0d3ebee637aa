/*
 * Displays one article, identified by the id passed in its arguments. It uses a locally stored
 * copy when one exists, and fetches from the server when opened from a notification or when
 * nothing is stored. onCreate reads the arguments and the stored article and marks that article
 * seen. onCreateView binds the views and either shows the stored copy or calls load(), whose
 * background task replaces the article and rebinds through setValues(). The task is kept in a
 * field so onDetach can cancel it, and onAttach requires the host to implement MainCallbacks,
 * which reInit uses to set the app bar title.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.BaseViewModel;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.SlidingImagesActivity;
import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.customs.views.Button;
import iq.alkafeel.smartschools.customs.views.ImageView16R9;
import iq.alkafeel.smartschools.customs.views.SquareImageView;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.activities.VideoPlayerActitvty;
import iq.alkafeel.smartschools.student.interfaces.FragmentsInterface;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.utils.getters.ArticleGetter;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

public class ArticleReadFragment extends Fragment implements FragmentsInterface {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String PARAM_ID = "id";
    private static final String PARAM_FROM_NOTIFICATION = "frm_noti";
    /**
     * Zero means no usable article: onCreate stops early and onCreateView shows an error toast.
     */
    private int id = 0;
    private ImageView share;
    private ImageView16R9 imageView;
    private TextViewBold title;
    private TextView content;
    private TextView date;
    private RecyclerView imagesList;
    private MainCallbacks mainCallbacks;
    private ArticleGetter articleGetter;
    private Article article;
    private ProgressBar progressBar;
    private Button retryButton;
    private boolean isFromNotification;
    private ImageView play;
    private BaseViewModel baseViewModel;

    public ArticleReadFragment() {
    }


    /**
     * Same as opening the article outside a notification.
     */
    public static ArticleReadFragment newInstance(int id) {
        return newInstance(id,  false);
    }

    public static ArticleReadFragment newInstance(int id,  boolean isFromNotification) {
        ArticleReadFragment fragment = new ArticleReadFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_ID, id);
        args.putBoolean(PARAM_FROM_NOTIFICATION, isFromNotification);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the host activity, so fragments of the same activity get the
        // same instance.
        baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);
        if (getArguments() != null) {
            id = getArguments().getInt(PARAM_ID);
            // With id 0 the method returns before reading the notification flag or touching the
            // database, leaving article null.
            if (id == 0)
                return;
            isFromNotification = getArguments().getBoolean(PARAM_FROM_NOTIFICATION);
            article = DataBase.getInstance(getActivity()).getArticle(id);
        }
        // A stored article is marked seen as soon as the fragment is created, before any network
        // fetch.
        if (article != null)
            DataBase.getInstance(getActivity()).setArticleSeen(article);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.st_fragment_article_read, container, false);
        // Without an id the raw layout is returned with no views bound and no load started.
        if (id == 0) {
            Tools.toast(getContext(), "خطأ في تحميل المقالة");
            return v;
        }
        imageView = v.findViewById(R.id.st_article_read_image);
        title = v.findViewById(R.id.st_article_read_title);
        content = v.findViewById(R.id.st_article_read_content);
        date = v.findViewById(R.id.st_article_read_date);
        share = v.findViewById(R.id.st_article_read_share);
        play = v.findViewById(R.id.st_article_read_play);
        imagesList = v.findViewById(R.id.st_article_read_images_list);
        progressBar = v.findViewById(R.id.st_fragment_articles_progressBar);
        retryButton = v.findViewById(R.id.retryButton);

        // From a notification, any stored copy is shown at once and then refreshed from the
        // server; with no stored copy the server is the only source. Otherwise only the stored
        // copy is shown and the progress bar is hidden.
        if (isFromNotification || article == null) {
            if (article != null) {
                setValues();
            }
            load();
        } else {
            setValues();
            progressBar.setVisibility(View.GONE);
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself before retrying; onPostExecute shows it again if that
                // attempt also fails.
                retryButton.setVisibility(View.GONE);
                load();
            }
        });

        return v;
    }

    private void load() {

        articleGetter = (ArticleGetter) new ArticleGetter(getContext(), id) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Article fetched) {
                super.onPostExecute(fetched);
                // The task can finish after the fragment is detached; returning early then keeps
                // it from touching views or the context.
                if (isDetached())
                    return;
                progressBar.setVisibility(View.GONE);
                if (fetched != null) {
                    // Only an article that was not in storage at onCreate is marked seen here,
                    // since a stored one was already marked then.
                    if (article == null)
                        DataBase.getInstance(getActivity()).setArticleSeen(fetched);
                    article = fetched;
                    setValues();
                } else {
                    Tools.toast(getContext(), "فشل تحميل الخبر, تحقق من الاتصال بشبكة الانترنت");
                    retryButton.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Requires article to be non-null; binds the text, header image, video button, gallery and
     * share action, and can run a second time after a fetch.
     */
    private void setValues() {
        title.setText(article.getTitle());
        content.setText(article.getContent());
        date.setText(iq.alkafeel.smartschools.student.utils.Tools.parseDateTime(article.getDate()));
        // With no image URL, the header shows the app logo instead.
        if (article.getImageUrl() != null) {
            Tools.loadImage(getContext(), article.getImageUrl(), imageView, R.raw.file_download, R.drawable.ic_error, null);
            imageView.enableOpen(getActivity(), article.getImageUrl());
        } else
            imageView.setImageResource(R.drawable.logo);

        // When a video URL exists, the play icon appears and a tap on the header image opens
        // VideoPlayerActitvty with the URL under the "url" extra.
        if (article.getVideoUrl() != null) {
            play.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null || isDetached())
                        return;

                    Intent intent = new Intent(getContext(), VideoPlayerActitvty.class);
                    intent.putExtra("url", article.getVideoUrl());
                    getActivity().startActivity(intent);
                }
            });
        }

        // The horizontal gallery is built only for two or more images; with one or none the list
        // is left unset.
        if (article.getImages() != null && article.getImages().size() > 1) {
            final LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            imagesList.setLayoutManager(manager);
            final ImagesAdapter adapter = new ImagesAdapter(getContext(), article.getImages());
            imagesList.setAdapter(adapter);
            // The divider is added once, so calling setValues() again on the same view does not
            // stack dividers.
            if (imagesList.getItemDecorationCount() == 0)
                imagesList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.HORIZONTAL));
            adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The tapped position and the full URL list go to SlidingImagesActivity so it
                    // can open at that image.
                    Intent intent = new Intent(getContext(), SlidingImagesActivity.class);
                    intent.putExtra("index", position);
                    intent.putStringArrayListExtra("urls", article.getImages());
                    startActivity(intent);
                }
            });
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the title and content joined by a newline through the shared Tools
                // helper.
                iq.alkafeel.smartschools.customs.utils.Tools.share(getContext(), article.getTitle() + "\n" + article.getContent());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement MainCallbacks fails at once with a RuntimeException.
        if (context instanceof MainCallbacks) {
            mainCallbacks = (MainCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MainCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the running fetch, if any, when the fragment leaves its activity.
        if (articleGetter != null)
            articleGetter.cancel(true);
    }

    @Override
    public void reInit() {
        // The title comes from the NEWS menu item and is set only when that item exists; the
        // subtitle is hidden in either case.
        if (getContext() != null)
            if (mainCallbacks != null) {
                if (baseViewModel.getSparseMenuItems().get(MenuItem.NEWS) != null)
                    mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.NEWS).getName());
                mainCallbacks.getAppBarManager().hideSubTitle();

            }

    }

    /**
     * Feeds the gallery strip with image URLs, one square thumbnail per URL, each loaded through
     * Tools.loadImage with a download placeholder and an error image.
     */
    class ImagesAdapter extends RecyclerArrayAdapter<String> {

        public ImagesAdapter(Context context, List<String> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.st_article_read_images_item, parent, false);
            return new Holder(view);
        }

        class Holder extends BaseViewHolder<String> {

            SquareImageView imageView;

            public Holder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
            }

            @Override
            public void setData(String data) {
                super.setData(data);

                Tools.loadImage(getContext(), data, imageView, R.raw.file_download, R.drawable.ic_error, null);
            }
        }
    }
}
