/*
 * Shows the name of each BoltFollowerRealm in the given results, one text row per follower.
 */
package app.telvarix.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.realmModels.BoltFollowerRealm;

import io.realm.RealmResults;

/**
 * People following the shared vehicle.
 */
public class BoltFollowerAdapter extends RecyclerView.Adapter<BoltFollowerAdapter.ViewHolder> {

    private Context mContext;
    private RealmResults<BoltFollowerRealm> followerList;

    public BoltFollowerAdapter(Context mContext, RealmResults<BoltFollowerRealm> followerList) {
        this.mContext = mContext;
        this.followerList = followerList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_follower, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The name is the only field of the follower that is shown.
        holder.followerName.setText(followerList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // Null results give zero rows instead of throwing.
        return followerList == null ? 0 : followerList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView followerName;

        ViewHolder(View itemView) {
            super(itemView);
            followerName = itemView.findViewById(R.id.text_followerName);
        }
    }
}
