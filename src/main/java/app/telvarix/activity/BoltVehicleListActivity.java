/*
 * Lists the vehicles from RealmManager's device list in a RecyclerView and narrows them by name as
 * the user types in the search field. Every text change rebuilds the list and sets a new adapter,
 * and the back button moves on to a profile or main screen chosen by a SessionManager flag.
 */
package app.telvarix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.telvarix.R;
import app.telvarix.adapters.BoltVehicleSubscribeAdapter;
import app.telvarix.boltPojos.DevicesResponse;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BoltVehicleListActivity extends AppCompatActivity {

    /**
     * Latest search text; the empty string means no filter, so the first build in onCreate shows
     * every vehicle.
     */
    private String searchText = "";

    @BindView(R.id.list_vehicleExpiryList)
    RecyclerView mVehicleList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_vehicle_list);
        ButterKnife.bind(this);
        mVehicleList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off, so the list hands scroll handling to its scrolling parent
        // instead of scrolling on its own.
        mVehicleList.setNestedScrollingEnabled(false);
        setUpVehicleList();
    }

    /**
     * Runs on each edit through the TextWatcher the binder attaches, and stores the text before
     * rebuilding so setUpVehicleList filters by the new value.
     */
    @OnTextChanged(value = R.id.edt_searchVehicleList, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTextChanged(CharSequence charSequence) {
        searchText = charSequence.toString();
        setUpVehicleList();
    }

    @Override
    public void onBackPressed() {
        moveToPreviousActivity();
    }

    /**
     * Builds a new adapter on every call; an empty filter passes RealmManager's list straight
     * through, otherwise it keeps names that contain the text ignoring case, so "ta" keeps a
     * vehicle named "Bolt TATA" but drops "Bolt Maruti".
     */
    private void setUpVehicleList() {
        ArrayList<DevicesResponse> arrayList = new ArrayList<>();
        ArrayList<DevicesResponse> currentList = RealmManager.getInstance().getDeviceArrayList();
        if (searchText.equals("")) {
            arrayList = currentList;
        } else {
            for (DevicesResponse response : currentList) {
                if (response.getName().toLowerCase().contains(searchText.toLowerCase())) {
                    arrayList.add(response);
                }
            }
        }
        BoltVehicleSubscribeAdapter adapter = new BoltVehicleSubscribeAdapter(BoltVehicleListActivity.this, arrayList);
        mVehicleList.setAdapter(adapter);
    }

    /**
     * If the session flag says the user did not come from a fragment, it opens the profile screen
     * and finishes this one; otherwise it opens the main screen with fragmentFlag "bolt_tools",
     * and only the first branch calls finish().
     */
    private void moveToPreviousActivity() {
        if (!SessionManager.getInstance(this).isFromFragment()) {
            Intent intent = new Intent(BoltVehicleListActivity.this, BoltProfileActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, BoltMainActivity.class);
            intent.putExtra("fragmentFlag", "bolt_tools");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
