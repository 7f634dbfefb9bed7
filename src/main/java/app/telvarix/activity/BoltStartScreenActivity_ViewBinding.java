/*
 * Connects the start screen's login and sign-up buttons to BoltStartScreenActivity's onClickLogin
 * and onClickSignUp. The constructor finds both views under a root view and gives each one a
 * debouncing click listener. Both views are held in fields so that unbind, which may run only
 * once, can detach their listeners.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltStartScreenActivity_ViewBinding implements Unbinder {
  private BoltStartScreenActivity target;

  private View view2131232001;

  private View view2131232002;

  @UiThread
  public BoltStartScreenActivity_ViewBinding(BoltStartScreenActivity target) {
    // This searches the whole window, so setContentView must run first, as it does in onCreate
    // before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltStartScreenActivity_ViewBinding(final BoltStartScreenActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.text_startScreenLogin, "method 'onClickLogin'");
    view2131232001 = view;
    // DebouncingOnClickListener ignores a tap that follows another too closely, so a quick double
    // tap cannot start two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_startScreenSignUp, "method 'onClickSignUp'");
    view2131232002 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignUp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltStartScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target here makes any later unbind call throw at the check above.
    this.target = null;

    view2131232001.setOnClickListener(null);
    view2131232001 = null;
    view2131232002.setOnClickListener(null);
    view2131232002 = null;
  }
}
