package app.telvarix.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;
import app.telvarix.R;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;

import butterknife.BindView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        OnRangeSelectedListener {

    private Context mContext;

    /**
     * These buttons belong to the single-vehicle menu.
     */
    private FloatingActionButton fabTraffic, fabIgnitionPath, fabDailyPath, fabSatelliteMap,
            fabTrailing, fabPlayback;

    /**
     * The multiple-vehicle menu offers only traffic, map type and trailing. These are separate
     * instances from the single-vehicle buttons, with their own tags and titles.
     */
    private FloatingActionButton fabTrafficMultiple, fabSatelliteMapMultiple, fabTrailingMultiple;

    @BindView(R.id.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;

    @BindView(R.id.multiple_actionsMainMapMultipleVehicle)
    FloatingActionsMenu menuMultipleActionMultipleVehicle;

    /**
     * This stays null until the map is ready; every button handler except the trailing refusal
     * returns early while it is null.
     */
    private GoogleMap mMap;
    private SessionManager mSessionManager;
    /**
     * This flag is shared by the single and multiple trailing buttons, so switching on from one
     * menu is seen as already on by the other.
     */
    private boolean isTrailing;
    /**
     * Only one of this and isShowPathDaily is true at a time; the path click handlers clear the
     * other before toggling.
     */
    private boolean isShowPath;
    private boolean isShowPathDaily;

    /**
     * This builds both floating menus and their buttons, then picks which menu to show. It needs
     * mContext, mSessionManager and both bound menus set first, and the fragment must be attached
     * for getString.
     */
    private void setUpFloatingMenu(){
        fabTraffic = new FloatingActionButton(mContext);
        // This initial tag is required because the click handler calls getTag().equals(...) on it.
        fabTraffic.setTag("trafficOff");
        fabTraffic.setTitle(getString(R.string.text_traffic));
        fabTraffic.setSize(FloatingActionButton.SIZE_MINI);
        fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);

        fabIgnitionPath = new FloatingActionButton(mContext);
        fabIgnitionPath.setTitle(getString(R.string.text_ignition_path));
        fabIgnitionPath.setSize(FloatingActionButton.SIZE_MINI);
        fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);

        fabDailyPath = new FloatingActionButton(mContext);
        fabDailyPath.setTitle(getString(R.string.text_daily_path));
        fabDailyPath.setSize(FloatingActionButton.SIZE_MINI);
        fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);

        fabSatelliteMap = new FloatingActionButton(mContext);
        fabSatelliteMap.setTitle(getString(R.string.text_satellite_map));
        fabSatelliteMap.setSize(FloatingActionButton.SIZE_MINI);
        fabSatelliteMap.setImageResource(R.drawable.ic_map_satellite);

        fabTrailing = new FloatingActionButton(mContext);
        fabTrailing.setTitle(getString(R.string.text_show_trail));
        fabTrailing.setSize(FloatingActionButton.SIZE_MINI);
        fabTrailing.setImageResource(R.drawable.ic_trailing_off);

        fabPlayback = new FloatingActionButton(mContext);
        fabPlayback.setTitle(getString(R.string.text_playback));
        fabPlayback.setSize(FloatingActionButton.SIZE_MINI);
        fabPlayback.setImageResource(R.drawable.ic_playback);

        // This starts with the same "trafficOff" tag as fabTraffic, for the same reason.
        fabTrafficMultiple = new FloatingActionButton(mContext);
        fabTrafficMultiple.setTag("trafficOff");
        fabTrafficMultiple.setTitle(getString(R.string.text_traffic));
        fabTrafficMultiple.setSize(FloatingActionButton.SIZE_MINI);
        fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_off);

        fabSatelliteMapMultiple = new FloatingActionButton(mContext);
        fabSatelliteMapMultiple.setTitle(getString(R.string.text_satellite_map));
        fabSatelliteMapMultiple.setSize(FloatingActionButton.SIZE_MINI);
        fabSatelliteMapMultiple.setImageResource(R.drawable.ic_map_satellite);

        fabTrailingMultiple = new FloatingActionButton(mContext);
        fabTrailingMultiple.setTitle(getString(R.string.text_show_trail));
        fabTrailingMultiple.setSize(FloatingActionButton.SIZE_MINI);
        fabTrailingMultiple.setImageResource(R.drawable.ic_trailing_off);

        // Exactly one record always gets the single-vehicle menu. Otherwise, an empty device
        // selection gets the multiple-vehicle menu and any selection gets the single one. Zero
        // records also takes the else branch.
        if(RealmManager.getInstance().getAllData().size() == 1) {
            menuMultipleActionMultipleVehicle.setVisibility(View.GONE);
            menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
        } else {
            if (mSessionManager.getSelectedDeviceIdList().size() == 0) {
                menuMultipleActionMultipleVehicle.setVisibility(View.VISIBLE);
                menuMultipleActionSingleVehicle.setVisibility(View.GONE);
            } else {
                menuMultipleActionMultipleVehicle.setVisibility(View.GONE);
                menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
            }
        }

        // Single Vehicle
        menuMultipleActionSingleVehicle.addButton(fabTraffic);
        menuMultipleActionSingleVehicle.addButton(fabIgnitionPath);
        menuMultipleActionSingleVehicle.addButton(fabDailyPath);
        menuMultipleActionSingleVehicle.addButton(fabSatelliteMap);
        menuMultipleActionSingleVehicle.addButton(fabTrailing);
        menuMultipleActionSingleVehicle.addButton(fabPlayback);

        // Multiple Vehicle
        menuMultipleActionMultipleVehicle.addButton(fabTrafficMultiple);
        menuMultipleActionMultipleVehicle.addButton(fabSatelliteMapMultiple);
        menuMultipleActionMultipleVehicle.addButton(fabTrailingMultiple);

        // Items start hidden and are only shown when the menu expands. Each was created above, so
        // these null checks always pass here.
        if (fabTraffic != null)
            fabTraffic.setVisibility(View.GONE);

        if (fabIgnitionPath != null)
            fabIgnitionPath.setVisibility(View.GONE);

        if (fabDailyPath != null)
            fabDailyPath.setVisibility(View.GONE);

        if (fabSatelliteMap != null)
            fabSatelliteMap.setVisibility(View.GONE);

        if (fabTrailing != null)
            fabTrailing.setVisibility(View.GONE);

        if (fabPlayback != null)
            fabPlayback.setVisibility(View.GONE);

        if (fabTrafficMultiple != null)
            fabTrafficMultiple.setVisibility(View.GONE);

        if (fabSatelliteMapMultiple != null)
            fabSatelliteMapMultiple.setVisibility(View.GONE);

        if (fabTrailingMultiple != null)
            fabTrailingMultiple.setVisibility(View.GONE);

        // Expanding shows every item and collapsing hides them again, keeping hidden items from
        // taking touches.
        menuMultipleActionSingleVehicle.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                if (fabTraffic != null && fabTraffic.getVisibility() != View.VISIBLE)
                    fabTraffic.setVisibility(View.VISIBLE);

                if (fabIgnitionPath != null && fabIgnitionPath.getVisibility() != View.VISIBLE)
                    fabIgnitionPath.setVisibility(View.VISIBLE);

                if (fabDailyPath != null && fabDailyPath.getVisibility() != View.VISIBLE)
                    fabDailyPath.setVisibility(View.VISIBLE);

                if (fabSatelliteMap != null && fabSatelliteMap.getVisibility() != View.VISIBLE)
                    fabSatelliteMap.setVisibility(View.VISIBLE);

                if (fabTrailing != null && fabTrailing.getVisibility() != View.VISIBLE)
                    fabTrailing.setVisibility(View.VISIBLE);

                if (fabPlayback != null && fabPlayback.getVisibility() != View.VISIBLE)
                    fabPlayback.setVisibility(View.VISIBLE);

                // Both menus drive the same map, so the other menu's traffic button may have
                // changed traffic since this one was last shown. Expanding re-reads the map and
                // resets this button's tag and icon to match. With no map yet, it shows off.
                if (mMap != null && mMap.isTrafficEnabled()){
                    fabTraffic.setTag("trafficOn");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_on);
                } else {
                    fabTraffic.setTag("trafficOff");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);
                }
            }

            @Override
            public void onMenuCollapsed() {
                if (fabTraffic != null)
                    fabTraffic.setVisibility(View.GONE);

                if (fabIgnitionPath != null)
                    fabIgnitionPath.setVisibility(View.GONE);

                if (fabDailyPath != null)
                    fabDailyPath.setVisibility(View.GONE);

                if (fabSatelliteMap != null)
                    fabSatelliteMap.setVisibility(View.GONE);

                if (fabTrailing != null)
                    fabTrailing.setVisibility(View.GONE);

                if (fabPlayback != null)
                    fabPlayback.setVisibility(View.GONE);
            }
        });

        menuMultipleActionMultipleVehicle.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                if (fabTrafficMultiple != null && fabTrafficMultiple.getVisibility() != View.VISIBLE)
                    fabTrafficMultiple.setVisibility(View.VISIBLE);

                if (fabSatelliteMapMultiple != null && fabSatelliteMapMultiple.getVisibility() != View.VISIBLE)
                    fabSatelliteMapMultiple.setVisibility(View.VISIBLE);

                if (fabTrailingMultiple != null && fabTrailingMultiple.getVisibility() != View.VISIBLE)
                    fabTrailingMultiple.setVisibility(View.VISIBLE);

                if (mMap != null && mMap.isTrafficEnabled()){
                    fabTrafficMultiple.setTag("trafficOn");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_on);
                } else {
                    fabTrafficMultiple.setTag("trafficOff");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_off);
                }
            }

            @Override
            public void onMenuCollapsed() {
                if (fabTrafficMultiple != null)
                    fabTrafficMultiple.setVisibility(View.GONE);

                if (fabSatelliteMapMultiple != null)
                    fabSatelliteMapMultiple.setVisibility(View.GONE);

                if (fabTrailingMultiple != null)
                    fabTrailingMultiple.setVisibility(View.GONE);
            }
        });

        fabTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null)
                    return;

                // This button sits only in the single-vehicle menu, but it collapses whichever
                // menu is visible.
                if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionSingleVehicle.collapse();
                else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionMultipleVehicle.collapse();

                // The toggle follows the tag, not the map, so the tag must never be null. Both
                // traffic buttons get "trafficOff" at creation for this reason, and the expand
                // listener keeps the tag in step with the map.
                if (fabTraffic.getTag().equals("trafficOff")) {
                    fabTraffic.setTag("trafficOn");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_on);
                    mMap.setTrafficEnabled(true);
                } else {
                    fabTraffic.setTag("trafficOff");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);
                    mMap.setTrafficEnabled(false);
                }
            }
        });

        // Without a map, a click does nothing, whatever the title.
        fabPlayback.setOnClickListener(view -> {
            if (mMap == null)
                return;
            // Playback state is kept only in the button title. While it reads the playback text, a
            // click starts playback. Any other title stops it.
            if (fabPlayback.getTitle().equals(getString(R.string.text_playback))){
                startPlayback();
            } else
                stopPlayback();
        });

        fabIgnitionPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mMap == null)
                    return;

                // The ignition path and the daily path are exclusive. Any trail is cleared first,
                // then the daily path is cleared if shown, and then the ignition path is toggled.
                // Both paths share clearPolyLine, so switching one on always removes the other.
                clearTrailingPolyLine();
                menuMultipleActionSingleVehicle.collapse();
                if (isShowPathDaily) {
                    isShowPathDaily = false;
                    clearPolyLine();
                    fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
                }

                if (isShowPath) {
                    isShowPath = false;
                    clearPolyLine();
                    fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
                } else {
                    isShowPath = true;
                    fabIgnitionPath.setImageResource(R.drawable.ic__showpath);
                    showPath();
                }
            }
        });

        fabDailyPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mMap == null)
                    return;

                // This mirrors the ignition path handler with the roles swapped. Keep the two in
                // step or both paths can end up flagged at once.
                clearTrailingPolyLine();
                menuMultipleActionSingleVehicle.collapse();
                if (isShowPath) {
                    isShowPath = false;
                    clearPolyLine();
                    fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
                }

                if (isShowPathDaily) {
                    isShowPathDaily = false;
                    clearPolyLine();
                    fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
                } else {
                    isShowPathDaily = true;
                    fabDailyPath.setImageResource(R.drawable.ic_daily_showpath);
                    showPathDaily();
                }
            }
        });

        fabSatelliteMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null)
                    return;

                if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionSingleVehicle.collapse();
                else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionMultipleVehicle.collapse();

                // Only HYBRID switches back to NORMAL; any other map type switches to HYBRID. The
                // title and icon then name the type the next click will give.
                if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fabSatelliteMap.setTitle(getString(R.string.text_satellite_map));
                    fabSatelliteMap.setImageResource(R.drawable.ic_map_satellite);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    fabSatelliteMap.setTitle(getString(R.string.text_normal_map));
                    fabSatelliteMap.setImageResource(R.drawable.ic_map_normal);
                }
            }
        });

        fabTrailing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trailing is refused while either path is shown. These checks run before the map
                // null check, so the toast appears even before the map is ready.
                if (isShowPath){
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_ignition_path), Toast.LENGTH_SHORT).show();
                    return;
                } else if (isShowPathDaily){
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_daily_path), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mMap == null)
                    return;

                if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionSingleVehicle.collapse();
                else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionMultipleVehicle.collapse();

                // Turning the trail off is left to clearTrailingPolyLine. Turning it on here only
                // sets the flag, title and icon; no trail is drawn in this handler.
                if (isTrailing)
                    clearTrailingPolyLine();
                else {
                    isTrailing = true;
                    fabTrailing.setTitle(getString(R.string.text_hide_trail));
                    fabTrailing.setImageResource(R.drawable.ic_trailing_on);
                }
            }
        });

        fabTrafficMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null)
                    return;

                // These handlers serve only the multiple-vehicle menu, so only that menu is
                // collapsed.
                menuMultipleActionMultipleVehicle.collapse();

                if (fabTrafficMultiple.getTag().equals("trafficOff")) {
                    fabTrafficMultiple.setTag("trafficOn");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_on);
                    mMap.setTrafficEnabled(true);
                } else {
                    fabTrafficMultiple.setTag("trafficOff");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_off);
                    mMap.setTrafficEnabled(false);
                }
            }
        });

        fabSatelliteMapMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null)
                    return;

                menuMultipleActionMultipleVehicle.collapse();

                if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fabSatelliteMapMultiple.setTitle(getString(R.string.text_satellite_map));
                    fabSatelliteMapMultiple.setImageResource(R.drawable.ic_map_satellite);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    fabSatelliteMapMultiple.setTitle(getString(R.string.text_normal_map));
                    fabSatelliteMapMultiple.setImageResource(R.drawable.ic_map_normal);
                }
            }
        });

        // This follows the same rules as the single-vehicle trailing button, but clears with
        // clearTrailingPolyLineMultiple.
        fabTrailingMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isShowPath){
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_ignition_path), Toast.LENGTH_SHORT).show();
                    return;
                } else if (isShowPathDaily){
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_daily_path), Toast.LENGTH_SHORT).show(); return;
                }

                if (mMap == null)
                    return;

                menuMultipleActionMultipleVehicle.collapse();

                if (isTrailing)
                    clearTrailingPolyLineMultiple();
                else {
                    isTrailing = true;
                    fabTrailingMultiple.setTitle(getString(R.string.text_hide_trail));
                    fabTrailingMultiple.setImageResource(R.drawable.ic_trailing_on);
                }
            }
        });
    }

}
