/*
 * Draws ChatRowClass rows as chat bubbles for ChatActivity's message list. Rows enter through add,
 * which updates the adapter's own list and ArrayAdapter's so change notifications fire. getView
 * fills in text and time, shows or hides the day header, aligns the bubble by direction and side,
 * and opens a copy and share sheet when the text is tapped.
 */
package iq.alkafeel.smartschools.staff;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.ShareCopyBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own list alongside ArrayAdapter's; count and items are served from messageList, so
 * rows must only be added through add().
 */
public class ChatArrayAdapter extends ArrayAdapter<ChatRowClass> {


    /**
     * Kept for building the bottom sheet dialog in getView.
     */
    Context context;
    private List<ChatRowClass> messageList = new ArrayList<ChatRowClass>();
    public ChatArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }


    /**
     * Replaced on each getView call, and click listeners read this field when tapped, so a tap
     * uses the most recently built dialog, given the tapped row's text.
     */
    private ShareCopyBottomSheetDialog bottomSheetDialog;

    @Override
    public void add(ChatRowClass object) {
        // Both lists are updated so notifications from super.add and the count from messageList
        // stay in step.
        messageList.add(object);
        super.add(object);
    }


    @Override
    public int getCount() {
        return this.messageList.size();
    }

    @Override
    public ChatRowClass getItem(int index) {
        return this.messageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A row is inflated only when none is recycled; every field below is set on each call so a
        // reused row keeps nothing from its last item.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.te_chat_row, parent, false);
        }

        ChatRowClass chatRow = getItem(position);
        LinearLayout layout = convertView.findViewById(R.id.message_layout);
        TextView chattext = convertView.findViewById(R.id.message_text);
        TextView time = convertView.findViewById(R.id.message_time);
        TextView date = convertView.findViewById(R.id.message_date);

        time.setText(chatRow.time);
        chattext.setText(chatRow.message);

        bottomSheetDialog = new ShareCopyBottomSheetDialog(context,R.id.st_list_popup_title,R.id.st_list_popup_copy,R.id.st_list_popup_share);

        chattext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.setText(chattext.getText().toString());
                bottomSheetDialog.setTitleText("الرسالة");
                bottomSheetDialog.show();
            }
        });


        // "empty" marks a row on the same day as the one before it, so no header is shown.
        if (chatRow.date.equals("empty")) {
            date.setVisibility(View.GONE);
        } else {
            date.setVisibility(View.VISIBLE);
            date.setText(chatRow.date);
        }


        // For "ltr", left rows sit at the start and others at the end; "rtl" swaps the two.
        if (chatRow.direction.equals("ltr")) {
            if (chatRow.left) {
                layout.setGravity(Gravity.START);
            } else {
                layout.setGravity(Gravity.END);
            }
        } else if (chatRow.direction.equals("rtl")) {
            if (chatRow.left) {
                layout.setGravity(Gravity.END);
            } else {
                layout.setGravity(Gravity.START);
            }

        }

        // depending on if the message is from us or them we display it differently
        chattext.setBackgroundResource(chatRow.left ? R.drawable.received_message : R.drawable.sent_message);



        return convertView;

    }

}
