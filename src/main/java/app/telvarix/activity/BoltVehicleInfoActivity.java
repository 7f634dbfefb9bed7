/*
 * Shows and edits one vehicle's details, taken from the device record that RealmManager returns
 * for the deviceId extra. These are the number, date added, subscription expiry, brand and model,
 * document expiry dates and document image links, most of them read from the device's JSON
 * attributes. Every edit goes through updateAttribute, which puts the value into the in-memory
 * device, sends the whole device to the server and, only on HTTP 200, writes the attributes to
 * Realm. Other failures reload the device from Realm. Except after a 401, showDetails then redraws
 * everything from the device.
 */
package app.telvarix.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.TimeDifference;
import app.telvarix.boltPojos.DevicesResponse;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.helper.SearchableSpinner;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.realmModels.DevicesRealm;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import io.realm.Realm;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Details of one vehicle (extra "deviceId"): number, brand/model, date added, subscription expiry
 * and its documents (images and expiry dates), all kept in the device's attributes on the
 * tracking server.
 */
public class BoltVehicleInfoActivity extends AppCompatActivity {

    @BindView(R.id.text_vehicleNumber)
    TextView vehicleNumberText;
    @BindView(R.id.text_dateAdded)
    TextView dateAddedText;
    @BindView(R.id.text_registrationCertificate)
    TextView registrationCertificateText;
    @BindView(R.id.text_viewPollutionImage)
    TextView pollutionImageText;
    @BindView(R.id.text_viewInsuranceImage)
    TextView insuranceImageText;
    @BindView(R.id.text_insuranceExpiryDate)
    TextView insuranceDateText;
    @BindView(R.id.text_pollutionExpiryDate)
    TextView pollutionDateText;
    @BindView(R.id.text_subscriptionExpiryDate)
    TextView subscriptionDateText;
    @BindView(R.id.text_vehicleNameSubscriptionHeader)
    TextView headerText;
    @BindView(R.id.spinner_vehicleBrand)
    SearchableSpinner spinnerVehicleBrand;
    @BindView(R.id.spinner_vehicleModel)
    SearchableSpinner spinnerVehicleModel;
    @BindView(R.id.text_fitnessExpiryDate)
    TextView text_fitnessExpiryDate;
    @BindView(R.id.text_nationalPermitExpiryDate)
    TextView text_nationalPermitExpiryDate;
    @BindView(R.id.text_5YearsPermitExpiryDate)
    TextView text_5YearsPermitExpiryDate;
    @BindView(R.id.text_taxExpiryDate)
    TextView text_taxExpiryDate;
    @BindView(R.id.text_viewFitnessImage)
    TextView text_viewFitnessImage;
    @BindView(R.id.text_viewNationalPermitImage)
    TextView text_viewNationalPermitImage;
    @BindView(R.id.text_view5YearsPermitImage)
    TextView text_view5YearsPermitImage;
    @BindView(R.id.text_viewTaxImage)
    TextView text_viewTaxImage;

    /**
     * Attribute dates are read and written as yyyy-MM-dd; a fixed English locale keeps the text
     * the same whatever the phone's locale is.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private SessionManager mSessionManager;
    /**
     * Id of the vehicle on screen; it is 0 when the extra is missing.
     */
    private int deviceId;
    /**
     * Working copy of the device: edits change its attributes before the request is sent, and a
     * failed request replaces it with a fresh copy from Realm.
     */
    private DevicesResponse device;
    /**
     * brandList and modelList back the two spinners; index 0 of each holds a select prompt, so
     * real entries start at 1.
     */
    private final ArrayList<String> brandList = new ArrayList<>();
    private final ArrayList<String> modelList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_vehicle_info);
        ButterKnife.bind(this);
        mSessionManager = SessionManager.getInstance(this);

        deviceId = getIntent().getIntExtra("deviceId", 0);
        device = RealmManager.getInstance().getParticularDeviceResponse(deviceId);
        // A null device ends the screen at once, because showDetails and every edit handler read
        // from device.
        if (device == null) {
            Toast.makeText(this, getString(R.string.toast_tracker_data_not_available), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showDetails();
    }

    private void showDetails() {
        // Redraws every field from device; it runs on create and again after each update attempt,
        // so it must tolerate being called repeatedly.
        headerText.setText(device.getName());
        String vehicleNumber = getAttribute("vehicleNumber");
        // Falls back to the device name when no vehicleNumber attribute is stored.
        vehicleNumberText.setText(vehicleNumber.isEmpty() ? device.getName() : vehicleNumber);
        dateAddedText.setText(getAttribute("dateAdded"));
        String expirationTime = device.getExpirationTime();
        // Keeps the first ten characters, which hold yyyy-MM-dd when the value starts with a date;
        // null or shorter values show the not-available text.
        subscriptionDateText.setText(expirationTime != null && expirationTime.length() >= 10
                ? expirationTime.substring(0, 10) : getString(R.string.text_not_available));
        insuranceDateText.setText(getAttribute("insuranceExpiry"));
        pollutionDateText.setText(getAttribute("pollutionExpiry"));
        text_fitnessExpiryDate.setText(getAttribute("fitnessExpiry"));
        text_nationalPermitExpiryDate.setText(getAttribute("nationalPermitExpiry"));
        text_5YearsPermitExpiryDate.setText(getAttribute("fiveYearPermitExpiry"));
        text_taxExpiryDate.setText(getAttribute("taxExpiry"));

        // Clearing first matters because showDetails runs again after every update, and the list
        // would otherwise grow.
        brandList.clear();
        brandList.add(getString(R.string.text_select_brand));
        for (String model : getResources().getStringArray(R.array.vehicle_models)) {
            // Each vehicle_models entry must have the form brand|model; the text before the first
            // bar is the brand. Brands are added once each in first-seen order, so entries A|x,
            // B|y, A|z give prompt, A, B. An entry without a bar makes substring throw.
            String brand = model.substring(0, model.indexOf('|'));
            if (!brandList.contains(brand)) {
                brandList.add(brand);
            }
        }
        ArrayAdapter<String> brandAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, brandList);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVehicleBrand.setAdapter(brandAdapter);
        int brandPosition = brandList.indexOf(getAttribute("vehicleBrand"));
        // An unset or unlisted stored brand gives indexOf -1, which Math.max turns into 0, the
        // prompt.
        spinnerVehicleBrand.setSelection(Math.max(brandPosition, 0));
        // Models are filled from the stored brand, not the spinner; with no brand stored, only
        // entries that begin with a bar would match.
        fillModels(getAttribute("vehicleBrand"));
    }

    private void fillModels(String brand) {
        modelList.clear();
        modelList.add(getString(R.string.text_select_model));
        for (String model : getResources().getStringArray(R.array.vehicle_models)) {
            // Matching brand plus bar keeps a brand from matching a longer brand that begins with
            // it; brand A does not pick up AB|x.
            if (model.startsWith(brand + "|")) {
                modelList.add(model.substring(model.indexOf('|') + 1));
            }
        }
        ArrayAdapter<String> modelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, modelList);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVehicleModel.setAdapter(modelAdapter);
        // The stored model is looked up even in a newly chosen brand's list, where it is usually
        // absent, so the spinner falls back to the prompt at 0.
        int modelPosition = modelList.indexOf(getAttribute("vehicleModel"));
        spinnerVehicleModel.setSelection(Math.max(modelPosition, 0));
    }

    private String getAttribute(String key) {
        JsonObject attributes = device.getAttributes();
        // A missing attributes object, a missing key and a JSON null all read as the empty string,
        // which callers treat as not set.
        if (attributes == null || !attributes.has(key) || attributes.get(key).isJsonNull()) {
            return "";
        }
        JsonElement value = attributes.get(key);
        // Strings and numbers come back as their plain text; objects and arrays come back as JSON
        // text.
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    @OnClick(R.id.text_vehicleNumber)
    void onClickVehicleNumber() {
        final EditText editText = new EditText(this);
        // The editor starts from the displayed text, which is the device name when no number is
        // stored.
        editText.setText(vehicleNumberText.getText());
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.text_vehicle_number))
                .setView(editText)
                .setPositiveButton(getString(R.string.alert_btn_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = editText.getText().toString().trim();
                        // A blank number is refused, and because the positive button closes the
                        // dialog, the user must reopen it to try again.
                        if (number.isEmpty()) {
                            Toast.makeText(BoltVehicleInfoActivity.this, getString(R.string.toast_field_cannot_be_empty), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        updateAttribute("vehicleNumber", number);
                    }
                })
                .setNegativeButton(getString(R.string.alert_btn_cancel), null)
                .show();
    }

    @OnClick(R.id.text_dateAdded)
    void onClickDateAdded() {
        String dateAdded = getAttribute("dateAdded");
        try {
            // parse throws ParseException for an unset attribute or text that does not start with
            // a yyyy-MM-dd date.
            long addedMillis = dateFormat.parse(dateAdded).getTime();
            // Shows how long ago the vehicle was added, worked out by TimeDifference from the
            // current time and the parsed date.
            Toast.makeText(this, new TimeDifference(System.currentTimeMillis(), addedMillis, true).getDifferenceString(), Toast.LENGTH_SHORT).show();
        } catch (ParseException e) {
            Toast.makeText(this, getString(R.string.text_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.text_registrationCertificate)
    void onClickRegistrationCertificate() {
        viewDocument("registrationCertificateImage");
    }

    @OnClick(R.id.text_viewPollutionImage)
    void onClickPollutionCertificate() {
        viewDocument("pollutionImage");
    }

    @OnClick(R.id.text_viewInsuranceImage)
    void onClickinsuranceCertificate() {
        viewDocument("insuranceImage");
    }

    @OnClick(R.id.text_insuranceExpiryDate)
    void onClickInsuranceExpiryDate() {
        pickExpiryDate("insuranceExpiry");
    }

    @OnClick(R.id.text_pollutionExpiryDate)
    void onClickPollutionExpiryDate() {
        pickExpiryDate("pollutionExpiry");
    }

    @OnItemSelected(R.id.spinner_vehicleBrand)
    void selectVehicleBrand() {
        int position = spinnerVehicleBrand.getSelectedItemPosition();
        // Position 0 is the prompt and -1 means nothing is selected; neither one is saved.
        if (position <= 0) {
            return;
        }
        String brand = brandList.get(position);
        // Only a change from the stored brand is saved, so the selection that showDetails sets
        // after each redraw does not send another request.
        if (!brand.equals(getAttribute("vehicleBrand"))) {
            // The model list is rebuilt before the request so that the new brand's models can be
            // chosen at once; showDetails rebuilds both lists when the request ends.
            fillModels(brand);
            updateAttribute("vehicleBrand", brand);
        }
    }

    @OnItemSelected(R.id.spinner_vehicleModel)
    void selectVehicleModel() {
        int position = spinnerVehicleModel.getSelectedItemPosition();
        if (position <= 0) {
            return;
        }
        String model = modelList.get(position);
        // As with brands, reselecting the stored model, including by showDetails, sends nothing.
        if (!model.equals(getAttribute("vehicleModel"))) {
            updateAttribute("vehicleModel", model);
        }
    }

    @OnClick(R.id.text_fitnessExpiryDate)
    void onClickFitnessExpiryDate() {
        pickExpiryDate("fitnessExpiry");
    }

    @OnClick(R.id.text_nationalPermitExpiryDate)
    void onClickNationalExpiryDate() {
        pickExpiryDate("nationalPermitExpiry");
    }

    @OnClick(R.id.text_5YearsPermitExpiryDate)
    void onClickYearExpiryDate() {
        pickExpiryDate("fiveYearPermitExpiry");
    }

    @OnClick(R.id.text_taxExpiryDate)
    void onClickTaxExpiryDate() {
        pickExpiryDate("taxExpiry");
    }

    @OnClick(R.id.text_viewFitnessImage)
    void onViewFitnessImage() {
        viewDocument("fitnessImage");
    }

    @OnClick(R.id.text_viewNationalPermitImage)
    void onViewNationalPermitImage() {
        viewDocument("nationalPermitImage");
    }

    @OnClick(R.id.text_view5YearsPermitImage)
    void onView5YearPermitImage() {
        viewDocument("fiveYearPermitImage");
    }

    @OnClick(R.id.text_viewTaxImage)
    void onViewTaxImage() {
        viewDocument("taxImage");
    }

    @OnClick(R.id.text_renewSubscription)
    void onClickRenewSubscription() {
        startActivity(new Intent(BoltVehicleInfoActivity.this, HelpActivity.class));
    }

    /**
     * Opens the document image whose URL is stored under key, full screen.
     */
    private void viewDocument(String key) {
        // The attribute holds the document image's URL; an empty value means no document has been
        // stored.
        String url = getAttribute(key);
        if (url.isEmpty()) {
            Toast.makeText(this, getString(R.string.toast_document_not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        // The URL is handed over through SessionManager, not the intent; the intent carries only
        // isMainActivity as false.
        mSessionManager.saveSelectedImageString(url);
        Intent intent = new Intent(BoltVehicleInfoActivity.this, BoltFullScreenImageActivity.class);
        intent.putExtra("isMainActivity", false);
        startActivity(intent);
    }

    private void pickExpiryDate(final String key) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(getAttribute(key)));
        } catch (ParseException e) {
            // No stored date: the picker starts today.
        }
        // DatePicker months are zero-based like Calendar's, so the values pass straight through in
        // both directions; month 2 and day 5 are saved as -03-05.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar selected = Calendar.getInstance();
                selected.set(year, month, dayOfMonth);
                updateAttribute(key, dateFormat.format(selected.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Saves one attribute of the device on the tracking server, then in the stored device.
     */
    private void updateAttribute(final String key, final String value) {
        // Without a connection nothing is changed; showDetails puts the screen back, for example
        // moving a spinner back to the stored brand.
        if (!mSessionManager.isInternetAvailable()) {
            Toast.makeText(this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
            showDetails();
            return;
        }
        // The value goes into the in-memory attributes first because the whole device object is
        // the request body; Realm is written only after the server accepts it.
        device.getAttributes().addProperty(key, value);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so no other edit can start while this request is in
        // flight.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.show();

        RetrofitGenerator.createWithAuthentication(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword())
                .updateBoltTrackerData(deviceId, device)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The dialog is dismissed only if the activity still exists, since the
                        // response may arrive after it has been destroyed.
                        if (progressDialog.isShowing() && !isDestroyed())
                            progressDialog.dismiss();
                        if (response.code() == 200) {
                            // Realm is written only on a 200 response, so the cached device and
                            // the server stay in step.
                            saveAttributes();
                            Toast.makeText(BoltVehicleInfoActivity.this, getString(R.string.toast_vehicle_details_updated), Toast.LENGTH_SHORT).show();
                        } else if (response.code() == 401) {
                            // A 401 logs the user out and returns before the redraw.
                            BoltCommonMethods.logoutUnauthorizedUser(BoltVehicleInfoActivity.this);
                            return;
                        } else {
                            // Any other status drops the unsaved change by reloading the device
                            // from Realm, so the redraw shows the last saved values.
                            device = RealmManager.getInstance().getParticularDeviceResponse(deviceId);
                            Toast.makeText(BoltVehicleInfoActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }
                        showDetails();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (progressDialog.isShowing() && !isDestroyed())
                            progressDialog.dismiss();
                        // A network failure is handled like a rejected request: the edit is
                        // discarded and the saved values are shown again.
                        device = RealmManager.getInstance().getParticularDeviceResponse(deviceId);
                        Toast.makeText(BoltVehicleInfoActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        showDetails();
                    }
                });
    }

    private void saveAttributes() {
        // The attributes are taken as JSON text outside the transaction, because DevicesRealm
        // keeps them as a string.
        final String attributes = device.getAttributes().toString();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // If the device record is no longer in Realm, nothing is written and no error is
                // shown.
                DevicesRealm devicesRealm = realm.where(DevicesRealm.class).equalTo("id", deviceId).findFirst();
                if (devicesRealm != null) {
                    devicesRealm.setAttributes(attributes);
                }
            }
        });
        // Closes the Realm instance opened above once the transaction has finished.
        if (!realm.isClosed())
            realm.close();
    }
}
