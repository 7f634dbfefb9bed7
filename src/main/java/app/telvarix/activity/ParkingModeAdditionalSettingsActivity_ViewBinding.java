/*
 * Binds the views of the parking mode additional settings screen to fields of
 * ParkingModeAdditionalSettingsActivity and routes their clicks to its handler methods. The
 * constructor finds each view under a root view and assigns it to the activity field. For each
 * clickable view it also installs a DebouncingOnClickListener that calls the matching activity
 * method, and keeps the view in a field here. unbind reverses this: it nulls the activity's view
 * fields, detaches every listener and drops the kept views, and it can succeed only once per
 * binding.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ParkingModeAdditionalSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bindings; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private ParkingModeAdditionalSettingsActivity target;

  /**
   * Clickable views kept only so unbind can remove their click listeners, declared in the order
   * they are bound: toggle switch, the day views, submit, then reset.
   */
  private View view2131231614;

  private View view2131231324;

  private View view2131231254;

  private View view2131231633;

  private View view2131231680;

  private View view2131231594;

  private View view2131231040;

  private View view2131231378;

  private View view2131231376;

  private View view2131231311;

  /**
   * Uses the window's decor view as the lookup root, so every bound ID must be somewhere in the
   * activity's window content.
   */
  @UiThread
  public ParkingModeAdditionalSettingsActivity_ViewBinding(
      ParkingModeAdditionalSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup goes through ButterKnife Utils, which throws IllegalStateException naming the
   * quoted field or method when the ID is absent or when castView finds a view of the wrong class,
   * so a missing view fails binding at once instead of leaving a null field.
   */
  @UiThread
  public ParkingModeAdditionalSettingsActivity_ViewBinding(
      final ParkingModeAdditionalSettingsActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it receives the found view, feeds both the typed field and
    // the listener, and is copied into the matching kept field before the next lookup overwrites
    // it.
    View view;
    target.startTimePicker = Utils
        .findRequiredViewAsType(source, R.id.startTimePicker, "field 'startTimePicker'",
            TimePicker.class);
    target.endTimePicker = Utils
        .findRequiredViewAsType(source, R.id.endTimePicker, "field 'endTimePicker'",
            TimePicker.class);
    view = Utils.findRequiredView(source, R.id.toggle_parkingModeAdditionalSettingsSwitch,
        "field 'toggle_switch' and method 'toggleClick'");
    target.toggle_switch = Utils
        .castView(view, R.id.toggle_parkingModeAdditionalSettingsSwitch, "field 'toggle_switch'",
            ToggleButton.class);
    view2131231614 = view;
    // The debouncing listener ignores a click that arrives before the previous debounced click has
    // been re-enabled on the main thread, so rapid repeated taps reach toggleClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.saturday, "field 'saturday' and method 'onClickSaturday'");
    target.saturday = Utils.castView(view, R.id.saturday, "field 'saturday'", TextView.class);
    view2131231324 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSaturday();
      }
    });
    view = Utils.findRequiredView(source, R.id.monday, "field 'monday' and method 'onClickMonday'");
    target.monday = Utils.castView(view, R.id.monday, "field 'monday'", TextView.class);
    view2131231254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMonday();
      }
    });
    view = Utils.findRequiredView(source, R.id.tuesday, "field 'tuesday' and method 'onClickTuesday'");
    target.tuesday = Utils.castView(view, R.id.tuesday, "field 'tuesday'", TextView.class);
    view2131231633 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTuesday();
      }
    });
    view = Utils.findRequiredView(source, R.id.wednesday, "field 'wednesday' and method 'onClickWednesday'");
    target.wednesday = Utils.castView(view, R.id.wednesday, "field 'wednesday'", TextView.class);
    view2131231680 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWednesday();
      }
    });
    view = Utils.findRequiredView(source, R.id.thursday, "field 'thursday' and method 'onClickThursday'");
    target.thursday = Utils.castView(view, R.id.thursday, "field 'thursday'", TextView.class);
    view2131231594 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickThursday();
      }
    });
    view = Utils.findRequiredView(source, R.id.friday, "field 'friday' and method 'onClickFriday'");
    target.friday = Utils.castView(view, R.id.friday, "field 'friday'", TextView.class);
    view2131231040 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFriday();
      }
    });
    view = Utils.findRequiredView(source, R.id.sunday, "field 'sunday' and method 'onClickSunday'");
    target.sunday = Utils.castView(view, R.id.sunday, "field 'sunday'", TextView.class);
    view2131231378 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSunday();
      }
    });
    // The submit view is bound both to a field and to submitSettings, and like the day views it is
    // kept so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.submit_Additional_settings, 
            "field 'submit_Additional_settings' and method 'submitSettings'");
    target.submit_Additional_settings = Utils.castView(view, R.id.submit_Additional_settings, "field 'submit_Additional_settings'", TextView.class);
    view2131231376 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitSettings();
      }
    });
    // deviceName is display-only: no listener is attached, so unbind only has to null its field.
    target.deviceName = Utils
            .findRequiredViewAsType(source, R.id.text_deviceName, "field 'deviceName'", TextView.class);
    // The reset view has no activity field; it is looked up only to attach cancelSettings, and the
    // kept reference is the only way unbind can reach it.
    view = Utils.findRequiredView(source, R.id.reset_additional_settings, "method 'cancelSettings'");
    view2131231311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelSettings();
      }
    });
  }

  /**
   * After unbind the activity's view fields are null, so activity code that touches them later
   * must check for null; calling unbind a second time throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    ParkingModeAdditionalSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so a second call fails the check above even if a step below
    // throws.
    this.target = null;

    target.startTimePicker = null;
    target.endTimePicker = null;
    target.toggle_switch = null;
    target.saturday = null;
    target.monday = null;
    target.tuesday = null;
    target.wednesday = null;
    target.thursday = null;
    target.friday = null;
    target.sunday = null;
    target.submit_Additional_settings = null;
    target.deviceName = null;

    // Removing the listeners drops the anonymous listeners that capture the activity, so the views
    // no longer hold a reference back to it.
    view2131231614.setOnClickListener(null);
    view2131231614 = null;
    view2131231324.setOnClickListener(null);
    view2131231324 = null;
    view2131231254.setOnClickListener(null);
    view2131231254 = null;
    view2131231633.setOnClickListener(null);
    view2131231633 = null;
    view2131231680.setOnClickListener(null);
    view2131231680 = null;
    view2131231594.setOnClickListener(null);
    view2131231594 = null;
    view2131231040.setOnClickListener(null);
    view2131231040 = null;
    view2131231378.setOnClickListener(null);
    view2131231378 = null;
    view2131231376.setOnClickListener(null);
    view2131231376 = null;
    view2131231311.setOnClickListener(null);
    view2131231311 = null;
  }
}
