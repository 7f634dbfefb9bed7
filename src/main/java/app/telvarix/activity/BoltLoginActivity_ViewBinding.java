/*
 * Connects BoltLoginActivity to its layout. The constructor finds each view by id under the given
 * root, assigns it to the activity's fields, and attaches click listeners that call the activity's
 * handler methods. unbind undoes all of this: it clears the fields, detaches the listeners and
 * drops the target. It works only once, and a second call throws.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltLoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null marks the bindings as cleared.
   */
  private BoltLoginActivity target;

  /**
   * This field and the next two keep the clickable views so unbind can detach their listeners.
   */
  private View view2131231116;

  private View view2131231437;

  private View view2131231469;

  @UiThread
  public BoltLoginActivity_ViewBinding(BoltLoginActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltLoginActivity_ViewBinding(final BoltLoginActivity target, View source) {
    this.target = target;

    View view;
    // The description string appears in the error ButterKnife raises when the view is missing or
    // has the wrong type.
    target.edt_username = Utils.findRequiredViewAsType(source, R.id.edt_username, "field 'edt_username'", EditText.class);
    target.edt_loginPassword = Utils.findRequiredViewAsType(source, R.id.edt_loginPassword, "field 'edt_loginPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.img_togglePassword, "field 'img_togglePassword' and method 'password_toggle_method'");
    target.img_togglePassword = Utils.castView(view, R.id.img_togglePassword, "field 'img_togglePassword'", AppCompatImageView.class);
    view2131231116 = view;
    // The debouncing listener collapses rapid repeat taps into one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.password_toggle_method();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_forgotPassword, "field 'text_forgotPassword' and method 'forgot_passwordClick'");
    target.text_forgotPassword = Utils.castView(view, R.id.text_forgotPassword, "field 'text_forgotPassword'", TextView.class);
    view2131231437 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgot_passwordClick();
      }
    });
    // The submit button gets only a click handler, not a field.
    view = Utils.findRequiredView(source, R.id.text_loginSubmit, "method 'login_Submit'");
    view2131231469 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login_Submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltLoginActivity target = this.target;
    // Throws on a second unbind instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_username = null;
    target.edt_loginPassword = null;
    target.img_togglePassword = null;
    target.text_forgotPassword = null;

    view2131231116.setOnClickListener(null);
    view2131231116 = null;
    view2131231437.setOnClickListener(null);
    view2131231437 = null;
    view2131231469.setOnClickListener(null);
    view2131231469 = null;
  }
}
