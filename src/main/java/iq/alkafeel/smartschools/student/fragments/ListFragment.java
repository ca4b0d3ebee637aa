/*
 * Base for the student list screens. onCreateView inflates the layout, finds the EasyRecyclerView
 * with id list, gives it a vertical linear layout and then calls afterCreateView, which by default
 * calls load. A subclass builds its adapter in afterCreateView, hands it to setAdapter, and then
 * calls super so that load runs with the adapter already in place. Click listeners can be set only
 * after the adapter. The host activity must implement both StudentMainCallbacks and MainCallbacks,
 * and the fragment shares activity-scoped StudentViewModel and BaseViewModel instances.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.BaseViewModel;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.student.interfaces.FragmentsInterface;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.interfaces.StudentMainCallbacks;
import iq.alkafeel.smartschools.student.model.viewModels.StudentViewModel;
import iq.alkafeel.smartschools.utils.DataBase;

public abstract class ListFragment extends Fragment implements FragmentsInterface {

    /**
     * A subclass may reassign this before onCreateView; the layout must contain an
     * EasyRecyclerView with id list.
     */
    protected int layout = R.layout.st_fragment_list;
    private RecyclerArrayAdapter adapter;
    protected EasyRecyclerView recyclerView;
    private RecyclerArrayAdapter.OnItemClickListener itemClickListener;
    private RecyclerArrayAdapter.OnItemLongClickListener onItemLongClickListener;

    private StudentMainCallbacks callbacks;

    protected MainCallbacks mainCallbacks;
    protected StudentViewModel studentViewModel;
    protected BaseViewModel baseViewModel;

    /**
     * load sets this to true and only setLoading clears it, so the subclass decides when loading
     * has finished.
     */
    private boolean isLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studentViewModel = ViewModelProviders.of(getActivity()).get(StudentViewModel.class);
        baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);

    }

    /**
     * Repeats the lookups only for fields still null; with the same activity scope they return the
     * same instances.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (studentViewModel == null) {
            studentViewModel = ViewModelProviders.of(getActivity()).get(StudentViewModel.class);
        }
        if (baseViewModel == null) {
            baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layout,container,false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        afterCreateView(view);

        return view ;
    }




    /**
     * Runs once the list view exists. Overrides should call super so that load still runs.
     */
    protected void afterCreateView(View view){
        load();
    }

    /**
     * Adds a vertical divider that draws the spacing drawable between rows.
     */
    protected void setRecyclerViewDividerSpace(){
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.st_list_divider_space));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    protected void setRecyclerViewDividerDrawable(Drawable drawable){
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }


    /**
     * The base version only raises the loading flag; overrides call super and then start their
     * query.
     */
    protected void load() {
        isLoading = true;
    }

    public StudentMainCallbacks getCallbacks() {
        return callbacks;
    }

    public MainCallbacks getMainCallbacks() {
        return mainCallbacks;
    }

    public EasyRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Resolves the singleton again on each call, using the current context.
     */
    public DataBase getDataBase() {
        return DataBase.getInstance(getContext());
    }

    public RecyclerArrayAdapter getAdapter() {
        return adapter;
    }

    public RecyclerArrayAdapter.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Uses recyclerView, so it is valid only after onCreateView has run.
     */
    public void setAdapter(RecyclerArrayAdapter adapter) {
        this.adapter = adapter;
        this.recyclerView.setAdapter(this.adapter);

    }



    /**
     * Requires setAdapter first; otherwise it throws a RuntimeException after the listener has
     * been stored.
     */
    public void setItemClickListener(RecyclerArrayAdapter.OnItemClickListener itemClickListener) {

        this.itemClickListener = itemClickListener;
        if (adapter==null)
            throw new RuntimeException("Adapter must be set first");
        this.adapter.setOnItemClickListener(itemClickListener);
    }


    public void setItemLongClickListener(RecyclerArrayAdapter.OnItemLongClickListener itemLongClickListener) {

        this.onItemLongClickListener  = itemLongClickListener;
        if (adapter==null)
            throw new RuntimeException("Adapter must be set first");
        this.adapter.setOnItemLongClickListener(itemLongClickListener);

    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setCallbacks(context);
    }

    /**
     * The checks run in order, so a host lacking StudentMainCallbacks fails before MainCallbacks
     * is even tested. The method is protected, so a subclass can change which interfaces it
     * requires.
     */
    protected void setCallbacks(Context context) {
        if (!(context instanceof StudentMainCallbacks))
            throw new RuntimeException(context.getClass().getName() + " must implement " + StudentMainCallbacks.class.getName());
        callbacks = (StudentMainCallbacks) context;

        if (!(context instanceof MainCallbacks))
            throw new RuntimeException(context.getClass().getName() + " must implement " + MainCallbacks.class.getName());
        mainCallbacks = (MainCallbacks) context;
    }


    @Override
    public void onDetach() {
       // Both references are dropped before super.onDetach, so nothing keeps the old activity
       // reachable.
       callbacks = null;
        mainCallbacks = null;
        super.onDetach();
    }

    /**
     * Empty here; subclasses may override it.
     */
    protected void loadMore() {

    }


}
