/*
 * Wires BoltVehicleListActivity's RecyclerView field and its search field: a TextWatcher attached
 * to the search view forwards each text change to the activity's onTextChanged. unbind clears the
 * field, removes that exact watcher and throws if called twice.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BoltVehicleListActivity_ViewBinding implements Unbinder {
    private BoltVehicleListActivity target;

    private View view2131230928;

    /**
     * The watcher is kept so unbind can remove the same instance, since a TextView removes
     * listeners by identity.
     */
    private TextWatcher view2131230928TextWatcher;

    @UiThread
    public BoltVehicleListActivity_ViewBinding(BoltVehicleListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BoltVehicleListActivity_ViewBinding(final BoltVehicleListActivity target, View source) {
        this.target = target;

        View view;
        target.mVehicleList = Utils.findRequiredViewAsType(source, R.id.list_vehicleExpiryList, "field 'mVehicleList'", RecyclerView.class);
        // Only the method is bound here, no field, and the view is later cast to TextView, so the
        // search id must name a TextView or a subclass such as EditText.
        view = Utils.findRequiredView(source, R.id.edt_searchVehicleList, "method 'onTextChanged'");
        view2131230928 = view;
        view2131230928TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // Only the current text is passed on; start, before and count are dropped, so the
                // activity always filters the whole text again.
                target.onTextChanged(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(view2131230928TextWatcher);
    }

    @Override
    @CallSuper
    public void unbind() {
        BoltVehicleListActivity target = this.target;
        // A second unbind finds target already null and throws instead of removing the watcher
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVehicleList = null;

        ((TextView) view2131230928).removeTextChangedListener(view2131230928TextWatcher);
        view2131230928TextWatcher = null;
        view2131230928 = null;
    }
}
