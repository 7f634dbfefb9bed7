/*
 * Binds BoltLoadUnloadVehicleListActivity's RecyclerView field and forwards text changes from the
 * search field to the activity's onTextChanged method through a TextWatcher. unbind clears the
 * field and removes that watcher, and it may run only once.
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

public class BoltLoadUnloadVehicleListActivity_ViewBinding implements Unbinder {
    private BoltLoadUnloadVehicleListActivity target;

    private TextWatcher view2131230929TextWatcher;
    private View view2131230929;

    @UiThread
    public BoltLoadUnloadVehicleListActivity_ViewBinding(BoltLoadUnloadVehicleListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BoltLoadUnloadVehicleListActivity_ViewBinding(final BoltLoadUnloadVehicleListActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the list view is missing or is not a RecyclerView.
        target.mVehicleList = Utils.findRequiredViewAsType(source, R.id.list_vehicleLoadUnloadList, "field 'mVehicleList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.edt_searchVehicleLoadUnloadList, "method 'onTextChanged'");
        view2131230929 = view;
        // Only onTextChanged is forwarded, with the new text. The before and after callbacks do
        // nothing, so the activity sees each change once.
        view2131230929TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTextChanged(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(view2131230929TextWatcher);
    }

    @CallSuper
    @Override
    public void unbind() {
        BoltLoadUnloadVehicleListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVehicleList = null;

        ((TextView) view2131230929).removeTextChangedListener(view2131230929TextWatcher);
        // The watcher was kept in a field only so the same instance could be removed above, and
        // both references are dropped here.
        view2131230929TextWatcher = null;
        view2131230929 = null;
    }
}
