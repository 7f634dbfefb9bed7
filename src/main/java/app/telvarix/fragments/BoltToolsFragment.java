/*
 * Shows the tools screen: the user's name, a round profile photo, a menu list and clickable rows
 * that open other activities or a Freshchat conversation. The menu entries depend on the app name,
 * session settings and stored streaming devices. onAttach must run before onCreateView, because
 * the context and session manager set there are used while building the view. Between onStart and
 * onStop the fragment is registered on the default EventBus, and a matching config event rebuilds
 * the menu while the fragment is visible.
 */
package app.telvarix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.activity.BoltImmobilizeActivity;
import app.telvarix.activity.BoltLeaderActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltProfileActivity;
import app.telvarix.activity.BoltReportsActivity;
import app.telvarix.activity.BoltShareVehicleActivity;
import app.telvarix.activity.HelpActivity;
import app.telvarix.adapters.BoltToolsMenuAdapter;
import app.telvarix.eventBus.UserConfigUpdateEvent;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.FreshchatUser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoltToolsFragment extends Fragment {
  /**
   * Set in onAttach and null until then, so every view and click path depends on attach having
   * happened first.
   */
  private SessionManager mSessionManager;
  private Context mContext;

  @BindView(R.id.recycler_toolsMenu)
  RecyclerView toolsMenuRecycler;

  @BindView(R.id.text_toolsUserName)
  TextView userName;

  @BindView(R.id.img_profilePic)
  AppCompatImageView profilePic;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
    mSessionManager = SessionManager.getInstance(mContext);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.new_activity_bolt_tools, container, false);
    // Binding must come before the lines below, which all use the bound views.
    ButterKnife.bind(this, view);
    userName.setText(mSessionManager.getName());
    toolsMenuRecycler.setLayoutManager(new LinearLayoutManager(mContext));
    toolsMenuRecycler.setNestedScrollingEnabled(false);

    loadProfileImage();

    updateViewForLoadUnload();

    return view;
  }

  @OnClick(R.id.layout_shareVehicle)
  void onCLickShareVehicle() {
    // A non-empty traceable value from the session opens the leader activity; an empty one opens
    // vehicle sharing instead.
    if (!mSessionManager.getTraceable().equals("")) {
      startChatActivity();
    } else startShareVehicleActivity();
  }

  @OnClick(R.id.layout_reports)
  void onClickReportLayout() {
    Intent intent = new Intent(mContext, BoltReportsActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }


  @OnClick(R.id.layout_immobilize)
  void onClickImmobilizeLayout() {
    Intent intent = new Intent(mContext, BoltImmobilizeActivity.class);
    startActivity(intent);
  }

  @OnClick(R.id.layout_profilePage)
  void onClickProfile() {
    Intent intent = new Intent(mContext, BoltProfileActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  @OnClick(R.id.layout_help)
  void onClickHelpLayout(){
    // Any exception from either branch, including Freshchat setup, is printed and swallowed, so a
    // failed tap shows nothing to the user.
    try {

      // When shouldUseFreshChat is false, the in-app HelpActivity opens. Otherwise Freshchat is
      // initialised with an app id and key from string resources, given the user's name and phone
      // from the session, and its conversation list opens.
      if (!BoltCommonMethods.shouldUseFreshChat(mContext)) {
        Intent intent = new Intent(mContext, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

      } else {
        FreshchatConfig freshchatConfig = new FreshchatConfig(
                getString(R.string.fresh_chat_app_id),
                getString(R.string.fresh_chat_app_key));
        Freshchat.getInstance(mContext.getApplicationContext()).init(freshchatConfig);

        FreshchatUser freshchatUser = Freshchat.getInstance(mContext.getApplicationContext()).getUser();
        freshchatUser.setFirstName(mSessionManager.getName()).setPhone(mSessionManager.getCountryCode(), mSessionManager.getUsername());

        Freshchat.getInstance(mContext.getApplicationContext()).setUser(freshchatUser);
        Freshchat.showConversations(mContext.getApplicationContext());

        // Notification settings are applied after the conversation screen has been launched. They
        // name this fragment's class as the one to launch on finish.
        FreshchatNotificationConfig freshchatNotificationConfig = new FreshchatNotificationConfig()
                .setNotificationSoundEnabled(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(R.mipmap.ic_launcher)
                .launchActivityOnFinish(BoltToolsFragment.class.getName())
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        Freshchat.getInstance(mContext.getApplicationContext()).setNotificationConfig(freshchatNotificationConfig);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void startChatActivity() {
    Intent intent = new Intent(mContext, BoltLeaderActivity.class);
    intent.putExtra("check", false);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  private void startShareVehicleActivity() {
    Intent intent = new Intent(mContext, BoltShareVehicleActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  @Override
  public void onStart() {
    super.onStart();

    // The isRegistered check stops a repeated onStart from registering twice, which EventBus
    // rejects with an exception.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    // Clears a static flag on the main activity each time this fragment starts.
    BoltMainActivity.isPlaybackVisible = false;

  }

  @Override
  public void onStop() {
    super.onStop();

    // Pairs with the registration in onStart, so no events are delivered while the fragment is
    // stopped.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserConfigUpdateEvent(UserConfigUpdateEvent event) {
    // The isVisible check skips rebuilding while the fragment is hidden, and only event code
    // 100045 triggers a rebuild.
    if (isVisible() && event.getEvent() == 100045) {
      updateViewForLoadUnload();
    }
  }

  /**
   * Rebuilds the menu from scratch each time and replaces the adapter. Four fixed entries come
   * first. For app names outside the excluded list, load/unload is added if the session allows it
   * and live streaming if Realm holds at least one streaming device. Logout is always last.
   * Example: an allowed name with load/unload on and no streaming devices gives six entries.
   */
  private void updateViewForLoadUnload() {
    final ArrayList<String> menuItems = new ArrayList<>();
    menuItems.add(getString(R.string.text_manage_vehicles));
    menuItems.add(getString(R.string.text_manage_geofences));
    menuItems.add(getString(R.string.text_sms_commands_));
    menuItems.add(getString(R.string.xml_app_settings));
    if (!getString(R.string.app_name).equals("Koob GPS") && !getString(R.string.app_name).equals("GPS Spark") && !getString(R.string.app_name).equals("SmartTrack") && !getString(R.string.app_name).equals("MAXMON") && !getString(R.string.app_name).equals("Vtracks") && !getString(R.string.app_name).equals("NEWMIT") && !getString(R.string.app_name).equals("AssianTrack") && !getString(R.string.app_name).equals("WheelTrack") && !getString(R.string.app_name).equals("Creative Track") && !getString(R.string.app_name).equals("TALANK GPS") && !getString(R.string.app_name).equals("ROOTTRACE140") && !getString(R.string.app_name).equals("Bilota GPS")) {
      if (mSessionManager.shouldShowLoadUnload()) {
        menuItems.add(getString(R.string.text_load_unload));
      }
      if (RealmManager.getInstance().getStreamingDeviceArrayList().size() > 0) {
        menuItems.add(getString(R.string.text_live_streaming));
      }
    }
    menuItems.add(getString(R.string.xml_logout));
    BoltToolsMenuAdapter adapter = new BoltToolsMenuAdapter(mContext, menuItems);
    toolsMenuRecycler.setAdapter(adapter);
  }

  private void loadProfileImage() {
    // The photo URL is the resolved base path followed by the user id, then a file name that
    // repeats the user id. Skipping the memory cache means the image is fetched again rather than
    // reused from memory.
    Glide.with(mContext).setDefaultRequestOptions(new RequestOptions().skipMemoryCache(true).fitCenter().circleCrop()).load(RetrofitGenerator.resolveUrl("https://app.example//user_docs/user_") + mSessionManager.getUserId() + "/PROFILE_" + mSessionManager.getUserId() + ".jpg").into(profilePic).onLoadFailed(getResources().getDrawable(R.drawable.ic_profile_pic_white));
  }
}
