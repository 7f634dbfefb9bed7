/*
 * Binds the geofence list fragment's RecyclerView field and forwards clicks on the add image to
 * onClickAddGeofence. The add image is not a fragment field, so it is kept only here. This lets
 * unbind clear its listener after nulling the list field. unbind works once and throws if
 * repeated.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltGeofenceFragment_ViewBinding implements Unbinder {
  private BoltGeofenceFragment target;

  private View view2131231063;

  @UiThread
  public BoltGeofenceFragment_ViewBinding(final BoltGeofenceFragment target, View source) {
    this.target = target;

    View view;
    target.geofenceListType = Utils.findRequiredViewAsType(source, R.id.list_geofenceType, "field 'geofenceListType'", RecyclerView.class);
    // The id must exist in source or this throws, with a message naming the handler method.
    view = Utils.findRequiredView(source, R.id.img_addGeofence, "method 'onClickAddGeofence'");
    view2131231063 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddGeofence();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltGeofenceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.geofenceListType = null;

    // This kept reference is the only route to the add image's listener.
    view2131231063.setOnClickListener(null);
    view2131231063 = null;
  }
}
