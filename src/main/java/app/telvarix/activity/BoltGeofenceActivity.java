/*
 * Shows the signed-in user's geofences on one page and vehicles on another, in a two-page pager
 * that tab labels switch instead of swipes. onCreate binds the views, picks the two fragment
 * instances and installs the adapter, then requests the user's geofences if the session says
 * internet is available. A successful response is saved to Realm and read back into both
 * fragments, so the callback and the adapter must share the same fragment objects. While the
 * activity is started, InternetStatus events update that session flag. Leaving by back, and
 * destruction, reset the selected device id to 0.
 */
package app.telvarix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.fragments.BoltGeofenceFragment;
import app.telvarix.fragments.BoltGeofenceVehicleFragment;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.helper.NonSwipeableViewPager;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.receivers.NetworkReceiver;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BoltGeofenceActivity extends AppCompatActivity {

    @BindView(R.id.viewpager_geofence) NonSwipeableViewPager mGeoPager;
    @BindView(R.id.text_geofences) TextView mGeofenceText;
    @BindView(R.id.text_vehicles) TextView mVehiclesText;

    private BoltGeofenceFragment boltGeofenceFragment;
    private BoltGeofenceVehicleFragment boltGeofenceVehicleFragment;
    private SessionManager mSessionManager;
    private NetworkReceiver networkReceiver;
    private MyAdapter mAdapter;

    @Override protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.new_activity_geofence );
        ButterKnife.bind( this );

        mSessionManager = SessionManager.getInstance( BoltGeofenceActivity.this );

        // The response callback updates these exact objects, so the pager must show these
        // instances and not new ones. On recreation the pager shows the pages the
        // FragmentManager restored, so those are the ones kept here.
        boltGeofenceFragment = new BoltGeofenceFragment();
        boltGeofenceVehicleFragment = new BoltGeofenceVehicleFragment();
        // getFragments can also hold fragments of other types, which are ignored; on a first
        // launch nothing matches and the new instances above stay.
        for ( Fragment restored : getSupportFragmentManager().getFragments() ) {
            if ( restored instanceof BoltGeofenceFragment ) boltGeofenceFragment = (BoltGeofenceFragment) restored;
            if ( restored instanceof BoltGeofenceVehicleFragment ) boltGeofenceVehicleFragment = (BoltGeofenceVehicleFragment) restored;
        }

        FragmentManager mFragmentManager = getSupportFragmentManager();
        // The adapter's getItem returns the two fields, so they must be set before this line.
        mAdapter = new MyAdapter( mFragmentManager );
        mGeoPager.setAdapter( mAdapter );
        mGeoPager.setCurrentItem( 0 );

        // The EventBus subscriber is only registered in onStart, so this reads whatever flag the
        // session already held.
        if ( mSessionManager.isInternetAvailable() )
            getGeofencesAgainstUser();
        else
            Toast.makeText( this, getString( R.string.toast_request_failed_try_again ), Toast.LENGTH_SHORT ).show();
    }

    private void getGeofencesAgainstUser() {
        // Not cancelable, so it blocks the screen until one of the two callbacks dismisses it.
        final ProgressDialog mProgressDialog = new ProgressDialog( BoltGeofenceActivity.this );
        mProgressDialog.setCancelable( false );
        mProgressDialog.setMessage( getString( R.string.progress_please_wait_ ) );
        mProgressDialog.show();

        RequestInterface mRequestInterface = RetrofitGenerator.createWithAuthentication( RequestInterface.class,
                mSessionManager.getUsername(), mSessionManager.getPassword() );

        // parseInt throws NumberFormatException before any request if the stored user id is not a
        // decimal integer.
        Call<List<GeofenceResponse>> mCall =
                mRequestInterface.getUserGeofences( Integer.parseInt( mSessionManager.getUserId() ) );
        mCall.enqueue( new Callback<List<GeofenceResponse>>() {
            @Override public void onResponse( Call<List<GeofenceResponse>> call,
                    Response<List<GeofenceResponse>> response ) {
                // The callback can arrive after the activity is gone; dismiss is skipped then.
                if ( mProgressDialog.isShowing() && !BoltGeofenceActivity.this.isDestroyed() )
                    mProgressDialog.dismiss();
                // Only 200 counts as success and 401 logs the user out; any other code, such as
                // 500, just shows the retry toast.
                if ( response.code() == 200 ) {
                    // The fragments get the list as stored in Realm, not the raw response body.
                    RealmManager.getInstance().saveUserGeofenceList( response.body() );
                    boltGeofenceFragment.updateList( RealmManager.getInstance().getGeofenceList() );

                    // The vehicle page is only updated when the stored list is non-null, while the
                    // geofence page gets it either way.
                    if ( RealmManager.getInstance().getGeofenceList() != null ) {
                        boltGeofenceVehicleFragment.updateList( RealmManager.getInstance().getGeofenceList() );
                    }
                } else if ( response.code() == 401 ) {
                    BoltCommonMethods.logoutUnauthorizedUser( BoltGeofenceActivity.this );
                } else {
                    Toast.makeText( BoltGeofenceActivity.this,
                            getString( R.string.toast_request_failed_try_again ), Toast.LENGTH_SHORT ).show();
                }
            }

            @Override public void onFailure( Call<List<GeofenceResponse>> call, Throwable t ) {
                if ( mProgressDialog.isShowing() && !BoltGeofenceActivity.this.isDestroyed() )
                    mProgressDialog.dismiss();
                Toast.makeText( BoltGeofenceActivity.this,
                        getString( R.string.toast_request_failed_try_again ), Toast.LENGTH_SHORT ).show();
            }
        } );
    }

    @Override protected void attachBaseContext( Context newBase ) {
        super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) );
    }

    /**
     * super is not called; instead this clears the selected device and opens the main screen with
     * the "bolt_tools" flag in a new task.
     */
    @Override public void onBackPressed() {
        mSessionManager.setSelectedDeviceId( 0 );
        Intent intent = new Intent( BoltGeofenceActivity.this, BoltMainActivity.class );
        intent.putExtra( "fragmentFlag", "bolt_tools" );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity( intent );
    }

    @OnClick( R.id.text_geofences ) void onClickGeofences() {
        uiChangesForGeofence();
        // Index 0 is the geofence page in the adapter.
        mGeoPager.setCurrentItem( 0 );
    }

    @OnClick( R.id.text_vehicles ) void onCLickVehicles() {
        uiChangesForVehicles();
        // Index 1 is the vehicle page in the adapter.
        mGeoPager.setCurrentItem( 1 );
    }

    /**
     * Exactly one label carries the rounded gradient at a time; the other is made transparent.
     */
    private void uiChangesForGeofence() {
        mGeofenceText.setBackgroundResource( R.drawable.bg_rounded_default_gradient );
        mVehiclesText.setBackgroundColor( Color.TRANSPARENT );
    }

    private void uiChangesForVehicles() {
        mGeofenceText.setBackgroundColor( Color.TRANSPARENT );
        mVehiclesText.setBackgroundResource( R.drawable.bg_rounded_default_gradient );
    }

    /**
     * Paired with onStop: a fresh receiver is created and registered on each start and
     * unregistered on each stop.
     */
    @Override protected void onStart() {
        super.onStart();
        EventBus.getDefault().register( this );

        IntentFilter intentFilter = new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION );
        networkReceiver = new NetworkReceiver();
        registerReceiver( networkReceiver, intentFilter );
    }

    @Override protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister( this );

        unregisterReceiver( networkReceiver );
    }

    @Override protected void onDestroy() {
        // Reset before super so the session is cleared however the activity ends.
        mSessionManager.setSelectedDeviceId( 0 );

        super.onDestroy();
    }

    /**
     * Delivered on the main thread; the session flag simply mirrors the event's status.
     */
    @Subscribe( threadMode = ThreadMode.MAIN ) public void onEvent( InternetStatus mInternetStatus ) {
        if ( mInternetStatus.getStatus() )
            SessionManager.getInstance( BoltGeofenceActivity.this ).setInternetAvailable( true );
        else
            SessionManager.getInstance( BoltGeofenceActivity.this ).setInternetAvailable( false );
    }

    /**
     * A state-saving pager adapter over exactly two fixed pages.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a position to its live fragment from instantiateItem until destroyItem removes it.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<>();

        MyAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int position ) {
            Fragment fragment = null;

            // Only positions 0 and 1 occur, since getCount is 2; any other position would yield
            // null.
            if ( position == 0 )
                fragment = boltGeofenceFragment;

            if ( position == 1 )
                fragment = boltGeofenceVehicleFragment;

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position ) {
            // The superclass may hand back a fragment restored from saved state instead of calling
            // getItem.
            Fragment fragment = (Fragment) super.instantiateItem( container, position );
            registeredFragments.put( position, fragment );
            return fragment;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object ) {
            registeredFragments.remove( position );
            super.destroyItem( container, position, object );
        }
    }
}
