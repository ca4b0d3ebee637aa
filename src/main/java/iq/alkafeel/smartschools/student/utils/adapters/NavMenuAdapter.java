/*
 * Fills a navigation menu list from MenuItem entries, with one row per item showing a name and an
 * icon. Rows whose state is above 1 are drawn disabled and grey. Other rows are set back to the
 * background and text colours saved when the holder was made. A click on a row is forwarded to the
 * host, which must implement MainCallbacks.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;

import java.util.List;

public class NavMenuAdapter extends RecyclerView.Adapter<NavMenuAdapter.Holder> {

    private List<MenuItem> menuItems;
    private Context context;
    private LayoutInflater layoutInflater;
    private MainCallbacks callbacks;
    private boolean isSecMenu = false;
    private MenuItem selectedItem;
    private View selectedView;
    private int selectedPosition;

    /**
     * The context doubles as the click target. A context that is not a MainCallbacks fails here
     * with a RuntimeException that names its class, rather than failing later on the first click.
     */
    public NavMenuAdapter(Context context, List<MenuItem> menuItems) {
        this.menuItems = menuItems;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        if (callbacks == null && context!=null){
            if (context instanceof MainCallbacks){
                callbacks = (MainCallbacks) context;
            }
            else {
                throw new RuntimeException(context.getClass().getName() + " must implement " + MainCallbacks.class.getName());
            }
        }
    }

    public NavMenuAdapter(Context context, List<MenuItem> menuItems, boolean isSecondaryMenu) {
        this(context, menuItems);
        this.isSecMenu = isSecondaryMenu;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.st_nav_menu_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int p) {
        // The item is read at the holder's current adapter position.
        final MenuItem menuItem = menuItems.get(holder.getAdapterPosition());

        holder.text.setText(menuItem.getName());

        // An icon value of 0 means the item has none, so the generic person icon is shown. Setting
        // the icon in both branches keeps a recycled row from showing the previous item's icon.
        if (menuItem.getIcon() == 0)
            holder.icon.setImageResource(R.drawable.st_ic_person);
        else
            holder.icon.setImageResource(menuItem.getIcon());

        // States above 1 render as disabled and greyed. Other states get back the enabled look
        // the row was made with, so a recycled view does not keep the disabled one.
        if (menuItem.getState() > 1) {
            holder.itemView.setEnabled(false);
            holder.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.black_54));
        } else {
            holder.itemView.setEnabled(true);
            holder.itemView.setBackground(holder.background);
            holder.text.setTextColor(holder.textColors);
        }

        // The listener captures this bind's item, so a recycled row forwards whichever item it
        // shows now. Android does not fire the click on a row disabled above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onNavMenuItemClick(menuItem);
            }
        });


    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    public View getSelectedView() {
        return selectedView;
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;
        Drawable background;
        ColorStateList textColors;

        public Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.st_nav_menu_item_icon);
            text = itemView.findViewById(R.id.st_nav_menu_item_text);
            // These values are read straight after inflation, before any bind greys the row. They
            // are the exact look the enabled branch restores.
            background = itemView.getBackground();
            textColors = text.getTextColors();

        }
    }

}
