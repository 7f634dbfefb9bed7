/*
 * Binds views from the fragment's layout to its fields and sends clicks and search-text changes to
 * its handler methods. The constructor finds each view in the source view by resource ID and casts
 * it where a fragment field takes it. Every view that gets a listener is also kept in a private
 * field so that unbind can detach it. Call unbind once, after the constructor: it clears the
 * fragment's view fields, removes each listener and drops the kept views, and a second call
 * throws.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Implements Butter Knife's Unbinder; a null target means the bindings have already been cleared.
 */
public class BoltVehicleUserFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled at the start of unbind, which doubles as the already-unbound
   * check.
   */
  private BoltVehicleUserFragment target;

  /**
   * Each view field like this one holds a view that received a listener, so unbind can reach it
   * after the fragment's own fields are cleared.
   */
  private View view2131231573;

  private View view2131231568;

  private View view2131231133;

  private View view2131231155;

  private View view2131231171;

  private View view2131230927;

  /**
   * Kept because removeTextChangedListener needs the same TextWatcher instance that was added.
   */
  private TextWatcher view2131230927TextWatcher;

  private View view2131231205;

  private View view2131231582;

  private View view2131231065;

  @UiThread
  public BoltVehicleUserFragment_ViewBinding(final BoltVehicleUserFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the ID is missing or the view has
    // the wrong type; the quoted description names the field in that message.
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.vewpager_vehicleAndUserMain, "field 'mViewpager'", LinearLayout.class);
    target.mUserPager = Utils.findRequiredViewAsType(source, R.id.viewpager_userMain, "field 'mUserPager'", LinearLayout.class);
    // Lookup and cast are split here because the same view also gets a click listener, so the
    // description names both the field and the handler method.
    view = Utils.findRequiredView(source, R.id.text_vehicleListMain, "field 'mViewVehicleImage' and method 'onClickVehicleList'");
    target.mViewVehicleImage = Utils.castView(view, R.id.text_vehicleListMain, "field 'mViewVehicleImage'", ImageView.class);
    view2131231573 = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so onClickVehicleList is not run twice for a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVehicleList();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_userListMain, "field 'mViewUserList' and method 'onClickUserList'");
    target.mViewUserList = Utils.castView(view, R.id.text_userListMain, "field 'mViewUserList'", TextView.class);
    view2131231568 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserList();
      }
    });
    target.mVehicleList = Utils.findRequiredViewAsType(source, R.id.list_vehicles, "field 'mVehicleList'", RecyclerView.class);
    target.noOfActiveVehicles = Utils.findRequiredViewAsType(source, R.id.text_numActiveVehicle, "field 'noOfActiveVehicles'", TextView.class);
    target.noOfInactiveVehicles = Utils.findRequiredViewAsType(source, R.id.text_numInactiveVehicle, "field 'noOfInactiveVehicles'", TextView.class);
    target.noOfOfflineVehicles = Utils.findRequiredViewAsType(source, R.id.text_numOfflineVehicle, "field 'noOfOfflineVehicles'", TextView.class);
    target.allVehiclesCount = Utils.findRequiredViewAsType(source, R.id.text_allVehicleCount, "field 'allVehiclesCount'", TextView.class);
    // The active, inactive and offline layouts all call handleIndicatorClicks, passing the clicked
    // view p0 so the handler can tell the three apart.
    view = Utils.findRequiredView(source, R.id.layout_activeVehicle, "field 'activeLayout' and method 'handleIndicatorClicks'");
    target.activeLayout = Utils.castView(view, R.id.layout_activeVehicle, "field 'activeLayout'", LinearLayout.class);
    view2131231133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleIndicatorClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_inactiveVehicle, "field 'inactiveLayout' and method 'handleIndicatorClicks'");
    target.inactiveLayout = Utils.castView(view, R.id.layout_inactiveVehicle, "field 'inactiveLayout'", LinearLayout.class);
    view2131231155 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleIndicatorClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_offlineVehicle, "field 'offlineLayout' and method 'handleIndicatorClicks'");
    target.offlineLayout = Utils.castView(view, R.id.layout_offlineVehicle, "field 'offlineLayout'", LinearLayout.class);
    view2131231171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleIndicatorClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edt_searchVehicle, "field 'searchEditText' and method 'onTextChanged'");
    target.searchEditText = Utils.castView(view, R.id.edt_searchVehicle, "field 'searchEditText'", EditText.class);
    view2131230927 = view;
    // Only onTextChanged is forwarded, and only its CharSequence; the start, before and after
    // counts are dropped, and the other two callbacks do nothing.
    view2131230927TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131230927TextWatcher);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refreshVehicleList, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.selectedVehiclesCount = Utils.findRequiredViewAsType(source, R.id.text_labelSelectedVehicles, "field 'selectedVehiclesCount'", TextView.class);
    // These last three views are bound for their click handlers only and have no fragment field,
    // so unbind removes just their listeners.
    view = Utils.findRequiredView(source, R.id.layout_viewAllVehicles, "method 'onClickViewAll'");
    view2131231205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_viewAllVehicles, "method 'onClickViewAllVehicles'");
    view2131231582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewAllVehicles();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_addVehicle, "method 'onClickAddVehicle'");
    view2131231065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddVehicle();
      }
    });
  }

  /**
   * Marked CallSuper so any override must still run this cleanup.
   */
  @Override
  @CallSuper
  public void unbind() {
    BoltVehicleUserFragment target = this.target;
    // Guards against a double unbind; without it the listener removals below would hit views that
    // were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest so a failure partway through still leaves the bindings marked as
    // released.
    this.target = null;

    // Nulling the fragment's view fields lets the fragment outlive its views without holding
    // references to them.
    target.mViewpager = null;
    target.mUserPager = null;
    target.mViewVehicleImage = null;
    target.mViewUserList = null;
    target.mVehicleList = null;
    target.noOfActiveVehicles = null;
    target.noOfInactiveVehicles = null;
    target.noOfOfflineVehicles = null;
    target.allVehiclesCount = null;
    target.activeLayout = null;
    target.inactiveLayout = null;
    target.offlineLayout = null;
    target.searchEditText = null;
    target.mSwipeRefreshLayout = null;
    target.selectedVehiclesCount = null;

    // Each listener captures target, so it is detached before the view reference is dropped;
    // otherwise a live view would keep the fragment reachable.
    view2131231573.setOnClickListener(null);
    view2131231573 = null;
    view2131231568.setOnClickListener(null);
    view2131231568 = null;
    view2131231133.setOnClickListener(null);
    view2131231133 = null;
    view2131231155.setOnClickListener(null);
    view2131231155 = null;
    view2131231171.setOnClickListener(null);
    view2131231171 = null;
    ((TextView) view2131230927).removeTextChangedListener(view2131230927TextWatcher);
    // The watcher was removed from the edit text just above, using the same TextView cast it was
    // added with, before both references are dropped.
    view2131230927TextWatcher = null;
    view2131230927 = null;
    view2131231205.setOnClickListener(null);
    view2131231205 = null;
    view2131231582.setOnClickListener(null);
    view2131231582 = null;
    view2131231065.setOnClickListener(null);
    view2131231065 = null;
  }
}
