/*
 * Lists the geofences stored in Realm, opens the map activity to add one, and deletes a row after
 * a rightward swipe once the user confirms. A Realm instance is opened in onAttach and closed in
 * onDetach, and the adapter's query results come from that instance, so onCreateView depends on
 * onAttach having run first. A swipe passes through onSwiped to askToDeletePosition, whose yes
 * button removes the item through the adapter and whose no button redraws the list. updateList
 * swaps in a new adapter over fresh results, but only while the fragment is attached and visible.
 */
package app.telvarix.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.activity.BoltGeofenceMapActivity;
import app.telvarix.adapters.BoltGeofenceAdapter;
import app.telvarix.helper.RecyclerItemTouchHelper;
import app.telvarix.realmModels.GeofenceRealm;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.realm.Realm;
import io.realm.RealmResults;

public class BoltGeofenceFragment extends Fragment implements
		RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

	@BindView(R.id.list_geofenceType)
	RecyclerView geofenceListType;

	/**
	 * Open only between onAttach and onDetach; the adapter's results come from this instance.
	 */
	private Realm realm;
	private Context mContext;
	private BoltGeofenceAdapter mAdapter;

	public BoltGeofenceFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Context mContext) {
		super.onAttach(mContext);
		this.mContext = mContext;
		// Each getDefaultInstance here is paired with the close in onDetach.
		realm = Realm.getDefaultInstance();
	}

	@Override
	public void onDetach() {
		// Closed before super.onDetach, after which the adapter's results from this instance
		// should no longer be read.
		realm.close();
		super.onDetach();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.new_fragment_geofences, container, false);
		ButterKnife.bind(this, rootView);

		geofenceListType.setLayoutManager(new LinearLayoutManager(mContext));
		// findAll returns every stored GeofenceRealm row, and these are handed directly to the
		// adapter.
		mAdapter = new BoltGeofenceAdapter(mContext, realm.where(GeofenceRealm.class).findAll());
		geofenceListType.setAdapter(mAdapter);

		// Registering delegate for swipe on recycler view rows
		RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0,
				ItemTouchHelper.RIGHT, this);
		new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(geofenceListType);

		return rootView;
	}

	@OnClick(R.id.img_addGeofence)
	void onClickAddGeofence() {
		startActivity(new Intent(mContext, BoltGeofenceMapActivity.class));
	}

	// Called when swipe event raised on recycler view's listed rows called from RecyclerItemTouchHelperListener
	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
		// Only rows of BoltGeofenceAdapter lead to a delete prompt; any other holder is ignored.
		if (viewHolder instanceof BoltGeofenceAdapter.ViewHolder) {
			// Takes the row index from the holder itself rather than from the position argument.
			askToDeletePosition(viewHolder.getAdapterPosition());
		}
	}

	/**
	 * Method for confirmation form user that he really want to remove listed item
	 *
	 * @param adapterPosition
	 */
	private void askToDeletePosition(final int adapterPosition) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		// Not cancelable, so the user must choose yes or no; the no branch is what redraws the
		// swiped row.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(R.string.alert_title_delete_geofence_row);
		alertDialogBuilder.setMessage(getString(R.string.alert_are_you_sure));

		alertDialogBuilder.setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes the row at the index captured when the dialog was built.
				mAdapter.removeItem(adapterPosition);
				Toast.makeText(mContext, getString(R.string.toast_item_removed), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		alertDialogBuilder.setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rebinding every row brings back the swiped-away row, since nothing was removed.
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});

		alertDialogBuilder.create().show();
	}

	/**
	 * update listing of this screen
	 *
	 * @param geofenceModels results of {@link GeofenceRealm}
	 */
	public void updateList(RealmResults<GeofenceRealm> geofenceModels) {
		// When detached or not visible, the call does nothing and the list keeps its current
		// results.
		if (!isDetached()) {
			if (isVisible()) {
				// Replacing mAdapter means later swipe deletions act on these new results.
				mAdapter = new BoltGeofenceAdapter(mContext, geofenceModels);
				geofenceListType.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
