/*
 * Binds each ChatPojo into a row with the sender, the message text and a formatted time. A row is
 * aligned to the end when its sender name equals the user name read from SessionManager. Ownership
 * is decided by comparing display names only, so any message carrying that same name is aligned as
 * the user's own.
 */
package app.telvarix.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.boltPojos.ChatPojo;
import app.telvarix.managers.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Chat messages of the sharing session, oldest first. The user's own messages are aligned to the
 * right.
 */
public class BoltChatAdapter extends RecyclerView.Adapter<BoltChatAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ChatPojo> messages;
    private String userName;

    public BoltChatAdapter(Context mContext, ArrayList<ChatPojo> messages) {
        this.mContext = mContext;
        this.messages = messages;
        // The name is read once, at construction. A name changed later is not seen until a new
        // adapter is created.
        userName = SessionManager.getInstance(mContext).getName();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatPojo chat = messages.get(position);
        holder.sender.setText(chat.getName());
        holder.message.setText(chat.getMessage());
        // The timestamp is read as epoch milliseconds and shown in the device's default time zone,
        // as day, short month and 12-hour time with an AM/PM marker. The English locale keeps
        // month names and the marker in English whatever the device language.
        holder.time.setText(new SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH).format(new Date(chat.getTimestamp())));

        // A null sender name falls to START and never counts as the user's own message.
        int gravity = chat.getName() != null && chat.getName().equals(userName) ? Gravity.END : Gravity.START;
        ((LinearLayout) holder.itemView).setGravity(gravity);
        holder.sender.setGravity(gravity);
        holder.message.setGravity(gravity);
        holder.time.setGravity(gravity);
    }

    @Override
    public int getItemCount() {
        // A null message list shows no rows instead of throwing.
        return messages == null ? 0 : messages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView sender;
        TextView message;
        TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.text_chatSender);
            message = itemView.findViewById(R.id.text_chatMessage);
            time = itemView.findViewById(R.id.text_chatTime);
        }
    }
}
