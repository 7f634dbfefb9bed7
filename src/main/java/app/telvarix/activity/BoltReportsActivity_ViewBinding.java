/*
 * Binds the reports screen of BoltReportsActivity: seventeen view fields and eight click handlers,
 * each calling a method of the activity. Every clicked view is also one of the fields, so each is
 * found once with findRequiredView, cast to the field's type with castView, and then given a
 * listener. Views with no handler are found and cast in a single findRequiredViewAsType call.
 * unbind clears every field and removes every listener, and the eight clicked views are kept in
 * fields only for that purpose.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltReportsActivity_ViewBinding implements Unbinder {
  private BoltReportsActivity target;

  private View view2131232001;

  private View view2131232002;

  private View view2131232003;

  private View view2131232004;

  private View view2131232005;

  private View view2131232006;

  private View view2131232007;

  private View view2131232008;

  /**
   * Roots the lookups at the window's decor view, which holds the content only after
   * setContentView.
   */
  @UiThread
  public BoltReportsActivity_ViewBinding(BoltReportsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id or a view of another class throws at once, with the
   * quoted field and method names in the message, so the layout and the activity's field types
   * must stay in step.
   */
  @UiThread
  public BoltReportsActivity_ViewBinding(final BoltReportsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and castView are split here because the same view is both stored in
    // searchedVehicle and wired to oncLickSelectVehicle.
    view = Utils.findRequiredView(source, R.id.text_searchedItemReports, "field 'searchedVehicle' and method 'oncLickSelectVehicle'");
    target.searchedVehicle = Utils.castView(view, R.id.text_searchedItemReports, "field 'searchedVehicle'", TextView.class);
    // Held only so unbind can remove this listener.
    view2131232001 = view;
    // The debouncing listener drops a click that follows another too closely, so a double tap does
    // not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oncLickSelectVehicle();
      }
    });
    // A view without a click handler is found and cast in one step.
    target.branchLayout = Utils.findRequiredViewAsType(source, R.id.layout_branchesReport, "field 'branchLayout'", LinearLayout.class);
    target.mTripReportList = Utils.findRequiredViewAsType(source, R.id.list_tripReportList, "field 'mTripReportList'", RecyclerView.class);
    // The same find, cast and listen steps repeat for each of the other clicked views; only the
    // id, field, cast type and handler change.
    view = Utils.findRequiredView(source, R.id.text_reportTrips, "field 'mTripText' and method 'onClickTrip'");
    target.mTripText = Utils.castView(view, R.id.text_reportTrips, "field 'mTripText'", TextView.class);
    view2131232002 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTrip();
      }
    });
    target.mStopReportList = Utils.findRequiredViewAsType(source, R.id.list_stopReportList, "field 'mStopReportList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.text_reportStops, "field 'mStoptext' and method 'onClickStop'");
    target.mStoptext = Utils.castView(view, R.id.text_reportStops, "field 'mStoptext'", TextView.class);
    view2131232003 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStop();
      }
    });
    target.mSummaryReportRecycler = Utils.findRequiredViewAsType(source, R.id.list_summaryReportList, "field 'mSummaryReportRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.text_reportSummary, "field 'mSummaryText' and method 'onClickSummary'");
    target.mSummaryText = Utils.castView(view, R.id.text_reportSummary, "field 'mSummaryText'", TextView.class);
    view2131232004 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSummary();
      }
    });
    target.mEventReportRecycler = Utils.findRequiredViewAsType(source, R.id.list_eventReportList, "field 'mEventReportRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.text_reportEvents, "field 'mEventText' and method 'onClickEvents'");
    target.mEventText = Utils.castView(view, R.id.text_reportEvents, "field 'mEventText'", TextView.class);
    view2131232005 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvents();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_pickDate, "field 'mSelectedDate' and method 'onClickPickDate'");
    target.mSelectedDate = Utils.castView(view, R.id.text_pickDate, "field 'mSelectedDate'", TextView.class);
    view2131232006 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPickDate();
      }
    });
    // mUserPager is cast to LinearLayout, so the view at this id must be a LinearLayout or a
    // subclass of it.
    target.mUserPager = Utils.findRequiredViewAsType(source, R.id.viewpager_userReport, "field 'mUserPager'", LinearLayout.class);
    // Cast to ImageView, unlike the other seven clicked views, which are all TextViews.
    view = Utils.findRequiredView(source, R.id.img_userListReport, "field 'mViewVehicleImage' and method 'onClickUserListReport'");
    target.mViewVehicleImage = Utils.castView(view, R.id.img_userListReport, "field 'mViewVehicleImage'", ImageView.class);
    view2131232007 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserListReport();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_selectedUserReport, "field 'mViewUserList' and method 'onClickSelectedUserReport'");
    target.mViewUserList = Utils.castView(view, R.id.text_selectedUserReport, "field 'mViewUserList'", TextView.class);
    view2131232008 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectedUserReport();
      }
    });
    target.reportView = Utils.findRequiredViewAsType(source, R.id.layout_mainReportView, "field 'reportView'", LinearLayout.class);
    // The layout must supply a NestedScrollView at this id for the cast to succeed.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.layout_scrollViewReport, "field 'scrollView'", NestedScrollView.class);
    target.cb_selectAllVehicles = Utils.findRequiredViewAsType(source, R.id.cb_selectAllVehicles, "field 'cb_selectAllVehicles'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field first means a second call hits the null
    // check and throws.
    BoltReportsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views after unbind.
    target.searchedVehicle = null;
    target.branchLayout = null;
    target.mTripReportList = null;
    target.mTripText = null;
    target.mStopReportList = null;
    target.mStoptext = null;
    target.mSummaryReportRecycler = null;
    target.mSummaryText = null;
    target.mEventReportRecycler = null;
    target.mEventText = null;
    target.mSelectedDate = null;
    target.mUserPager = null;
    target.mViewVehicleImage = null;
    target.mViewUserList = null;
    target.reportView = null;
    target.scrollView = null;
    target.cb_selectAllVehicles = null;

    // Removing each listener breaks the link from the view to the activity that the anonymous
    // listeners hold through target.
    view2131232001.setOnClickListener(null);
    view2131232001 = null;
    view2131232002.setOnClickListener(null);
    view2131232002 = null;
    view2131232003.setOnClickListener(null);
    view2131232003 = null;
    view2131232004.setOnClickListener(null);
    view2131232004 = null;
    view2131232005.setOnClickListener(null);
    view2131232005 = null;
    view2131232006.setOnClickListener(null);
    view2131232006 = null;
    view2131232007.setOnClickListener(null);
    view2131232007 = null;
    view2131232008.setOnClickListener(null);
    view2131232008 = null;
  }
}
