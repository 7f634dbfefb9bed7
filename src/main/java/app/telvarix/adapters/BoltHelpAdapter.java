/*
 * Lists help contact entries, each a phone number or email string, in a RecyclerView and reports
 * taps to a delegate. onBindViewHolder formats each string, underlines it and attaches a click
 * listener to the row layout. That listener passes the bound position to
 * RecyclerViewItemTouchDelegate.onItemTouch, so the delegate decides what a tap does.
 */
package app.telvarix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.interfaces.RecyclerViewItemTouchDelegate;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BoltHelpAdapter extends RecyclerView.Adapter<BoltHelpAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied; binding and getItemCount read it directly, so changes the
     * caller makes show up once the adapter is notified.
     */
    private ArrayList<String> contactList;
    private RecyclerViewItemTouchDelegate delegate;

    public BoltHelpAdapter (Context mContext, ArrayList<String> contactList, RecyclerViewItemTouchDelegate delegate){
        this.mContext = mContext;
        this.contactList = contactList;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public BoltHelpAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_item_row_help,parent,false);//Inflating the layout
        return new ViewHolder(view);//Returning the created object//
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String number = contactList.get(position);
        // Strings containing @ are shown as they are; other strings get a +91- prefix unless they
        // start with 0, so 9876500000 shows as +91-9876500000 while 0123456789 stays unchanged.
        if(number.contains("@")){
            holder.contactDetails.setText(number);
        }else{
            if(!number.startsWith("0")){
                holder.contactDetails.setText("+91-" +number);
            }else {
                holder.contactDetails.setText(number);
            }
        }
        // ORing the flag adds underline while keeping the view's existing paint flags.
        holder.contactDetails.setPaintFlags(holder.contactDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Each bind replaces the previous listener, and the position captured is the one at bind
        // time, so it can be out of date if items move without a rebind.
        holder.helpMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onItemTouch(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    /**
     * ButterKnife fills both fields from the row view, so the row layout must contain both IDs.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.text_contactDetails)
        TextView contactDetails;
        @BindView(R.id.layout_mainHelp)
        LinearLayout helpMain;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }
}
