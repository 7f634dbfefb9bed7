/*
 * Shows the stored trackers in a RecyclerView and filters them by name as the user types in the
 * search field. onCreate loads every tracker from Realm once. Each text change stores the query
 * and builds a new adapter over the matching subset. Back opens the main screen with a
 * fragmentFlag extra of bolt_tools.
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
import app.telvarix.adapters.BoltLoadUnloadVehicleListAdapter;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BoltLoadUnloadVehicleListActivity extends AppCompatActivity {

    @BindView(R.id.list_vehicleLoadUnloadList)
    RecyclerView mVehicleList;
    /**
     * Loaded once in onCreate, so trackers stored later do not appear until the activity is
     * created again.
     */
    ArrayList<TrackerData> vehicles;
    /**
     * Starts empty so the first setUpVehicleList call shows every vehicle.
     */
    private String searchText = "";
    private SessionManager mSessionManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_load_unload_vehicle_list);

        ButterKnife.bind(this);
        mSessionManager = SessionManager.getInstance(this);
        //Load vehicles
        vehicles = RealmManager.getInstance().getAllData();

        //Initialising vehicle list
        mVehicleList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off, so the list does not take part in a parent's nested scroll.
        mVehicleList.setNestedScrollingEnabled(false);
        setUpVehicleList();
    }

    @OnTextChanged(value = R.id.edt_searchVehicleLoadUnloadList, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTextChanged(CharSequence text) {
        // Runs on every keystroke, and each call replaces the adapter.
        searchText = text.toString();
        setUpVehicleList();
    }

    @Override
    public void onBackPressed() {
        goToMainActivity();
    }

    /**
     * An empty query reuses the vehicles list. Otherwise names are matched by case-insensitive
     * substring, so "van" matches "Blue Van 2". A tracker with a null name would throw here.
     */
    private void setUpVehicleList() {
        ArrayList<TrackerData> subList = new ArrayList<>();

        if (searchText.equals("")) {
            // For an empty query, the adapter gets the vehicles list itself rather than a filtered
            // copy.
            subList = vehicles;
        } else {
            for (TrackerData data : vehicles) {
                if (data.getName().toLowerCase().contains(searchText.toLowerCase()))
                    subList.add(data);
            }
        }

        BoltLoadUnloadVehicleListAdapter adapter = new BoltLoadUnloadVehicleListAdapter(this, subList);
        mVehicleList.setAdapter(adapter);
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, BoltMainActivity.class);
        intent.putExtra("fragmentFlag", "bolt_tools");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
