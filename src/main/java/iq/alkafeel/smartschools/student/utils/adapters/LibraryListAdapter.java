/*
 * Binds library documents into rows showing a title and a cover image loaded with the app-wide
 * Tools.loadImage. OnCreateViewHolder inflates the library row layout, and Holder.setData fills
 * the LibraryImageView and the title on every bind.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.LibraryImageView;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.student.model.LibraryDocument;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

public class LibraryListAdapter extends RecyclerArrayAdapter<LibraryDocument> {

    private LayoutInflater layoutInflater;

    /**
     * The inflater is taken once from the context and reused for each row created.
     */
    public LibraryListAdapter(Context context, List<LibraryDocument> objects) {
        super(context, objects);
        layoutInflater=LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.st_list_library_item,parent,false));
    }

    class Holder extends BaseViewHolder<LibraryDocument>{
        LibraryImageView imageView;
        TextView title;

        public Holder(View itemView) {
            super(itemView);
            imageView=$(R.id.st_library_item_image);
            title=$(R.id.st_library_item_title);
        }

        @Override
        public void setData(LibraryDocument data) {
            super.setData(data);

            title.setText(data.getTitle());

            // The library navigation icon is passed as both fallback drawables. Unlike the article
            // adapters, no image is set on the view before the load call, and the loader is called
            // even when the URL is null.
            Tools.loadImage(getContext(),data.getImageUrl(),imageView,
                    R.drawable.ic_nav_library, R.drawable.ic_nav_library, null);
        }
    }
}
