/*
 * Collects a new tracker's name, IMEI, phone number, fitter name and category. On Next it checks
 * that the four text fields hold more than whitespace and that a category is selected, then passes
 * the trimmed values to BoltActivateTrackerActivity as intent extras. Category choices come from
 * the tracker_categories string array. This screen does not finish on Next, so Back from the next
 * screen returns to the filled form.
 */
package app.telvarix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.telvarix.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Collects the details of a new tracker and passes them to BoltActivateTrackerActivity, which
 * saves it.
 */
public class BoltTrackerInfoActivity extends AppCompatActivity {

    @BindView(R.id.edt_trackerName)
    EditText edt_trackerName;
    @BindView(R.id.edt_trackerImei)
    EditText edt_trackerImei;
    @BindView(R.id.edt_trackerPhone)
    EditText edt_trackerPhone;
    @BindView(R.id.spinner_trackerCategory)
    Spinner spinner_trackerCategory;
    @BindView(R.id.edt_fitterName)
    EditText edt_fitterName;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_tracker_info);
        ButterKnife.bind(this);

        // Spinner entries are the tracker_categories array items; both the closed spinner and its
        // drop-down use the platform's standard item layouts.
        ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter.createFromResource(this,
                R.array.tracker_categories, android.R.layout.simple_spinner_item);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_trackerCategory.setAdapter(categoryAdapter);
    }

    @OnClick(R.id.text_trackerInfoNext)
    void onClickNext() {
        // Input is trimmed, so a field holding only spaces counts as empty in the check below.
        String name = edt_trackerName.getText().toString().trim();
        String imei = edt_trackerImei.getText().toString().trim();
        String phone = edt_trackerPhone.getText().toString().trim();
        String fitterName = edt_fitterName.getText().toString().trim();
        if (name.isEmpty() || imei.isEmpty() || phone.isEmpty() || fitterName.isEmpty()
                || spinner_trackerCategory.getSelectedItem() == null) {
            Toast.makeText(this, getString(R.string.toast_enter_all_required_fields), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(BoltTrackerInfoActivity.this, BoltActivateTrackerActivity.class);
        // The extra keys name, imei, phone, category and fitterName must match the keys that the
        // receiving activity reads.
        intent.putExtra("name", name);
        intent.putExtra("imei", imei);
        intent.putExtra("phone", phone);
        // The category is sent as the selected item's text, not as its position.
        intent.putExtra("category", spinner_trackerCategory.getSelectedItem().toString());
        intent.putExtra("fitterName", fitterName);
        startActivity(intent);
    }

    @OnClick(R.id.img_goBackTrackerInfo)
    void onClickGoBack() {
        finish();
    }
}
