/*
 * Connects the immobilize confirmation activity to its layout: four EditText views are looked up
 * and stored on the activity, and the back and confirm images get debounced click listeners that
 * call onClickGoBack and onCLickConfirmation. unbind reverses this exactly once, nulling the four
 * fields, removing both listeners and dropping the target.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltConfirmImmobilizeActivity_ViewBinding implements Unbinder {
  private BoltConfirmImmobilizeActivity target;

  private View view2131231080;

  private View view2131231086;

  @UiThread
  public BoltConfirmImmobilizeActivity_ViewBinding(BoltConfirmImmobilizeActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltConfirmImmobilizeActivity_ViewBinding(final BoltConfirmImmobilizeActivity target,
      View source) {
    this.target = target;

    View view;
    // The four inputs are only assigned to the activity; they get no listener and are not kept
    // here.
    target.mConfirm1 = Utils.findRequiredViewAsType(source, R.id.edt_immobilizeConfirm1, "field 'mConfirm1'", EditText.class);
    target.mConfirm2 = Utils.findRequiredViewAsType(source, R.id.edt_immobilizeConfirm2, "field 'mConfirm2'", EditText.class);
    target.mConfirm3 = Utils.findRequiredViewAsType(source, R.id.edt_immobilizeConfirm3, "field 'mConfirm3'", EditText.class);
    target.mConfirm4 = Utils.findRequiredViewAsType(source, R.id.edt_immobilizeConfirm4, "field 'mConfirm4'", EditText.class);
    view = Utils.findRequiredView(source, R.id.img_goBackConfirmImmobilize, "method 'onClickGoBack'");
    view2131231080 = view;
    // Debounced: after one click is delivered, further clicks are ignored until the main thread
    // re-enables them, so a double tap on back calls finish once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_immobilizeConfirm, "method 'onCLickConfirmation'");
    view2131231086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickConfirmation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltConfirmImmobilizeActivity target = this.target;
    // A second unbind throws here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConfirm1 = null;
    target.mConfirm2 = null;
    target.mConfirm3 = null;
    target.mConfirm4 = null;

    // Removing the listeners drops the anonymous classes that capture target, so these views no
    // longer reference the activity.
    view2131231080.setOnClickListener(null);
    view2131231080 = null;
    view2131231086.setOnClickListener(null);
    view2131231086 = null;
  }
}
