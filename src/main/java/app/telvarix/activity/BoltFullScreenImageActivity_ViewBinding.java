package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltFullScreenImageActivity_ViewBinding implements Unbinder {
  private BoltFullScreenImageActivity target;

  private View view2131232001;

  @UiThread
  public BoltFullScreenImageActivity_ViewBinding(BoltFullScreenImageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltFullScreenImageActivity_ViewBinding(final BoltFullScreenImageActivity target, View source) {
    this.target = target;

    View view;
    target.img_fullScreenImage = Utils.findRequiredViewAsType(source, R.id.img_fullScreenImage, "field 'img_fullScreenImage'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.img_closeFullScreenImage, "method 'onClickClose'");
    view2131232001 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltFullScreenImageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_fullScreenImage = null;

    view2131232001.setOnClickListener(null);
    view2131232001 = null;
  }
}
