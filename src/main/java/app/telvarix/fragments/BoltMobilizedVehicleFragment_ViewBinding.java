/*
 * Connects the mobilized-vehicle fragment's fields and handlers to views inside a given root view,
 * and undoes that wiring on unbind. The constructor looks up the recycler and the label and stores
 * them straight into the fragment's fields. It hooks a click on the immobilize-all image to
 * onClickImmobilizeAllVehicles and forwards each search text change to onTextChanged. It keeps its
 * own references to the clicked view and the text watcher so that unbind can detach exactly those
 * listeners. unbind can run only once, because a second call throws.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltMobilizedVehicleFragment_ViewBinding implements Unbinder {
  private BoltMobilizedVehicleFragment target;

  private View immobilizeAllVehiclesView;

  private TextWatcher searchMobilizedVehicleTextWatcher;
  private View searchMobilizedVehicleView;

  @UiThread
  public BoltMobilizedVehicleFragment_ViewBinding(final BoltMobilizedVehicleFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is of another type, and the
    // message names the field given here.
    target.mMobilizedVehicleRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_mobilizeVehicleList, "field 'mMobilizedVehicleRecyclerView'", RecyclerView.class);
    target.immobilizeAllLabel = Utils.findRequiredViewAsType(source, R.id.text_immobilizeAllLabel, "field 'immobilizeAllLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_immobilizeAllVehicles, "method 'onClickImmobilizeAllVehicles'");
    immobilizeAllVehiclesView = view;
    // DebouncingOnClickListener ignores rapid repeated clicks, so one tap cannot start the
    // immobilize-all flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickImmobilizeAllVehicles();
      }
    });
    view = Utils.findRequiredView(source, R.id.edt_searchMobilizedVehicle, "method 'onTextChanged'");
    searchMobilizedVehicleView = view;
    // Only the during-change callback forwards text; the before and after callbacks do nothing.
    searchMobilizedVehicleTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchMobilizedVehicleTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltMobilizedVehicleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.mMobilizedVehicleRecyclerView = null;
    target.immobilizeAllLabel = null;

    immobilizeAllVehiclesView.setOnClickListener(null);
    immobilizeAllVehiclesView = null;
    ((TextView) searchMobilizedVehicleView).removeTextChangedListener(searchMobilizedVehicleTextWatcher);
    // The watcher can be removed only because this exact instance was kept; a new TextWatcher
    // would not match.
    searchMobilizedVehicleTextWatcher = null;
    searchMobilizedVehicleView = null;
  }
}
