/*
 * Shows the main screen as a list of cards, one per MainViewItem, all built from one layout whose
 * parts are shown or hidden by the item's type. The outer adapter reports each item's type and
 * inflates the card, and Holder.setData fills it. A birthday card plays a looping Lottie
 * animation, a text card shows a title and text, and a list card hosts a nested CardListAdapter
 * over the item's sub-items, with a badge for its count. Clicks on a card or on a sub-row are
 * passed back to their item with the host Activity, the adapter position and the clicked view.
 * Both adapters inflate through the outer adapter's layoutInflater.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.matrixxun.starry.badgetextview.MaterialBadgeTextView;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.customs.views.SquareLottieAnimationView;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.student.interfaces.MainViewItem;
import iq.alkafeel.smartschools.student.interfaces.MainViewSubItem;

import java.util.List;

/**
 * The TYPE_ constants below are the values getMainViewType returns and getViewType reports, but
 * OnCreateViewHolder ignores the type and inflates the same layout for all of them.
 */
public class MainViewListAdapter extends RecyclerArrayAdapter<MainViewItem> {

    /**
     * Looks up the card's views once by id. A recycled holder keeps whatever text and visibility
     * the previous item's branch left, so each branch sets the views it shows or hides.
     */
    class Holder extends BaseViewHolder<MainViewItem> {
        ImageView icon;
        RecyclerView list;
        TextView textView;
        MaterialBadgeTextView count;
        View root;
        SquareLottieAnimationView bigImageView;
        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.st_main_list_item_title);
            cardTitle = itemView.findViewById(R.id.st_main_list_item_card_title);
            icon = itemView.findViewById(R.id.st_main_list_item_icon);
            textView = itemView.findViewById(R.id.st_main_list_item_text);
            list = itemView.findViewById(R.id.st_main_list_item_list);
            count = itemView.findViewById(R.id.st_main_list_item_count);
            root = itemView.findViewById(R.id.st_main_item_root);
            bigImageView = itemView.findViewById(R.id.st_main_list_item_bigImage);
        }

        /**
         * These are declared after the constructor, but as fields they are still assigned in it
         * like the others.
         */
        TextViewBold title , cardTitle;

        @Override
        public void setData(final MainViewItem data) {
            super.setData(data);
            cardTitle.setText(data.getMainViewCardTitle());
            icon.setImageResource(data.getIcon());
            // getBackgroundColor is passed as a resource id, so it names a color or drawable
            // resource and not a packed ARGB value.
            root.setBackgroundResource(data.getBackgroundColor());
            switch (data.getMainViewType()){
                case TYPE_BIRTH_DAY:
                    title.setText(data.getMainViewTitle());
                    list.setVisibility(View.GONE);
                    count.setVisibility(View.GONE);
                    title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
                    title.setTextColor(ContextCompat.getColor(getContext(),R.color.red_m));
                    textView.setVisibility(View.GONE);
                    // A new LottieDrawable is made on each bind and handed to the image view at
                    // once. It starts looping only when the composition callback fires, which may
                    // be after setData returns.
                    final LottieDrawable drawable = new LottieDrawable();
                    LottieComposition.Factory.fromRawFile(getContext(), R.raw.birthday_present, new OnCompositionLoadedListener() {
                        @Override
                        public void onCompositionLoaded(@Nullable LottieComposition composition) {
                            drawable.setComposition(composition);
                            drawable.loop(true);
                            drawable.playAnimation();
                        }
                    });
                    bigImageView.setImageDrawable(drawable);
                    bigImageView.setVisibility(View.VISIBLE);
                    break;
                case TYPE_TEXT_ONLY:
                    // A null title or text hides that view rather than leaving stale text from a
                    // recycled card; a given one shows it again.
                    title.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    if(data.getMainViewTitle()!=null)
                    title.setText(data.getMainViewTitle());
                    else
                        title.setVisibility(View.GONE);
                    if(data.getMainViewText()!=null)
                    textView.setText(data.getMainViewText());
                    else textView.setVisibility(View.GONE);
                    list.setVisibility(View.GONE);
                    count.setVisibility(View.GONE);
                    break;
                case TYPE_LIST_ONLY:
                    // A fresh layout manager and CardListAdapter are set on each bind, so the
                    // nested list shows the current item's sub-items rather than those of the card
                    // this holder showed before.
                    list.setLayoutManager(new LinearLayoutManager(getContext()));
                    list.setAdapter(new CardListAdapter(data.getSubItems()));
                    // The divider decoration is added only on the first bind, so a rebound card
                    // keeps a single divider.
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {};
                    dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.st_list_divider_space2));
                    if(list.getItemDecorationCount()==0)
                        list.addItemDecoration(dividerItemDecoration);
                    // Nested scrolling is turned off so that the inner list does not scroll on its
                    // own inside the outer list.
                    ViewCompat.setNestedScrollingEnabled(list,false);
                    textView.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                    // The badge shows only for a positive count. For example, a count of 3 shows a
                    // badge of 3, and a count of 0 or less hides it.
                    if(data.getCount()>0){
                        count.setVisibility(View.VISIBLE);
                        count.setBadgeCount(data.getCount());
                    }
                    else count.setVisibility(View.GONE);
                    break;
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getContext() is cast to Activity, so the adapter must be built with an
                    // Activity context or the cast throws. The position is read when the click
                    // happens, not when the card is bound.
                    data.onMainViewItemClick((Activity) getContext(),getAdapterPosition(),itemView);
                }
            });
        }
    }

    private int lastPosition = 0;
    private LayoutInflater layoutInflater;

    /**
     * These are the values an item's getMainViewType returns.
     */
    public static final int TYPE_TEXT_ONLY = 1;
    public static final int TYPE_LIST_ONLY = 2;
    public static final int TYPE_TEXT_LIST = 3;
    public static final int TYPE_BIRTH_DAY = 4;

    public MainViewListAdapter(Context context, List<MainViewItem> objects) {
        super(context, objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.st_list_main_item,parent,false));
    }

    @Override
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        super.OnBindViewHolder(holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        // Clears any view animation still attached to a card as it leaves the window, so the
        // animation does not carry over when the holder is reused.
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * A plain RecyclerView adapter over a card's sub-items. It keeps the list reference it was
     * given and reads it on every call.
     */
    class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.Holder>{
        List<? extends MainViewSubItem> items;

        public CardListAdapter(List<? extends MainViewSubItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public CardListAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 (a sub-item with no text) uses a layout whose root view is the TextView
            // itself. Type 2 uses a layout with text1 and text2.
            return viewType==1?new Holder(parent,R.layout.st_list_main_text):new Holder(parent,R.layout.st_list_main_text2);
        }

        @Override
        public void onBindViewHolder(@NonNull CardListAdapter.Holder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemViewType(int position) {
            // A null sub-item text gives type 1 and anything else gives type 2. For example, a
            // sub-item with only a title gets the one-line row.
            return items.get(position).getMainViewSubItemText()==null?1:2;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder{
            TextView textView,textView2;
            /**
             * Wraps an existing view; onCreateViewHolder uses the two-argument constructor
             * instead.
             */
            public Holder(View itemView) {
                super(itemView);
            }

            public Holder(ViewGroup parent,int layout) {
                // Inflates with the outer adapter's inflater without attaching, since the
                // RecyclerView adds the view itself.
                super(layoutInflater.inflate(layout,parent,false));
            }

            public void bind(){
                // A negative position means the holder has no item to read, so nothing is set.
                if(getAdapterPosition()<0) return;
                // The views are found on each bind by view type. In a type-1 holder textView2 is
                // never assigned, so it stays null and only the title is written.
                switch (getItemViewType()){
                    case 1:
                        textView = (TextView)itemView;
                        break;
                    case 2:
                        textView = itemView.findViewById(R.id.text1);
                        textView2 = itemView.findViewById(R.id.text2);
                        break;
                }
                // The title goes to textView in both layouts; the text goes to textView2 only in
                // the two-line layout.
                if(textView!=null)textView.setText(items.get(getAdapterPosition()).getMainViewSubItemTitle());
                if(textView2!=null)textView2.setText(items.get(getAdapterPosition()).getMainViewSubItemText());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, and this depends on the same
                        // Activity cast as the card click.
                        items.get(getAdapterPosition()).onClick((Activity) getContext(), getAdapterPosition(), itemView);
                    }
                });
            }
        }
    }

    @Override
    public int getViewType(int position) {
        // The item's own main-view type becomes the RecyclerView view type.
        return getItem(position).getMainViewType();
    }
}
