/*
 * Fills an article list either from a background ArticlesGetter request or from the local
 * database, depending on whether the device is online. Each tap forwards the article to
 * MainCallbacks.onArticleClicked, and reaching the trailing progress row calls loadMore(). The
 * getter is kept in a field so onDetach can cancel it, and all stored articles are marked seen
 * when the fragment is created.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.model.ListResponse;
import iq.alkafeel.smartschools.student.utils.adapters.ArticlesCatsListAdapter;
import iq.alkafeel.smartschools.student.utils.getters.ArticlesGetter;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists articles from the server, falling back to stored articles when the device is offline, the
 * request fails or the server sends back an empty page.
 */
public class ArticlesCatsFragment extends ListFragment {
    private ArticlesCatsListAdapter articlesListAdapter;
    private ArticlesGetter getter;

    public static ArticlesCatsFragment newInstance() {
        return new ArticlesCatsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every stored article is marked seen on creation, before any list content is loaded.
        DataBase.getInstance(getContext()).setArticlesSeen();
    }

    @Override
    protected void afterCreateView(View view) {
        articlesListAdapter = new ArticlesCatsListAdapter(getContext(), new ArrayList<Article>());
        setAdapter(articlesListAdapter);
        getRecyclerView().setProgressView(R.layout.st_list_progress);
        setItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                getMainCallbacks().onArticleClicked(articlesListAdapter.getItem(position));
            }
        });
        // The adapter shows st_list_progress at the end of the list and calls loadMore() when that
        // row is reached, until stopMore() is called.
        articlesListAdapter.setMore(R.layout.st_list_progress, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        super.afterCreateView(view);
    }


    @Override
    protected void load() {
        // With no context or a detached fragment, neither branch runs, because the else pairs with
        // the inner network check.
        if (getContext() != null && !isDetached())
            if (Tools.isNetworkOnline(getContext())) {
            // Starts the server request with the arguments 1 and 0; onPreExecute shows the list's
            // progress view while it runs.
            getter = (ArticlesGetter) new ArticlesGetter(getContext(), 1, 0) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    getRecyclerView().showProgress();
                }

                @Override
                protected void onPostExecute(ListResponse<Article> articles) {
                    super.onPostExecute(articles);
                    // Results that arrive after the context is gone or the fragment is detached
                    // are dropped.
                    if (getContext() == null || isDetached())
                        return;


                    if (articles != null) articlesListAdapter.addAll(articles.getItems());
                    // A failed request or an empty server page appends up to 50 stored articles
                    // and stops paging, since there is nothing further to fetch.
                    if (articles == null || articles.getItems().size() == 0) {
                        articlesListAdapter.addAll(
                                DataBase.getInstance(getContext()).getArticles("50")
                        );
                        articlesListAdapter.stopMore();
                    }
                    // If neither the server nor storage supplied anything, a blank View is set as
                    // the empty view and shown.
                    if (articlesListAdapter.getCount() == 0) {
                        getRecyclerView().setEmptyView(new View(getContext()));
                        getRecyclerView().showEmpty();
                    }

                }
            }.execute();
        } else {
            // Offline, paging is stopped first so the load-more row cannot start a request, and
            // stored articles are listed with "100" passed to getArticles.
            articlesListAdapter.stopMore();
            List<Article> articles = DataBase.getInstance(getContext()).getArticles("100");
            articlesListAdapter.addAll(articles);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getter != null)
            getter.cancel(true);
    }

    @Override
    protected void setCallbacks(Context context) {
        // Assigns the host only once; a host that is not MainCallbacks raises a RuntimeException
        // naming both classes.
        if (mainCallbacks == null)
            if (context instanceof MainCallbacks)
                mainCallbacks = (MainCallbacks) context;
            else
                throw new RuntimeException(context.getClass().getName() + " must implement " + MainCallbacks.class.getName());
    }

    @Override
    public void reInit() {

        // The NEWS menu item name becomes the title only if that item is present, and the subtitle
        // is hidden either way.
        if (getContext() != null)
            if (getMainCallbacks() != null) {
                if (baseViewModel.getSparseMenuItems().get(MenuItem.NEWS) != null)
                    mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.NEWS).getName());
                getMainCallbacks().getAppBarManager().hideSubTitle();

            }
    }
}
