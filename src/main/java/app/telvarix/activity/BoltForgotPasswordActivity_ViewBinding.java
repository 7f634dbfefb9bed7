package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltForgotPasswordActivity_ViewBinding implements Unbinder {
  private BoltForgotPasswordActivity target;

  private View view2131232001;

  @UiThread
  public BoltForgotPasswordActivity_ViewBinding(BoltForgotPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltForgotPasswordActivity_ViewBinding(final BoltForgotPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.edt_forgotUsername = Utils.findRequiredViewAsType(source, R.id.edt_forgotUsername, "field 'edt_forgotUsername'", EditText.class);
    view = Utils.findRequiredView(source, R.id.text_forgotSubmit, "method 'onClickSubmit'");
    view2131232001 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltForgotPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_forgotUsername = null;

    view2131232001.setOnClickListener(null);
    view2131232001 = null;
  }
}
