/*
 * Runs the leader's side of a live location share. onCreate builds a two-page pager with chat at
 * position 0 and followers at position 1, and initialises the Firebase handler. It posts an
 * ongoing notification when the selected device has a stored tracker, and on a fresh launch opens
 * a share chooser with the join link. While started, the activity receives EventBus events and
 * connectivity broadcasts; Internet events set the session flag that the stop-sharing dialog
 * checks. Stopping clears the session's traceable value and code, the Firebase listeners and chat
 * room, and the Realm follower and message lists, then returns to the main screen and cancels
 * notification 2.
 */
package app.telvarix.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.boltPojos.BoltFollowersPojo;
import app.telvarix.eventBus.FollowerExitEvent;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.eventBus.MessageEvent;
import app.telvarix.fragments.BoltChatFragment;
import app.telvarix.fragments.BoltFollowerFragment;
import app.telvarix.helper.BoltFirebaseHandler;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.receivers.NetworkReceiver;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BoltLeaderActivity extends AppCompatActivity {

    @BindView(R.id.text_chat)
    TextView mTextChat;
    @BindView(R.id.text_followers)
    TextView mTextFollowers;
    @BindView(R.id.viewpager_chat)
    ViewPager mChatPager;
    MyAdapter myAdapter;
    /**
     * Read from the "check" extra. The notification's intent sets it to false, so returning
     * through the notification does not prompt to share again.
     */
    boolean shareOnOpen;

    /**
     * Non-cancelable progress dialog shown while the share is torn down in the stop flow.
     */
    private ProgressDialog pd;
    private SessionManager sessionManager;
    private BoltFollowerFragment followerFragment;
    private BoltChatFragment chatFragment;
    /**
     * A new instance is created in every onStart and unregistered in onStop, so each start/stop
     * pair uses its own receiver.
     */
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_leader);

        ButterKnife.bind(this);

        // Defaults to true, so any launch without this extra may open the share chooser once.
        shareOnOpen = getIntent().getBooleanExtra("check", true);

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_exiting));
        sessionManager = SessionManager.getInstance(getApplicationContext());

        // Both fields must be set before the adapter is created, because getItem returns them
        // directly.
        chatFragment = new BoltChatFragment();
        followerFragment = new BoltFollowerFragment();
        // On recreation the pager shows the pages the FragmentManager restored, so the fields
        // refer to those.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof BoltChatFragment) chatFragment = (BoltChatFragment) restored;
            if (restored instanceof BoltFollowerFragment) followerFragment = (BoltFollowerFragment) restored;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        myAdapter = new MyAdapter(fragmentManager);
        mChatPager.setAdapter(myAdapter);
        mChatPager.setCurrentItem(0);
        // Only a login type of exactly "user" starts on the followers page (position 1). Every
        // other value leaves chat (position 0) selected.
        if (sessionManager.getLoginType().equals("user")){
            mChatPager.setCurrentItem(1);
            mChatPager.beginFakeDrag();
        }
        // The runnable is invoked directly with run(), so the Firebase setup happens synchronously
        // on the calling thread before onCreate continues.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BoltFirebaseHandler.getInstance(BoltLeaderActivity.this).firebaseVariableInitialise();
            }
        };
        runnable.run();

        //Handle vehicle notification
        if (RealmManager.getInstance().getTrackerByDeviceId(sessionManager.getSelectedDeviceId()) != null) {
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling id 2 just before buildNotification posts that same id again replaces any
            // notification left from an earlier share.
            notificationManager.cancel(2);
            buildNotification();
        }

        // A recreated screen (e.g. after rotation) does not share again.
        if (shareOnOpen && savedInstanceState == null) {
            // Both the traceable value and the generated code must be non-empty. setUserStatusExit
            // resets both to "", so after stopping, a later launch skips the chooser.
            if (!sessionManager.getTraceable().equals("") && !sessionManager.getGeneratedCode().equals("")) {
                String code = sessionManager.getGeneratedCode();
                // The link is the share-URL string with the generated code appended directly, with
                // no separator added.
                String url = getString(R.string.text_share_url) + code;
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.dialog_view_)).append(" ").append(sessionManager.getSharedVehicleName())
                        .append(getString(R.string.dialog_location_by_opening_this_link)).append("\n").append(url)
                        .append("\n")
                        .append(getString(R.string.dialog_sent_via_mosfet_findme));
                String message = sb.toString();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_app_intent_text_please_choose_app)));
            }
        }
    }

    /**
     * Relies on the caller's check that a tracker exists for the selected device, because it looks
     * the tracker up again to read its name.
     */
    private void buildNotification() {
        Intent notificationIntent = new Intent(this, BoltLeaderActivity.class);
        // Setting false keeps onCreate from sharing again when the notification is tapped.
        // CLEAR_TOP with SINGLE_TOP lets an existing instance on top of the task receive the
        // intent instead of a new one being stacked.
        notificationIntent.putExtra("check", false);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notification_sharing_started))
                .setContentText(getString(R.string.sharing) + RealmManager.getInstance().getTrackerByDeviceId(sessionManager.getSelectedDeviceId()).getName() + getString(R.string._s_location))
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(intent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Ongoing and not auto-cancelled, the notification stays until id 2 is cancelled, which
        // setUserStatusExit does.
        notificationManager.notify(2, notification.build());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageReceivedEvent(MessageEvent event) {
        // Only event code 100021 reloads the chat list, using the full message list read from
        // Realm. Other codes on this event type are ignored.
        if (event.getEvent() == 100021) {
            chatFragment.refreshMessageList(RealmManager.getChatMessages());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userAddedEvent(BoltFollowersPojo boltFollowersPojo) {
        // The visibility check skips the refresh while the followers page is not shown.
        // onClickFollowers refreshes the list when the user switches to that page.
        if (followerFragment != null && followerFragment.isVisible()) {
            followerFragment.refreshUserList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteUserEvent(FollowerExitEvent event) {
        // Only code 100019 triggers a follower refresh; other codes are ignored.
        if (event.getEvent() == 100019) {
            followerFragment.refreshUserList();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OnPageChange(value = R.id.viewpager_chat, callback = OnPageChange.Callback.PAGE_SELECTED)
    public void onPageChangeListener(int position) {
        // Positions other than 0 and 1 change nothing, matching the adapter's two pages.
        if (position == 0) {
            mTextChat.setBackgroundResource(R.drawable.bg_rounded_default_gradient);
            mTextFollowers.setBackgroundColor(Color.TRANSPARENT);
        } else if (position == 1) {
            mTextChat.setBackgroundColor(Color.TRANSPARENT);
            mTextFollowers.setBackgroundResource(R.drawable.bg_rounded_default_gradient);
        }
    }

    @OnClick(R.id.text_chat)
    void onClickChat() {
        mTextChat.setBackgroundResource(R.drawable.bg_rounded_default_gradient);
        mTextFollowers.setBackgroundColor(Color.TRANSPARENT);
        // setCurrentItem also fires onPageSelected when the page actually changes, which reapplies
        // the same backgrounds.
        mChatPager.setCurrentItem(0);
    }

    @OnClick(R.id.text_followers)
    void onClickFollowers() {
        mTextChat.setBackgroundColor(Color.TRANSPARENT);
        mTextFollowers.setBackgroundResource(R.drawable.bg_rounded_default_gradient);
        mChatPager.setCurrentItem(1);
        if (followerFragment != null && followerFragment.isVisible()) {
            followerFragment.refreshUserList();
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts the main screen with NEW_TASK instead of running the default back handling,
        // so this activity is not finished here.
        Intent intent = new Intent(this, BoltMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnClick(R.id.layout_closeShareActivity)
    void onClickClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_stop_sharing));
        builder.setMessage(getString(R.string.text_are_u_sure_u_want_to_exit));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.alert_button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // When the session reports no connection, tapping Yes only dismisses the dialog
                // and the share keeps running.
                if (sessionManager.isInternetAvailable()) {
                    // isDestroyed avoids showing a dialog on a destroyed activity, and isShowing
                    // avoids a second show.
                    if (!isDestroyed() && !pd.isShowing())
                        pd.show();
                    sessionManager.resetSharedVehicleName();
                    setUserStatusExit();

                }
            }
        });

        builder.setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void setUserStatusExit() {

        // Emptying both values is what makes onCreate's share check fail on later launches.
        sessionManager.saveTraceable("");
        sessionManager.saveGeneratedCode("");
        // Firebase listeners are removed before the chat room is deleted, and only then are the
        // local Realm followers and messages cleared.
        BoltFirebaseHandler.getInstance(this).removeListeners();
        BoltFirebaseHandler.getInstance(this).deleteChatRoom();
        RealmManager.getInstance().clearFollowersList();
        RealmManager.getInstance().clearMessagesList();
        // Dismisses the dialog shown in onClickClose within the same call chain, before navigating
        // away.
        if (!isDestroyed()&& pd.isShowing())
        pd.dismiss();
        Intent intent = new Intent(this, BoltMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens in onStart and removal in onStop. EventBus throws if the same
        // subscriber registers twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        // Registering BroadcastReceiver
        IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        // Connectivity broadcasts reach NetworkReceiver only while the activity is started.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus status) {
        // The session flag mirrors the latest status, and onClickClose reads it before allowing a
        // stop.
        if (status.getStatus())
            SessionManager.getInstance(this).setInternetAvailable(true);
        else
            SessionManager.getInstance(this).setInternetAvailable(false);

    }

    /**
     * Two fixed pages backed by the fragments set in onCreate. Position 0 is chat and 1 is
     * followers. Any other position would yield null, but getCount caps the pager at 2.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for a position that has no fragment in the
            // FragmentManager yet, so after recreation the restored instances are used instead.
            Fragment fragment = null;
            if (position == 1) {
                fragment = followerFragment;
            }
            if (position == 0)
                fragment = chatFragment;

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
