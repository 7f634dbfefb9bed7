/*
 * Connects the chat layout's views to BoltChatFragment's fields through ButterKnife and routes
 * their events to it: a click on the send image calls sendChatMessage, and each text change in the
 * input calls textChangeListener. The constructor looks up each view by id and fails if one is
 * missing or has the wrong type, and the description string names the field or method in that
 * error. It keeps the clicked view, the input view and its watcher so that unbind can detach them,
 * and unbind also clears the fragment's fields; calling unbind a second time throws.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltChatFragment_ViewBinding implements Unbinder {
  private BoltChatFragment target;

  /**
   * Kept only so unbind can remove the click listener from the same view.
   */
  private View view2131231110;

  private View view2131230895;

  /**
   * The watcher instance is stored because removeTextChangedListener needs the very object that
   * was added.
   */
  private TextWatcher view2131230895TextWatcher;

  @UiThread
  public BoltChatFragment_ViewBinding(final BoltChatFragment target, View source) {
    this.target = target;

    View view;
    target.chatList = Utils.findRequiredViewAsType(source, R.id.list_boltChat, "field 'chatList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_sendChat, "field 'sendButtonImage' and method 'sendChatMessage'");
    target.sendButtonImage = Utils.castView(view, R.id.img_sendChat, "field 'sendButtonImage'", AppCompatImageView.class);
    view2131231110 = view;
    // DebouncingOnClickListener drops a click that comes right after another, so a quick double
    // tap does not call sendChatMessage twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendChatMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.editText_chat, "field 'editText' and method 'textChangeListener'");
    target.editText = Utils.castView(view, R.id.editText_chat, "field 'editText'", EditText.class);
    view2131230895 = view;
    // Only onTextChanged forwards to the fragment, which matches the TEXT_CHANGED callback
    // requested there; the other two methods do nothing.
    view2131230895TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.textChangeListener();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131230895TextWatcher);
    target.typingTextView = Utils.findRequiredViewAsType(source, R.id.text_userTypingStatus, "field 'typingTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the lines below can still
    // reach the fragment; a null field means unbind has already run.
    BoltChatFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatList = null;
    target.sendButtonImage = null;
    target.editText = null;
    target.typingTextView = null;

    view2131231110.setOnClickListener(null);
    view2131231110 = null;
    ((TextView) view2131230895).removeTextChangedListener(view2131230895TextWatcher);
    view2131230895TextWatcher = null;
    view2131230895 = null;
  }
}
