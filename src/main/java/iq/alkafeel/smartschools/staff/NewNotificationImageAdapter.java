/*
 * Shows the URIs of the pictures picked for a new notification as images, each with a delete
 * button. OnCreateViewHolder inflates each row, and setData() loads the picture with Glide, scaled
 * to fit, and lets the view open it. A tap on the delete button removes that row's item from the
 * adapter's data.
 */
package iq.alkafeel.smartschools.staff;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.OpenImageView;

import java.util.List;

public class NewNotificationImageAdapter extends RecyclerArrayAdapter<Uri> {
    Activity activity ;
    public NewNotificationImageAdapter(Activity context, List<Uri> objects) {
        super(context, objects);
        activity = context ;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.te_newnoti_images_item, parent, false);

        return new Holder(itemView);
    }

    class Holder extends BaseViewHolder<Uri>{
        OpenImageView imageView;
        ImageView deleteImage ;
        public Holder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            deleteImage = itemView.findViewById(R.id.deleteimage);
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getDataPosition() gives the row's place in the data list, so the entry
                    // removed is the one this row shows.
                    remove(getDataPosition());
                }
            });


        }

        @Override
        public void setData(Uri uri) {
            super.setData(uri);
            // Any exception while binding is printed and the row is left with whatever it showed
            // before.
            try {
                imageView.enableOpen(activity, uri);
                RequestOptions options = new RequestOptions()
                        .fitCenter();
                Glide.with(getContext()).load(uri).apply(options).into(imageView);


            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
