/*
 * Requests the sub-users of the login with the session cookie and credentials, and parses the data
 * array of a 200 answer with Gson. On the main thread a parsed list is saved to Realm. The session
 * is then filled from Realm on every run, so a failed request leaves it with the list stored
 * earlier. The delegate is called last, once the session holds the list.
 */
package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.telvarix.boltPojos.SubuserDetails;
import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Loads the users under the login (branches) and keeps their tree in the session; without an
 * answer the users stored at login are used.
 */
public class UserListDataExtractTask extends AsyncTask<Void, Void, ArrayList<SubuserDetails>> {

    private final SessionManager mSessionManager;
    private final AsyncDelegate delegate;

    public UserListDataExtractTask(Context context, AsyncDelegate delegate) {
        this.mSessionManager = SessionManager.getInstance(context);
        this.delegate = delegate;
    }

    @Override
    protected ArrayList<SubuserDetails> doInBackground(Void... voids) {
        try {
            Response<ResponseBody> response = RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class,
                    mSessionManager.getUsername(), mSessionManager.getPassword())
                    .getUserIds(mSessionManager.getLoginCookie()).execute();
            if (response.code() == 200) {
                JsonObject body = new JsonParser().parse(response.body().string()).getAsJsonObject();
                // A body without a data array falls through to null, the same as a failed request.
                if (body.has("data") && body.get("data").isJsonArray())
                    return new Gson().fromJson(body.get("data"), new TypeToken<ArrayList<SubuserDetails>>() {
                    }.getType());
            }
        } catch (Exception e) {
            // Network, parsing and mapping errors all end here and give null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<SubuserDetails> subUsers) {
        // Null means the request or parsing failed; a parsed empty list is still saved.
        if (subUsers != null)
            RealmManager.getInstance().saveSubUsers(subUsers);
        // Runs even without a new list, so the session is reloaded from Realm's copy on every run.
        mSessionManager.saveSubUsers(RealmManager.getInstance().getSubUsers());
        if (delegate != null)
            delegate.getResult();
    }
}
