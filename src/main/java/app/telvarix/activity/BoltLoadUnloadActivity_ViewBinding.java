/*
 * Binds BoltLoadUnloadActivity's views: five time and header text views, the start/stop and OK
 * buttons, the load/unload radio group with its two buttons, four text views for the previous
 * record and their layout, and a back image. Only the two buttons and the back image receive click
 * listeners, each forwarding to an activity method; the rest are plain field assignments. unbind
 * nulls every field and detaches those three listeners, and a second call throws.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltLoadUnloadActivity_ViewBinding implements Unbinder {
    private BoltLoadUnloadActivity target;

    private View view2131230844;
    private View view2131230843;
    private View view2131231081;

    @UiThread
    public BoltLoadUnloadActivity_ViewBinding(BoltLoadUnloadActivity target) {
        // Looks views up from the decor view, so the activity's layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BoltLoadUnloadActivity_ViewBinding(final BoltLoadUnloadActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType finds and casts in one step, and throws if the view is absent or
        // of another type.
        target.watchTime = Utils.findRequiredViewAsType(source, R.id.text_loadingWatchTime, "field 'watchTime'", TextView.class);
        target.startTime = Utils.findRequiredViewAsType(source, R.id.text_loadingStartTime, "field 'startTime'", TextView.class);
        target.stopTime = Utils.findRequiredViewAsType(source, R.id.text_loadingStopTime, "field 'stopTime'", TextView.class);
        target.totalTime = Utils.findRequiredViewAsType(source, R.id.text_loadingTotalTime, "field 'totalTime'", TextView.class);
        target.loadUnloadHeader = Utils.findRequiredViewAsType(source, R.id.text_loadUnloadHeader, "field 'loadUnloadHeader'", TextView.class);
        // The start/stop button is both a field and a click target, so it is found once and then
        // cast, keeping the raw view for unbind.
        view = Utils.findRequiredView(source, R.id.btn_loadingStartStop, "field 'btnStartStop' and method 'onClickStartStop'");
        target.btnStartStop = Utils.castView(view, R.id.btn_loadingStartStop, "field 'btnStartStop'", Button.class);
        view2131230844 = view;
        // The debouncing listener ignores repeat clicks until it re-enables on the main thread, so
        // a double tap calls onClickStartStop once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickStartStop();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_loadingOk, "field 'btnOk' and method 'onClickOk'");
        target.btnOk = Utils.castView(view, R.id.btn_loadingOk, "field 'btnOk'", Button.class);
        view2131230843 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickOk();
            }
        });
        // No listener is attached to the radio group or its buttons here; they are only assigned
        // to fields.
        target.loadUnloadGroup = Utils.findRequiredViewAsType(source, R.id.radiogroup_loadUnload, "field 'loadUnloadGroup'", RadioGroup.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.radiobutton_loading, "field 'loading'", RadioButton.class);
        target.unloading = Utils.findRequiredViewAsType(source, R.id.radiobutton_unloading, "field 'unloading'", RadioButton.class);
        target.previousLoadingType = Utils.findRequiredViewAsType(source, R.id.text_loadingPreviousType, "field 'previousLoadingType'", TextView.class);
        target.previousLoadingStartTime = Utils.findRequiredViewAsType(source, R.id.text_loadingPreviousStartTime, "field 'previousLoadingStartTime'", TextView.class);
        target.previousLoadingStopTime = Utils.findRequiredViewAsType(source, R.id.text_loadingPreviousStopTime, "field 'previousLoadingStopTime'", TextView.class);
        target.previousLoadingTotalTime = Utils.findRequiredViewAsType(source, R.id.text_loadingPreviousTotalTime, "field 'previousLoadingTotalTime'", TextView.class);
        target.previousDetailsLayout = Utils.findRequiredViewAsType(source, R.id.layout_loadingPreviousDetails, "field 'previousDetailsLayout'", LinearLayout.class);
        // The back image is bound only for its click, and the activity holds no field for it.
        view = Utils.findRequiredView(source, R.id.img_goBackLoadUnload, "method 'onClickGoBack'");
        view2131231081 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGoBack();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        BoltLoadUnloadActivity target = this.target;
        // Reading target first and then nulling it makes a repeated unbind fail with
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views.
        target.watchTime = null;
        target.startTime = null;
        target.stopTime = null;
        target.totalTime = null;
        target.loadUnloadHeader = null;
        target.btnStartStop = null;
        target.btnOk = null;
        target.loadUnloadGroup = null;
        target.loading = null;
        target.unloading = null;
        target.previousLoadingType = null;
        target.previousLoadingStartTime = null;
        target.previousLoadingStopTime = null;
        target.previousLoadingTotalTime = null;
        target.previousDetailsLayout = null;

        // Only the three views that got listeners were kept, so only those are detached here.
        view2131230844.setOnClickListener(null);
        view2131230844 = null;
        view2131230843.setOnClickListener(null);
        view2131230843 = null;
        view2131231081.setOnClickListener(null);
        view2131231081 = null;
    }
}
