package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltFuelActivity_ViewBinding implements Unbinder {
  private BoltFuelActivity target;

  private View view2131232001;

  @UiThread
  public BoltFuelActivity_ViewBinding(BoltFuelActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltFuelActivity_ViewBinding(final BoltFuelActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_goBackFuel, "method 'onClickGoBack'");
    view2131232001 = view;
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
    BoltFuelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131232001.setOnClickListener(null);
    view2131232001 = null;
  }
}
