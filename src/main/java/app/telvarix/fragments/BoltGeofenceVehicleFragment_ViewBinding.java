/*
 * Binds the vehicle geofence fragment's search text view and list, and forwards taps on that text
 * view to onClickSelectVehicle. The text view is both a fragment field and the click source, so it
 * is also kept here. unbind nulls both fragment fields and then clears that listener through the
 * kept reference. unbind throws if called a second time.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltGeofenceVehicleFragment_ViewBinding implements Unbinder {
  private BoltGeofenceVehicleFragment target;

  private View view2131231531;

  @UiThread
  public BoltGeofenceVehicleFragment_ViewBinding(final BoltGeofenceVehicleFragment target,
      View source) {
    this.target = target;

    View view;
    // The id must exist or this throws, with a message naming both the field and the method.
    view = Utils.findRequiredView(source, R.id.text_searchedItemGeofence, "field 'searchedVehicle' and method 'onClickSelectVehicle'");
    // Throws if the found view is not a TextView.
    target.searchedVehicle = Utils.castView(view, R.id.text_searchedItemGeofence, "field 'searchedVehicle'", TextView.class);
    view2131231531 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectVehicle();
      }
    });
    target.geofenceList = Utils.findRequiredViewAsType(source, R.id.list_geofenceList, "field 'geofenceList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltGeofenceVehicleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchedVehicle = null;
    target.geofenceList = null;

    // Needed because target.searchedVehicle was nulled just above.
    view2131231531.setOnClickListener(null);
    view2131231531 = null;
  }
}
