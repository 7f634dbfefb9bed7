package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import org.greenrobot.eventbus.EventBus;

import app.telvarix.eventBus.TaskToOwlActivity;
import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.managers.SessionManager;

/**
 * Mobilizes one vehicle (engine resume). A vehicle that fails joins the session's failure list,
 * which stays immobilized once the whole queue is done.
 */
public class OwlModeOff extends AsyncTask<Void, Void, Boolean> {

    private final SessionManager mSessionManager;
    private final int deviceId;
    private final String command;
    private final AsyncDelegate delegate;

    public OwlModeOff(Context context, int deviceId, String command, AsyncDelegate delegate) {
        this.mSessionManager = SessionManager.getInstance(context);
        this.deviceId = deviceId;
        this.command = command;
        this.delegate = delegate;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return EngineCommand.send(mSessionManager, deviceId, command);
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        if (!sent) {
            mSessionManager.setImmobilizedFailureList(EngineCommand.addId(mSessionManager.getImmobilizedFailureList(), deviceId));
            EventBus.getDefault().post(new TaskToOwlActivity(100018, EngineCommand.nameOf(deviceId)));
        }
        if (delegate != null)
            delegate.getResult();
    }
}
