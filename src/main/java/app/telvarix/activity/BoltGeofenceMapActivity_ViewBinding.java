/*
 * Looks up the geofence map activity's seek bar, action menu and search icon in the window's view
 * tree and stores them in its fields, then wires the search and submit icons to their click
 * methods; unbind reverses this and can run only once.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.SeekBar;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class BoltGeofenceMapActivity_ViewBinding implements Unbinder {
  private BoltGeofenceMapActivity target;

  private View view2131231109;

  private View view2131231114;

  @UiThread
  public BoltGeofenceMapActivity_ViewBinding(BoltGeofenceMapActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltGeofenceMapActivity_ViewBinding(final BoltGeofenceMapActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar_geofenceMap, "field 'seekBar'", SeekBar.class);
    target.menuMultipleActions = Utils.findRequiredViewAsType(source, R.id.multiple_actions, "field 'menuMultipleActions'", FloatingActionsMenu.class);
    view = Utils.findRequiredView(source, R.id.img_searchPlaces, "field 'img_searchPlaces' and method 'searchPlaces'");
    target.img_searchPlaces = Utils.castView(view, R.id.img_searchPlaces, "field 'img_searchPlaces'", AppCompatImageView.class);
    view2131231109 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchPlaces();
      }
    });
    // The submit icon is only wired for clicks; no field holds it, so unbind clears just its
    // listener.
    view = Utils.findRequiredView(source, R.id.img_submitGeo, "method 'submitGeofence'");
    view2131231114 = view;
    // Debounced, so a fast double tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitGeofence();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltGeofenceMapActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the bound views.
    target.seekBar = null;
    target.menuMultipleActions = null;
    target.img_searchPlaces = null;

    // Both stored views lose their listeners so they stop calling into the activity.
    view2131231109.setOnClickListener(null);
    view2131231109 = null;
    view2131231114.setOnClickListener(null);
    view2131231114 = null;
  }
}
