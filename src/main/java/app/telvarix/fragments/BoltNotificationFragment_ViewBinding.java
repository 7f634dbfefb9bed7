/*
 * Wires the notification fragment to its layout. It fills the fragment's list, swipe-refresh,
 * progress-layout and progress-bar fields from views in the root. It also routes clicks on the
 * filter layout and on the selected-vehicle text to the fragment's handlers. Those two views serve
 * as both a field and a click source. Each is found once and then type-checked with castView, and
 * the raw view is kept here so its listener can be cleared later. unbind nulls the fragment's
 * fields first and then detaches both click listeners, and it throws if called twice.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltNotificationFragment_ViewBinding implements Unbinder {
  private BoltNotificationFragment target;

  private View mNotificationFilterLayout;

  private View selectedVehicleView;

  @UiThread
  public BoltNotificationFragment_ViewBinding(final BoltNotificationFragment target, View source) {
    this.target = target;

    View view;
    target.mNotificationList = Utils.findRequiredViewAsType(source, R.id.list_notification, "field 'mNotificationList'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_swipeRefreshNoti, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.layout_notiFetchProgress, "field 'mProgressLayout'", LinearLayout.class);
    target.mNotiFetchProgress = Utils.findRequiredViewAsType(source, R.id.progress_fetchingNoti, "field 'mNotiFetchProgress'", ProgressBar.class);
    // The description string names both the field and the method, so a missing view reports every
    // binding that depends on it.
    view = Utils.findRequiredView(source, R.id.layout_notificationFilter, "field 'mNotificationFilterLayout' and method 'onClickNotificationFilter'");
    target.mNotificationFilterLayout = Utils.castView(view, R.id.layout_notificationFilter, "field 'mNotificationFilterLayout'", LinearLayout.class);
    mNotificationFilterLayout = view;
    // The clicked view is passed on, so onClickNotificationFilter receives the filter layout
    // itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNotificationFilter(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_selectedNotificationVehicle, "field 'selectedVehicle' and method 'onClickSelectVehicle'");
    target.selectedVehicle = Utils.castView(view, R.id.txt_selectedNotificationVehicle, "field 'selectedVehicle'", TextView.class);
    selectedVehicleView = view;
    // Unlike the filter handler, onClickSelectVehicle takes no view argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSelectVehicle();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltNotificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotificationList = null;
    target.mSwipeRefreshLayout = null;
    target.mProgressLayout = null;
    target.mNotiFetchProgress = null;
    target.mNotificationFilterLayout = null;
    target.selectedVehicle = null;

    // The listeners are cleared through the locally kept views, because the fragment's own fields
    // were already nulled above.
    mNotificationFilterLayout.setOnClickListener(null);
    mNotificationFilterLayout = null;
    selectedVehicleView.setOnClickListener(null);
    selectedVehicleView = null;
  }
}
