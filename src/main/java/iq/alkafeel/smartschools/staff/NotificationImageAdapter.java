/*
 * Shows a notification's images from their links. setData() builds a thumbnail link from each link
 * by prefixing its last path segment with "thumb_", then loads it through Tools.loadImage, passing
 * R.raw.file_download and R.drawable.ic_error with it.
 */
package iq.alkafeel.smartschools.staff;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

public class NotificationImageAdapter extends RecyclerArrayAdapter<String> {
    Activity activity ;
    public NotificationImageAdapter(Activity context, List<String> objects) {
        super(context, objects);
        activity = context ;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.te_noti_images_item, parent, false);

        return new Holder(itemView);
    }

    class Holder extends BaseViewHolder<String>{
        ImageView imageView;
        public Holder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            try {
                // load the thumbnail: prefix the file name with "thumb_"
                String[] parts = data.split("/");
                parts[parts.length - 1] = "thumb_" + parts[parts.length - 1];
                String joined = "";
                for (String part :parts){
                    joined += part +"/";
                }
                data = joined.substring(0, joined.length() - 1);
                Tools.loadImage(activity,data ,imageView, R.raw.file_download,R.drawable.ic_error,null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
