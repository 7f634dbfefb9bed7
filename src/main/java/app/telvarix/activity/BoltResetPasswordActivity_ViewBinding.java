/*
 * Connects BoltResetPasswordActivity's annotated fields and click handlers to views in its layout,
 * as ButterKnife.bind does for it. The constructor looks up each view by id, casts it to the
 * field's type and attaches debouncing click listeners that call the activity's toggle and submit
 * methods. unbind reverses this once: it nulls the fields, detaches the three listeners and
 * rejects any later call.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.EditText;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltResetPasswordActivity_ViewBinding implements Unbinder {
  private BoltResetPasswordActivity target;
  /**
   * Kept only so unbind can remove the listeners from these views.
   */
  private View viewPasswordToggle;
  private View viewConfirmPasswordToggle;
  private View viewResetSubmit;

  @UiThread
  public BoltResetPasswordActivity_ViewBinding(BoltResetPasswordActivity target) {
    // Uses the window's decor view as the root for lookups, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltResetPasswordActivity_ViewBinding(BoltResetPasswordActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, using the given description, when the id is missing or the
    // view has another type.
    target.resetPassword = Utils.findRequiredViewAsType(source, R.id.edt_resetPassword, "field 'resetPassword'", EditText.class);
    target.resetConfirmPassword = Utils.findRequiredViewAsType(source, R.id.edt_resetConfirmPassword, "field 'resetConfirmPassword'", EditText.class);
    View view;
    // This view is both a field and a click target, so it is found once, cast, and stored for
    // unbinding.
    view = Utils.findRequiredView(source, R.id.reset_password_toggle, "field 'reset_password_toggle' and method 'password_toggle_method'");
    target.reset_password_toggle = Utils.castView(view, R.id.reset_password_toggle, "field 'reset_password_toggle'", AppCompatImageView.class);
    viewPasswordToggle = view;
    // DebouncingOnClickListener drops a click that comes right after another, so a double tap does
    // not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.password_toggle_method();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_confirm_password_toggle, "field 'reset_confirm_password_toggle' and method 'confirm_password_toggle_method'");
    target.reset_confirm_password_toggle = Utils.castView(view, R.id.reset_confirm_password_toggle, "field 'reset_confirm_password_toggle'", AppCompatImageView.class);
    viewConfirmPasswordToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.confirm_password_toggle_method();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_password_correction, "field 'reset_password_correction'");
    target.reset_password_correction = Utils.castView(view, R.id.reset_password_correction, "field 'reset_password_correction'", AppCompatImageView.class);
    target.reset_confirm_password_correction = Utils.findRequiredViewAsType(source, R.id.reset_confirm_password_correction, "field 'reset_confirm_password_correction'", AppCompatImageView.class);
    // The submit button has no field, so only its listener and the view reference are kept.
    view = Utils.findRequiredView(source, R.id.img_resetSubmit, "method 'resetSubmit'");
    viewResetSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.resetSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltResetPasswordActivity target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes that check work on the next call.
    this.target = null;

    target.resetPassword = null;
    target.resetConfirmPassword = null;
    target.reset_password_toggle = null;
    target.reset_confirm_password_toggle = null;
    target.reset_password_correction = null;
    target.reset_confirm_password_correction = null;

    // Detaching the listeners releases the anonymous classes, which hold the target.
    viewPasswordToggle.setOnClickListener(null);
    viewPasswordToggle = null;
    viewConfirmPasswordToggle.setOnClickListener(null);
    viewConfirmPasswordToggle = null;
    viewResetSubmit.setOnClickListener(null);
    viewResetSubmit = null;
  }
}
