/*
 * Connects the geofence screen's fields to its layout views and wires the select-all toggle's
 * click to onClickSelectDelselectAllGeofence; unbind undoes both. Each lookup uses a required-view
 * helper, so a missing id fails at bind time with a message naming the field.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltShowHIdeGeofenceActivity_ViewBinding implements Unbinder {
  private BoltShowHIdeGeofenceActivity target;

  /**
   * Kept so unbind can remove the click listener set on the toggle.
   */
  private View view2131231380;

  @UiThread
  public BoltShowHIdeGeofenceActivity_ViewBinding(BoltShowHIdeGeofenceActivity target) {
    // Uses the window's decor view as the search root when only the activity is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltShowHIdeGeofenceActivity_ViewBinding(final BoltShowHIdeGeofenceActivity target,
      View source) {
    this.target = target;

    View view;
    target.mGeofenceRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_showHideGeofences, "field 'mGeofenceRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.switch_selectDeselectAllGeofence, "field 'selectAllToggle' and method 'onClickSelectDelselectAllGeofence'");
    target.selectAllToggle = Utils.castView(view, R.id.switch_selectDeselectAllGeofence, "field 'selectAllToggle'", ToggleButton.class);
    view2131231380 = view;
    // The debouncing listener keeps rapid repeated taps from calling the handler back to back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectDelselectAllGeofence();
      }
    });
    target.selectAllText = Utils.findRequiredViewAsType(source, R.id.text_selectAllGeofence, "field 'selectAllText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltShowHIdeGeofenceActivity target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGeofenceRecyclerView = null;
    target.selectAllToggle = null;
    target.selectAllText = null;

    view2131231380.setOnClickListener(null);
    view2131231380 = null;
  }
}
