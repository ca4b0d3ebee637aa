/*
 * Shows a chat with one contact. Messages come from the local database in pages of MESSAGES_COUNT,
 * and are fetched from the server through MessagesGetter when the local store has none. Incoming
 * messages arrive as local broadcasts whose action is the contact's person id; the receiver is
 * registered in onResume and removed in onPause. Outgoing messages are inserted at position 0
 * before MessageSender runs, and the message id marks their state: 0 pending, -1 failed with
 * retry, above 0 accepted. The activity-scoped BaseViewModel supplies the current person and spy,
 * and MessagingViewModel holds the contact and message list.
 */
package iq.alkafeel.smartschools.student.fragments;

import android.app.NotificationManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.StickyHeaderDecoration;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import iq.alkafeel.smartschools.BaseViewModel;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.customs.views.EditText;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.interfaces.FragmentsInterface;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.Contact_Table;
import iq.alkafeel.smartschools.student.model.Message;
import iq.alkafeel.smartschools.student.model.MessageSendResponse;
import iq.alkafeel.smartschools.student.model.Message_Table;
import iq.alkafeel.smartschools.student.model.Response;
import iq.alkafeel.smartschools.student.model.viewModels.MessagingViewModel;
import iq.alkafeel.smartschools.student.ui.MessagesDateHeaderDecoration;
import iq.alkafeel.smartschools.student.utils.adapters.MessagesListAdapter;
import iq.alkafeel.smartschools.student.utils.getters.MessageSender;
import iq.alkafeel.smartschools.student.utils.getters.MessagesGetter;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.Arrays;
import java.util.List;

/**
 * The host activity must implement MainCallbacks, or onAttach throws; every callback-driven step
 * also checks that mainCallbacks is still set.
 */
public class MessagingFragment extends Fragment implements FragmentsInterface {


    /**
     * Bundle keys for the contact parcel and the opened-from-notification flag set by newInstance.
     */
    private static final String PARAM_CONTACT = "contact";
    private static final String PARAM_FROM_NOTIFICATION = "noti";
    /**
     * Page size for each local query in load and loadMore.
     */
    public static final int MESSAGES_COUNT = 50;
    private MainCallbacks mainCallbacks;
    private EditText editText;
    private ImageView sendBtn;
    private EasyRecyclerView list;
    private MessagesListAdapter adapter;

    private MessagingViewModel viewModel;
    private BaseViewModel baseViewModel;
    /**
     * Stays false until the first onResume finishes, so only later resumes announce messages that
     * were added while paused.
     */
    private boolean notFirstResume;
    private MessagesGetter messagesGetter;
    /**
     * Set by the server callback when a fetch returns no messages; loadMore returns at once while
     * it is true.
     */
    private boolean noMore = false;


    /**
     * Set when reInit runs before the fragment has a context and callbacks, so onCreate can replay
     * it.
     */
    private boolean reInitOnCreate = false;
    private boolean isFromNotification;
    private LinearLayoutManager layoutManager;

    /**
     * Accepts only broadcasts whose action equals the contact's person id and whose message tpy
     * matches the contact's tpy, then puts the message at index 0, the newest slot.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(String.valueOf(viewModel.getContact().getPersonId()))) {

                if(viewModel==null) viewModel = ViewModelProviders.of(MessagingFragment.this).get(MessagingViewModel.class);

                Message m = intent.getParcelableExtra("msg");

                if(m.getTpyId()!=viewModel.getContact().getTpy()) return;
                viewModel.getMessages().add(0,m);


                // Outside RESUMED the list grows but the adapter is not notified here; onResume
                // notifies the range later.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    if (adapter != null) {
                        // Captured before the insert: if the newest message was fully visible
                        // (position 0), the list scrolls to keep the new one in view, otherwise
                        // the reading position stays put.
                        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                        adapter.notifyItemInserted(0);
                        if (firstVisible == 0) list.scrollToPosition(0);
                    }

                }

            }
        }
    };

    /**
     * Resolves the contact from tpy and spyId. When none is stored, a placeholder with person id 0
     * is used, which sends onCreateView straight to the server, whose reply replaces the contact.
     * This path always marks the fragment as opened from a notification.
     */
    public static MessagingFragment newInstance(int tpy, int spyId) {
        Contact contact = SQLite.select().from(Contact.class).where(Contact_Table.tpy.eq(tpy)).and(Contact_Table.spyId.eq(spyId)).querySingle();
        if(contact==null) {
            Tools.crashlyticsLog("contact.tpy: " + tpy+",spyid:"+spyId);

            contact=new Contact(tpy,0,"معلومات الحساب غير متوفرة","",spyId,false);
        }
        return newInstance(contact, true);
    }

    /**
     * Contact and flag go into the arguments bundle so the same values are available after the
     * fragment is recreated.
     */
    public static MessagingFragment newInstance(Contact contact, boolean fromNoti) {

        MessagingFragment fragment = new MessagingFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_CONTACT, contact);
        args.putBoolean(PARAM_FROM_NOTIFICATION, fromNoti);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel= ViewModelProviders.of(this).get(MessagingViewModel.class);
        baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);

        // Without arguments, callbacks or a spy the contact is not set here; onCreateView then
        // falls back to the arguments or the saved contactId.
        if (getArguments() == null || mainCallbacks == null || baseViewModel.getSpy()==null) return;
        Contact contact = getContact();
        Tools.crashlyticsLog("contact = " +contact + "  fromNoti="+isFromNotification);


        if (contact == null) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        viewModel.setContact(contact);
        isFromNotification = getArguments().getBoolean(PARAM_FROM_NOTIFICATION);

        // Person id 0 marks the placeholder contact, so marking read and clearing notifications
        // wait until the server reply supplies the real contact.
        if(contact.getPersonId()>0) {
            setPersonMsgsRead();
            removeNotifications();
        }

        // Replays a reInit requested before the fragment was ready.
        if (reInitOnCreate)
            reInit();

    }

    private Contact getContact() {
        return getArguments().getParcelable(PARAM_CONTACT);
    }

    /**
     * Marks every message from this contact within the current spy as seen in a single UPDATE.
     */
    private void setPersonMsgsRead() {
        SQLite.update(Message.class).set(Message_Table.seen.eq(true))
                .where(Message_Table.sourceId.eq(viewModel.getContact().getPersonId())).and(Message_Table.spyId.eq(baseViewModel.getSpy().getId())).execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(viewModel==null) viewModel= ViewModelProviders.of(this).get(MessagingViewModel.class);
        if(baseViewModel==null) baseViewModel = ViewModelProviders.of(getActivity()).get(BaseViewModel.class);
    }

    /**
     * Runs the query on a background thread, then cancels each stored notification by the fixed
     * tag and the message's notification id.
     */
    private void removeNotifications() {
         new Thread(new Runnable() {
             @Override
             public void run() {
                 List<Message> messages=SQLite.select(Message_Table.notificationId).from(Message.class)
                         .where(Message_Table.notificationId.notEq(0))
                         .and(Message_Table.sourceId.eq(viewModel.getContact().getPersonId()))
                         .and(Message_Table.spyId.eq(baseViewModel.getSpy().getId())).queryList();
                 // The fragment may have detached while the query ran.
                 if((getContext())==null) return;
                 NotificationManager noti=(NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                 if(noti==null) return;
                 for(Message m: messages){
                     noti.cancel("iq.alkafeel.smartschools.sampleschool.5",m.getNotificationId());
                 }
             }
         }).start();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.st_fragment_messaging, container, false);
        list = root.findViewById(R.id.list);
        list.getRecyclerView().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        list.setProgressView(R.layout.st_list_progress);
        // Reverse layout puts position 0 at the bottom, so the newest message (index 0) sits next
        // to the input and older pages appended at the end appear above.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        layoutManager.setStackFromEnd(false);
        list.setLayoutManager(layoutManager);
        // The view model's message list is handed to the adapter here; the receiver and onResume
        // add to that list and then only send notify calls.
        adapter = new MessagesListAdapter(getContext(), viewModel.getMessages(), baseViewModel.getPerson(),viewModel.getContact());
        list.setAdapter(adapter);
        list.showProgress();

        // Falls back first to the arguments, then to the person id saved in onSaveInstanceState.
        if(viewModel.getContact()==null) viewModel.setContact(getContact());

        if(viewModel.getContact()==null){
            int personId=savedInstanceState.getInt("contactId", 0);
            if(personId>0) {
                Contact contact=SQLite.select().from(Contact.class).where(Contact_Table.personId.eq(personId)).querySingle();
                if(contact!=null) viewModel.setContact(contact);
            }
        }

        // Goes to the server for a placeholder contact (person id 0 or below), or when opened from
        // a notification for a contact marked unable to message, so the server reply can refresh
        // that flag; otherwise local messages load first.
        if (viewModel.getContact().getPersonId() <= 0 || (isFromNotification && !viewModel.getContact().isCanMessage())) getMessagesFromServer();
        else {
            load();
            if(!viewModel.getContact().isCanMessage()) {
                // The header tells the user messaging is not allowed, and stopMore stops further
                // paging.
                adapter.addHeader(new CanNotMessageFooter());
                adapter.stopMore();
            }

        }

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Negative positions are ignored, and only messages with a server id open the
                // sheet, so pending (0) and failed (-1) items do nothing.
                if (position < 0) return;
                if (adapter.getItem(position).getId() > 0) {

                    mainCallbacks.showBottomSheet("الرسالة",
                            adapter.getItem(position).getName() +
                                    "\n" + adapter.getItem(position).getText());

                }
            }
        });

        RecyclerView.ItemDecoration headersDecor = new MessagesDateHeaderDecoration(getContext(), adapter);
        list.addItemDecoration(headersDecor);
        // A blank view replaces any empty-state message the list would show.
        list.setEmptyView(new View(getContext()));



        editText = root.findViewById(R.id.st_messaging_send_text);
        sendBtn = root.findViewById(R.id.st_messaging_send_btn);

        initSendView();

        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Lets onCreateView look the contact up again by person id when its arguments give none.
        if (viewModel.getContact() != null)
            outState.putInt("contactId", viewModel.getContact().getPersonId());

        super.onSaveInstanceState(outState);
    }

    /**
     * Input is hidden when the contact cannot be messaged or when either the global or the spy app
     * state is 2 or more.
     */
    private void initSendView() {
         if ((!viewModel.getContact().isCanMessage())
                || Globals.appState >= 2
                ||  baseViewModel.getSpy().getAppState()>=2
                ) {
            sendBtn.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
        } else {
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = editText.getText().toString().trim();
                    // Whitespace-only input is replaced by its trimmed, empty text and nothing is
                    // sent.
                    if (text.length() == 0) {
                        editText.setText(text);
                        return;
                    }
                    // Id 0 marks the message as not yet sent; the date is in seconds.
                    Message message = new Message(0, baseViewModel.getPerson().getId(),
                            viewModel.getContact().getPersonId(), viewModel.getContact().getTpy(),
                            viewModel.getContact().getName(), baseViewModel.getSpy().getYearId(),
                            true, System.currentTimeMillis() / 1000, baseViewModel.getSpy().getId(), text);
                    send(message);

                }
            });
            sendBtn.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After a 250 ms delay, loads up to 50 messages of this spy whose source and destination are
     * both in the pair of the current person and the contact, so both directions are included,
     * newest date first. An empty result falls back to the server.
     */
    private void load() {
        if (mainCallbacks == null||isDetached()) return;
        setMore();
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Integer> userIds= Arrays.asList(baseViewModel.getPerson().getId(),viewModel.getContact().getPersonId());
                SQLite.select().from(Message.class).where(Message_Table.spyId.eq(baseViewModel.getSpy().getId()))
                        .and(Message_Table.sourceId.in(userIds))
                        .and(Message_Table.destId.in(userIds))
                        .limit(MESSAGES_COUNT).orderBy(Message_Table.date,false).async()
                        .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Message>() {
                            @Override
                            public void onListQueryResult(QueryTransaction transaction, @NonNull List<Message> tResult) {
                                if (tResult.size()>0) {
                                    adapter.addAll(tResult);
                                    list.scrollToPosition(0);
                                } else getMessagesFromServer();
                            }
                        }).execute();
            }
        },250);
    }

    /**
     * Runs when the paging footer shows. It takes up to 50 messages with ids below the oldest
     * shown message; for example, if the last item's id is 120, only ids under 120 come back,
     * highest first. An empty page goes to the server. It returns false once paging has ended.
     */
    private boolean loadMore() {
        if (noMore || mainCallbacks == null || isDetached() || viewModel.getContact().getPersonId()==0) return false;
        List<Integer> userIds= Arrays.asList(baseViewModel.getPerson().getId(),viewModel.getContact().getPersonId());

        List<Message> messages = SQLite.select().from(Message.class).where(Message_Table.spyId.eq(baseViewModel.getSpy().getId()))
                .and(Message_Table.sourceId.in(userIds))
                .and(Message_Table.destId.in(userIds))
                .and(Message_Table.id.lessThan(adapter.getItem(adapter.getCount() - 1).getId()))
                .limit(MESSAGES_COUNT).orderBy(Message_Table.id,false).queryList();
        int count = adapter.getCount();
        if (messages.size()==0)  getMessagesFromServer();
        else {
            adapter.addAll(messages);
            // The previous oldest item is redrawn because its date header depends on the item
            // after it, which now exists.
            adapter.notifyItemChanged(count - 1);
            list.scrollToPosition(count - 1);

        }
        return !noMore;
    }

    private void getMessagesFromServer() {
        setMore();

        // The server is asked for messages older than the oldest shown one, or from 0 when the
        // list is empty.
        int lastMessageId = (adapter.getCount() == 0 ? 0 : adapter.getItem(adapter.getCount() - 1).getId());

            messagesGetter = new MessagesGetter(lastMessageId, baseViewModel.getSpy(), viewModel.getContact().getTpy()) {
                @Override
                protected void onPostExecute(Response<Pair<Contact, List<Message>>> response) {
                    super.onPostExecute(response);
                    // The task can finish after the fragment is gone.
                    if (isDetached() || getContext() == null || adapter == null) return;
                    noMore = true;
                    if (response==null) {
                        adapter.stopMore();
                        return;
                    }
                    if(response.getResult()!=null) {
                        if (response.getResult().second.size() > 0)    {

                            int position=adapter.getCount();
                            adapter.addAll(response.getResult().second);
                            setMore();
                            if (position > 0)
                                adapter.notifyItemChanged(position - 1);
                            if(noMore) noMore=false;

                        }

                        // The server contact replaces the local one when the local one is a
                        // placeholder (person id or tpy 0) or when its canMessage flag differs.
                        // The new contact is saved, read state and notifications are handled, and
                        // the app bar and input are rebuilt.
                        if (response.getResult().first != null
                                && (viewModel.getContact().getPersonId() == 0 || viewModel.getContact().getTpy() == 0
                                || viewModel.getContact().isCanMessage() != response.getResult().first.isCanMessage())) {
                            viewModel.setContact(response.getResult().first);
                            viewModel.getContact().save();
                            // The receiver registered in onResume listens for the old person id.
                            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(messageReceiver);
                                LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                                        .registerReceiver(messageReceiver, new IntentFilter(String.valueOf(viewModel.getContact().getPersonId())));
                            }
                            setPersonMsgsRead();
                            removeNotifications();
                            reInit();
                            initSendView();
                            if(!viewModel.getContact().isCanMessage()) {
                                adapter.addHeader(new CanNotMessageFooter());
                                adapter.stopMore();
                            } else adapter.removeAllHeader();
                        }
                    }
                    if(noMore) adapter.stopMore();
                    // Shows the blank empty view when neither store had messages.
                    if (adapter.getCount()==0) list.showEmpty();
                }
            };
            messagesGetter.execute();

    }

    /**
     * The progress footer's show event drives loadMore; clicks on it do nothing.
     */
    private void setMore() {
        adapter.setMore(R.layout.st_list_progress, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                loadMore();
            }

            @Override
            public void onMoreClick() {
            }
        });
    }

    private void send(final Message message) {
        if (getActivity() == null || isDetached() || adapter == null) return;
        // Captured before the insert; when the user was at the bottom it is 0, which after the
        // insert is the new message, so the later notifyItemChanged(first) redraws it.
        int first=layoutManager.findFirstCompletelyVisibleItemPosition();
        adapter.insert(message, 0);
        list.scrollToPosition(0);
        editText.getText().clear();
        // Offline messages are marked failed (-1) at once. Retry removes the item, resets the id
        // to 0 and sends it again, which puts it back at position 0.
        if (!Tools.isNetworkOnline(getContext())) {
            Tools.uiToast(getActivity(), "يرجى التحقق من حالة الاتصال بشبكة الانترنت");
            message.setId(-1);
            adapter.notifyItemChanged(first);
            message.setRetry(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.remove(message);
                    message.setId(0);
                    send(message);
                    list.scrollToPosition( 0);
                }
            });
            return;
        }
        new MessageSender(viewModel.getContact(), baseViewModel.getPerson(), message.getText(), baseViewModel.getSpy().getId()) {

            @Override
            protected void onPostExecute(MessageSendResponse sendResponse) {
                super.onPostExecute(sendResponse);

                if (isDetached() || getContext() == null) return;
                if(sendResponse!=null) {
                    // Status 0 means accepted: the message takes the server id, which also enables
                    // its bottom-sheet click.
                    if (sendResponse.getStatus().status_code == 0) {
                        message.setId(sendResponse.getMessage().getId());
                        message.setDoneAnimated(false);
                    } else {
                        message.setId(-1);
                        // -4: no permission to message this contact
                        if (sendResponse.getStatus().status_code == -4) {
                            // Input is hidden and the contact is stored as unable to message, so
                            // reopening the chat keeps the input hidden; no retry is offered.
                            sendBtn.setVisibility(View.GONE);
                            editText.setVisibility(View.GONE);
                            viewModel.getContact().setCanMessage(false);
                            viewModel.getContact().update();
                            hideKeyboard();
                            Tools.toast(getContext(), "لا تمتلك الصلاحية للمراسلة مع الاستاذ");
                            message.setShowRetry(false);
                        } else {
                            message.setRetry(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    adapter.remove(message);
                                    message.setId(0);
                                    send(message);
                                    list.scrollToPosition(0);
                                }
                            });
                        }
                    }
                }
                else {
                    // A null reply is treated as a failure that can be retried.
                    message.setId(-1);
                    if(first<2) list.scrollToPosition(0);
                    message.setRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.remove(message);
                            message.setId(0);
                            send(message);
                            list.scrollToPosition( 0);
                        }
                    });
                }

                // Skips the redraw when the captured position is past the current item count.
                if( first<adapter.getCount())adapter.notifyItemChanged(first);
            }
        }.execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainCallbacks) {
            mainCallbacks = (MainCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MainCallbacks");
        }
    }

    @Override
    public void onDetach() {
        // The keyboard is hidden while the activity can still be reached, and any pending server
        // fetch is cancelled.
        hideKeyboard();
        super.onDetach();
        mainCallbacks = null;
        if(messagesGetter!=null) messagesGetter.cancel(true);
    }

    private void hideKeyboard() {
        if(getActivity()!=null) {
            View view=getActivity().getCurrentFocus();
            if(view==null)return;
            if(getContext()==null)return;
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Updates the app bar from the contact: the title from the messaging menu item when one
     * exists, the contact name as subtitle, and the contact image as the icon.
     */
    @Override
    public void reInit() {

        // Records the request so onCreate can replay it once the fragment is attached.
        if (getContext() == null || mainCallbacks == null) {
            reInitOnCreate = true;
            return;
        }

        if(baseViewModel.getSparseMenuItems().get(MenuItem.MESSAGING)!=null)
            mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.MESSAGING).getName());

        mainCallbacks.getAppBarManager().showSubTitle();
        mainCallbacks.getAppBarManager().setSubTitleText(viewModel.getContact().getName());
        mainCallbacks.getAppBarManager().setTitleIconUrl(viewModel.getContact().getImageName());
        mainCallbacks.getAppBarManager().getTitleIcon().setName(viewModel.getContact().getName());
        mainCallbacks.getAppBarManager().showIconSubTitle();
        mainCallbacks.getAppBarManager().getTitleIcon().enableOpen(getActivity(),viewModel.getContact().getImageName());
        Tools.loadImage(getContext(),viewModel.getContact().getImageName(),mainCallbacks.getAppBarManager().getTitleIcon());

    }

    @Override
    public void onResume() {
        // The filter action is the contact's person id; getMessagesFromServer registers again when
        // a new contact changes that id.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(messageReceiver, new IntentFilter(String.valueOf(viewModel.getContact().getPersonId())));
        // On later resumes, the messages the view model counts as added after the pause are
        // announced as a range at position 0, the list follows them only if the newest was
        // visible, and their notifications are cleared.
        if (notFirstResume) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();

            int afterPauseMessages=viewModel.getAfterPauseMessages();
            adapter.notifyItemRangeInserted(0,afterPauseMessages);

            if (firstVisible == 0) list.scrollToPosition(0);
            if(afterPauseMessages>0) removeNotifications();
        }
        notFirstResume=true;

        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregistered so the fragment gets no broadcasts while paused.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(messageReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A header id of -1 means no date header. A position gets a header when the next, older item
     * falls on a different day of year, and the oldest item always gets one. For example, items 0
     * and 1 on day 40 and item 2 on day 39 give headers at positions 1 and 2 only.
     */
    private class StickyHeaderAdapter implements StickyHeaderDecoration.IStickyHeaderAdapter<StickyHeaderAdapter.HeaderHolder> {

        private LayoutInflater mInflater;

        StickyHeaderAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public long getHeaderId(int position) {
            // The position one past the last item has no message, so it gets no header.
            if(position==adapter.getCount()) return -1;
            if(position==adapter.getCount()-1) return  position;
            if( adapter.getItem(position).getDayOfYear()==adapter.getItem(position+1).getDayOfYear())
                return -1;
            else return  position;
        }

        @Override
        public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.st_list_messages_header_item, parent, false);
            return new HeaderHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
            // The header shows the date of the newest message of that day.
            viewholder.header.setText(Tools.parseDate(adapter.getItem(position).getDate()));
        }

        class HeaderHolder extends RecyclerView.ViewHolder {

            TextView header;

            HeaderHolder(View itemView) {
                super(itemView);
                header =  itemView.findViewById(R.id.st_message_header_item_text);
            }
        }
    }

    /**
     * Built as an adapter header when the contact cannot be messaged; it shows a centered red
     * notice with fixed text.
     */
    private class CanNotMessageFooter implements RecyclerArrayAdapter.ItemView {

        @Override
        public View onCreateView(ViewGroup parent) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setPadding(8, 8, 8, 8);
            text.setTextColor(getContext().getResources().getColor(R.color.red_m));
            return text;
        }

        @Override
        public void onBindView(View headerView) {
            TextView textView=(TextView)headerView;
            textView.setText( "لا تمتلك الصلاحية للمراسلة مع الاستاذ");
        }
    }
}
