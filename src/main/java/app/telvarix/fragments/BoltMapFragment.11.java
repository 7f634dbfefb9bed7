package app.telvarix.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.telvarix.CommonMethods;
import app.telvarix.R;
import app.telvarix.boltPojos.BoltReportPathPojo;
import app.telvarix.boltPojos.BoltReportStopsMarkerPojo;
import app.telvarix.boltPojos.InfoWindowPojo;
import app.telvarix.eventBus.UpdatePlaybackEvent;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.helper.MarkerCluster;
import app.telvarix.helper.MarkerClusterRenderer;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;

import butterknife.BindView;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener {

    @BindView(R.id.seekbar_report)
    SeekBar seekBar;
    @BindView(R.id.layout_playbackMain)
    LinearLayout playbackLayout;
    @BindView(R.id.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;
    @BindView(R.id.text_reportForwardSpeed)
    TextView forwardSpeedText;
    @BindView(R.id.text_reportSpeedText)
    TextView speedText;
    @BindView(R.id.img_reportPauseReplay)
    AppCompatImageView pauseReplay;
    @BindView(R.id.text_playbackVehicleName)
    TextView playbackName;
    @BindView(R.id.text_playbackStopCount)
    TextView playbackStopCount;
    @BindView(R.id.text_playbackTotalDistance)
    TextView playbackTotalDistance;

    private ProgressDialog pd;

    private ArrayList<LatLng> mPlaybackPathCoordinates;
    private Context mContext;
    private GoogleMap mMap;
    private SessionManager mSessionManager;

    InfoWindowPojo pojo;

    private int playbackCounter = 0;
    private int forwardSpeed = 0;
    private boolean isShowPath, isShowPathDaily;
    private boolean isTrailing;
    private boolean start = false;

    private ArrayList<BoltReportStopsMarkerPojo> reportStopsMarkerPojoArrayList;

    private ClusterManager<MarkerCluster> clusterManager;
    private MarkerCluster clusterMarker;
    private LatLngBounds.Builder builder;
    private Bitmap stopMarkerBitmap;

    private String playbackStartAddress = "";
    private String playbackEndAddress = "";
    LatLngBounds.Builder playbackBuilder;

    ArrayList<String> timeStampArray;
    ArrayList<String> speedArray;

    private void updateUiForPlayback(List<BoltReportPathPojo> pojoArrayList) {
        if (mMap == null) {
            return;
        }

        seekBar.setProgress(0);
        forwardSpeed = 0;
        forwardSpeedText.setText("1x");

        pauseReplay.setImageResource(R.drawable.ic_play_button);

        menuMultipleActionSingleVehicle.setVisibility(View.GONE);
        playbackLayout.setVisibility(View.VISIBLE);
        playbackStopCount.setVisibility(View.VISIBLE);

        // Clearing removes the markers and path of any earlier playback before the new ones are
        // drawn.
        mMap.clear();

        speedText.setText("0");

        mPlaybackPathCoordinates = new ArrayList<>();

        // This needs at least one selected device id, and a tracker stored for it.
        playbackName.setText(RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0)).getName());

        isShowPath = false;
        isShowPathDaily = false;
        isTrailing = false;
        start = false;

        playbackCounter = 0;
        forwardSpeed = 0;

        timeStampArray = new ArrayList<>();
        speedArray = new ArrayList<>();

        playbackBuilder = new LatLngBounds.Builder();

        reportStopsMarkerPojoArrayList = new ArrayList<>();

        double playbackTotalDistanceDouble = 0;

        long startTime = 0;

        for (int i = 0; i < pojoArrayList.size(); i++) {
            BoltReportPathPojo boltReportPathPojo = pojoArrayList.get(i);
            // Coordinates arrive as strings. A null or non-numeric value throws.
            LatLng latLng = new LatLng(Double.parseDouble(boltReportPathPojo.getLatitude()), Double.parseDouble(boltReportPathPojo.getLongitude()));

            if (i > 0) {
                BoltReportPathPojo previousPojo = pojoArrayList.get(i - 1);
                LatLng previousPosition = new LatLng(Double.parseDouble(previousPojo.getLatitude()), Double.parseDouble(previousPojo.getLongitude()));
                double d = BoltCommonMethods.getDistanceBtwLatLng(previousPosition, latLng);
                playbackTotalDistanceDouble += d;
            }

            mPlaybackPathCoordinates.add(latLng);

            String ignition = boltReportPathPojo.getIgnition();
            // Only the exact string "true" counts as ignition on. Null or any other value counts
            // as off.
            boolean ignitionFlag = (ignition != null && ignition.equals("true"));

            // The raw speed is in knots and is kept in km/h, so 10 knots is stored as about 18.52.
            double speedKmpH = BoltCommonMethods.convertKnotsToKmph(Double.parseDouble(boltReportPathPojo.getSpeed()));
            speedArray.add(String.valueOf(speedKmpH));

            playbackBuilder.include(latLng);

            String chinaTimeConverted = BoltCommonMethods.convertChinaTime(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm:ss a");
            // The raw fix time is stored for playback, not the converted text used in the marker
            // snippet.
            timeStampArray.add(boltReportPathPojo.getFixtime());

            if (i == 0) {
                MarkerOptions options = new MarkerOptions().draggable(false).position(latLng).title(getString(R.string.marker_start_location)).snippet(chinaTimeConverted).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                mMap.addMarker(options);

                playbackStartAddress = BoltCommonMethods.getAddressFromPosition(latLng, mContext);
            }

            // With a single point, both the start and end markers sit on that same point.
            if (i == pojoArrayList.size() - 1) {
                mMap.addMarker(new MarkerOptions().draggable(false).position(latLng).title(getString(R.string.marker_end_location)).snippet(chinaTimeConverted).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                playbackEndAddress = BoltCommonMethods.getAddressFromPosition(latLng, mContext);
            }

            // Minimum stop length in seconds; shorter standstills are not reported as stops.
            long stopDuration = Long.parseLong(mSessionManager.getStopDurationReport());
            // The stored setting is taken as minutes and turned into seconds here, so "5" becomes
            // 300. It is parsed on every point, and a non-numeric value throws
            // NumberFormatException.
            stopDuration = stopDuration * 60;

            // startTime == 0 means no stop is open. A stop opens at the first zero-speed point, or
            // at a moving point whose position equals the previous one. It closes at a moving
            // point whose position differs from the previous one, and is kept only if it lasted
            // longer than stopDuration. Both ignition branches apply these same rules.
            if (ignitionFlag) {
                if (speedKmpH == 0) {
                    if (startTime == 0) {
                        startTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");
                    }
                } else {
                    if (startTime != 0) {
                        // The first two points (i of 0 and 1) never close a stop here. A stop
                        // still open after the last point is never recorded.
                        if (i > 1) {
                            BoltReportPathPojo previousReportPathPojo = pojoArrayList.get(i - 1);
                            LatLng position1 = new LatLng(Double.parseDouble(previousReportPathPojo.getLatitude()), Double.parseDouble(previousReportPathPojo.getLongitude()));

                            if (!latLng.equals(position1)) {
                                long endTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");

                                // Dividing by 1000 treats getUnix values as milliseconds, so 90000
                                // ms gives 90. timeDiffMinutes therefore holds seconds, which
                                // matches stopDuration.
                                long timeDiff = (endTime - startTime) / 1000;
                                long timeDiffMinutes = timeDiff;

                                String endTimeConverted = BoltCommonMethods.convertDate(endTime, "MMM dd, yyyy '@' hh:mm a", false);
                                String startTimeConverted = BoltCommonMethods.convertDate(startTime, "MMM dd, yyyy '@' hh:mm a", false);

                                String finalTime = startTimeConverted + " - " + endTimeConverted;

                                if (timeDiffMinutes > stopDuration) {
                                    // The stop is placed at the point where movement resumed, not
                                    // where it began.
                                    BoltReportStopsMarkerPojo reportStopsMarkerPojo = new BoltReportStopsMarkerPojo(latLng, timeDiffMinutes, 0, finalTime);
                                    reportStopsMarkerPojoArrayList.add(reportStopsMarkerPojo);
                                }

                                startTime = 0;
                            }
                        }
                    } else {
                        if (i > 1) {
                            BoltReportPathPojo previousReportPathPojo = pojoArrayList.get(i - 1);
                            LatLng position1 = new LatLng(Double.parseDouble(previousReportPathPojo.getLatitude()), Double.parseDouble(previousReportPathPojo.getLongitude()));

                            if (latLng.equals(position1)) {
                                startTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");
                            }
                        }
                    }
                }
            } else {
                if (speedKmpH != 0) {
                    if (startTime != 0) {
                        if (i > 1) {
                            BoltReportPathPojo previousReportPathPojo = pojoArrayList.get(i - 1);
                            LatLng position1 = new LatLng(Double.parseDouble(previousReportPathPojo.getLatitude()), Double.parseDouble(previousReportPathPojo.getLongitude()));

                            if (!latLng.equals(position1)) {
                                long endTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");

                                long timeDiff = (endTime - startTime) / 1000;
                                long timeDiffMinutes = timeDiff;

                                String endTimeConverted = BoltCommonMethods.convertDate(endTime, "MMM dd, yyyy '@' hh:mm a", false);
                                String startTimeConverted = BoltCommonMethods.convertDate(startTime, "MMM dd, yyyy '@' hh:mm a", false);

                                String finalTime = startTimeConverted + " - " + endTimeConverted;

                                if (timeDiffMinutes > stopDuration) {
                                    BoltReportStopsMarkerPojo reportStopsMarkerPojo = new BoltReportStopsMarkerPojo(latLng, timeDiffMinutes, 0, finalTime);
                                    reportStopsMarkerPojoArrayList.add(reportStopsMarkerPojo);
                                }

                                startTime = 0;
                            }
                        }
                    } else {
                        if (i > 1) {
                            BoltReportPathPojo previousReportPathPojo = pojoArrayList.get(i - 1);
                            LatLng position1 = new LatLng(Double.parseDouble(previousReportPathPojo.getLatitude()), Double.parseDouble(previousReportPathPojo.getLongitude()));

                            if (latLng.equals(position1)) {
                                startTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");
                            }
                        }
                    }
                } else {
                    if (startTime == 0) {
                        startTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");
                    }
                }
            }
        }

        // "#.##" keeps up to two decimals, so 3.14159 shows "3.14" and 5.0 shows "5".
        DecimalFormat totalDistanceFormat = new DecimalFormat("#.##");
        playbackTotalDistance.setText(totalDistanceFormat.format(playbackTotalDistanceDouble) + " Km");
        playbackStopCount.setText("No. of stops : " + reportStopsMarkerPojoArrayList.size());

        drawIdleTimeMarkerOnMap(reportStopsMarkerPojoArrayList);

        // pd must already be set. It is dismissed before the path is drawn.
        if (pd.isShowing()) {
            pd.dismiss();
        }

        // LatLngBounds.Builder.build() throws IllegalStateException when no point was included, so
        // an empty list fails here.
        drawPlaybackPath(playbackBuilder.build(), timeStampArray, speedArray);

        EventBus.getDefault().post(new UpdatePlaybackEvent(100047));
    }

    private void drawIdleTimeMarkerOnMap(ArrayList<BoltReportStopsMarkerPojo> reportStopsMarkerPojos) {
        if (mMap == null) {
            return;
        }

        // A new ClusterManager is created on each call, and the listeners below replace whatever
        // the map held before. That includes this fragment's own marker click listener.
        clusterManager = new ClusterManager<>(mContext, mMap);

        for (BoltReportStopsMarkerPojo boltReportStopsMarkerPojo : reportStopsMarkerPojos) {
            double tempTime = 0;
            String finalTimeToShow = String.valueOf(boltReportStopsMarkerPojo.getTimeGapInSeconds()) + " secs";

            // Stops of 60 seconds or less stay in seconds, and tempTime stays 0 for them.
            if (boltReportStopsMarkerPojo.getTimeGapInSeconds() > 60) {
                tempTime = ((double) boltReportStopsMarkerPojo.getTimeGapInSeconds()) / 60;
                // 150 seconds gives 2.5, which rounds to 3 and shows "3 mins".
                tempTime = Math.round(tempTime);
                finalTimeToShow = String.valueOf(Math.round(tempTime)) + " mins";
            }

            // From 60 rounded minutes up, the label switches to hours. For example, 3720 s is 62
            // min, which shows "1 hr 2 mins". 7200 s shows "2 hrs " with an empty minute part.
            if (tempTime >= 60) {
                long minutes = (long) tempTime % 60;
                int hours = (int) tempTime / 60;

                String minStr = "";

                if (minutes > 0) {
                    if (minutes == 1) {
                        minStr = String.valueOf(minutes) + " min";
                    } else {
                        minStr = String.valueOf(minutes) + " mins";
                    }
                }

                if (hours == 1) {
                    finalTimeToShow = String.valueOf(hours) + " hr " + minStr;
                } else {
                    finalTimeToShow = String.valueOf(hours) + " hrs " + minStr;
                }
            }

            stopMarkerBitmap = BoltCommonMethods.makeBitmap(mContext, finalTimeToShow, CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(mContext, R.drawable.ic_idle_marker_report)));

            // The item gets the rounded minutes, which is 0 for stops under a minute, not the raw
            // seconds.
            MarkerCluster marker = new MarkerCluster(boltReportStopsMarkerPojo.getLatLng(), stopMarkerBitmap, (long) tempTime, boltReportStopsMarkerPojo.getTitle());
            clusterManager.addItem(marker);
        }

        // These must point at clusterManager so that camera moves recluster and marker clicks
        // reach the cluster listeners.
        mMap.setOnCameraIdleListener(clusterManager);
        mMap.setOnMarkerClickListener(clusterManager);
        mMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        mMap.setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MarkerCluster>() {
            @Override
            public boolean onClusterClick(Cluster<MarkerCluster> cluster) {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (MarkerCluster clusterMarker : cluster.getItems()) {
                    builder.include(clusterMarker.getPosition());
                }

                LatLngBounds bounds = builder.build();

                try {
                    // On a 1080 x 1920 screen, this gives 129 px of padding inside a 1080 x 1632
                    // area.
                    int padding = (int) (getResources().getDisplayMetrics().widthPixels * 0.12);

                    int width = getResources().getDisplayMetrics().widthPixels;

                    int height = (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels * 0.15));

                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the click, so the map's default marker behaviour does
                // not run.
                return true;
            }
        });

        clusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<MarkerCluster>() {
            @Override
            public void onClusterInfoWindowClick(Cluster<MarkerCluster> cluster) {

            }
        });

        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MarkerCluster>() {
            @Override
            public boolean onClusterItemClick(MarkerCluster item) {
                clusterMarker = item;
                // The address is filled in on click, before the info window shows it.
                clusterMarker.setSnippet(BoltCommonMethods.getAddressFromPosition(item.getPosition(), mContext));

                // Returning false lets the default behaviour go on and open the info window.
                return false;
            }
        });

        clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MarkerCluster>() {
            @Override
            public void onClusterItemInfoWindowClick(MarkerCluster item) {

            }
        });

        MarkerClusterRenderer markerClusterRenderer = new MarkerClusterRenderer(mContext, mMap, clusterManager);
        clusterManager.setRenderer(markerClusterRenderer);
        // Items added above are only drawn once cluster() runs with the renderer in place.
        clusterManager.cluster();
    }
}
