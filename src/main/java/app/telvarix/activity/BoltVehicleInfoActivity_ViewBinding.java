/*
 * Connects a BoltVehicleInfoActivity's views to its fields and to its click and selection
 * handlers, then detaches them again. The constructor searches the source view for each required
 * view, casts it into the activity field where one exists, keeps the view in a private field and
 * attaches a listener that forwards to a no-argument method on the activity. unbind reverses every
 * step: it clears the activity fields, removes each listener and drops the stored views. The
 * constructor must run once the layout is in place, and unbind may run only once after it; a
 * second call throws.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.helper.SearchableSpinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltVehicleInfoActivity_ViewBinding implements Unbinder {
    /**
     * Activity that receives the bound views and the forwarded events; it is set in the
     * constructor and set to null by unbind, which uses null as its sign that bindings were
     * already cleared.
     */
    private BoltVehicleInfoActivity target;

    /**
     * Each of these View fields holds one view that got a listener in the constructor, kept only
     * so unbind can remove that listener; views bound as plain fields with no listener have no
     * entry here.
     */
    private View view2131231577;

    private View view2131231425;

    private View view2131231507;

    private View view2131231586;

    private View view2131231584;

    private View view2131231449;

    private View view2131231498;

    private View view2131231364;

    private View view2131231365;

    private View view2131231433;

    private View view2131231479;

    private View view2131231404;

    private View view2131231559;

    private View view2131231583;

    private View view2131231585;

    private View view2131231581;

    private View view2131231587;

    private View view2131231508;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set or every required lookup fails.
     */
    @UiThread
    public BoltVehicleInfoActivity_ViewBinding(BoltVehicleInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Binds against any root view, so the same bindings work for a layout inflated elsewhere, as
     * long as every id below exists under source.
     */
    @UiThread
    public BoltVehicleInfoActivity_ViewBinding(final BoltVehicleInfoActivity target, View source) {
        this.target = target;

        // One local is reused for every lookup; each view is copied into its own field before the
        // next lookup overwrites it.
        View view;
        // The description string only feeds the exception message that ButterKnife raises when the
        // id is missing or the view has the wrong type; it has no effect on binding itself.
        view = Utils.findRequiredView(source, R.id.text_vehicleNumber, "field 'vehicleNumberText' and method 'onClickVehicleNumber'");
        target.vehicleNumberText = Utils.castView(view, R.id.text_vehicleNumber, "field 'vehicleNumberText'", TextView.class);
        view2131231577 = view;
        // The debouncing listener drops a further click until the main thread has handled its next
        // posted message, so a fast double tap calls onClickVehicleNumber once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickVehicleNumber();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_dateAdded, "field 'dateAddedText' and method 'onClickDateAdded'");
        target.dateAddedText = Utils.castView(view, R.id.text_dateAdded, "field 'dateAddedText'", TextView.class);
        view2131231425 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDateAdded();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_registrationCertificate, "field 'registrationCertificateText' and method 'onClickRegistrationCertificate'");
        target.registrationCertificateText = Utils.castView(view, R.id.text_registrationCertificate, "field 'registrationCertificateText'", TextView.class);
        view2131231507 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRegistrationCertificate();
            }
        });
        // The pollution and insurance image texts open handlers named for certificates, while
        // their ids and fields are named for image views; keep the handler names as they are when
        // editing.
        view = Utils.findRequiredView(source, R.id.text_viewPollutionImage, "field 'pollutionImageText' and method 'onClickPollutionCertificate'");
        target.pollutionImageText = Utils.castView(view, R.id.text_viewPollutionImage, "field 'pollutionImageText'", TextView.class);
        view2131231586 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPollutionCertificate();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_viewInsuranceImage, "field 'insuranceImageText' and method 'onClickinsuranceCertificate'");
        target.insuranceImageText = Utils.castView(view, R.id.text_viewInsuranceImage, "field 'insuranceImageText'", TextView.class);
        view2131231584 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickinsuranceCertificate();
            }
        });
        // From here the same pattern repeats for the insurance and pollution expiry dates: look
        // up, cast into the field, store, and forward clicks.
        view = Utils.findRequiredView(source, R.id.text_insuranceExpiryDate, "field 'insuranceDateText' and method 'onClickInsuranceExpiryDate'");
        target.insuranceDateText = Utils.castView(view, R.id.text_insuranceExpiryDate, "field 'insuranceDateText'", TextView.class);
        view2131231449 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickInsuranceExpiryDate();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_pollutionExpiryDate, "field 'pollutionDateText' and method 'onClickPollutionExpiryDate'");
        target.pollutionDateText = Utils.castView(view, R.id.text_pollutionExpiryDate, "field 'pollutionDateText'", TextView.class);
        view2131231498 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPollutionExpiryDate();
            }
        });
        // These two views are bound as fields only, with no listener and no stored copy, so unbind
        // just nulls the activity fields for them.
        target.subscriptionDateText = Utils.findRequiredViewAsType(source, R.id.text_subscriptionExpiryDate, "field 'subscriptionDateText'", TextView.class);
        target.headerText = Utils.findRequiredViewAsType(source, R.id.text_vehicleNameSubscriptionHeader, "field 'headerText'", TextView.class);
        // The spinner view is cast to SearchableSpinner for the field and to AdapterView for the
        // listener, so SearchableSpinner has to extend AdapterView or this line throws
        // ClassCastException.
        view = Utils.findRequiredView(source, R.id.spinner_vehicleBrand, "field 'spinnerVehicleBrand' and method 'selectVehicleBrand'");
        target.spinnerVehicleBrand = Utils.castView(view, R.id.spinner_vehicleBrand, "field 'spinnerVehicleBrand'", SearchableSpinner.class);
        view2131231364 = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
                target.selectVehicleBrand();
            }

            @Override
            public void onNothingSelected(AdapterView<?> p0) {
                // Do nothing
            }
        });
        view = Utils.findRequiredView(source, R.id.spinner_vehicleModel, "field 'spinnerVehicleModel' and method 'selectVehicleModel'");
        target.spinnerVehicleModel = Utils.castView(view, R.id.spinner_vehicleModel, "field 'spinnerVehicleModel'", SearchableSpinner.class);
        view2131231365 = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
                // Same forwarding as the brand spinner: the model handler receives no arguments
                // and must read spinnerVehicleModel itself.
                target.selectVehicleModel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> p0) {
                // Do nothing
            }
        });
        // The four expiry dates below, fitness, national permit, five-year permit and tax, bind
        // the same way as the earlier date fields, each to its own click handler.
        view = Utils.findRequiredView(source, R.id.text_fitnessExpiryDate, "field 'text_fitnessExpiryDate' and method 'onClickFitnessExpiryDate'");
        target.text_fitnessExpiryDate = Utils.castView(view, R.id.text_fitnessExpiryDate, "field 'text_fitnessExpiryDate'", TextView.class);
        view2131231433 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickFitnessExpiryDate();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_nationalPermitExpiryDate, "field 'text_nationalPermitExpiryDate' and method 'onClickNationalExpiryDate'");
        target.text_nationalPermitExpiryDate = Utils.castView(view, R.id.text_nationalPermitExpiryDate, "field 'text_nationalPermitExpiryDate'", TextView.class);
        view2131231479 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNationalExpiryDate();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_5YearsPermitExpiryDate, "field 'text_5YearsPermitExpiryDate' and method 'onClickYearExpiryDate'");
        target.text_5YearsPermitExpiryDate = Utils.castView(view, R.id.text_5YearsPermitExpiryDate, "field 'text_5YearsPermitExpiryDate'", TextView.class);
        view2131231404 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickYearExpiryDate();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_taxExpiryDate, "field 'text_taxExpiryDate' and method 'onClickTaxExpiryDate'");
        target.text_taxExpiryDate = Utils.castView(view, R.id.text_taxExpiryDate, "field 'text_taxExpiryDate'", TextView.class);
        view2131231559 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTaxExpiryDate();
            }
        });
        // The four image texts below forward clicks to their matching view handlers; each view
        // also stays in an activity field so the activity can change its text or visibility.
        view = Utils.findRequiredView(source, R.id.text_viewFitnessImage, "field 'text_viewFitnessImage' and method 'onViewFitnessImage'");
        target.text_viewFitnessImage = Utils.castView(view, R.id.text_viewFitnessImage, "field 'text_viewFitnessImage'", TextView.class);
        view2131231583 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewFitnessImage();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_viewNationalPermitImage, "field 'text_viewNationalPermitImage' and method 'onViewNationalPermitImage'");
        target.text_viewNationalPermitImage = Utils.castView(view, R.id.text_viewNationalPermitImage, "field 'text_viewNationalPermitImage'", TextView.class);
        view2131231585 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewNationalPermitImage();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_view5YearsPermitImage, "field 'text_view5YearsPermitImage' and method 'onView5YearPermitImage'");
        target.text_view5YearsPermitImage = Utils.castView(view, R.id.text_view5YearsPermitImage, "field 'text_view5YearsPermitImage'", TextView.class);
        view2131231581 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onView5YearPermitImage();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_viewTaxImage, "field 'text_viewTaxImage' and method 'onViewTaxImage'");
        target.text_viewTaxImage = Utils.castView(view, R.id.text_viewTaxImage, "field 'text_viewTaxImage'", TextView.class);
        view2131231587 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewTaxImage();
            }
        });
        // Only a click handler is bound here, with no activity field, so unbind removes its
        // listener but has no field to clear.
        view = Utils.findRequiredView(source, R.id.text_renewSubscription, "method 'onClickRenewSubscription'");
        view2131231508 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRenewSubscription();
            }
        });
    }

    /**
     * Releases everything the constructor set up; it must run on the same thread as the
     * constructor and only once.
     */
    @Override
    @CallSuper
    public void unbind() {
        BoltVehicleInfoActivity target = this.target;
        // Calling unbind a second time lands here because the first call left target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the clean-up means a repeated or nested call sees the cleared
        // state at once.
        this.target = null;

        // Clearing these fields stops the activity from reaching views of a layout that may
        // already be gone.
        target.vehicleNumberText = null;
        target.dateAddedText = null;
        target.registrationCertificateText = null;
        target.pollutionImageText = null;
        target.insuranceImageText = null;
        target.insuranceDateText = null;
        target.pollutionDateText = null;
        target.subscriptionDateText = null;
        target.headerText = null;
        target.spinnerVehicleBrand = null;
        target.spinnerVehicleModel = null;
        target.text_fitnessExpiryDate = null;
        target.text_nationalPermitExpiryDate = null;
        target.text_5YearsPermitExpiryDate = null;
        target.text_taxExpiryDate = null;
        target.text_viewFitnessImage = null;
        target.text_viewNationalPermitImage = null;
        target.text_view5YearsPermitImage = null;
        target.text_viewTaxImage = null;

        // Each anonymous listener captured the final target, so removing it drops the reference
        // from the view back to the activity, and nulling the field drops this object's reference
        // to the view.
        view2131231577.setOnClickListener(null);
        view2131231577 = null;
        view2131231425.setOnClickListener(null);
        view2131231425 = null;
        view2131231507.setOnClickListener(null);
        view2131231507 = null;
        view2131231586.setOnClickListener(null);
        view2131231586 = null;
        view2131231584.setOnClickListener(null);
        view2131231584 = null;
        view2131231449.setOnClickListener(null);
        view2131231449 = null;
        view2131231498.setOnClickListener(null);
        view2131231498 = null;
        ((AdapterView<?>) view2131231364).setOnItemSelectedListener(null);
        view2131231364 = null;
        ((AdapterView<?>) view2131231365).setOnItemSelectedListener(null);
        view2131231365 = null;
        view2131231433.setOnClickListener(null);
        view2131231433 = null;
        view2131231479.setOnClickListener(null);
        view2131231479 = null;
        view2131231404.setOnClickListener(null);
        view2131231404 = null;
        view2131231559.setOnClickListener(null);
        view2131231559 = null;
        view2131231583.setOnClickListener(null);
        view2131231583 = null;
        view2131231585.setOnClickListener(null);
        view2131231585 = null;
        view2131231581.setOnClickListener(null);
        view2131231581 = null;
        view2131231587.setOnClickListener(null);
        view2131231587 = null;
        // The renew view is last, matching the order it was bound, and after this line the binder
        // holds no views.
        view2131231508.setOnClickListener(null);
        view2131231508 = null;
    }
}
