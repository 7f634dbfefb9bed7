/*
 * Connects BoltProfileActivity's four display fields and two click handlers to views under a root
 * view, then undoes both in unbind. Every lookup is required, so a missing view throws during
 * construction with the quoted field or method name in its message. The two clicked views are kept
 * in fields only so that unbind can remove their listeners.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltProfileActivity_ViewBinding implements Unbinder {
  private BoltProfileActivity target;

  private View view2131232001;

  private View view2131232002;

  @UiThread
  public BoltProfileActivity_ViewBinding(BoltProfileActivity target) {
    // Uses the window's decor view as the root, so it only finds views after setContentView has
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltProfileActivity_ViewBinding(final BoltProfileActivity target, View source) {
    this.target = target;

    View view;
    target.text_profileName = Utils.findRequiredViewAsType(source, R.id.text_profileName, "field 'text_profileName'", TextView.class);
    target.text_profileEmail = Utils.findRequiredViewAsType(source, R.id.text_profileEmail, "field 'text_profileEmail'", TextView.class);
    target.text_profilePhone = Utils.findRequiredViewAsType(source, R.id.text_profilePhone, "field 'text_profilePhone'", TextView.class);
    target.img_profilePhoto = Utils.findRequiredViewAsType(source, R.id.img_profilePhoto, "field 'img_profilePhoto'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_profileVehicles, "method 'onClickVehicles'");
    view2131232001 = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a double tap
    // does not start the vehicle list twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVehicles();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_goBackProfile, "method 'onClickGoBack'");
    view2131232002 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltProfileActivity target = this.target;
    // A second unbind throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text_profileName = null;
    target.text_profileEmail = null;
    target.text_profilePhone = null;
    target.img_profilePhoto = null;

    // Removing the listeners drops their references to the activity.
    view2131232001.setOnClickListener(null);
    view2131232001 = null;
    view2131232002.setOnClickListener(null);
    view2131232002 = null;
  }
}
