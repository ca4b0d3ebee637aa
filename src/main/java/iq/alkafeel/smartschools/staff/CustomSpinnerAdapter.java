/*
 * Shows topic titles in a spinner. getCount follows the given list, and each getView inflates a
 * new row and sets its text to the title at that index.
 */
package iq.alkafeel.smartschools.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import iq.alkafeel.smartschools.R;

import java.util.List;

public class CustomSpinnerAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<Topics> topics;

    public CustomSpinnerAdapter(Context applicationContext, List<Topics> topics) {
        this.context = applicationContext;
        this.topics = topics;
        inflater = LayoutInflater.from(applicationContext);
    }
    @Override
    public int getCount() {
        return topics.size();
    }
    @Override
    public Object getItem(int i) {
        return null;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed-in view is ignored, so every call inflates a fresh row.
        view = inflater.inflate(R.layout.te_custom_spinner_items, null);
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(topics.get(i).title);
        return view;
    }
}
