/*
 * Binds BoltMapFragment to its layout. Each required view is looked up by id and then cast into a
 * field, given a debounced click listener that calls a fragment method, or both. Six views take
 * clicks, and their references are kept here so unbind can remove the listeners; the fuel label
 * and the forward-replay layout are bound only for clicks and never stored on the fragment. unbind
 * nulls every field set here, detaches all six listeners and throws if called twice.
 */
package app.telvarix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class BoltMapFragment_ViewBinding implements Unbinder {
  private BoltMapFragment target;

  /**
   * These six fields hold only the clickable views; views that are only looked up are not kept,
   * because they have no listener to remove.
   */
  private View view2131231238;

  private View view2131231541;

  private View view2131231647;

  private View view2131231107;

  private View view2131231648;

  private View view2131231186;

  @UiThread
  public BoltMapFragment_ViewBinding(final BoltMapFragment target, View source) {
    this.target = target;

    View view;
    // The loading-details row is both stored and clickable, and taps call onClickFetchingDetails.
    view = Utils.findRequiredView(source, R.id.loadingDetailsLayout, "field 'loadingDetails' and method 'onClickFetchingDetails'");
    target.loadingDetails = Utils.castView(view, R.id.loadingDetailsLayout, "field 'loadingDetails'", LinearLayout.class);
    view2131231238 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFetchingDetails();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_socketDisconnection, "field 'socketDisconnectionText' and method 'connectSocketAgain'");
    target.socketDisconnectionText = Utils.castView(view, R.id.text_socketDisconnection, "field 'socketDisconnectionText'", TextView.class);
    view2131231541 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // connectSocketAgain is the only handler here that receives the clicked view.
        target.connectSocketAgain(p0);
      }
    });
    // From here to the speed label, views are only looked up and cast; a view of the wrong type
    // fails at this cast rather than later in the fragment.
    target.fetchingDetailsText = Utils.findRequiredViewAsType(source, R.id.text_fetchingDetails, "field 'fetchingDetailsText'", TextView.class);
    target.menuMultipleActionSingleVehicle = Utils.findRequiredViewAsType(source, R.id.multiple_actionsMainMapSingleVehicle, "field 'menuMultipleActionSingleVehicle'", FloatingActionsMenu.class);
    target.menuMultipleActionMultipleVehicle = Utils.findRequiredViewAsType(source, R.id.multiple_actionsMainMapMultipleVehicle, "field 'menuMultipleActionMultipleVehicle'", FloatingActionsMenu.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBarMain, "field 'progressBar'", ProgressBar.class);
    target.bottom_txt_address = Utils.findRequiredViewAsType(source, R.id.txt_address, "field 'bottom_txt_address'", TextView.class);
    target.bottom_txt_odometer_kilometres = Utils.findRequiredViewAsType(source, R.id.txt_odometer_kilometres, "field 'bottom_txt_odometer_kilometres'", TextView.class);
    target.bottom_txt_speed_value = Utils.findRequiredViewAsType(source, R.id.txt_speed_value, "field 'bottom_txt_speed_value'", TextView.class);
    // The fuel value is clickable and calls layoutFuelClick; its label further down calls a
    // separate method, layoutFuelLabelClick.
    view = Utils.findRequiredView(source, R.id.txt_fuel_litres, "field 'bottom_txt_fuel_litres' and method 'layoutFuelClick'");
    target.bottom_txt_fuel_litres = Utils.castView(view, R.id.txt_fuel_litres, "field 'bottom_txt_fuel_litres'", TextView.class);
    view2131231647 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layoutFuelClick();
      }
    });
    target.vehicleLastUpdateTime = Utils.findRequiredViewAsType(source, R.id.vehicleLastUpdateTime, "field 'vehicleLastUpdateTime'", TextView.class);
    target.bottom_sheet_top_recycler = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_top_recycler, "field 'bottom_sheet_top_recycler'", RecyclerView.class);
    target.bottom_sheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottom_sheet'", LinearLayout.class);
    target.bottom_sheet_max_speed = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_max_speed, "field 'bottom_sheet_max_speed'", TextView.class);
    target.bottom_sheet_avg_speed = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_avg_speed, "field 'bottom_sheet_avg_speed'", TextView.class);
    target.bottom_sheet_idle_time = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_idle_time, "field 'bottom_sheet_idle_time'", TextView.class);
    target.bottomSheetIdleTimeLabel = Utils.findRequiredViewAsType(source, R.id.bottom_sheetIdleTimeLabel, "field 'bottomSheetIdleTimeLabel'", TextView.class);
    target.bottomSheetMaxAvgSpeedLabel = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_max_avg_speed_label, "field 'bottomSheetMaxAvgSpeedLabel'", TextView.class);
    target.speedText = Utils.findRequiredViewAsType(source, R.id.text_reportSpeedText, "field 'speedText'", TextView.class);
    // Stored as an AppCompatImageView, and taps call onClickPlayReport.
    view = Utils.findRequiredView(source, R.id.img_reportPauseReplay, "field 'pauseReplay' and method 'onClickPlayReport'");
    target.pauseReplay = Utils.castView(view, R.id.img_reportPauseReplay, "field 'pauseReplay'", AppCompatImageView.class);
    view2131231107 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayReport();
      }
    });
    target.forwardSpeedText = Utils.findRequiredViewAsType(source, R.id.text_reportForwardSpeed, "field 'forwardSpeedText'", TextView.class);
    // The seek bar and the playback labels are plain lookups; no listener is attached to any of
    // them here.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_report, "field 'seekBar'", SeekBar.class);
    target.playbackLayout = Utils.findRequiredViewAsType(source, R.id.layout_playbackMain, "field 'playbackLayout'", LinearLayout.class);
    target.playbackTime = Utils.findRequiredViewAsType(source, R.id.text_playbackCurrentTime, "field 'playbackTime'", TextView.class);
    target.playbackDate = Utils.findRequiredViewAsType(source, R.id.text_playbackCurrentDate, "field 'playbackDate'", TextView.class);
    target.playbackName = Utils.findRequiredViewAsType(source, R.id.text_playbackVehicleName, "field 'playbackName'", TextView.class);
    target.playbackTotalDistance = Utils.findRequiredViewAsType(source, R.id.text_playbackTotalDistance, "field 'playbackTotalDistance'", TextView.class);
    target.playbackCurrentDistance = Utils.findRequiredViewAsType(source, R.id.text_playbackCurentDistance, "field 'playbackCurrentDistance'", TextView.class);
    target.playbackStopCount = Utils.findRequiredViewAsType(source, R.id.text_playbackStopCount, "field 'playbackStopCount'", TextView.class);
    // Looked up only for its click; the fragment has no field for it, so only this binding keeps
    // the reference.
    view = Utils.findRequiredView(source, R.id.txt_fuel_litres_label, "method 'layoutFuelLabelClick'");
    view2131231648 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layoutFuelLabelClick();
      }
    });
    // The same applies to the forward-replay layout, whose taps call onClickForward.
    view = Utils.findRequiredView(source, R.id.layout_reportForwardReplay, "method 'onClickForward'");
    view2131231186 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickForward();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target before anything else makes a second unbind throw instead of clearing the
    // views again.
    BoltMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field set in the constructor is cleared, in the same order, so the fragment holds
    // no view after unbind.
    target.loadingDetails = null;
    target.socketDisconnectionText = null;
    target.fetchingDetailsText = null;
    target.menuMultipleActionSingleVehicle = null;
    target.menuMultipleActionMultipleVehicle = null;
    target.progressBar = null;
    target.bottom_txt_address = null;
    target.bottom_txt_odometer_kilometres = null;
    target.bottom_txt_speed_value = null;
    target.bottom_txt_fuel_litres = null;
    target.vehicleLastUpdateTime = null;
    target.bottom_sheet_top_recycler = null;
    target.bottom_sheet = null;
    target.bottom_sheet_max_speed = null;
    target.bottom_sheet_avg_speed = null;
    target.bottom_sheet_idle_time = null;
    target.bottomSheetIdleTimeLabel = null;
    target.bottomSheetMaxAvgSpeedLabel = null;
    target.speedText = null;
    target.pauseReplay = null;
    target.forwardSpeedText = null;
    target.seekBar = null;
    target.playbackLayout = null;
    target.playbackTime = null;
    target.playbackDate = null;
    target.playbackName = null;
    target.playbackTotalDistance = null;
    target.playbackCurrentDistance = null;
    target.playbackStopCount = null;

    // Each listener is removed before its view reference is dropped, since that reference is the
    // only handle to it here.
    view2131231238.setOnClickListener(null);
    view2131231238 = null;
    view2131231541.setOnClickListener(null);
    view2131231541 = null;
    view2131231647.setOnClickListener(null);
    view2131231647 = null;
    view2131231107.setOnClickListener(null);
    view2131231107 = null;
    view2131231648.setOnClickListener(null);
    view2131231648 = null;
    view2131231186.setOnClickListener(null);
    view2131231186 = null;
  }
}
