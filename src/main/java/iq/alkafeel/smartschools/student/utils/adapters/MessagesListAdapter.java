/*
 * Shows a chat thread, laying out every message with one layout and restyling its bubble by state.
 * getViewType maps a message id to a state: a positive id is delivered (1), zero is waiting to be
 * sent (2), a negative id is forbidden (3), and header positions are 0. Delivered messages
 * addressed to the local person sit on the left in the received color; other delivered messages
 * sit on the right in the sent color with a one-time burst animation. Waiting messages slide in
 * once, and forbidden ones get forbidden colors and may show a retry button. Below API 21,
 * drawables tinted in the constructor replace the background; otherwise the existing background
 * gets a tint list.
 */
package iq.alkafeel.smartschools.student.utils.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.Message;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

import xyz.hanks.library.bang.SmallBangView;

public class MessagesListAdapter extends RecyclerArrayAdapter<Message> {

    /**
     * These tinted bubbles are used only when isPreLollipop is true. The sent, forbidden and
     * waiting bubbles share the sent_message_bg shape with different tints.
     */
    private Drawable receivedDrawable;
    private Drawable sentDrawable;
    private Drawable forbiddenDrawable;
    private Drawable waitingDrawable;
    private boolean isPreLollipop;

    class Holder extends BaseViewHolder<Message>{

        TextView text;
        ImageView sentDone;
        TextView date;
        LinearLayoutCompat container;
        ImageView retry;
        SmallBangView smallBangView;
        LinearLayout dateCheckContainer;

        public Holder(View itemView) {
            super(itemView);
            text = $(R.id.st_message_item_text);
            date = $(R.id.st_message_item_date);
            sentDone = $(R.id.st_message_item_sent_done);
            container = $(R.id.st_message_item_container);
            retry = $(R.id.st_message_item_retry);
            smallBangView = $(R.id.st_message_item_sent_done_bang);
            dateCheckContainer = $(R.id.st_message_item_dateCheckContainer);
        }

        @Override
        public void setData(final Message data) {
            // Each bind first resets the bubble to the right-aligned sent placement, dark-on-light
            // text colors and a hidden retry button, then overrides these per state. This way the
            // styling of the holder's previous message does not carry over.
            super.setData(data);
            text.setText(data.getText());
            date.setText(Tools.parseTimeOnly(data.getDate()));
            text.setTextColor(getContext().getResources().getColor(android.R.color.primary_text_light_nodisable));
            date.setTextColor(getContext().getResources().getColor(android.R.color.secondary_text_light));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // Margins are in pixels, using the whole-number density. For example, a density of 3
            // gives 96 px on the left and 24 px on the right.
            params.leftMargin =  32*dp;
            params.rightMargin = 8*dp;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            retry.setVisibility(View.GONE);
            // The state is computed from the holder's adapter position, which counts headers;
            // getViewType subtracts the header count itself.
            if(getViewType(getAdapterPosition())==1){
                // A delivered message whose destination id equals the local person's id is
                // incoming, so it moves to the left with the wider margin on the right.
                if(data.getDestId()==maPerson.getId()){
                    smallBangView.setVisibility(View.GONE);
                    if(isPreLollipop)
                        container.setBackground(receivedDrawable);
                    else setTint(container, R.color.received_message);
                    params.leftMargin =  8*dp;
                    params.rightMargin = 32*dp;
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }else {
                    smallBangView.setVisibility(View.VISIBLE);
                    // The done flag is stored on the message itself, so the burst plays only the
                    // first time the message is bound, not on every rebind after scrolling.
                    if(!data.isDoneAnimated()){
                    smallBangView.setSelected(true);
                    // The animation is posted so that it runs after the view has been laid out;
                    // any exception it throws is printed and ignored.
                    smallBangView.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                smallBangView.likeAnimation();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    data.setDoneAnimated(true);
                    }
                    if(isPreLollipop)
                        container.setBackground(sentDrawable);
                    else setTint(container, R.color.sent_message);
                }
            }
            else if(getViewType(getAdapterPosition())==2){
                smallBangView.setVisibility(View.INVISIBLE);
                if(isPreLollipop)
                    container.setBackground(waitingDrawable);
                else setTint(container, R.color.waiting_message);
                // The slide-in likewise plays once per message, tracked by the message's own
                // animated flag.
                if(!data.isAnimated()){
                    final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.up_from_down);
                    itemView.startAnimation(animation);
                    data.setAnimated(true);
                }
            }
            else {
                //Forbidden
                smallBangView.setVisibility(View.INVISIBLE);
                // The retry button appears only when the message asks for it, and it uses the
                // message's own listener.
                if(data.isShowRetry()){
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(data.getRetry());
                }
                if(isPreLollipop)
                    container.setBackground(forbiddenDrawable);
                else setTint(container, R.color.forbidden);
                // A forbidden bubble switches to light text on its dark fill.
                text.setTextColor(getContext().getResources().getColor(android.R.color.primary_text_dark_nodisable));
                date.setTextColor(Color.parseColor("#f2f2f2"));
            }
            // The params were changed in place; setting them back makes the view lay out again
            // with the chosen side and margins.
            container.setLayoutParams(params);
        }
    }

    private int dp;
    private Person maPerson;
    private LayoutInflater layoutInflater;

    public MessagesListAdapter(Context context, List<Message> objects, Person maPerson, Contact contact) {
        super(context, objects);
        this.maPerson = maPerson;
        layoutInflater =  LayoutInflater.from(context);
        // The density is truncated to an int; for example, 1.5 becomes 1 and 2.75 becomes 2, so
        // margins based on dp round down on such screens.
        dp = (int)getContext().getResources().getDisplayMetrics().density;
        sentDrawable = getContext().getResources().getDrawable(R.drawable.sent_message_bg);
        sentDrawable = tintDrawable(sentDrawable,ColorStateList.valueOf(getContext().getResources().getColor(R.color.sent_message)));
        receivedDrawable = getContext().getResources().getDrawable(R.drawable.recieved_message_bg);
        receivedDrawable = tintDrawable(receivedDrawable,ColorStateList.valueOf(getContext().getResources().getColor(R.color.received_message)));
        forbiddenDrawable = getContext().getResources().getDrawable(R.drawable.sent_message_bg);
        forbiddenDrawable = tintDrawable(forbiddenDrawable,ColorStateList.valueOf(getContext().getResources().getColor(R.color.red_m)));
        waitingDrawable = getContext().getResources().getDrawable(R.drawable.sent_message_bg);
        waitingDrawable = tintDrawable(waitingDrawable,ColorStateList.valueOf(getContext().getResources().getColor(R.color.waiting_message)));
        // Below API 21, setData sets these tinted drawables instead of applying a background tint.
        isPreLollipop = Build.VERSION.SDK_INT<21;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // The received layout serves every state, and setData moves and recolors it.
        return new Holder(layoutInflater.inflate(R.layout.st_list_message_item_recieved,parent,false));
    }

    @Override
    public int getViewType(int position) {
        // Headers come first and get type 0, and later positions are shifted by the header count.
        // For example, with one header, position 3 reads message 2; an id of 15 gives 1, 0 gives 2
        // and -4 gives 3.
        if(position<getHeaderCount())
            return 0;
        int modifiedPosition = position-getHeaderCount();
        return getItem(modifiedPosition).getId()>0?1:(getItem(modifiedPosition).getId()==0?2:3);
    }

    private void setTint(View v,@ColorRes int res){
        // Tints the view's existing background in place rather than replacing it.
        ViewCompat.setBackgroundTintList(v,ColorStateList.valueOf(getContext().getResources().getColor(res)));
    }

    public Drawable tintDrawable (Drawable drawable, ColorStateList colors) {
        // The tint is set on the wrapped drawable, so callers use the returned drawable rather
        // than the one passed in.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
