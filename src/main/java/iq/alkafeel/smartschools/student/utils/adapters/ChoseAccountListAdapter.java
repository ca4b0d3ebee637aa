/*
 * Lists the accounts the user can switch between, each row with a name and a round avatar. The
 * person passed to the constructor marks the current account, whose avatar is loaded with a blue
 * border. Tapping any row forwards that row's Person to the MainCallbacks that the context must
 * implement.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

public class ChoseAccountListAdapter extends RecyclerView.Adapter<ChoseAccountListAdapter.Holder> {
    private LayoutInflater layoutInflater;
    private Person person;
    private Context context;
    private List<Person> personList;
    private MainCallbacks mainCallbacks;


    /**
     * The context is cast to MainCallbacks, so a context that does not implement it throws
     * ClassCastException here. person must be non-null, because every bind reads its id.
     */
    public ChoseAccountListAdapter(@NonNull Context context,@NonNull List<Person> personList,Person person) {
        layoutInflater=LayoutInflater.from(context);
        this.context=context;
        mainCallbacks=(MainCallbacks)context;
        this.personList=personList;
        this.person=person;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.st_nav_chose_account_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {

        // holder.getAdapterPosition() is read instead of the position parameter; while binding,
        // both point at the same item.
        holder.textView.setText(personList.get(holder.getAdapterPosition()).getName());

        // the current account gets a highlighted border
        if (personList.get(holder.getAdapterPosition()).getId()==person.getId()) {

            // For the current account the image URL comes from the person field, not from the list
            // entry, with border width argument 4 and the blue_500 color.
            Tools.loadCircleImage(context,person.getImageUrl(),holder.imageView,4,
                    ContextCompat.getColor(context,R.color.blue_500),R.drawable.st_ic_person,R.drawable.st_ic_person);
        } else {
            // Other accounts get border width 0 and color argument -1, with the same person icon
            // as both fallbacks.
            Tools.loadCircleImage(context ,personList.get(holder.getAdapterPosition()).getImageUrl(),
                    holder.imageView,0,-1,R.drawable.st_ic_person,R.drawable.st_ic_person);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is resolved when the tap happens, so the Person handed over is
                // whatever the list holds at that adapter position at that moment.
                mainCallbacks.onAccountClicked(personList.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // personList is read directly, so changes to the list show only after the adapter is
        // notified.
        return personList.size();
    }

    class  Holder extends RecyclerView.ViewHolder{
        View view;
        ImageView imageView;
        TextView textView;

        public Holder(View itemView) {
            super(itemView);
            view =itemView;

            imageView=itemView.findViewById(R.id.st_account_chose_list_item_image);
            textView=itemView.findViewById(R.id.st_account_chose_list_item_name);
        }
    }
}
