/*
 * Shows the library categories as a paged list on top of ListFragment. afterCreateView builds the
 * adapter, forwards item clicks to the host's MainCallbacks and hooks the adapter's load-more
 * footer to loadMore(). load() requests the first page with LibraryCatsGetter when the network is
 * online and falls back to categories cached in the local database when offline or when the
 * request returns null. loadMore() asks for the next page, keyed by the id of the last category
 * shown, while the loading flag keeps requests from overlapping and noMore stops paging once
 * offline mode was chosen. onDetach cancels the most recent getter.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.model.LibraryCat;
import iq.alkafeel.smartschools.student.utils.adapters.LibraryCatsListAdapter;
import iq.alkafeel.smartschools.student.utils.getters.LibraryCatsGetter;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class LibraryCatsFragment extends ListFragment {


    /**
     * Page size passed to every LibraryCatsGetter request.
     */
    private final int COUNT = 50;
    private LibraryCatsListAdapter libraryCatsListAdapter;

    private LibraryCatsGetter getter;
    /**
     * True from a request's onPreExecute until its result arrives, so loadMore() does not start a
     * second request meanwhile.
     */
    private boolean loading;
    /**
     * Set only when load() finds the network offline; after that loadMore() only stops the footer.
     */
    private boolean noMore = false;


    public LibraryCatsFragment() {
        // Required empty public constructor
    }

    public static LibraryCatsFragment newInstance() {
        return new LibraryCatsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation of this fragment, before any category is loaded.
        DataBase.getInstance(getContext()).setArticlesSeen();
    }

    @Override
    protected void afterCreateView(View v) {
        libraryCatsListAdapter = new LibraryCatsListAdapter(getContext(), new ArrayList<LibraryCat>());
        setAdapter(libraryCatsListAdapter);
        getRecyclerView().setProgressView(R.layout.st_list_progress);

        setItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                getCallbacks();
                // Hands the category at the clicked position to the host, which decides what to
                // open.
                getMainCallbacks().onLibraryCatClicked(libraryCatsListAdapter.getItem(position));
            }
        });
        // The progress layout doubles as the load-more footer; reaching it calls loadMore().
        libraryCatsListAdapter.setMore(R.layout.st_list_progress, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

    // A blank view is used as the empty state, so an empty result shows nothing instead of a
    // message.
    getRecyclerView().setEmptyView(new View(getContext()));

        super.afterCreateView(v);
    }

    @Override
    protected void load() {
        if(getContext() == null || isDetached()){
            return;
        }

        if(Tools.isNetworkOnline(getContext())) {
            // 0 as the second argument marks the first page; later pages pass the last shown
            // category's id instead.
            getter = (LibraryCatsGetter) new LibraryCatsGetter(baseViewModel.getPerson().getCode(), 0, COUNT){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loading = true;
                    getRecyclerView().showProgress();
                }

                @Override
                protected void onPostExecute(List<LibraryCat> libraryCats) {
                    super.onPostExecute(libraryCats);
                    if(getContext() == null || isDetached()){
                        return;
                    }

                    // When the result is null, which is treated as a failed request, cached
                    // categories are shown, more-loading stops, and the user gets a toast. The
                    // blank empty view is shown only when there is no cached category.
                    if(libraryCats == null){
                        setFromDB();
                        Tools.toast(getContext(),"حدث خطأ في تحميل المكتبة, تحقق من الاتصال بالانترنت");
                        libraryCatsListAdapter.stopMore();
                        if(libraryCatsListAdapter.getCount() == 0)
                            getRecyclerView().showEmpty();
                        return;
                    }

                    libraryCatsListAdapter.addAll(libraryCats);
                    loading = false;
                    // Fewer than 15 results end paging: a page of 12 stops the footer, a page of
                    // 30 leaves it active.
                    if (libraryCats.size() < 15) {
                        libraryCatsListAdapter.stopMore();
                    }
                    if(libraryCatsListAdapter.getCount() == 0){
                        getRecyclerView().setEmptyView(new View(getContext()));
                        getRecyclerView().showEmpty();
                    }
                }
            }.execute();
        }else{
            noMore = true;
            // Offline, the list shows only the cached categories and no request is made.
            setFromDB();
        }
    }

    /**
     * Stops the load-more footer before adding so cached rows are not followed by a paging
     * spinner; the rows are appended to anything already listed.
     */
    private void setFromDB(){
        libraryCatsListAdapter.stopMore();
        List<LibraryCat> libraryCats = SQLite.select().from(LibraryCat.class).queryList();
        libraryCatsListAdapter.addAll(libraryCats);
    }

    @Override
    protected void loadMore() {
        if(getContext() == null || isDetached()){
            return;
        }

        if(!noMore) {
            if(!loading) {
                // Uses the last listed category's id as the page cursor; if that id is 120, the
                // request gets 120 and COUNT 50.
                getter = (LibraryCatsGetter) new LibraryCatsGetter(baseViewModel.getPerson().getCode(),libraryCatsListAdapter.getItem(libraryCatsListAdapter.getCount() - 1).getId(), COUNT) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loading = true;
                    }

                    @Override
                    protected void onPostExecute(List<LibraryCat> libraryCats) {
                        super.onPostExecute(libraryCats);
                        // loading is reset before the checks, so a failed page does not block
                        // later attempts.
                        loading = false;
                        if(libraryCats == null || getContext() == null || isDetached()){
                            return;
                        }

                        libraryCatsListAdapter.addAll(libraryCats);
                    }
                }.execute();
            }
        }else{
            // Reached only in offline mode, so the footer stops instead of requesting.
            libraryCatsListAdapter.stopMore();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(getter != null){
            // Only the most recent getter is kept, so only that request is cancelled.
            getter.cancel(true);
        }
    }

    @Override
    public void reInit() {
        // Changes only the app bar; the list is not reloaded here.
        if(getContext() == null || getMainCallbacks() == null){
            return;
        }
        MenuItem menuItem = baseViewModel.getSparseMenuItems().get(MenuItem.LIBRARY);
        if(menuItem != null){
            mainCallbacks.getAppBarManager().setTitleText(menuItem.getName());
        }
        getMainCallbacks().getAppBarManager().hideSubTitle();
    }

    @Override
    protected void setCallbacks(Context context) {
        // Called by ListFragment with the host context; a host without MainCallbacks fails
        // immediately.
        if (context instanceof MainCallbacks) {
            mainCallbacks = (MainCallbacks) context;
        } else {
            throw new RuntimeException(context.getClass().getName() + " must implement " + MainCallbacks.class.getName());
        }
    }
}
