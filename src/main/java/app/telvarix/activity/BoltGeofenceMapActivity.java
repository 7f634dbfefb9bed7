package app.telvarix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Draws a new geofence on the map (a circle with the seek bar's radius, a polygon or a line; taps
 * on the map add points) and saves it on the tracking server under the typed name.
 */
public class BoltGeofenceMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final int SHAPE_CIRCLE = 0;
    private static final int SHAPE_POLYGON = 1;
    private static final int SHAPE_LINE = 2;
    private static final int MIN_RADIUS = 50;
    private static final int RADIUS_STEP = 10;

    @BindView(R.id.seekBar_geofenceMap)
    SeekBar seekBar;
    @BindView(R.id.multiple_actions)
    FloatingActionsMenu menuMultipleActions;
    @BindView(R.id.img_searchPlaces)
    AppCompatImageView img_searchPlaces;

    private EditText edt_searchPlaces;
    private EditText edt_geofenceName;
    private TextView text_geofenceRadius;
    private GoogleMap mMap;
    private SessionManager mSessionManager;
    private int shape = SHAPE_CIRCLE;
    private final ArrayList<LatLng> points = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_geofence_map);
        ButterKnife.bind(this);
        mSessionManager = SessionManager.getInstance(this);

        edt_searchPlaces = findViewById(R.id.edt_searchPlaces);
        edt_geofenceName = findViewById(R.id.edt_geofenceName);
        text_geofenceRadius = findViewById(R.id.text_geofenceRadius);

        findViewById(R.id.fab_geofenceCircle).setOnClickListener(new ShapeClickListener(SHAPE_CIRCLE));
        findViewById(R.id.fab_geofencePolygon).setOnClickListener(new ShapeClickListener(SHAPE_POLYGON));
        findViewById(R.id.fab_geofenceLine).setOnClickListener(new ShapeClickListener(SHAPE_LINE));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRadius();
                drawGeofence();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        showRadius();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_geofence);
        if (mapFragment != null)
            mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A circle has one centre, so a new tap moves it.
                if (shape == SHAPE_CIRCLE) {
                    points.clear();
                }
                points.add(latLng);
                drawGeofence();
            }
        });
    }

    private class ShapeClickListener implements View.OnClickListener {
        private final int selectedShape;

        ShapeClickListener(int selectedShape) {
            this.selectedShape = selectedShape;
        }

        @Override
        public void onClick(View v) {
            shape = selectedShape;
            points.clear();
            seekBar.setVisibility(shape == SHAPE_CIRCLE ? View.VISIBLE : View.GONE);
            text_geofenceRadius.setVisibility(shape == SHAPE_CIRCLE ? View.VISIBLE : View.GONE);
            menuMultipleActions.collapse();
            drawGeofence();
        }
    }

    private int getRadius() {
        return MIN_RADIUS + seekBar.getProgress() * RADIUS_STEP;
    }

    private void showRadius() {
        text_geofenceRadius.setText(getString(R.string.text_geofence_radius_m, getRadius()));
    }

    private void drawGeofence() {
        if (mMap == null)
            return;
        mMap.clear();
        for (LatLng point : points) {
            mMap.addMarker(new MarkerOptions().position(point));
        }
        if (shape == SHAPE_CIRCLE && points.size() == 1) {
            mMap.addCircle(new CircleOptions()
                    .center(points.get(0))
                    .radius(getRadius())
                    .fillColor(Color.parseColor("#4D2196F3"))
                    .strokeColor(Color.parseColor("#2196F3"))
                    .strokeWidth(3));
        } else if (shape == SHAPE_POLYGON && points.size() >= 3) {
            mMap.addPolygon(new PolygonOptions()
                    .addAll(points)
                    .fillColor(Color.parseColor("#4D2196F3"))
                    .strokeColor(Color.parseColor("#2196F3"))
                    .strokeWidth(3));
        } else if (points.size() >= 2) {
            mMap.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .width(6)
                    .color(Color.parseColor("#2196F3")));
        }
    }

    @OnClick(R.id.img_searchPlaces)
    void searchPlaces() {
        final String place = edt_searchPlaces.getText().toString().trim();
        if (place.isEmpty()) {
            Toast.makeText(this, getString(R.string.toast_field_cannot_be_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        new BoltCommonMethods(this).hideKeyboard();
        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocationName(place, 1);
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                final List<Address> found = addresses;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed())
                            return;
                        if (found == null || found.isEmpty()) {
                            Toast.makeText(BoltGeofenceMapActivity.this, getString(R.string.address_not_found), Toast.LENGTH_SHORT).show();
                        } else if (mMap != null) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude()), 15));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The shape as WKT with "lat lon" pairs, e.g. "CIRCLE (28.61 77.2, 150)"; a polygon ring is
     * closed with its first point. Null while the shape does not have enough points.
     */
    private String getArea() {
        StringBuilder area = new StringBuilder();
        if (shape == SHAPE_CIRCLE) {
            if (points.size() != 1)
                return null;
            area.append("CIRCLE (").append(formatPoint(points.get(0))).append(", ").append(getRadius()).append(")");
        } else if (shape == SHAPE_POLYGON) {
            if (points.size() < 3)
                return null;
            area.append("POLYGON((");
            for (LatLng point : points) {
                area.append(formatPoint(point)).append(", ");
            }
            area.append(formatPoint(points.get(0))).append("))");
        } else {
            if (points.size() < 2)
                return null;
            area.append("LINESTRING (");
            for (int i = 0; i < points.size(); i++) {
                if (i > 0)
                    area.append(", ");
                area.append(formatPoint(points.get(i)));
            }
            area.append(")");
        }
        return area.toString();
    }

    private static String formatPoint(LatLng point) {
        return String.format(Locale.US, "%.6f %.6f", point.latitude, point.longitude);
    }

    @OnClick(R.id.img_submitGeo)
    void submitGeofence() {
        String name = edt_geofenceName.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, getString(R.string.toast_enter_geofence_name), Toast.LENGTH_SHORT).show();
            return;
        }
        String area = getArea();
        if (area == null) {
            Toast.makeText(this, getString(R.string.toast_draw_geofence_on_map), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mSessionManager.isInternetAvailable()) {
            Toast.makeText(this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        GeofenceResponse geofence = new GeofenceResponse();
        geofence.setName(name);
        geofence.setArea(area);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.show();

        RetrofitGenerator.createWithAuthentication(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword())
                .addGeofence(geofence)
                .enqueue(new Callback<GeofenceResponse>() {
                    @Override
                    public void onResponse(Call<GeofenceResponse> call, Response<GeofenceResponse> response) {
                        if (progressDialog.isShowing() && !isDestroyed())
                            progressDialog.dismiss();
                        if (response.code() == 200 && response.body() != null) {
                            RealmManager.getInstance().saveGeofence(response.body());
                            Toast.makeText(BoltGeofenceMapActivity.this, getString(R.string.toast_geofence_added), Toast.LENGTH_SHORT).show();
                            // The list screen below fetches the geofences when created, so it is opened anew.
                            Intent intent = new Intent(BoltGeofenceMapActivity.this, BoltGeofenceActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else if (response.code() == 401) {
                            BoltCommonMethods.logoutUnauthorizedUser(BoltGeofenceMapActivity.this);
                        } else {
                            Toast.makeText(BoltGeofenceMapActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<GeofenceResponse> call, Throwable t) {
                        if (progressDialog.isShowing() && !isDestroyed())
                            progressDialog.dismiss();
                        Toast.makeText(BoltGeofenceMapActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
