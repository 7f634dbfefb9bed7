/*
 * Binds BoltSignUpOneActivity's sign-up form: a CountryCodePicker, three EditTexts and four
 * AppCompatImageView fields, two of which also call toggle methods on click. A submit view is
 * wired to signUpSubmit but not stored in the activity. unbind clears the eight fields and removes
 * the three listeners.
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

import com.hbb20.CountryCodePicker;

public class BoltSignUpOneActivity_ViewBinding implements Unbinder {
  private BoltSignUpOneActivity target;

  private View view2131232001;

  private View view2131232002;

  private View view2131232003;

  @UiThread
  public BoltSignUpOneActivity_ViewBinding(BoltSignUpOneActivity target) {
    // The one-argument form searches the window's decor view, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltSignUpOneActivity_ViewBinding(final BoltSignUpOneActivity target, View source) {
    this.target = target;

    View view;
    // The layout must hold a CountryCodePicker at this id, or the cast throws.
    target.ccp = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'ccp'", CountryCodePicker.class);
    target.edt_SignUpUsername = Utils.findRequiredViewAsType(source, R.id.edt_SignUpUsername, "field 'edt_SignUpUsername'", EditText.class);
    target.edt_signupPassword = Utils.findRequiredViewAsType(source, R.id.edt_signupPassword, "field 'edt_signupPassword'", EditText.class);
    // The toggle is both a field and a click target, so it is found once, cast, and then given its
    // listener.
    view = Utils.findRequiredView(source, R.id.password_toggle, "field 'password_toggle' and method 'password_toggle_method'");
    target.password_toggle = Utils.castView(view, R.id.password_toggle, "field 'password_toggle'", AppCompatImageView.class);
    view2131232001 = view;
    // Debouncing drops a second tap that follows too closely, so one tap calls the toggle method
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.password_toggle_method();
      }
    });
    target.edt_signupConfirmPassword = Utils.findRequiredViewAsType(source, R.id.edt_signupConfirmPassword, "field 'edt_signupConfirmPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.confirm_password_toggle, "field 'confirm_password_toggle' and method 'confirm_password_toggle_method'");
    target.confirm_password_toggle = Utils.castView(view, R.id.confirm_password_toggle, "field 'confirm_password_toggle'", AppCompatImageView.class);
    view2131232002 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm_password_toggle_method();
      }
    });
    // The two correction icons are fields only; no click is bound to them here.
    target.confirm_password_correction = Utils.findRequiredViewAsType(source, R.id.confirm_password_correction, "field 'confirm_password_correction'", AppCompatImageView.class);
    target.password_correction = Utils.findRequiredViewAsType(source, R.id.password_correction, "field 'password_correction'", AppCompatImageView.class);
    // Only the method name appears in the message because this view is not stored in the activity;
    // the local field exists so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.signupSubmit, "method 'signUpSubmit'");
    view2131232003 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltSignUpOneActivity target = this.target;
    // Throws on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields frees the views from the activity.
    target.ccp = null;
    target.edt_SignUpUsername = null;
    target.edt_signupPassword = null;
    target.password_toggle = null;
    target.edt_signupConfirmPassword = null;
    target.confirm_password_toggle = null;
    target.confirm_password_correction = null;
    target.password_correction = null;

    // All three listeners are removed, including the submit one that no activity field points to.
    view2131232001.setOnClickListener(null);
    view2131232001 = null;
    view2131232002.setOnClickListener(null);
    view2131232002 = null;
    view2131232003.setOnClickListener(null);
    view2131232003 = null;
  }
}
