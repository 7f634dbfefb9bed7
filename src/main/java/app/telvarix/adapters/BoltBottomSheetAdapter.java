/*
 * Binds one tile per index of three parallel arrays: image resource, name and type. The row count
 * comes from the image array alone.
 */
package app.telvarix.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.telvarix.R;

/**
 * Tiles of the map bottom sheet. The three arrays are parallel and kept by reference: the map
 * fragment changes their entries in place and then calls notifyDataSetChanged.
 */
public class BoltBottomSheetAdapter extends RecyclerView.Adapter<BoltBottomSheetAdapter.ViewHolder> {

    private int[] imagesList;
    private String[] eventsName;
    private String[] eventsType;

    public BoltBottomSheetAdapter(int[] imagesList, String[] eventsName, String[] eventsType) {
        this.imagesList = imagesList;
        this.eventsName = eventsName;
        this.eventsType = eventsType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the parent's context, since this adapter keeps no Context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The name and type arrays must be at least as long as the image array. For example, six
        // images and five names throw ArrayIndexOutOfBoundsException when position 5 is bound.
        holder.itemImage.setImageResource(imagesList[position]);
        holder.itemName.setText(eventsName[position]);
        holder.itemType.setText(eventsType[position]);
    }

    @Override
    public int getItemCount() {
        // Changes to array entries show up after notifyDataSetChanged, but the row count only
        // changes if imagesList itself is longer or shorter.
        return imagesList.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView itemImage;
        TextView itemName;
        TextView itemType;

        ViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.img_bottomSheetItem);
            itemName = itemView.findViewById(R.id.text_bottomSheetItemName);
            itemType = itemView.findViewById(R.id.text_bottomSheetItemType);
        }
    }
}
