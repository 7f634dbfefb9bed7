/*
 * Connects BoltImmobilizeActivity's views to its fields and routes clicks on the two tab texts and
 * the refresh icon to its handler methods. The constructor looks up every view, storing the three
 * clickable ones so that unbind can detach their listeners and clear each field again.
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

public class BoltImmobilizeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private BoltImmobilizeActivity target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View view2131231477;

  private View view2131231445;

  private View view2131231103;

  @UiThread
  public BoltImmobilizeActivity_ViewBinding(BoltImmobilizeActivity target) {
    // Uses the window's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltImmobilizeActivity_ViewBinding(final BoltImmobilizeActivity target, View source) {
    this.target = target;

    View view;
    // A missing id fails at once with an error naming the field or method from this description.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_immobilize, "field 'mViewPager'", NonSwipeableViewPager.class);
    view = Utils.findRequiredView(source, R.id.text_mobilizedVehicles, "field 'mMobilizedVehicleText' and method 'onClickMobilizedVehicles'");
    target.mMobilizedVehicleText = Utils.castView(view, R.id.text_mobilizedVehicles, "field 'mMobilizedVehicleText'", TextView.class);
    view2131231477 = view;
    // The debouncing listener drops rapid repeat clicks and passes each remaining one to the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMobilizedVehicles();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_immobilizedVehicles, "field 'mImmobilizedVehicleText' and method 'onClickImmobilizedVehicles'");
    target.mImmobilizedVehicleText = Utils.castView(view, R.id.text_immobilizedVehicles, "field 'mImmobilizedVehicleText'", TextView.class);
    view2131231445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImmobilizedVehicles();
      }
    });
    target.numberOfVehiclesBadge = Utils.findRequiredViewAsType(source, R.id.text_immobilizedVehiclesBadge, "field 'numberOfVehiclesBadge'", TextView.class);
    // The refresh icon is bound only to its click method, with no field.
    view = Utils.findRequiredView(source, R.id.img_refreshImmobilizeMode, "method 'onClickRefreshImmobilizeMode'");
    view2131231103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRefreshImmobilizeMode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltImmobilizeActivity target = this.target;
    // Calling unbind a second time throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mMobilizedVehicleText = null;
    target.mImmobilizedVehicleText = null;
    target.numberOfVehiclesBadge = null;

    // Removing the listeners stops these views from holding a reference to the activity.
    view2131231477.setOnClickListener(null);
    view2131231477 = null;
    view2131231445.setOnClickListener(null);
    view2131231445 = null;
    view2131231103.setOnClickListener(null);
    view2131231103 = null;
  }
}
