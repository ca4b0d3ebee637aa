/*
 * A collapsible panel listing accounts in a RecyclerView above an add-account row. open, close and
 * toggle flip the open flag, resize the list container and then run the matching callbacks, but
 * only toggle runs onToggle. Opening runs a ChangeBounds transition on the parent given to
 * setParent and sets the container height to WRAP_CONTENT. Closing animates the measured height
 * down to zero with a ValueAnimator kept in closeAnimator. The flag starts true and setAdapter
 * calls close, so installing an adapter leaves the list closed.
 */
package iq.alkafeel.smartschools.customs.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import iq.alkafeel.smartschools.customs.CustomsListener;
import iq.alkafeel.smartschools.customs.R;
import iq.alkafeel.smartschools.customs.model.Account;
import iq.alkafeel.smartschools.customs.utils.Tools;

import java.util.List;

public class AccountManagerView extends FrameLayout {

    private ViewGroup parent;
    private LinearLayout listContainerLayout;
    private View addAccountView;
    static int index = 0;
    private int parentHeight = 0;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private CustomsListener listener;
    private Runnable onOpen;
    private Runnable onClose;
    /**
     * Starts true, so the first close or setAdapter call really runs closeList and fires onClose.
     */
    private boolean open = true;
	private Runnable onToggle;
	/**
	 * The most recent closing animation, held so that openList can stop it before expanding.
	 */
	private ValueAnimator closeAnimator;

    public AccountManagerView(Context context) {
        super(context);
        init(null, 0);
        initView();
    }

    public AccountManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
		initView();
    }

    public AccountManagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
		initView();
    }
    
	private void initView() {
		View view = LayoutInflater.from(getContext())
				.inflate(R.layout.accounts_manager_view, this);
		listContainerLayout = view.findViewById(R.id.account_view_container);
		recyclerView = findViewById(R.id.nav_accounts_menu);
		// Turns off nested scrolling for the RecyclerView, so it does not take part in nested
		// scrolling with an enclosing scroll parent.
		ViewCompat.setNestedScrollingEnabled(recyclerView,false);
		// This is the support library manager imported above, not the project's scroll-lockable
		// subclass.
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		addAccountView = view.findViewById(R.id.add_account_item);
		if (isInEditMode()) return;
	}
    
	public void setListener(CustomsListener listener){
		this.listener = listener;
	}

    /**
     * Scene root for the open transition; it must be set before the first open.
     */
    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }
	
	/**
	 * In both directions the list is resized and the flag updated first, then the
	 * direction-specific callback runs, then onToggle.
	 */
	public void toggle(){
		if (isOpen()){
			closeList();
			setOpen(false);
			if (onClose != null){
				onClose.run();
			}
			if (onToggle != null){
				onToggle.run();
			}
		} else{
			openList();
			setOpen(true);
			if (onOpen != null){
				onOpen.run();
			}
			if (onToggle != null){
				onToggle.run();
			}
		}
	}
	
	/**
	 * Does nothing when already open, so callbacks fire only on a real state change; unlike toggle
	 * it never runs onToggle.
	 */
	public void open(){
		if (!isOpen()){
			setOpen(true);
			openList();
			if (onOpen != null){
				onOpen.run();
			}
		}
	}
	
	/**
	 * Does nothing when already closed; it runs onClose but never onToggle.
	 */
	public void close(){
		if (isOpen()){
			setOpen(false);
			closeList();
			if (onClose != null){
				onClose.run();
			}
		}
	}
	
	    private void openList(){
	// A close still running would go on shrinking the list after it is opened.
	if (closeAnimator != null) closeAnimator.cancel();
	try {
		ChangeBounds transition = new ChangeBounds();
		transition.setDuration(300);
		transition.setInterpolator(new FastOutSlowInInterpolator());
		// beginDelayedTransition records the current bounds under parent and animates the height
		// change that follows over 300 ms.
		TransitionManager.beginDelayedTransition(parent,transition);
		
		// The cast is to FrameLayout.LayoutParams, so the container's parent must be a
		// FrameLayout.
		LayoutParams params = (LayoutParams) listContainerLayout.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		listContainerLayout.setLayoutParams(params);
	}catch (Exception e){
		e.printStackTrace();
		listener.reportException(e);
		LayoutParams params = (LayoutParams) listContainerLayout.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT ;
		listContainerLayout.setLayoutParams(params);
		
		}
	}
	    
 private void closeList(){
	 final LayoutParams params = (LayoutParams) listContainerLayout.getLayoutParams();
		// Animates from the current measured height, for example 240 px, down to 0 over 300 ms.
		// Each frame writes the value into the shared params and reapplies them, so the container
		// is laid out again.
		ValueAnimator animator = closeAnimator = ValueAnimator.ofInt(listContainerLayout.getMeasuredHeight(),0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				params.height = (Integer) animation.getAnimatedValue();
				listContainerLayout.setLayoutParams(params);
			}
		});
		animator.setDuration(300);
		animator.start();
    }

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
	
	public void setOnAddClicked(OnClickListener onClick){
		addAccountView.setOnClickListener(onClick);
	}

	public RecyclerView.Adapter getAdapter() {
		return adapter;
	}

	/**
	 * Replacing the adapter also closes the panel, firing onClose if it was open.
	 */
	public void setAdapter(RecyclerView.Adapter mAdapter) {
		adapter = mAdapter;
		recyclerView.setAdapter(adapter);
		close();
	}

	/**
	 * Every touch goes straight to the list container in this view's coordinates, bypassing the
	 * FrameLayout's own dispatch and any child outside the container.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return listContainerLayout.dispatchTouchEvent(ev);
	}

	public void setOnOpen(Runnable onOpen) {
		this.onOpen = onOpen;
	}

	public void setOnClose(Runnable onClose) {
		this.onClose = onClose;
	}

	public void setOnToggle(Runnable onToggle) {
		this.onToggle = onToggle;
	}
	
	/**
	 * Wraps the given list in the private adapter; changes to the list appear only after the
	 * adapter is notified.
	 */
	public void setDefaultAdapter(Context context, List<Account> accounts){
		setAdapter(new AccountListAdapter(context,accounts));
	}

	private void init(AttributeSet attrs, int defStyle) {
	}
	
	
	 private class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.Holder>{

    	private Context context;
		private LayoutInflater layoutInflater;
		private List<Account> accounts;
    	
    	AccountListAdapter(@NonNull Context context,@NonNull List<Account> accounts) {
    		layoutInflater = LayoutInflater.from(context);
    		this.context = context;
    		this.accounts = accounts;
		}

		@Override
		@NonNull
		public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new Holder(layoutInflater.inflate(R.layout.account_list_item,parent,false));
		}

		/**
		 * Selected accounts get the person icon through Tools.loadCircleImageResource with a blue
		 * colour argument. Others get the plain icon set directly, which also replaces whatever a
		 * recycled holder showed before.
		 */
		@Override
		public void onBindViewHolder(@NonNull Holder holder, int position) {
			holder.textView.setText(accounts.get(position).getName());
			if (accounts.get(position).isSelected()){

				Tools.loadCircleImageResource(context, R.drawable.st_ic_person, holder.imageView, 1, Color.BLUE);
			}else {
				holder.imageView.setImageResource(R.drawable.st_ic_person);
			}
		}

		@Override
		public int getItemCount() {
			return accounts.size();
		}
    	
    	class Holder extends RecyclerView.ViewHolder{

			View view;
			CircleImageView imageView;
			TextView textView;
			
    		public Holder(View itemView) {
    			super(itemView);
    			view = itemView;
    			imageView = itemView.findViewById(R.id.account_list_item_image);
    			textView = itemView.findViewById(R.id.account_list_item_name);
    		}

    	}

    }


}
