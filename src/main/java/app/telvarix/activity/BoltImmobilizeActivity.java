/*
 * Shows a two-page pager of mobilized and immobilized vehicles, switches pages from tab clicks and
 * event-bus events, and refreshes both lists from a server call. onCreate must fill the two
 * fragment fields before the adapter is set, because the adapter hands out those same instances
 * and every later list redraw goes through the fields. Shared state lives in SessionManager: the
 * spy mode flag picks the starting page and whether the badge shows, the stored immobilized list
 * feeds the badge, and the refresh response rewrites those lists and flags before both fragments
 * redraw. Back presses and one integer event code leave for BoltMainActivity.
 */
package app.telvarix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.eventBus.SwitchFragmentEvent;
import app.telvarix.eventBus.TaskToOwlActivity;
import app.telvarix.fragments.BoltImmobilizedVehicleFragment;
import app.telvarix.fragments.BoltMobilizedVehicleFragment;
import app.telvarix.helper.NonSwipeableViewPager;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.receivers.NetworkReceiver;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoltImmobilizeActivity extends AppCompatActivity {

    @BindView(R.id.viewpager_immobilize)
    NonSwipeableViewPager mViewPager;

    @BindView(R.id.text_mobilizedVehicles)
    TextView mMobilizedVehicleText;
    @BindView(R.id.text_immobilizedVehicles)
    TextView mImmobilizedVehicleText;

    /**
     * Shows how many ids the stored immobilized list holds, written as "10+" above ten, and only
     * while spy mode is on.
     */
    @BindView(R.id.text_immobilizedVehiclesBadge)
    TextView numberOfVehiclesBadge;

    /**
     * These two instances are what MyAdapter.getItem returns, so calling updateVehicleListAdapter
     * on them redraws the visible pages.
     */
    private BoltMobilizedVehicleFragment mMobilizedVehicleFragment;
    private BoltImmobilizedVehicleFragment mImmobilizedVehicleFragment;

    private SessionManager mSessionManager;
    /**
     * A new receiver is created on each onStart and unregistered in the matching onStop.
     */
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.new_activity_immobilize);

        // Binding must come before any view field is touched below, such as in
        // updateImmbilizeBadge and the setUp methods.
        ButterKnife.bind(this);

        mSessionManager = SessionManager.getInstance(this);

        mMobilizedVehicleFragment = new BoltMobilizedVehicleFragment();
        mImmobilizedVehicleFragment = new BoltImmobilizedVehicleFragment();
        // On recreation the pager shows the pages the FragmentManager restored, so the fields
        // refer to those.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof BoltMobilizedVehicleFragment) mMobilizedVehicleFragment = (BoltMobilizedVehicleFragment) restored;
            if (restored instanceof BoltImmobilizedVehicleFragment) mImmobilizedVehicleFragment = (BoltImmobilizedVehicleFragment) restored;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The adapter is created only after the fragment fields are final for this instance, so
        // getItem hands out the same objects this class later updates.
        MyAdapter mMyAdapter = new MyAdapter(fragmentManager);
        mViewPager.setAdapter(mMyAdapter);
        updateImmbilizeBadge();

        // The starting page follows the stored spy mode flag: page 1 when on, page 0 with the
        // badge hidden when off.
        if (mSessionManager.getSpyModeState()){
            setUpViewForImmobilizedVehicles();
        }else{
            setUpViewForMobilizedVehicles();
            numberOfVehiclesBadge.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.img_refreshImmobilizeMode)
    void onClickRefreshImmobilizeMode(){
        // The flag is the one kept up to date by InternetStatus events, not a live connectivity
        // check.
        if (mSessionManager.isInternetAvailable()){
            getImmobilizedAndParkingModeDevices();
        }else {
            Toast.makeText(this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.text_mobilizedVehicles)
    public void onClickMobilizedVehicles(){
        setUpViewForMobilizedVehicles();
        // Switching the page alone does not refresh data, so the newly shown list is redrawn as
        // well.
        mMobilizedVehicleFragment.updateVehicleListAdapter();
    }

    @OnClick(R.id.text_immobilizedVehicles)
    public void onClickImmobilizedVehicles(){
        setUpViewForImmobilizedVehicles();
        mImmobilizedVehicleFragment.updateVehicleListAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus rejects a second registration of the same subscriber, so the check avoids that
        // on a repeated onStart.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // Listens for connectivity changes while the activity is started.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver,filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // Pairs with the registration in onStart; the receiver must be registered here or Android
        // throws on unregister.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop this screen; it finishes it and opens BoltMainActivity instead.
        moveToMainActivity();
    }

    /**
     * With no thread mode given, EventBus runs this on the posting thread; any other integer code
     * is ignored.
     */
    @Subscribe
    public void onEvent(Integer event){
        if (event == 100031){
            moveToMainActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaskToOwlActivity event){
        // Both cases show a failure dialog naming the device in the event value; other codes do
        // nothing.
        switch (event.getEvent()){
            case 100015:
                askToImmobilizeSeparately(event.getValue());
                break;
            case 100018:
                askToMobilizeSeparately(event.getValue());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus event){
        // Mirrors the reported status into the session flag that the refresh click checks.
        if (event.getStatus()){
            mSessionManager.setInternetAvailable(true);
        }else{
            mSessionManager.setInternetAvailable(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchFragmentEvent event){
        // The badge is refreshed for every event code, before the page switch; codes other than
        // the two below change nothing else.
        updateImmbilizeBadge();

        if (event.getEvent() == 100032){
            setUpViewForMobilizedVehicles();
            mMobilizedVehicleFragment.updateVehicleListAdapter();
        }else if (event.getEvent() == 100033){
            setUpViewForImmobilizedVehicles();
            mImmobilizedVehicleFragment.updateVehicleListAdapter();
        }

    }

    /**
     * Example: a stored list "[3,8]" shows "2", exactly ten ids show "10", twelve show "10+". An
     * empty list leaves the badge visibility as it was, and spy mode off hides it.
     */
    private void updateImmbilizeBadge(){
        if (mSessionManager.getSpyModeState()){
            // The TypeToken carries the generic element type that Gson needs to build a list of
            // Integer.
            Type type = new TypeToken<Collection<Integer>>(){}.getType();
            ArrayList<Integer> immobilizedVehicle = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(),type);

            if (immobilizedVehicle.size() > 0){
                numberOfVehiclesBadge.setVisibility(View.VISIBLE);

                if (immobilizedVehicle.size() <= 10){
                    numberOfVehiclesBadge.setText(String.valueOf(immobilizedVehicle.size()));
                }else {
                    numberOfVehiclesBadge.setText("10+");
                }
            }
        }else {
            numberOfVehiclesBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Page 0 is the mobilized list, matching position 0 in MyAdapter.getItem.
     */
    private void setUpViewForMobilizedVehicles(){
        uiChangesForMobilizedVehicles();
        mViewPager.setCurrentItem(0);
    }

    /**
     * Page 1 is the immobilized list, matching position 1 in MyAdapter.getItem.
     */
    private void setUpViewForImmobilizedVehicles(){
        uiChangesForImmobilizedVehicles();
        mViewPager.setCurrentItem(1);
    }

    /**
     * Highlights the selected tab and clears the other, so exactly one tab looks active.
     */
    private void uiChangesForMobilizedVehicles(){
        mMobilizedVehicleText.setBackgroundResource(R.drawable.bg_rounded_default_gradient);
        mImmobilizedVehicleText.setBackgroundColor(Color.TRANSPARENT);
    }

    private void uiChangesForImmobilizedVehicles(){
        mImmobilizedVehicleText.setBackgroundResource(R.drawable.bg_rounded_default_gradient);
        mMobilizedVehicleText.setBackgroundColor(Color.TRANSPARENT);
    }


    /*
  Failed Immobilize and Mobilize Alert
 */
    private void askToMobilizeSeparately(String deviceNo){
        // The message reads as the failure text, a space, the device number, a comma, then the
        // advice text; for device "A12" it becomes "<failure text> A12, <advice text>".
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.alert_title_mobilize_failure))
                .setMessage(getString(R.string.alert_message_failed_to_mobilize)
                        + " " + deviceNo + ", " +
                        getString(R.string.alert_msg_mobilize_separately))
                .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same layout as askToMobilizeSeparately, using the immobilize strings.
     */
    private void askToImmobilizeSeparately(String deviceNo){
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.alert_title_immobilize_failure))
                .setMessage(getString(R.string.alert_message_failed_to_immobilize)
                        + " " + deviceNo + ", " +
                        getString(R.string.alert_msg_immobilize_separately))
                .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void moveToMainActivity(){
        // This screen is finished first, then BoltMainActivity starts in a new task with
        // "fragmentFlag" set to "bolt_tools".
        finish();
        Intent intent = new Intent(this, BoltMainActivity.class);
        intent.putExtra("fragmentFlag", "bolt_tools");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * getItem returns the two instances set in onCreate, so the activity's fragment fields
     * refer to the pages actually shown.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds each page fragment by position while the pager has it instantiated.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<>();
        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 give null; getCount keeps the pager to those two.
            Fragment fragment = null;
            if (position == 0){
                fragment = mMobilizedVehicleFragment;
            }
            if (position == 1){
                fragment = mImmobilizedVehicleFragment;
            }
            return fragment;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment it already holds instead of calling getItem, so
            // the result is what gets recorded.
            Fragment fragment = (Fragment) super.instantiateItem(container,position);
            registeredFragments.put(position,fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped before the superclass removes the fragment, so the array never holds a
            // destroyed page.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void getImmobilizedAndParkingModeDevices(){

        // Not cancelable, so the user waits for the answer; both callbacks dismiss it on every
        // path.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.show();

        // The request is built without authentication and keyed only by the stored user id.
        RequestInterface requestInterface = RetrofitGenerator.createWithoutAuthentication(RequestInterface.class);
        Call<ResponseBody> responseBodyCall = requestInterface.getImmobilizeAndParkingModeDevices(mSessionManager.getUserId());

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Any other status skips all updates and only closes the dialog below.
                if (response.code() == 200){
                    try {
                        // The body can be read only once, so it is parsed straight into one
                        // JSONObject.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray parkingModeJsonArray = dataObject.getJSONArray("parkingMode");
                        JSONArray owlModeJsonArray = dataObject.getJSONArray("owlMode");

                        ArrayList<Integer> newParkingModeList = new ArrayList<>();
                        // toString lets an entry be a JSON number or a string, e.g. 57 or "57",
                        // and both parse to 57.
                        // The stored list is rebuilt from this answer, so a vehicle whose parking
                        // mode was turned off elsewhere drops out of it.
                        mSessionManager.emptyParkingModeList();
                        for (int i=0; i< parkingModeJsonArray.length(); i++){
                            String deviceId = parkingModeJsonArray.get(i).toString();

                            // Ids not in the session's device list are skipped. Example:
                            // parkingMode [57, "57", 9] with known devices {57, 12} yields a new
                            // list of [57], and 9 is ignored.
                            if (mSessionManager.getDeviceIdArrayList().contains(Integer.parseInt(deviceId))){
                                // The same id listed twice, as a number and as a string, is kept
                                // once.
                                if (!newParkingModeList.contains(Integer.parseInt(deviceId))){
                                    newParkingModeList.add(Integer.parseInt(deviceId));
                                }
                                // Stored ids are appended only if absent.
                                if (!mSessionManager.getParkingModeActivatedDeviceIdList()
                                        .contains(Integer.parseInt(deviceId))){

                                    mSessionManager.addDeviceIdForParkingMode(Integer.parseInt(deviceId));
                                }

                            }
                        }

                        // Same known-device filter as above, applied to the owlMode array;
                        // example: owlMode [12] with known devices {57, 12} gives [12].
                        ArrayList<Integer> newImmobilizedDeviceList = new ArrayList<>();
                        for (int i=0; i< owlModeJsonArray.length(); i++){
                            String deviceId = owlModeJsonArray.get(i).toString();

                            if (mSessionManager.getDeviceIdArrayList().contains(Integer.parseInt(deviceId))){
                                newImmobilizedDeviceList.add(Integer.parseInt(deviceId));
                            }
                        }

                        // Stored as JSON text, the format updateImmbilizeBadge parses back.
                        mSessionManager.setImmobilizedVehicleList(new Gson().toJson(newImmobilizedDeviceList));

                        // Spy mode is on exactly when at least one known device came back in
                        // owlMode.
                        if (newImmobilizedDeviceList.size() > 0){
                            mSessionManager.setSpyModeState(true);
                        }else{
                            mSessionManager.setSpyModeState(false);
                        }

                        // Parking mode is active exactly when at least one known device came back
                        // in parkingMode.
                        if (newParkingModeList.size() > 0){
                            mSessionManager.setParkingModeActive(true);
                        }else{
                            mSessionManager.setParkingModeActive(false);
                        }

                        // The page follows the new spy mode state: with the example above, spy
                        // mode is on and page 1 is shown.
                        if (mSessionManager.getSpyModeState()){
                            mViewPager.setCurrentItem(1);
                        }else{
                            mViewPager.setCurrentItem(0);
                        }

                        // Both lists are redrawn because either stored list may have changed.
                        mImmobilizedVehicleFragment.updateVehicleListAdapter();
                        mMobilizedVehicleFragment.updateVehicleListAdapter();

                    } catch (JSONException | IOException | NumberFormatException e) {
                        // An error here leaves the flags unchanged, but the stored parking list
                        // keeps only the ids added before the error, since it was emptied first.
                        e.printStackTrace();
                    }
                }
                // Dismissing is skipped once the activity is destroyed, because its window is
                // gone.
                if (progressDialog.isShowing() && !isDestroyed()){
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog; no message is shown and stored state
                // stays as it was.
                if (progressDialog.isShowing() && !isDestroyed()){
                    progressDialog.dismiss();
                }
            }
        });
    }
}
