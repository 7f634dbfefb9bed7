/*
 * Binds BoltShareVehicleActivity's vehicle label and share button for ButterKnife. The label is
 * both a field and a click target that calls onClickSelectVehicle. The share button only gets a
 * debounced listener that calls onClickShareLocation. unbind works once, clearing the field and
 * both listeners.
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

public class BoltShareVehicleActivity_ViewBinding implements Unbinder {
  private BoltShareVehicleActivity target;
  private View viewSelectVehicle;
  private View viewShareLocation;

  @UiThread
  public BoltShareVehicleActivity_ViewBinding(BoltShareVehicleActivity target) {
    // Lookups start from the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltShareVehicleActivity_ViewBinding(BoltShareVehicleActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.text_searchedItemShareLoc, "field 'selectedVehicle' and method 'onClickSelectVehicle'");
    target.selectedVehicle = Utils.castView(view, R.id.text_searchedItemShareLoc, "field 'selectedVehicle'", TextView.class);
    viewSelectVehicle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSelectVehicle();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_shareVehicleLocation, "method 'onClickShareLocation'");
    viewShareLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickShareLocation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltShareVehicleActivity target = this.target;
    // A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectedVehicle = null;

    viewSelectVehicle.setOnClickListener(null);
    viewSelectVehicle = null;
    viewShareLocation.setOnClickListener(null);
    viewShareLocation = null;
  }
}
