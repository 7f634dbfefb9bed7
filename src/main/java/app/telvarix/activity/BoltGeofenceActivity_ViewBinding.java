/*
 * Looks up the geofence activity's two tab labels and its pager in the window's view tree, stores
 * them in the activity's fields, and sends label clicks to the matching tab handlers; unbind
 * clears all of this once.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.helper.NonSwipeableViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltGeofenceActivity_ViewBinding implements Unbinder {
  private BoltGeofenceActivity target;

  private View view2131231441;

  private View view2131231579;

  @UiThread
  public BoltGeofenceActivity_ViewBinding(BoltGeofenceActivity target) {
    // The window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltGeofenceActivity_ViewBinding(final BoltGeofenceActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent; the text names the field and method for that error.
    view = Utils.findRequiredView(source, R.id.text_geofences, "field 'mGeofenceText' and method 'onClickGeofences'");
    target.mGeofenceText = Utils.castView(view, R.id.text_geofences, "field 'mGeofenceText'", TextView.class);
    // Kept so unbind can detach the click listener.
    view2131231441 = view;
    // Debounced, so rapid repeat taps do not fire the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGeofences();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_vehicles, "field 'mVehiclesText' and method 'onCLickVehicles'");
    target.mVehiclesText = Utils.castView(view, R.id.text_vehicles, "field 'mVehiclesText'", TextView.class);
    view2131231579 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickVehicles();
      }
    });
    target.mGeoPager = Utils.findRequiredViewAsType(source, R.id.viewpager_geofence, "field 'mGeoPager'", NonSwipeableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltGeofenceActivity target = this.target;
    // A second unbind fails here, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGeofenceText = null;
    target.mVehiclesText = null;
    target.mGeoPager = null;

    // Listeners are detached so the views no longer reach the activity.
    view2131231441.setOnClickListener(null);
    view2131231441 = null;
    view2131231579.setOnClickListener(null);
    view2131231579 = null;
  }
}
