/*
 * Reads the unsent load/unload records from Realm and builds the request body in the constructor,
 * on the caller's thread. It uploads the body in the background and, on the main thread, marks
 * exactly the captured records sent when the upload succeeded. The delegate is called after every
 * run, whether or not anything was sent.
 */
package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.realmModels.LoadUnloadRealm;
import app.telvarix.retrofit.RetrofitGenerator;

/**
 * Uploads the load/unload timings not sent yet and marks them sent.
 */
public class SendLoadUnloadTask extends AsyncTask<Void, Void, Boolean> {

    private final SessionManager mSessionManager;
    private final AsyncDelegate delegate;
    private final ArrayList<LoadUnloadRealm> entries;
    /**
     * Holds one map per record, in the same order as entries; each map carries the session user id
     * with the record's device, type and times.
     */
    private final List<Map<String, Object>> body = new ArrayList<>();

    public SendLoadUnloadTask(Context context, AsyncDelegate delegate) {
        this.mSessionManager = SessionManager.getInstance(context);
        this.delegate = delegate;
        // Records saved after this point are not part of this task and wait for a later run.
        this.entries = RealmManager.getInstance().getUnsentLoadUnloadList();
        for (LoadUnloadRealm entry : entries) {
            Map<String, Object> item = new HashMap<>();
            item.put("userId", mSessionManager.getUserId());
            item.put("deviceId", entry.getDeviceId());
            item.put("type", entry.getType());
            item.put("startTime", entry.getStartTime());
            item.put("stopTime", entry.getStopTime());
            body.add(item);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // With nothing to send, no request is made and the result counts as not sent, so no record
        // is marked.
        if (body.isEmpty())
            return false;
        // Success means AppServerCall returned non-null data; the response content itself is not
        // inspected.
        return AppServerCall.data(RetrofitGenerator.createWithoutAuthentication(RequestInterface.class).sendLoadUnload(body)) != null;
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // Only the entries captured at construction are marked, so records saved while the upload
        // ran stay unsent.
        if (sent) {
            for (LoadUnloadRealm entry : entries)
                RealmManager.getInstance().markLoadUnloadSent(entry);
        }
        if (delegate != null)
            delegate.getResult();
    }
}
