/*
 * Connects BoltMainActivity to its layout. The constructor binds two layouts and five tab icons
 * into the activity's fields, and gives each icon a debounced click listener that calls the
 * matching handler on the activity. unbind nulls every field, removes the five listeners and drops
 * the target, so the activity no longer holds the views through this object. It can run only once,
 * and a second call throws.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltMainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null marks the bindings as cleared.
   */
  private BoltMainActivity target;

  /**
   * This field and the next four keep the icon views that got listeners, so unbind can remove
   * them.
   */
  private View view2131231088;

  private View view2131231064;

  private View view2131231094;

  private View view2131231098;

  private View view2131231068;

  @UiThread
  public BoltMainActivity_ViewBinding(BoltMainActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltMainActivity_ViewBinding(final BoltMainActivity target, View source) {
    this.target = target;

    View view;
    // The layout_mainFrame field is bound from the layout_mainLinear id, so the field name and the
    // id differ.
    target.layout_mainFrame = Utils.findRequiredViewAsType(source, R.id.layout_mainLinear, "field 'layout_mainFrame'", LinearLayout.class);
    target.tapBarLayout = Utils.findRequiredViewAsType(source, R.id.layout_mainTapBar, "field 'tapBarLayout'", LinearLayout.class);
    // One view fills both a field and a click handler. findRequiredView fails if the view is
    // missing, and castView checks its type.
    view = Utils.findRequiredView(source, R.id.img_mapPage, "field 'mapImage' and method 'onClickMapPage'");
    target.mapImage = Utils.castView(view, R.id.img_mapPage, "field 'mapImage'", AppCompatImageView.class);
    view2131231088 = view;
    // The debouncing listener collapses rapid repeat taps on the icon into one onClickMapPage
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_addOrViewVehiclePage, "field 'addVehicleImage' and method 'onClickAddViewVehicle'");
    target.addVehicleImage = Utils.castView(view, R.id.img_addOrViewVehiclePage, "field 'addVehicleImage'", AppCompatImageView.class);
    view2131231064 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddViewVehicle();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_notificationPage, "field 'notificationImage' and method 'onClickNotifications'");
    target.notificationImage = Utils.castView(view, R.id.img_notificationPage, "field 'notificationImage'", AppCompatImageView.class);
    view2131231094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotifications();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_parkingModeMain, "field 'parkingImage' and method 'onClickParkingMode'");
    target.parkingImage = Utils.castView(view, R.id.img_parkingModeMain, "field 'parkingImage'", AppCompatImageView.class);
    view2131231098 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickParkingMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_boltToolsPage, "field 'boltToolsImage' and method 'onClickBoltTools'");
    target.boltToolsImage = Utils.castView(view, R.id.img_boltToolsPage, "field 'boltToolsImage'", AppCompatImageView.class);
    view2131231068 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBoltTools();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltMainActivity target = this.target;
    // Throws on a second unbind instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_mainFrame = null;
    target.tapBarLayout = null;
    target.mapImage = null;
    target.addVehicleImage = null;
    target.notificationImage = null;
    target.parkingImage = null;
    target.boltToolsImage = null;

    // Removing the listeners drops their references to the activity before the view fields are
    // cleared.
    view2131231088.setOnClickListener(null);
    view2131231088 = null;
    view2131231064.setOnClickListener(null);
    view2131231064 = null;
    view2131231094.setOnClickListener(null);
    view2131231094 = null;
    view2131231098.setOnClickListener(null);
    view2131231098 = null;
    view2131231068.setOnClickListener(null);
    view2131231068 = null;
  }
}
