/*
 * Shows the chat thread from stored messages in a list, sends typed text through
 * BoltFirebaseHandler and tells it whether the user is typing. onCreateView loads the stored
 * messages into an adapter, and refreshMessageList swaps in a new adapter over a fresh list. Bus
 * events for a sent chat and for typing status arrive only between onStart and onStop, and always
 * on the main thread, so they can touch views directly. Every layout change of the list scrolls it
 * to the newest message, so the latest one stays in view when the list's size changes.
 */
package app.telvarix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.adapters.BoltChatAdapter;
import app.telvarix.boltPojos.ChatPojo;
import app.telvarix.eventBus.ChatSentEvent;
import app.telvarix.eventBus.UserTypingStatus;
import app.telvarix.helper.BoltFirebaseHandler;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoltChatFragment extends Fragment implements View.OnLayoutChangeListener {

    @BindView(R.id.list_boltChat)
    RecyclerView chatList;

    @BindView(R.id.img_sendChat)
    AppCompatImageView sendButtonImage;

    @BindView(R.id.editText_chat)
    EditText editText;

    @BindView(R.id.text_userTypingStatus)
    TextView typingTextView;

    /**
     * Set in onAttach, which runs before onCreateView, so adapters and handlers built later always
     * get a context.
     */
    private Context mContext;

    private BoltChatAdapter adapter;

    private ArrayList<ChatPojo> messages;

    private SessionManager mSessionManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_chat, container, false);
        ButterKnife.bind(this,view);

        chatList.setLayoutManager(new LinearLayoutManager(mContext));

        messages = new ArrayList<ChatPojo>();
        messages = RealmManager.getChatMessages();

        // The adapter is built over the list read from RealmManager at this point;
        // refreshMessageList later replaces it with an adapter over a new list.
        adapter = new BoltChatAdapter(mContext,messages);
        chatList.setAdapter(adapter);

        // Added only after the adapter is set, so onLayoutChange never finds the list without an
        // adapter.
        chatList.addOnLayoutChangeListener(this);

        return view;
    }

    //Button clicks
    @OnClick(R.id.img_sendChat)
    public void sendChatMessage() {
        // Only text that is exactly empty or exactly one space is held back; two spaces or a tab
        // are sent as they are. Clearing the field afterwards also fires textChangeListener with
        // empty text, which reports that the user is not typing.
        if(!editText.getText().toString().equals("") && !editText.getText().toString().equals(" ")) {
            BoltFirebaseHandler.getInstance(mContext).sendChat(mSessionManager.getName(), editText.getText().toString());
            editText.setText("");
            hideKeyboard();
        }
    }

    //Text change listener
    @OnTextChanged(value = R.id.editText_chat , callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void textChangeListener() {
        // Runs on every edit: any text reports typing, and an empty field reports not typing,
        // including when a send or a sent event clears it.
        if(!editText.getText().toString().equals(""))
            BoltFirebaseHandler.getInstance(mContext).updateTypingStatus(true);
        else
            BoltFirebaseHandler.getInstance(mContext).updateTypingStatus(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatSentEvent(ChatSentEvent event) {
        // Only the event code checked here clears the field and hides the keyboard; events with
        // any other code are ignored.
        if(event.getEvent() == 100017) {
            editText.setText("");
            hideKeyboard();
        }
    }

    /**
     * Makes a new adapter instead of updating the old one, so the messages field still holds the
     * list read in onCreateView. It must run after onCreateView, because chatList is bound there.
     */
    public void refreshMessageList(ArrayList<ChatPojo> messages) {
        adapter = new BoltChatAdapter(mContext,messages);
        chatList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void typingEvent(UserTypingStatus status) {
        // GONE rather than INVISIBLE, so the status line gives its space back while nobody is
        // typing.
        if(status.isTyping())
            typingTextView.setVisibility(View.VISIBLE);
        else
            typingTextView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a second onStart without a matching onStop from registering twice, which
        // EventBus refuses.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Asks the input method service to close the soft keyboard for the window of the focused view.
     */
    public void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = getActivity().getCurrentFocus();
        // With nothing focused, a new view that is not attached stands in, so there is still a
        // view to take a window token from.
        if (v == null)
            v = new View(getActivity());
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Scrolls to the last index, count minus one: 25 messages scroll to position 24. The count
        // check keeps an empty list from scrolling to -1, and isVisible skips layouts that happen
        // while the fragment is hidden.
        if(isVisible() && chatList.getAdapter().getItemCount() > 0)
            chatList.smoothScrollToPosition(chatList.getAdapter().getItemCount()-1);
    }
}
