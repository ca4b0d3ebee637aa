/*
 * Binds articles into rows with a title, a date, an image and an optional tappable category label.
 * The MainCallbacks given to the constructor decide whether the label is shown; when it is,
 * tapping the label hands the article's first category to onArticleCatClicked. OnCreateViewHolder
 * inflates the article row, and Holder.setData fills it on each bind.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.customs.views.TextViewBold;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.model.ArticleCat;
import iq.alkafeel.smartschools.student.utils.Tools;

import java.util.List;

public class ArticlesListAdapter extends RecyclerArrayAdapter<Article> {
    private LayoutInflater layoutInflater;
    private MainCallbacks mainCallbacks;

    /**
     * Null is allowed for mainCallbacks; setData checks it on every bind.
     */
    public ArticlesListAdapter(Context context, List<Article> objects, MainCallbacks mainCallbacks) {
        super(context, objects);
        this.mainCallbacks=mainCallbacks;
        layoutInflater=LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.st_list_article_item,parent,false));
    }

    class Holder extends BaseViewHolder<Article>{
        ImageView image;
        TextViewBold title,cat;
        TextView date;

        public Holder(View itemView) {
            super(itemView);
            image=$(R.id.st_article_item_image);
            title=$(R.id.st_article_item_title);
            cat =$(R.id.st_article_item_cat);
            date=$(R.id.st_article_item_date);
        }

        @Override
        public void setData(final Article data) {
            super.setData(data);

            title.setText(data.getTitle());
            date.setText(Tools.parseDateTime(data.getDate()));

            // Resetting to the logo first clears a recycled row's old image and leaves the logo in
            // place when the article has no image URL.
            image.setImageResource(R.drawable.logo);
            // Unlike the category adapter, 0 is passed as the first fallback drawable and the logo
            // only as the second.
            if (data.getImageUrl()!=null)
                    iq.alkafeel.smartschools.utils.Tools.loadImage(getContext(),data.getImageUrl(),image,0,
                            R.drawable.logo, null);
            // With no callbacks the category label is hidden. With callbacks but no categories,
            // the label is emptied and leaves taps to the row, so a recycled row keeps no earlier
            // text and click listener.
            if (mainCallbacks!=null) {
                // getCats() must not return null here. Only the first category is shown, however
                // many the article has.
                if (data.getCats().size()>0) {
                    cat.setText(data.getCats().get(0).getTitle());

                    cat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener reads the category from the article captured at bind
                            // time, and a later bind of this holder replaces it with a listener
                            // for the new article.
                            mainCallbacks.onArticleCatClicked(data.getCats().get(0));
                        }
                    });
                } else {
                    cat.setText(null);
                    cat.setOnClickListener(null);
                    cat.setClickable(false);
                }
            }else cat.setVisibility(View.GONE);
        }
    }
}
