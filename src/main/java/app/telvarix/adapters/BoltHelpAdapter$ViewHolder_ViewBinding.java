/*
 * Fills the contactDetails TextView and helpMain LinearLayout of a BoltHelpAdapter.ViewHolder from
 * the given view; findRequiredViewAsType throws if a view is missing or has another type. unbind
 * clears both fields and can succeed only once.
 */
package app.telvarix.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BoltHelpAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BoltHelpAdapter.ViewHolder target;

  @UiThread
  public BoltHelpAdapter$ViewHolder_ViewBinding(BoltHelpAdapter.ViewHolder target, View source) {
    this.target = target;

    target.contactDetails = Utils.findRequiredViewAsType(source, R.id.text_contactDetails, "field 'contactDetails'", TextView.class);
    target.helpMain = Utils.findRequiredViewAsType(source, R.id.layout_mainHelp, "field 'helpMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltHelpAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactDetails = null;
    target.helpMain = null;
  }
}
