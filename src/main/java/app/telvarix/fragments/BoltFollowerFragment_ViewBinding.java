/*
 * Binds BoltFollowerFragment's list by id and forwards clicks on the add-follower button to
 * onClickAddFollower through ButterKnife. The button is kept only in a field of this class so that
 * unbind can remove its click listener; unbind also clears the list field and throws if it is
 * called a second time.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltFollowerFragment_ViewBinding implements Unbinder {
  private BoltFollowerFragment target;

  private View view2131230837;

  @UiThread
  public BoltFollowerFragment_ViewBinding(final BoltFollowerFragment target, View source) {
    this.target = target;

    View view;
    target.followerList = Utils.findRequiredViewAsType(source, R.id.list_userChat, "field 'followerList'", RecyclerView.class);
    // The button is looked up but not stored on the fragment; if it is missing, the error names
    // the method it was meant for.
    view = Utils.findRequiredView(source, R.id.btn_addFollower, "method 'onClickAddFollower'");
    view2131230837 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddFollower();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltFollowerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.followerList = null;

    view2131230837.setOnClickListener(null);
    view2131230837 = null;
  }
}
