package app.telvarix.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.telvarix.R;
import app.telvarix.fragments.BoltFuelAddFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts BoltFuelAddFragment for one vehicle; the fragment finishes this activity after saving.
 */
public class BoltFuelActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_fuel);
        ButterKnife.bind(this);

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putInt("deviceId", getIntent().getIntExtra("deviceId", 0));
            arguments.putDouble("totalDistance", getIntent().getDoubleExtra("totalDistance", 0));
            BoltFuelAddFragment fuelAddFragment = new BoltFuelAddFragment();
            fuelAddFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_fuelFrame, fuelAddFragment)
                    .commit();
        }
    }

    @OnClick(R.id.img_goBackFuel)
    void onClickGoBack() {
        finish();
    }
}
