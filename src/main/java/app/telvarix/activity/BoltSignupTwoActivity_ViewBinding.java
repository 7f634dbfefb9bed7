/*
 * Binds BoltSignupTwoActivity's OTP entry field, the label showing where the code was sent, and
 * the verify button. The constructor finds each view under a root view, stores the two fields into
 * the activity and sends verify clicks to onClickVerifyOtp. unbind reverses this and can run only
 * once.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltSignupTwoActivity_ViewBinding implements Unbinder {
  private BoltSignupTwoActivity target;

  private View view2131232001;

  @UiThread
  public BoltSignupTwoActivity_ViewBinding(BoltSignupTwoActivity target) {
    // With no root given, the whole window's decor view is searched, so the activity's content
    // view must already be set when binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltSignupTwoActivity_ViewBinding(final BoltSignupTwoActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception that names the quoted field if the id is not in the layout or the
    // view is not of the given class.
    target.edt_signupOtp = Utils.findRequiredViewAsType(source, R.id.edt_signupOtp, "field 'edt_signupOtp'", EditText.class);
    target.text_otpSentTo = Utils.findRequiredViewAsType(source, R.id.text_otpSentTo, "field 'text_otpSentTo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_verifyOtp, "method 'onClickVerifyOtp'");
    // The view is kept in a field so that unbind can detach its listener later.
    view2131232001 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVerifyOtp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltSignupTwoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else means a second unbind call hits the check above and
    // throws.
    this.target = null;

    target.edt_signupOtp = null;
    target.text_otpSentTo = null;

    view2131232001.setOnClickListener(null);
    view2131232001 = null;
  }
}
