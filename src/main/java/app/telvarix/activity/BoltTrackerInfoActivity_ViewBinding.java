/*
 * Binds BoltTrackerInfoActivity's form and its two buttons. The constructor finds each view under
 * a root view. The four EditTexts and the Spinner are put into the activity's @BindView fields.
 * The Next and back views are kept here and given click listeners that call onClickNext and
 * onClickGoBack. unbind nulls those activity fields and removes both listeners, and a second call
 * throws.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltTrackerInfoActivity_ViewBinding implements Unbinder {
  private BoltTrackerInfoActivity target;

  private View view2131232001;

  private View view2131232002;

  @UiThread
  public BoltTrackerInfoActivity_ViewBinding(BoltTrackerInfoActivity target) {
    // Uses the window's decor view as the root, so setContentView must have run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltTrackerInfoActivity_ViewBinding(final BoltTrackerInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, with the quoted field name in its message, if the id is not in the
    // layout or the view is not of the expected class.
    target.edt_trackerName = Utils.findRequiredViewAsType(source, R.id.edt_trackerName, "field 'edt_trackerName'", EditText.class);
    target.edt_trackerImei = Utils.findRequiredViewAsType(source, R.id.edt_trackerImei, "field 'edt_trackerImei'", EditText.class);
    target.edt_trackerPhone = Utils.findRequiredViewAsType(source, R.id.edt_trackerPhone, "field 'edt_trackerPhone'", EditText.class);
    target.spinner_trackerCategory = Utils.findRequiredViewAsType(source, R.id.spinner_trackerCategory, "field 'spinner_trackerCategory'", Spinner.class);
    target.edt_fitterName = Utils.findRequiredViewAsType(source, R.id.edt_fitterName, "field 'edt_fitterName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.text_trackerInfoNext, "method 'onClickNext'");
    // Keeping the clicked views in fields is what lets unbind remove their listeners.
    view2131232001 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_goBackTrackerInfo, "method 'onClickGoBack'");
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
    BoltTrackerInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because target is nulled first, a repeated unbind fails at the check above instead of
    // clearing fields twice.
    this.target = null;

    target.edt_trackerName = null;
    target.edt_trackerImei = null;
    target.edt_trackerPhone = null;
    target.spinner_trackerCategory = null;
    target.edt_fitterName = null;

    view2131232001.setOnClickListener(null);
    view2131232001 = null;
    view2131232002.setOnClickListener(null);
    view2131232002 = null;
  }
}
