/*
 * Wires the parking-mode fragment to its layout with Butter Knife. The constructor looks up a
 * vehicle list, two clickable images and a search field in the given root view. It stores the list
 * on the fragment and attaches listeners that call back into it. unbind must run at most once,
 * after the constructor, and undoes each listener and reference so the fragment no longer reaches
 * these views.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltParkingModeFragment_ViewBinding implements Unbinder {
  private BoltParkingModeFragment target;

  /**
   * Kept so unbind can detach the click listener from the parking info image.
   */
  private View view2131231097;

  private View view2131231104;

  private View view2131230930;

  /**
   * Kept alongside its view so unbind can remove this exact watcher instance.
   */
  private TextWatcher view2131230930TextWatcher;

  @UiThread
  public BoltParkingModeFragment_ViewBinding(final BoltParkingModeFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or its view is not a RecyclerView, naming the field in the
    // message.
    target.mVehicleList = Utils.findRequiredViewAsType(source, R.id.list_parkingModeVehicleList, "field 'mVehicleList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_parkingModeInfo, "method 'onClickParkingInfo'");
    view2131231097 = view;
    // The debouncing listener drops a click that arrives too soon after another, so a quick double
    // tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickParkingInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_refreshParkingMode, "method 'onClickRefreshParkingMode'");
    view2131231104 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRefreshParkingMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.edt_searchVehicleParkingMode, "method 'onTextChanged'");
    view2131230930 = view;
    view2131230930TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // Only afterTextChanged forwards to the fragment, passing the Editable on as a
        // CharSequence; the other two callbacks are empty.
        target.onTextChanged(Utils.castParam(p0, "afterTextChanged", 0, "onTextChanged", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(view2131230930TextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltParkingModeFragment target = this.target;
    // target is cleared on the first call, so a second unbind fails here instead of touching
    // listeners already removed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVehicleList = null;

    view2131231097.setOnClickListener(null);
    view2131231097 = null;
    view2131231104.setOnClickListener(null);
    view2131231104 = null;
    ((TextView) view2131230930).removeTextChangedListener(view2131230930TextWatcher);
    view2131230930TextWatcher = null;
    view2131230930 = null;
  }
}
