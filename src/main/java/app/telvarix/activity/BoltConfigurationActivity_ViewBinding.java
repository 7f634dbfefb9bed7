/*
 * Connects the configuration activity to its layout: one view is stored in the activity's
 * searchedVehicle field, and ten views get click listeners that call the matching no-argument
 * handler on the activity. Each view with a listener is also kept in a field here so unbind can
 * remove its listener, since nine of them have no field on the activity. Build it on the UI thread
 * once the layout exists, and call unbind at most once.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltConfigurationActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind so that a repeated unbind is detected.
   */
  private BoltConfigurationActivity target;

  private View view2131231530;

  private View view2131231180;

  private View view2131231143;

  private View view2131231144;

  private View view2131231140;

  private View view2131231193;

  private View view2131231192;

  private View view2131231173;

  private View view2131231137;

  private View view2131231195;

  @UiThread
  public BoltConfigurationActivity_ViewBinding(BoltConfigurationActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltConfigurationActivity_ViewBinding(final BoltConfigurationActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming both the field and the handler if the id is absent, so a
    // layout that drops this view fails at bind time rather than on click.
    view = Utils.findRequiredView(source, R.id.text_searchedItemConfiguration, "field 'searchedVehicle' and method 'onClickSelectVehicle'");
    // The view must be a TextView; castView throws otherwise.
    target.searchedVehicle = Utils.castView(view, R.id.text_searchedItemConfiguration, "field 'searchedVehicle'", TextView.class);
    view2131231530 = view;
    // After one click is handled, further debounced clicks are ignored until the main thread
    // re-enables them, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectVehicle();
      }
    });
    // Rows from here on are bound for click only; the activity holds no field for them, and each
    // row is kept here just so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.layout_rebootTracker, "method 'onClickRebootTracker'");
    view2131231180 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRebootTracker();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_fuelCutoff, "method 'onClickFuelCutOff'");
    view2131231143 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFuelCutOff();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_fuelCutoffRestore, "method 'onClickFuelRestore'");
    view2131231144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFuelRestore();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_deleteAlertNum, "method 'onClickDeleteAlertNum'");
    view2131231140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeleteAlertNum();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setCenterNumber, "method 'onClickSetCenterNumber'");
    view2131231193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetCenterNumber();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setAlertNumber, "method 'onClickSetAlertNum'");
    view2131231192 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetAlertNum();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_overspeedCalibration, "method 'onClickOverspeed'");
    view2131231173 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOverspeed();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_checkLocation, "method 'onClickCheckLocation'");
    view2131231137 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setVibrationAlert, "method 'setVibrationAlert'");
    view2131231195 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVibrationAlert();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltConfigurationActivity target = this.target;
    // A second call throws here instead of calling setOnClickListener on fields that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // searchedVehicle is the only activity field this binding assigns.
    target.searchedVehicle = null;

    // Clearing each listener drops the anonymous class that captures target, so the views stop
    // referencing the activity.
    view2131231530.setOnClickListener(null);
    view2131231530 = null;
    view2131231180.setOnClickListener(null);
    view2131231180 = null;
    view2131231143.setOnClickListener(null);
    view2131231143 = null;
    view2131231144.setOnClickListener(null);
    view2131231144 = null;
    view2131231140.setOnClickListener(null);
    view2131231140 = null;
    view2131231193.setOnClickListener(null);
    view2131231193 = null;
    view2131231192.setOnClickListener(null);
    view2131231192 = null;
    view2131231173.setOnClickListener(null);
    view2131231173 = null;
    view2131231137.setOnClickListener(null);
    view2131231137 = null;
    view2131231195.setOnClickListener(null);
    view2131231195 = null;
  }
}
