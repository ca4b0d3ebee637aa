/*
 * Binds articles into list rows through an EasyRecyclerView array adapter, showing each article's
 * title, formatted date and image. OnCreateViewHolder inflates the category-item layout, and
 * Holder.setData fills the three views its constructor looks up.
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
import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.utils.Tools;

import java.util.List;

public class ArticlesCatsListAdapter extends RecyclerArrayAdapter<Article> {
    private LayoutInflater layoutInflater;

    public ArticlesCatsListAdapter(Context context, List<Article> objects) {
        super(context, objects);
        layoutInflater=LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.st_list_article_cat_item,parent,false));
    }

    class Holder extends BaseViewHolder<Article>{
        ImageView image,image2,image3;
        TextViewBold title,title2,title3;
        TextView date,date2,date3;

        /**
         * Only the first image, title and date views are looked up here, and setData writes only
         * to these three.
         */
        public Holder(View itemView) {
            super(itemView);
            image=$(R.id.st_article_item_image);
            title=$(R.id.st_article_item_title);
            date=$(R.id.st_article_item_date);
        }

        @Override
        public void setData(Article data) {
            super.setData(data);

            title.setText(data.getTitle());
            // The raw date goes through the student Tools.parseDateTime, while the image loader
            // below comes from the app-wide Tools class of the same name.
            date.setText(Tools.parseDateTime(data.getDate()));

            // The logo is set before any load, so a recycled row does not keep the previous
            // article's picture. It also stays as the image when the article has no URL.
            image.setImageResource(R.drawable.logo);
            // The loader is called only for a non-null URL, and the logo is passed as both
            // fallback drawables.
            if (data.getImageUrl()!=null)
                iq.alkafeel.smartschools.utils.Tools.loadImage(getContext(),data.getImageUrl(),image,
                        R.drawable.logo, R.drawable.logo, null);
        }
    }
}
