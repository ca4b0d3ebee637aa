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
import iq.alkafeel.smartschools.student.utils.adapters.ArticlesListAdapter;
import iq.alkafeel.smartschools.student.utils.getters.ArticlesGetter;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ArticlesFragment extends ListFragment {


    private int page = 1;
    private int totalPages = 1;
    private boolean loading;

    private ArticlesListAdapter articlesListAdapter;

    private ArticlesGetter getter;

    private int catId = 0;
    private String catName;


    public ArticlesFragment() {
        // Required empty public constructor
    }


    public static ArticlesFragment newInstance() {
        return new ArticlesFragment();
    }


    public static ArticlesFragment newInstance(int catId, String catName) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        args.putInt("cat", catId);
        args.putString("catName", catName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            catId = getArguments().getInt("cat");
            catName = getArguments().getString("catName");
        }
        DataBase.getInstance(getContext()).setArticlesSeen();
    }

    @Override
    protected void afterCreateView(View v) {
        articlesListAdapter = new ArticlesListAdapter(getContext(), new ArrayList<Article>(), (catId == 0) ? mainCallbacks : null);
        setAdapter(articlesListAdapter);
        getRecyclerView().setProgressView(R.layout.st_list_progress);
        setItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                getMainCallbacks().onArticleClicked(articlesListAdapter.getItem(position));
            }
        });
        articlesListAdapter.setMore(R.layout.st_list_progress, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        getRecyclerView().setEmptyView(new View(getContext()));

        super.afterCreateView(v);
    }

    @Override
    protected void load() {
        if (getContext() == null || isDetached()) return;
        if (Tools.isNetworkOnline(getContext())) {
            getter = (ArticlesGetter) new ArticlesGetter(getContext(), 1, catId) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loading = true;
                    getRecyclerView().showProgress();
                }

                @Override
                protected void onPostExecute(ListResponse<Article> articleListResponse) {
                    super.onPostExecute(articleListResponse);
                    if (getContext() == null || isDetached()) return;
                    if (articleListResponse == null) {
                        setFromDB();
                        Tools.toast(getContext(), "حدث خطأ في تحميل الاخبار, تحقق من الاتصال بالانترنت");
                        return;
                    }

                    articlesListAdapter.addAll(articleListResponse.getItems());
                    totalPages = articleListResponse.getTotalPages();

                    loading = false;
                    if (articleListResponse.getItems().size() < ArticlesGetter.COUNT) {
                        articlesListAdapter.stopMore();
                    }

                    if (articlesListAdapter.getCount() == 0) {
                        getRecyclerView().setEmptyView(new View(getContext()));
                        getRecyclerView().showEmpty();
                    }
                }
            }.execute();
        } else {
            setFromDB();
        }

    }

    private void setFromDB() {
        articlesListAdapter.stopMore();
        List<Article> articles = (catId > 0) ? DataBase.getInstance(getContext()).getArticles(catId, "100") : DataBase.getInstance(getContext()).getArticles("100");
        articlesListAdapter.addAll(articles);
    }


    @Override
    protected void loadMore() {
        if (getContext() == null || isDetached()) return;
        if (!loading) {
            if (page < totalPages) {
                getter = (ArticlesGetter) new ArticlesGetter(getContext(), page + 1, catId) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loading = true;
                    }

                    @Override
                    protected void onPostExecute(ListResponse<Article> articleListResponse) {
                        super.onPostExecute(articleListResponse);
                        loading = false;
                        if (articleListResponse == null ||
                                getContext() == null || isDetached()) return;

                        articlesListAdapter.addAll(articleListResponse.getItems());
                        page++;
                    }
                }.execute();
            } else {
                articlesListAdapter.stopMore();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getter != null) {
            getter.cancel(true);
        }
    }

    @Override
    protected void setCallbacks(Context context) {
        if (mainCallbacks == null) {
            if (context instanceof MainCallbacks) {
                mainCallbacks = (MainCallbacks) context;
            } else
                throw new RuntimeException(context.getClass().getName() + " must implement " + MainCallbacks.class.getName());
        }
    }

    @Override
    public void reInit() {
        if (getContext() == null || getMainCallbacks() == null) return;
        if (baseViewModel.getSparseMenuItems().get(MenuItem.NEWS) != null)
            mainCallbacks.getAppBarManager().setTitleText((this.catName == null) ? baseViewModel.getSparseMenuItems().get(MenuItem.NEWS).getName() : this.catName);
        getMainCallbacks().getAppBarManager().hideSubTitle();
    }
}
