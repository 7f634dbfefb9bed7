package app.telvarix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

import app.telvarix.eventBus.InternetStatus;

/**
 * Reports connectivity changes as InternetStatus events. The subscribers store the state in
 * SessionManager themselves (BoltMainActivity acts on the offline-to-online change it sees there).
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if (connected) {
            EventBus.getDefault().post(new InternetStatus(true, "Internet Available"));
        } else {
            EventBus.getDefault().post(new InternetStatus(false, "Internet Not Available!"));
        }
    }
}
