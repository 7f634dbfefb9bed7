/*
 * Binds ChangeVehicleColorActivity's seek bar and preview fields and sends clicks on the
 * preferences view to its setPreferences method through a debouncing listener. unbind clears both
 * fields, removes that listener and throws if the bindings were already cleared.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChangeVehicleColorActivity_ViewBinding implements Unbinder {
    private ChangeVehicleColorActivity target;

    /**
     * The preferences view is kept only so unbind can remove its click listener.
     */
    private View view2131231349;

    @UiThread
    public ChangeVehicleColorActivity_ViewBinding(ChangeVehicleColorActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChangeVehicleColorActivity_ViewBinding(final ChangeVehicleColorActivity target, View source) {
        this.target = target;

        View view;
        target.colorSeekBar = Utils.findRequiredViewAsType(source, R.id.colorSeekBar, "field 'colorSeekBar'", SeekBar.class);
        target.vehiclePreview = Utils.findRequiredViewAsType(source, R.id.vehiclePreview, "field 'vehiclePreview'", ImageView.class);
        // Bound for its click handler only, so the activity has no field for this view.
        view = Utils.findRequiredView(source, R.id.setPreferences, "method 'setPreferences'");
        view2131231349 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            // Forwards the click with the view argument dropped; the debouncing listener ignores a
            // fast second tap, so preferences are not saved twice in a row.
            @Override
            public void doClick(View p0) {
                target.setPreferences();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeVehicleColorActivity target = this.target;
        // A null target means unbind already ran, so repeat calls fail here instead of touching
        // views that were released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.colorSeekBar = null;
        target.vehiclePreview = null;

        view2131231349.setOnClickListener(null);
        view2131231349 = null;
    }
}
