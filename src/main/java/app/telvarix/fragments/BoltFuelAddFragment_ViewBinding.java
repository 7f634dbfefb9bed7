/*
 * Connects the fuel-entry fragment's views to its fields and forwards clicks on the petrol toggle,
 * diesel toggle and submit image to the fragment's handler methods. The constructor finds each
 * view in the source view by id and casts it to the expected type, failing if either step goes
 * wrong. It keeps the three clickable views in its own fields so that unbind can still detach
 * their listeners after the fragment's fields are nulled. unbind can run only once per instance; a
 * second call throws.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltFuelAddFragment_ViewBinding implements Unbinder {
  /**
   * The fragment receiving the views; unbind sets it to null and uses that null to detect a
   * repeated unbind.
   */
  private BoltFuelAddFragment target;

  /**
   * Separate references to the clickable views are needed because unbind nulls the fragment's
   * fields before it removes the listeners.
   */
  private View view2131231616;

  private View view2131231603;

  private View view2131231062;

  @UiThread
  public BoltFuelAddFragment_ViewBinding(final BoltFuelAddFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.toggle_petrol, "field 'toggle_petrol' and method 'petrolToggleClick'");
    // castView throws if the found view is not a ToggleButton, so a layout change of widget type
    // fails here at bind time.
    target.toggle_petrol = Utils.castView(view, R.id.toggle_petrol, "field 'toggle_petrol'", ToggleButton.class);
    view2131231616 = view;
    // The anonymous listener captures the final target and calls the handler without passing along
    // the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.petrolToggleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_diesel, "field 'toggle_diesel' and method 'dieselToggleClick'");
    target.toggle_diesel = Utils.castView(view, R.id.toggle_diesel, "field 'toggle_diesel'", ToggleButton.class);
    view2131231603 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dieselToggleClick();
      }
    });
    // Views that have no click handler are found and cast in one call and are not kept here, since
    // unbind only has to null their fragment fields.
    target.edt_vehicleMileage = Utils.findRequiredViewAsType(source, R.id.edt_vehicleMileage, "field 'edt_vehicleMileage'", EditText.class);
    target.edt_fuelFilled = Utils.findRequiredViewAsType(source, R.id.edt_fuelFilled, "field 'edt_fuelFilled'", EditText.class);
    target.edt_pricePerLitre = Utils.findRequiredViewAsType(source, R.id.edt_pricePerLitre, "field 'edt_pricePerLitre'", EditText.class);
    target.txt_totalPrice = Utils.findRequiredViewAsType(source, R.id.txt_totalPrice, "field 'txt_totalPrice'", TextView.class);
    target.txt_lastFilled = Utils.findRequiredViewAsType(source, R.id.txt_lastFilled, "field 'txt_lastFilled'", TextView.class);
    target.txt_lastFilledDate = Utils.findRequiredViewAsType(source, R.id.txt_lastFilledDate, "field 'txt_lastFilledDate'", TextView.class);
    target.txt_daysAgo = Utils.findRequiredViewAsType(source, R.id.txt_daysAgo, "field 'txt_daysAgo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_addFuelSubmit, "field 'img_addFuelSubmit' and method 'addFuelImageClick'");
    target.img_addFuelSubmit = Utils.castView(view, R.id.img_addFuelSubmit, "field 'img_addFuelSubmit'", AppCompatImageView.class);
    view2131231062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addFuelImageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltFuelAddFragment target = this.target;
    // Guard against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes the guard above trip on any later call.
    this.target = null;

    target.toggle_petrol = null;
    target.toggle_diesel = null;
    target.edt_vehicleMileage = null;
    target.edt_fuelFilled = null;
    target.edt_pricePerLitre = null;
    target.txt_totalPrice = null;
    target.txt_lastFilled = null;
    target.txt_lastFilledDate = null;
    target.txt_daysAgo = null;
    target.img_addFuelSubmit = null;

    // Uses the kept reference, since target.toggle_petrol was already nulled above.
    view2131231616.setOnClickListener(null);
    view2131231616 = null;
    view2131231603.setOnClickListener(null);
    view2131231603 = null;
    view2131231062.setOnClickListener(null);
    view2131231062 = null;
  }
}
