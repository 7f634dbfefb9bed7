/*
 * Connects BoltImmobilizedVehicleFragment to its inflated layout. The constructor looks up each
 * required view by id, fills the three view fields, and routes icon clicks to
 * onClickMobilizeAllVehicles and search-box changes to onTextChanged. It keeps the clicked view
 * and the TextWatcher so unbind can detach both and clear the fragment's fields; a second unbind
 * throws.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltImmobilizedVehicleFragment_ViewBinding implements Unbinder {
  private BoltImmobilizedVehicleFragment target;

  /**
   * Held only so unbind can remove the click listener from the mobilize-all icon.
   */
  private View view2131231090;

  private View view2131230922;

  /**
   * The same watcher instance must be passed to removeTextChangedListener, so it is stored rather
   * than created inline.
   */
  private TextWatcher view2131230922TextWatcher;

  @UiThread
  public BoltImmobilizedVehicleFragment_ViewBinding(final BoltImmobilizedVehicleFragment target,
      View source) {
    this.target = target;

    View view;
    target.mImmobilizedVehicleRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_immobilizeVehicleList, "field 'mImmobilizedVehicleRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_mobilizeAllVehicles, "field 'mMobilizeAllVehicles' and method 'onClickMobilizeAllVehicles'");
    target.mMobilizeAllVehicles = Utils.castView(view, R.id.img_mobilizeAllVehicles, "field 'mMobilizeAllVehicles'", ImageView.class);
    view2131231090 = view;
    // The debouncing listener ignores rapid repeat taps, so a fast double tap does not call the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMobilizeAllVehicles();
      }
    });
    target.mobilizeAllLabel = Utils.findRequiredViewAsType(source, R.id.text_mobilizeAllLabel, "field 'mobilizeAllLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edt_searchImmobilizedVehicle, "method 'onTextChanged'");
    view2131230922 = view;
    // Only onTextChanged forwards, and only the new text; the before and after callbacks stay
    // empty because just the TEXT_CHANGED callback is wanted.
    view2131230922TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131230922TextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltImmobilizedVehicleFragment target = this.target;
    // Nulling target first makes a repeated unbind fail here instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImmobilizedVehicleRecyclerView = null;
    target.mMobilizeAllVehicles = null;
    target.mobilizeAllLabel = null;

    view2131231090.setOnClickListener(null);
    view2131231090 = null;
    ((TextView) view2131230922).removeTextChangedListener(view2131230922TextWatcher);
    view2131230922TextWatcher = null;
    view2131230922 = null;
  }
}
