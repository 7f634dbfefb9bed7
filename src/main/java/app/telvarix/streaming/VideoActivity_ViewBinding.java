/*
 * Looks up three clickable views and one header layout in a VideoActivity's view tree, stores them
 * in the activity's fields, and attaches click handlers that call the activity's camera-switch,
 * record and finish methods. The constructor runs on the UI thread; unbind then clears the fields
 * and listeners, and it can be called only once.
 */
package app.telvarix.streaming;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoActivity_ViewBinding implements Unbinder {
  private VideoActivity target;

  /**
   * Kept so that unbind can remove the listeners, even for the back button, which has no field on
   * the activity.
   */
  private View cameraSwitchView;

  private View recordStreamView;

  private View goBackStreamingView;

  @UiThread
  public VideoActivity_ViewBinding(VideoActivity target) {
    // Views are found under the window's decor view, so the activity's layout must already be
    // inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoActivity_ViewBinding(final VideoActivity target, View source) {
    this.target = target;

    View view;
    // The description text names the field and method for the error that is raised when the id is
    // missing.
    view = Utils.findRequiredView(source, R.id.img_cameraSwitch, "field 'img_cameraSwitch' and method 'onClickCameraSwitch'");
    target.img_cameraSwitch = Utils.castView(view, R.id.img_cameraSwitch, "field 'img_cameraSwitch'", ToggleButton.class);
    cameraSwitchView = view;
    // The debouncing listener ignores a second tap that arrives before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCameraSwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_recordStream, "field 'recordStream' and method 'onClickRecordStream'");
    target.recordStream = Utils.castView(view, R.id.img_recordStream, "field 'recordStream'", AppCompatImageView.class);
    recordStreamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecordStream();
      }
    });
    target.streamHeader = Utils.findRequiredViewAsType(source, R.id.layout_headerStreaming, "field 'streamHeader'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_goBackStreaming, "method 'finishActivity'");
    goBackStreamingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoActivity target = this.target;
    // Nulling target first means a second unbind call fails here instead of crashing on the
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_cameraSwitch = null;
    target.recordStream = null;
    target.streamHeader = null;

    // Removing the listeners drops their hidden references to the activity.
    cameraSwitchView.setOnClickListener(null);
    cameraSwitchView = null;
    recordStreamView.setOnClickListener(null);
    recordStreamView = null;
    goBackStreamingView.setOnClickListener(null);
    goBackStreamingView = null;
  }
}
