/*
 * Records a fuel fill-up, with fuel type, mileage, amount filled and price per litre, through
 * RealmManager for one device and user, then finishes the activity. onCreate reads the deviceId
 * and totalDistance arguments, and onCreateView prefills the form from the last stored entry,
 * shows how long ago that fill was and derives new_mileage from it. Watchers on the amount and
 * price fields keep the total price up to date, and a watcher on the mileage field sets
 * mileageChanged, which decides at submit whether the typed mileage or new_mileage is stored. On
 * submit, the fuel estimated to be left from the last fill is added to the amount just filled.
 */
package app.telvarix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.telvarix.R;
import app.telvarix.TimeDifference;
import app.telvarix.boltPojos.BoltFuelPojo;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BoltFuelAddFragment extends Fragment {

    @BindView(R.id.toggle_diesel) ToggleButton toggle_diesel;
    @BindView(R.id.toggle_petrol) ToggleButton toggle_petrol;
    @BindView(R.id.txt_daysAgo) TextView txt_daysAgo;
    @BindView(R.id.txt_lastFilled) TextView txt_lastFilled;
    @BindView(R.id.txt_lastFilledDate) TextView txt_lastFilledDate;
    @BindView(R.id.img_addFuelSubmit) AppCompatImageView img_addFuelSubmit;
    @BindView(R.id.edt_vehicleMileage) EditText edt_vehicleMileage;
    @BindView(R.id.edt_fuelFilled) EditText edt_fuelFilled;
    @BindView(R.id.edt_pricePerLitre) EditText edt_pricePerLitre;
    @BindView(R.id.txt_totalPrice) TextView txt_totalPrice;

    Context context;
    SessionManager sessionManager;

    /**
     * Both stay 0 without arguments. totalDistance is divided by 1000 before it is compared with a
     * stored fill distance or saved as one.
     */
    int deviceId = 0;
    double totalDistance = 0;
    /**
     * Derived from the last entry in onCreateView, or taken from the typed field at submit when
     * there is no earlier entry; it is stored only if the mileage field was not edited.
     */
    double new_mileage = 0;
    boolean mileageChanged;

    Date currentDate;
    String formattedDate;

    /**
     * Only a default; submit always overwrites it from the diesel toggle.
     */
    String fuelType = "Diesel";

    /**
     * Formats with a four-digit year, then month and day, joined by hyphens.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    public BoltFuelAddFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.deviceId = getArguments().getInt("deviceId");
            this.totalDistance = getArguments().getDouble("totalDistance");
        }

        // Taken once here, so an entry saved later from the same screen carries the date the
        // fragment was created.
        currentDate = Calendar.getInstance().getTime();
        formattedDate = df.format(currentDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bolt_fuel_add, container, false);
        ButterKnife.bind(this, view);

        sessionManager = SessionManager.getInstance(context);
        mileageChanged = false;

        BoltFuelPojo fuelPojo = RealmManager.getInstance().getLastFuelEntry(deviceId, sessionManager.getUserId());
        if(fuelPojo != null) {
            txt_daysAgo.setVisibility(View.VISIBLE);
            // matches needs the whole stored type to equal Diesel; any other value selects petrol.
            if(fuelPojo.getFuelType().matches("Diesel")) {
                toggle_diesel.setChecked(true);
                toggle_petrol.setChecked(false);
            } else {
                toggle_diesel.setChecked(false);
                toggle_petrol.setChecked(true);
            }

            // These setText calls run before the watchers below are added, so the prefill neither
            // sets mileageChanged nor recomputes the total. The amount and price fields start
            // empty.
            edt_vehicleMileage.setText(fuelPojo.getMileage());
            edt_fuelFilled.setText("");
            edt_pricePerLitre.setText("");

            txt_lastFilled.setText(fuelPojo.getLastFilled());
            txt_lastFilledDate.setText(fuelPojo.getLastFillDate());

            // The days-ago text comes from TimeDifference, given the current time and the last
            // fill's timestamp.
            long fuelTime = fuelPojo.getTimestamp();
            long nowTime = System.currentTimeMillis();

            TimeDifference difference = new TimeDifference(nowTime, fuelTime, true);

            String daysAgoText = difference.getDifferenceString();
            txt_daysAgo.setText(daysAgoText);

            double fuelDistance;
            double fuelFilled;

            // A missing or empty stored distance counts as 0.
            if(fuelPojo.getTotalDistance() != null && !fuelPojo.getTotalDistance().equals(""))
                fuelDistance = Double.parseDouble(fuelPojo.getTotalDistance());
            else
                fuelDistance = 0;

            // The distance covered since the last fill, for example 152000 / 1000 - 140 = 12.
            double kmRan = (totalDistance/1000) - fuelDistance;

            if(fuelPojo.getFuelFilled() != null && !fuelPojo.getFuelFilled().equals("")) {
                fuelFilled = Double.parseDouble(fuelPojo.getFuelFilled());

                double oldMileage = Double.parseDouble(fuelPojo.getMileage());

                double expectedFuel = kmRan/oldMileage;

                // Because expectedFuel is kmRan / oldMileage, this ratio gives back oldMileage
                // whenever kmRan is nonzero: kmRan 120 and oldMileage 15 give 8, and 120 / 8 = 15.
                new_mileage = kmRan/expectedFuel;

                // With no distance since the last fill that is 0 / 0: the old mileage stays.
                if (kmRan == 0)
                    new_mileage = oldMileage;

                // A zero or negative mileage is stored as 0; with oldMileage 0, expectedFuel is
                // infinite and the ratio comes out 0.
                if (new_mileage <= 0)
                    new_mileage = 0;
            }
        } else {
            // With no earlier entry, the days-ago text is hidden and the form keeps the layout's
            // own values.
            txt_daysAgo.setVisibility(View.GONE);
        }

        edt_fuelFilled.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String fuelFilled = s.toString().trim();
                // The total is recomputed only when both fields hold a number; if either is cleared
                // or holds only a decimal point, the last total stays on screen.
                if (!fuelFilled.replace(".", "").isEmpty() && !edt_pricePerLitre.getText().toString().trim().replace(".", "").isEmpty()) {
                    double fuel = Double.parseDouble(fuelFilled);
                    double pricePerLitre = Double.parseDouble(edt_pricePerLitre.getText().toString().trim());

                    // For example, 12.5 and 4 show "50.0", because String.valueOf of a double
                    // always has a decimal part.
                    double totalPrice = fuel * pricePerLitre;
                    txt_totalPrice.setText(String.valueOf(totalPrice));
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        // Mirrors the amount watcher, so editing either field refreshes the total.
        edt_pricePerLitre.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String pricePerLitre = s.toString().trim();
                if (!pricePerLitre.replace(".", "").isEmpty() && !edt_fuelFilled.getText().toString().trim().replace(".", "").isEmpty()) {
                    double price = Double.parseDouble(pricePerLitre);
                    double fuelFilled = Double.parseDouble(edt_fuelFilled.getText().toString().trim());

                    double totalPrice = price * fuelFilled;
                    txt_totalPrice.setText(String.valueOf(totalPrice));
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        // Any edit marks the mileage as typed by the user; onCreateView resets the flag first, and
        // submit clears it after each attempt to save.
        edt_vehicleMileage.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mileageChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });


        return view;
    }

    @OnClick(R.id.toggle_petrol)
    public void petrolToggleClick() {
        // The two toggles act as a pair: a click re-checks the one clicked, so a second click
        // cannot leave both unchecked.
        toggle_petrol.setChecked(true);
        toggle_diesel.setChecked(false);
    }

    @OnClick(R.id.toggle_diesel)
    public void dieselToggleClick() {
        toggle_diesel.setChecked(true);
        toggle_petrol.setChecked(false);
    }

    @OnClick(R.id.img_addFuelSubmit)
    public void addFuelImageClick() {
        // Each missing required field shows the same toast and stops the save. A field holding
        // only a decimal point counts as missing.
        if (edt_fuelFilled.getText().toString().trim().replace(".", "").isEmpty()) {
            Toast.makeText(context, getString(R.string.toast_enter_all_required_fields), Toast.LENGTH_SHORT).show();
        } else if (edt_pricePerLitre.getText().toString().trim().replace(".", "").isEmpty()) {
            Toast.makeText(context, getString(R.string.toast_enter_all_required_fields), Toast.LENGTH_SHORT).show();
        } else if (edt_vehicleMileage.getText().toString().trim().replace(".", "").isEmpty()) {
            Toast.makeText(context, getString(R.string.toast_enter_all_required_fields), Toast.LENGTH_SHORT).show();
        } else {
            if(toggle_diesel.isChecked())
                fuelType = "Diesel";
            else
                fuelType = "Petrol";

            double remainingFuel;

            // A first entry has no fuel left over, and the typed mileage becomes new_mileage.
            if(RealmManager.getInstance().getLastFuelEntry(deviceId, sessionManager.getUserId()) == null){
                remainingFuel = 0;
                new_mileage = Double.parseDouble(edt_vehicleMileage.getText().toString().trim());
            } else {
                BoltFuelPojo boltFuelPojo = RealmManager.getInstance().getLastFuelEntry(deviceId, sessionManager.getUserId());
                double fuelDistance = Double.parseDouble(boltFuelPojo.getTotalDistance());
                double kmRan = (totalDistance/1000) - fuelDistance;

                // The fuel left is the last stored amount minus the fuel used since then, floored
                // at 0: 40 stored, kmRan 300 and mileage 15 give 40 - 20 = 20.
                remainingFuel = Double.parseDouble(boltFuelPojo.getFuelFilled()) - (kmRan/Double.parseDouble(boltFuelPojo.getMileage()));
                if (remainingFuel < 0)
                    remainingFuel = 0;
            }

            Double fuelFilled = Double.parseDouble(edt_fuelFilled.getText().toString().trim());
            // For example, 20 left and 10 filled store "30.0".
            Double newFuel = fuelFilled + remainingFuel;

            String price = edt_pricePerLitre.getText().toString().trim();
            String totalPriceString = txt_totalPrice.getText().toString().trim();

            double oldDistance = totalDistance/1000;
            // The stored numbers are read back with Double.parseDouble, so they are written with a
            // decimal point whatever the device's locale.
            DecimalFormat distanceFormat = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.US));
            // For example, an oldDistance of 152.34567 is stored as "152.3".
            String newDistance = distanceFormat.format(oldDistance);

            DecimalFormat mileageFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
            String newMileage;

            // An edited mileage is stored exactly as typed; otherwise new_mileage is rounded to
            // two places, so 14.567 becomes "14.57".
            if(mileageChanged) {
                newMileage = edt_vehicleMileage.getText().toString().trim();
                mileageChanged = false;
            } else {
                newMileage = mileageFormat.format(new_mileage);
                mileageChanged = false;
            }

            String newFuelString = String.valueOf(newFuel);

            // The last argument is the amount typed this time, while newFuelString also includes
            // the fuel left from the last fill.
            BoltFuelPojo fuelPojo = new BoltFuelPojo(
                    sessionManager.getUserId(),
                    System.currentTimeMillis(),
                    deviceId,
                    newDistance,
                    newMileage,
                    newFuelString,
                    price,
                    fuelType,
                    totalPriceString,
                    formattedDate,
                    edt_fuelFilled.getText().toString().trim());

            double mileage;

            if(!newMileage.equals(""))
                mileage = Double.parseDouble(newMileage);
            else
                mileage = 0;

            // The entry is saved and the activity finished only when the mileage is positive and
            // the fuel, price and total strings are not empty; otherwise nothing is saved, no
            // message is shown and the screen stays open.
            if(mileage > 0 && !newFuelString.isEmpty() && !price.isEmpty() && !totalPriceString.isEmpty()) {
                RealmManager.getInstance().addFuel(fuelPojo);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for SessionManager and the toasts, which use it after onAttach has run.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
