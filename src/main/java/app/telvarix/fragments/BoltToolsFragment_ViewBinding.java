/*
 * Binds the tools fragment to its layout with Butter Knife. The constructor fills the fragment's
 * recycler, name text and profile image fields, and attaches debounced click listeners to five
 * rows that call the fragment's handlers. Each clickable row is also kept here so unbind, which
 * may run only once, can detach its listener and drop the reference.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltToolsFragment_ViewBinding implements Unbinder {
  private BoltToolsFragment target;

  /**
   * Row that calls onCLickShareVehicle; the four view fields below each hold one more row, in the
   * order the constructor binds them.
   */
  private View view2131231196;

  private View view2131231188;

  private View view2131231153;

  private View view2131231179;

  private View view2131231150;

  @UiThread
  public BoltToolsFragment_ViewBinding(final BoltToolsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type, and the message names
    // the field or method it was for.
    target.toolsMenuRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_toolsMenu, "field 'toolsMenuRecycler'", RecyclerView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.text_toolsUserName, "field 'userName'", TextView.class);
    target.profilePic = Utils.findRequiredViewAsType(source, R.id.img_profilePic, "field 'profilePic'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_shareVehicle, "method 'onCLickShareVehicle'");
    view2131231196 = view;
    // The debouncing listener drops a click that arrives too soon after another, so a quick double
    // tap opens one screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickShareVehicle();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_reports, "method 'onClickReportLayout'");
    view2131231188 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReportLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_immobilize, "method 'onClickImmobilizeLayout'");
    view2131231153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImmobilizeLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_profilePage, "method 'onClickProfile'");
    view2131231179 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_help, "method 'onClickHelpLayout'");
    view2131231150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHelpLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltToolsFragment target = this.target;
    // target is cleared first, so a second unbind fails here instead of calling setOnClickListener
    // on views already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the old view hierarchy be released while the fragment
    // object lives on.
    target.toolsMenuRecycler = null;
    target.userName = null;
    target.profilePic = null;

    view2131231196.setOnClickListener(null);
    view2131231196 = null;
    view2131231188.setOnClickListener(null);
    view2131231188 = null;
    view2131231153.setOnClickListener(null);
    view2131231153 = null;
    view2131231179.setOnClickListener(null);
    view2131231179 = null;
    view2131231150.setOnClickListener(null);
    view2131231150 = null;
  }
}
