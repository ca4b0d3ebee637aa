/*
 * Shows the documents of one library category in a two-column paged grid. newInstance stores the
 * category as a parcelable argument and onCreate reads it back; load(), loadMore() and setFromDB()
 * all use its id, so the fragment needs to be created through newInstance. load() fetches the
 * first page with LibraryGetter when online and registers loadMore() for the following pages, each
 * keyed by the last listed document's id. Offline, or when the first request returns null, it
 * shows documents linked to the category in the local database. The loading and noMore flags keep
 * requests from overlapping and stop paging in offline mode.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.model.LibraryCat;
import iq.alkafeel.smartschools.student.model.LibraryCat_LibraryDocument;
import iq.alkafeel.smartschools.student.model.LibraryCat_LibraryDocument_Table;
import iq.alkafeel.smartschools.student.model.LibraryDocument;
import iq.alkafeel.smartschools.student.model.LibraryDocument_Table;
import iq.alkafeel.smartschools.student.utils.adapters.LibraryListAdapter;
import iq.alkafeel.smartschools.student.utils.getters.LibraryGetter;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends ListFragment {

    private static final String CAT_PARAM = "cat";
    /**
     * 21 per page fills whole rows in the two-column grid except the last; a page with fewer than
     * 21 results ends paging.
     */
    private final int COUNT = 21;
    private LibraryCat cat;
    private LibraryListAdapter adapter;
    private LibraryGetter getter;
    private boolean noMore;
    private boolean loading;

    public LibraryFragment() {
        // Required empty public constructor
    }

    public static LibraryFragment newInstance(LibraryCat cat) {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putParcelable(CAT_PARAM, cat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            cat = bundle.getParcelable(CAT_PARAM);
        }
    }

    @Override
    protected void afterCreateView(View v) {
        adapter = new LibraryListAdapter(getContext(), new ArrayList<LibraryDocument>());
        setAdapter(adapter);
        // Replaces the list layout with a two-column grid before the base setup runs.
        getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 2));
        super.afterCreateView(v);
    }

    @Override
    protected void load() {
        super.load();

        // Each online load() starts a new first-page request and keeps only the latest getter for
        // cancellation.
        if (Tools.isNetworkOnline(getContext())) {
            getter = (LibraryGetter) new LibraryGetter(baseViewModel.getPerson().getCode(), cat.getId(), 0, COUNT) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loading = true;
                    getRecyclerView().showProgress();
                }

                @Override
                protected void onPostExecute(List<LibraryDocument> libraryDocuments) {
                    super.onPostExecute(libraryDocuments);
                    // loading is reset before the null and detach checks, so a failed page does
                    // not block later attempts. A failed first page shows the cached documents.
                    loading = false;
                    // A null first page counts as a failure: paging stops and the cached documents
                    // for this category are shown instead.
                    if (libraryDocuments == null && adapter != null && !isDetached()) {
                        adapter.stopMore();
                        setFromDB();
                    }
                    if (libraryDocuments == null || adapter == null || isDetached())
                        return;
                    adapter.addAll(libraryDocuments);
                    // Example: a page of 21 keeps the footer active; a page of 14 means no more
                    // pages and stops it.
                    if (libraryDocuments.size() < COUNT) {
                        adapter.stopMore();
                    }
                }
            }.execute();

            // The load-more footer is registered only when online, so the offline grid never shows
            // a paging spinner.
            adapter.setMore(R.layout.st_list_progress, new RecyclerArrayAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
        } else {
            noMore = true;
            setFromDB();
        }

        // Registered again on every load(); the host receives the clicked document's id, not the
        // whole object.
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                getMainCallbacks().onLibraryItemClicked(adapter.getItem(position).getId());
            }
        });

    }


    @Override
    protected void loadMore() {
        super.loadMore();
        // Offline mode makes this a no-op; unlike the category list, the footer is not stopped
        // here.
        if (!noMore) {
            if (!loading) {
                // The last listed document's id is the page cursor; with last id 300 the request
                // gets 300 and COUNT 21.
                getter = (LibraryGetter) new LibraryGetter(baseViewModel.getPerson().getCode(), cat.getId(), adapter.getItem(adapter.getCount() - 1).getId(), COUNT) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loading = true;
                    }

                    @Override
                    protected void onPostExecute(List<LibraryDocument> libraryDocuments) {
                        super.onPostExecute(libraryDocuments);
                        loading = false;
                        if (libraryDocuments == null || adapter == null || isDetached())
                            return;
                        adapter.addAll(libraryDocuments);
                        if (libraryDocuments.size() < COUNT) {
                            adapter.stopMore();
                        }
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the most recently started getter is held, so only that request is cancelled.
        if (getter != null) {
            getter.cancel(true);
        }
    }

    /**
     * Joins through the category-document link table so only documents linked to this category's
     * id are returned; results are appended to the adapter's current items.
     */
    private void setFromDB() {
        List<LibraryDocument> documents = SQLite.select().from(LibraryDocument.class).innerJoin(LibraryCat_LibraryDocument.class)
                .on(LibraryCat_LibraryDocument_Table.libraryDocument_id.eq(LibraryDocument_Table.id))
                .where(LibraryCat_LibraryDocument_Table.libraryCat_id.eq(cat.getId()))
                .queryList();
        adapter.addAll(documents);
    }

    @Override
    public void reInit() {
        if (getContext() == null || getMainCallbacks() == null) {
            return;
        }
        // Uses the same LIBRARY menu title as the category list, so the app bar does not change
        // when opening a category.
        MenuItem menuItem = baseViewModel.getSparseMenuItems().get(MenuItem.LIBRARY);
        if (menuItem != null) {
            mainCallbacks.getAppBarManager().setTitleText(menuItem.getName());
        }
        getMainCallbacks().getAppBarManager().hideSubTitle();
    }

    @Override
    protected void setCallbacks(Context context) {
        // A host without MainCallbacks fails as soon as ListFragment hands over the context.
        if (context instanceof MainCallbacks) {
            mainCallbacks = (MainCallbacks) context;
        } else {
            throw new RuntimeException(context.getClass().getName() + " must implement " + MainCallbacks.class.getName());
        }
    }
}
