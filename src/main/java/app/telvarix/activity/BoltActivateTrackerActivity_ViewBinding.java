/*
 * Looks up the activity's three toggles and activate text by resource id and assigns them to its
 * fields. It also routes clicks on the activate text to activateTracker, and unbind later clears
 * those fields and the listener.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltActivateTrackerActivity_ViewBinding implements Unbinder {
  private BoltActivateTrackerActivity target;

  /**
   * Keeps the activate view so unbind can detach its click listener.
   */
  private View view2131231410;

  @UiThread
  public BoltActivateTrackerActivity_ViewBinding(BoltActivateTrackerActivity target) {
    // Uses the window's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltActivateTrackerActivity_ViewBinding(final BoltActivateTrackerActivity target,
      View source) {
    this.target = target;

    View view;
    // The required-view lookups throw, naming the field, if the id is absent or the view has
    // another type.
    target.cb1 = Utils.findRequiredViewAsType(source, R.id.checkbox1, "field 'cb1'", ToggleButton.class);
    target.cb2 = Utils.findRequiredViewAsType(source, R.id.checkbox2, "field 'cb2'", ToggleButton.class);
    target.cb3 = Utils.findRequiredViewAsType(source, R.id.checkbox3, "field 'cb3'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.text_activateTracker, "field 'activate' and method 'activateTracker'");
    target.activate = Utils.castView(view, R.id.text_activateTracker, "field 'activate'", TextView.class);
    view2131231410 = view;
    // The debouncing listener drops extra clicks that arrive before it resets.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activateTracker();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltActivateTrackerActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb1 = null;
    target.cb2 = null;
    target.cb3 = null;
    target.activate = null;

    view2131231410.setOnClickListener(null);
    view2131231410 = null;
  }
}
