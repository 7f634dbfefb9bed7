package app.telvarix.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.telvarix.R;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.helper.CountDownTimer;
import app.telvarix.helper.MarkerCluster;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;

import butterknife.BindView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

 /**
  * Map screen that replays a device's route along a polyline, driven by a seek bar, a speed
  * control and a repeating timer.
  */
 public class BoltMapFragment extends Fragment implements
        OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener {


    @BindView(R.id.seekbar_report)
    SeekBar seekBar; //seekbar to show route progress

    @BindView(R.id.layout_playbackMain)
    LinearLayout playbackLayout;

    @BindView(R.id.text_playbackCurrentTime)
    TextView playbackTime;
    @BindView(R.id.text_playbackCurrentDate)
    TextView playbackDate;
    @BindView(R.id.text_playbackCurentDistance)
    TextView playbackCurrentDistance;
    @BindView(R.id.img_reportPauseReplay)
    AppCompatImageView pauseReplay;

    @BindView(R.id.text_reportForwardSpeed)
    TextView forwardSpeedText;

    @BindView(R.id.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;

    @BindView(R.id.text_reportSpeedText)
    TextView speedText;

    @BindView(R.id.text_playbackStopCount)
    TextView playbackStopCount;

    LatLngBounds.Builder playbackBuilder;

    ArrayList<String> speedArray;

    ArrayList<String> timeStampArray;

    boolean fitBounds = true;

    private String dateFrom = "";

    private String dateTo = "";

    /**
     * Index into mPlaybackPathCoordinates of the point currently shown. It is reset to 0 only when
     * playback runs past the last point.
     */
    private int anInt = 0;

    /**
     * Extra path points skipped on each tick: 0 moves one point per tick, and n moves n + 1
     * points. Anything above 3 behaves like 0.
     */
    private int forwardSpeed = 0;

    /**
     * True while playback runs. Clearing it stops the timer chain at its next onFinish.
     */
    private boolean start = false;

    private FloatingActionButton fabPlayback;

    private ClusterManager<MarkerCluster> clusterManager;

    private String playbackStartAddress = "";
    private String playbackEndAddress = "";

    /**
     * Defaults cover the whole day. stopPlayback restores them.
     */
    private String startTime = "00:00";

    private String endTime = "23:59";


    private Polyline mPlaybackPolyline;

    private Bitmap arrowBitmap;

    private Marker playbackMarker;

    private double distanceTravelled = 0.0;

    private GoogleMap mMap;

    private boolean shouldRotate = true;

    private CountDownTimer timer;

    private ArrayList<LatLng> mPlaybackPathCoordinates;

    private LatLngBounds.Builder builder;
    private MarkerCluster clusterMarker;
    private SessionManager mSessionManager;

    private void drawPlaybackPath(LatLngBounds mapBounds, ArrayList<String> times, ArrayList<String> speedss) {
        // Remove the previous route first, so repeated calls don't stack polylines.
        if (mPlaybackPolyline != null){
            mPlaybackPolyline.remove();
        }

        // An empty path leaves the seek bar's previous max unchanged.
        if (mPlaybackPathCoordinates.size() > 0) {
            seekBar.setMax(mPlaybackPathCoordinates.size());
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The route is framed in the top 85% of the screen, with 12% of the width as padding. For
        // a 1080x1920 screen this gives a 1080x1632 area with 129 px padding.
        double gutter = height * 0.15; // 15% of the screen height is left out
        int side = (int) (width * 0.12);

        CameraUpdate move = CameraUpdateFactory.newLatLngBounds(mapBounds, width, (int) (height - gutter), side);

        mMap.animateCamera(move, 2000, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onCancel() {

            }
        });

        //draw Polyline in Map
        mPlaybackPolyline = mMap.addPolyline(new PolylineOptions()
                .addAll(mPlaybackPathCoordinates)
                .color(Color.parseColor("#2929EF"))
                .visible(true)
                .geodesic(true)
                .width(6));


        BoltCommonMethods.addDirectionMarker(mPlaybackPathCoordinates, arrowBitmap, mMap);

        if (start) {
            // With no stored tracker for the first selected device, playback is not started.
            // Returning here also skips installing the info window adapter below.
            if (RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0)) == null) {
                return;
            }

            // A marker left from a paused run is kept, so resuming continues from anInt.
            if (playbackMarker == null) {
                addTrackerMarker(mPlaybackPathCoordinates.get(anInt));
            }

            // A single 200 ms tick per run. onFinish restarts the timer, which makes it act as a
            // 200 ms loop until the path ends or start is cleared.
            timer = new CountDownTimer(200, 200) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The index advances before drawing, so point 0 is shown only by the initial
                    // marker.
                    anInt++;

                    if(anInt < mPlaybackPathCoordinates.size()){
                        seekBar.setProgress(anInt);

                        float bearing = 0.0f;

                        // Distance and bearing are measured from the previous point to this one.
                        if(anInt > 0){
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(anInt - 1), mPlaybackPathCoordinates.get(anInt));
                            bearing = BoltCommonMethods.getBearing(mPlaybackPathCoordinates.get(anInt -1), mPlaybackPathCoordinates.get(anInt));
                        }

                        // A NaN bearing leaves the marker's rotation and anchor untouched.
                        if (!Float.isNaN(bearing)) {
                            if (shouldRotate) {
                                playbackMarker.setRotation(bearing);
                            } else {
                                playbackMarker.setAnchor(0.5f, 1.0f);
                            }
                        }

                        // The info window adapter reads this tag to show the time and distance
                        // travelled.
                        playbackMarker.setTag(BoltCommonMethods.convertChinaTime(times.get(anInt), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm:ss a"));

                        playbackCurrentDistance.setText(new DecimalFormat("#.##").format(distanceTravelled) + " Km");
                        playbackDate.setText(BoltCommonMethods.convertChinaTime(times.get(anInt), "yyyy-MM-dd HH:mm:ss", "MMM dd,yyyy"));
                        playbackTime.setText(BoltCommonMethods.convertChinaTime(times.get(anInt), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

                        // Showing the window again refreshes its contents while it is open.
                        if(playbackMarker.isInfoWindowShown()){
                            playbackMarker.showInfoWindow();
                        }

                        BoltCommonMethods.changePositionSmoothly(playbackMarker, mPlaybackPathCoordinates.get(anInt));

                        CameraPosition.Builder cameraPosition = new CameraPosition.Builder()
                                .target(playbackMarker.getPosition())
                                .zoom(mMap.getCameraPosition().zoom);

                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()), 200, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        // Speed arrives as text and is truncated, so "45.7" shows as 45. Text that
                        // is not a number throws.
                        speedText.setText(String.valueOf((int)Double.parseDouble(speedss.get(anInt))));
                    }
                    // Skipped points still add their segment distance, so the total matches the
                    // full path. The size check keeps the last skip from reading past the end.
                    if (forwardSpeed == 1) {
                        anInt++;
                        if (anInt > 0 && mPlaybackPathCoordinates.size() > anInt) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(anInt - 1), mPlaybackPathCoordinates.get(anInt));
                        }
                    } else if(forwardSpeed == 2){
                        anInt++;
                        if (anInt > 0 && mPlaybackPathCoordinates.size() > anInt) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(anInt - 1), mPlaybackPathCoordinates.get(anInt));
                        }

                        anInt++;
                        if (anInt > 0 && mPlaybackPathCoordinates.size() > anInt) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(anInt - 1), mPlaybackPathCoordinates.get(anInt));
                        }
                    } else if (forwardSpeed == 3) {
                        anInt++;
                        if (anInt > 0 && mPlaybackPathCoordinates.size() > anInt) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(anInt - 1), mPlaybackPathCoordinates.get(anInt));
                        }

                        anInt++;
                        if (anInt > 0 && mPlaybackPathCoordinates.size() > anInt) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(anInt - 1), mPlaybackPathCoordinates.get(anInt));
                        }

                        anInt++;
                        if (anInt > 0 && mPlaybackPathCoordinates.size() > anInt) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(anInt - 1), mPlaybackPathCoordinates.get(anInt));
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // End of path or paused. The else branch resets playback state and the UI and
                    // reframes the camera. playbackBuilder must include at least one point, or
                    // build() throws.
                    if(anInt < mPlaybackPathCoordinates.size() && start){
                        timer.start();
                    } else {
                        seekBar.setProgress(0);
                        playbackMarker.remove();
                        playbackMarker = null;
                        start = false;
                        anInt = 0;
                        distanceTravelled = 0.0;

                        playbackCurrentDistance.setText("0 Km");
                        playbackTime.setText("");
                        playbackDate.setText("");
                        speedText.setText("00");
                        // Cancel before dropping the reference, so a later stopPlayback finds no
                        // live timer.
                        timer.cancel();
                        timer = null;
                        pauseReplay.setImageResource(R.drawable.ic_play_button);
                        forwardSpeed = 0;
                        forwardSpeedText.setText("1x");
                        LatLngBounds bounds = playbackBuilder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        double gutter = height * 0.15; // 15% of the screen height is left out
                        int side = (int) (width * 0.12);
                        CameraUpdate move = CameraUpdateFactory.newLatLngBounds(bounds, width, (int) (height - gutter), side);
                        mMap.animateCamera(move);
                    }
                }
            }.start();

        }

        // getInfoWindow returns null, so the map's default frame wraps whatever getInfoContents
        // returns.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {

                View view = null;

                View infoView = getLayoutInflater().inflate(R.layout.custom_info_window, null);

                TextView title = (TextView) infoView.findViewById(R.id.title);
                TextView snippet1 = (TextView) infoView.findViewById(R.id.snippet1);
                TextView snippet2 = (TextView) infoView.findViewById(R.id.snippet2);

                if (marker.getTitle() != null) {
                    // For "Direction" markers the view stays null, so the map falls back to its
                    // default contents, and the toolbar is disabled.
                    if (marker.getTitle().equals("Direction")) {
                        snippet1.setVisibility(View.GONE);
                        snippet2.setVisibility(View.GONE);
                        title.setVisibility(View.GONE);
                    } else {
                        title.setText(marker.getTitle());
                        snippet2.setVisibility(View.GONE);
                        if (marker.getSnippet() != null) {
                            snippet1.setGravity(Gravity.CENTER_HORIZONTAL);
                            snippet1.setText(marker.getSnippet());
                            // Start and end markers are matched by their localized titles. Their
                            // stored address goes in the second line.
                            if (marker.getTitle().equals(getString(R.string.marker_end_location))) {
                                snippet2.setVisibility(View.VISIBLE);
                                snippet2.setText(playbackEndAddress);
                            }
                            if (marker.getTitle().equals(getString(R.string.marker_start_location))) {
                                snippet2.setVisibility(View.VISIBLE);
                                snippet2.setText(playbackStartAddress);
                            }
                        } else {
                            // A marker without a snippet shows the snippet of the last cluster
                            // item, if one was set.
                            if(clusterMarker != null) {
                                snippet1.setText(clusterMarker.getSnippet());
                                snippet1.setGravity(Gravity.CENTER_HORIZONTAL);
                            } else {
                                snippet1.setText("N/A");
                            }
                        }

                        // Only tagged markers (the playback marker) reach here. Their time and
                        // distance replace the snippet, e.g. 3.456 shows as "3.46 km".
                        if (marker.getTag() != null) {
                            snippet2.setVisibility(View.VISIBLE);
                            snippet1.setText(getString(R.string.time) + ": " + marker.getTag().toString());
                            snippet2.setText("Distance: " + new DecimalFormat("####.## km").format(distanceTravelled));
                        }
                        view = infoView;
                    }
                }
                if (view == null) {
                    mMap.getUiSettings().setMapToolbarEnabled(false);
                } else {
                    mMap.getUiSettings().setMapToolbarEnabled(true);
                }
                return view;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Leaves playback mode: restores defaults, stops the timer and hands map events back to this
     * fragment.
     */
    private void stopPlayback() {
        fabPlayback.setTitle(getString(R.string.text_playback));
        BoltMainActivity.shouldClearMap = true;
        BoltMainActivity.isPlaybackVisible = false;
        pauseReplay.setImageResource(R.drawable.ic_play_button);
        playbackLayout.setVisibility(View.GONE);
        playbackStopCount.setVisibility(View.GONE);
        start = false;
        dateFrom = "";
        dateTo = "";
        startTime = "00:00";
        endTime = "23:59";
        // The timer may already be null if playback finished or never started.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        forwardSpeed = 0;
        fitBounds = true;
        menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
        if(menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE) {
            menuMultipleActionSingleVehicle.collapse();
        }

        // cluster() is needed after clearItems() so the cleared markers disappear from the map.
        if(clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMyLocationButtonClickListener(this);
        // Runs last, after the listeners and flags are restored.
        setUpMapIfNeeded();
    }


}
