/*
 * Binds BoltMapFragmentForFollowers to its layout: it finds the required img_viewCar view, casts
 * it into the viewCar field and sends taps to onCLickViewCar through a debouncing listener. unbind
 * clears the field and the listener and throws if it runs a second time.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltMapFragmentForFollowers_ViewBinding implements Unbinder {
  private BoltMapFragmentForFollowers target;

  /**
   * Kept only so unbind can detach the click listener from the car icon.
   */
  private View view2131231121;

  @UiThread
  public BoltMapFragmentForFollowers_ViewBinding(final BoltMapFragmentForFollowers target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_viewCar, "field 'viewCar' and method 'onCLickViewCar'");
    target.viewCar = Utils.castView(view, R.id.img_viewCar, "field 'viewCar'", AppCompatImageView.class);
    view2131231121 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickViewCar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltMapFragmentForFollowers target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewCar = null;

    view2131231121.setOnClickListener(null);
    view2131231121 = null;
  }
}
