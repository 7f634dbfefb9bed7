/*
 * Connects the settings activity to its layout: the constructor looks up each required view under
 * a root view, stores twelve of them in the activity's fields and gives ten of them click
 * listeners that call a no-argument handler on the activity. The same ten views are also kept in
 * this object's own fields so unbind can detach their listeners later. Build it on the UI thread
 * once the layout is inflated, and call unbind at most once; it clears the activity's fields,
 * removes every listener and drops each reference held here.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltAppSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; it is set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private BoltAppSettingsActivity target;

  /**
   * Views with listeners are held here because unbind must remove those listeners, including on
   * views the activity keeps no field for, such as the geofence and stop-duration layouts.
   */
  private View view2131231131;

  private View view2131231537;

  private View view2131231120;

  private View view2131231677;

  private View view2131231054;

  private View view2131231091;

  private View view2131231620;

  private View view2131231619;

  private View view2131231197;

  private View view2131231194;

  @UiThread
  public BoltAppSettingsActivity_ViewBinding(BoltAppSettingsActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's content can
    // be found; the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltAppSettingsActivity_ViewBinding(final BoltAppSettingsActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener: it is found once as a plain
    // View, cast for the field, and stored for unbind.
    View view;
    // findRequiredView throws IllegalStateException if the id is absent under source; the
    // description string only feeds that error message.
    view = Utils.findRequiredView(source, R.id.languagePopup, "field 'languagePopup' and method 'onClickLanguageMenu'");
    // castView throws if the found view is not a LinearLayout, so the layout must keep this type
    // for this id.
    target.languagePopup = Utils.castView(view, R.id.languagePopup, "field 'languagePopup'", LinearLayout.class);
    view2131231131 = view;
    // Debouncing listener: once a click is delivered, further clicks on any debounced view are
    // ignored until the main thread runs the posted re-enable, so a rapid double tap calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLanguageMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_selectedTone, "field 'mSelectedTone' and method 'onClickSelectTone'");
    target.mSelectedTone = Utils.castView(view, R.id.text_selectedTone, "field 'mSelectedTone'", TextView.class);
    view2131231537 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectTone();
      }
    });
    // Views with a field but no listener are found and cast in one step and are not stored here,
    // since unbind only needs to null the activity field.
    target.text_language = Utils.findRequiredViewAsType(source, R.id.text_language, "field 'text_language'", TextView.class);
    // The id and the field name differ here: the view found under text_selectedDuration is stored
    // in stopDurationReport.
    target.stopDurationReport = Utils.findRequiredViewAsType(source, R.id.text_selectedDuration, "field 'stopDurationReport'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_vehicleColor, "field 'mVehicleColor' and method 'onClickVehicleColor'");
    target.mVehicleColor = Utils.castView(view, R.id.img_vehicleColor, "field 'mVehicleColor'", AppCompatImageView.class);
    view2131231120 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVehicleColor();
      }
    });
    target.text_volumeLevel = Utils.findRequiredViewAsType(source, R.id.text_volumeLevel, "field 'text_volumeLevel'", TextView.class);
    target.text_alertSoundplay = Utils.findRequiredViewAsType(source, R.id.text_alertSoundplay, "field 'text_alertSoundplay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.volumeLevelLayout, "field 'volumeLevelLayout' and method 'onClickVolumeLayout'");
    target.volumeLevelLayout = Utils.castView(view, R.id.volumeLevelLayout, "field 'volumeLevelLayout'", LinearLayout.class);
    view2131231677 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVolumeLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_playSound, "field 'ic_playSound' and method 'playSound'");
    target.ic_playSound = Utils.castView(view, R.id.ic_playSound, "field 'ic_playSound'", AppCompatImageView.class);
    view2131231054 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playSound();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_notiSwitch, "field 'mNotificationSwitch' and method 'onClickNotificationSwitch'");
    target.mNotificationSwitch = Utils.castView(view, R.id.img_notiSwitch, "field 'mNotificationSwitch'", ToggleButton.class);
    view2131231091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotificationSwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_showMarkerLabel, "field 'mMarkerLabelToogle' and method 'onClickShowMarkerLabel'");
    target.mMarkerLabelToogle = Utils.castView(view, R.id.toggle_showMarkerLabel, "field 'mMarkerLabelToogle'", ToggleButton.class);
    view2131231620 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowMarkerLabel();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_showMarkerCluster, "field 'mMarkerClusterToogle' and method 'onClickShowMarkerCluster'");
    target.mMarkerClusterToogle = Utils.castView(view, R.id.toggle_showMarkerCluster, "field 'mMarkerClusterToogle'", ToggleButton.class);
    view2131231619 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowMarkerCluster();
      }
    });
    // Only a listener is bound for this layout; the activity has no field for it, so the field
    // here is the only reference unbind has for removing the listener.
    view = Utils.findRequiredView(source, R.id.layout_showHideGeofences, "method 'onClickShowHideGeofences'");
    view2131231197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowHideGeofences();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setStopDurationReportLimit, "method 'onClickDurationLimit'");
    view2131231194 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDurationLimit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltAppSettingsActivity target = this.target;
    // A second call fails at this check instead of calling setOnClickListener on view fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the remaining steps so that any later unbind is stopped by the check above.
    this.target = null;

    // Nulling the activity's fields lets the views be collected even if the activity object lives
    // on after its layout.
    target.languagePopup = null;
    target.mSelectedTone = null;
    target.text_language = null;
    target.stopDurationReport = null;
    target.mVehicleColor = null;
    target.text_volumeLevel = null;
    target.text_alertSoundplay = null;
    target.volumeLevelLayout = null;
    target.ic_playSound = null;
    target.mNotificationSwitch = null;
    target.mMarkerLabelToogle = null;
    target.mMarkerClusterToogle = null;

    // Removing each listener drops the anonymous listener, which captures target, so the views no
    // longer hold the activity.
    view2131231131.setOnClickListener(null);
    view2131231131 = null;
    view2131231537.setOnClickListener(null);
    view2131231537 = null;
    view2131231120.setOnClickListener(null);
    view2131231120 = null;
    view2131231677.setOnClickListener(null);
    view2131231677 = null;
    view2131231054.setOnClickListener(null);
    view2131231054 = null;
    view2131231091.setOnClickListener(null);
    view2131231091 = null;
    view2131231620.setOnClickListener(null);
    view2131231620 = null;
    view2131231619.setOnClickListener(null);
    view2131231619 = null;
    view2131231197.setOnClickListener(null);
    view2131231197 = null;
    view2131231194.setOnClickListener(null);
    view2131231194 = null;
  }
}
