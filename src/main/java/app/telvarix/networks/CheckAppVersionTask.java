/*
 * Asks the app server, without credentials, for version data in the background. On the main thread
 * it saves the forced-update and current version numbers into SessionManager and then calls the
 * delegate, so the delegate reads the fresh values.
 */
package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.telvarix.interfaces.CheckAppVesionDelegate;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

/**
 * Fetches the latest and the oldest still allowed app versions, stores them, then lets the caller
 * compare them with the installed one.
 */
public class CheckAppVersionTask extends AsyncTask<Void, Void, JsonElement> {

    private final SessionManager mSessionManager;
    private final CheckAppVesionDelegate delegate;

    public CheckAppVersionTask(Context context, CheckAppVesionDelegate delegate) {
        this.mSessionManager = SessionManager.getInstance(context);
        this.delegate = delegate;
    }

    @Override
    protected JsonElement doInBackground(Void... voids) {
        return AppServerCall.data(RetrofitGenerator.createWithoutAuthentication(RequestInterface.class).getAppVersion("android"));
    }

    @Override
    protected void onPostExecute(JsonElement data) {
        // On failure or a non-object payload nothing is saved and the previously stored versions
        // stay.
        if (data != null && data.isJsonObject()) {
            JsonObject versions = data.getAsJsonObject();
            mSessionManager.saveForcedUpdateVersion(versions.get("forcedUpdateVersion").getAsInt());
            mSessionManager.saveCurrentAppVersionOnAppStore(versions.get("currentVersion").getAsInt());
        }
        // The delegate is called whether or not the fetch succeeded.
        if (delegate != null)
            delegate.checkAppVersion();
    }
}
