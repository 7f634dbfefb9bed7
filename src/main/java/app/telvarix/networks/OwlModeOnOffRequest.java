package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import org.greenrobot.eventbus.EventBus;

import app.telvarix.eventBus.TaskToOwlActivity;
import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.managers.SessionManager;

/**
 * Immobilizes one vehicle (engine stop). On success the id joins the session's immobilized list;
 * on failure the immobilize screen is told which vehicle failed.
 */
public class OwlModeOnOffRequest extends AsyncTask<Void, Void, Boolean> {

    private final SessionManager mSessionManager;
    private final int deviceId;
    private final String command;
    private final AsyncDelegate delegate;

    public OwlModeOnOffRequest(Context context, int deviceId, String command, AsyncDelegate delegate) {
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
        if (sent) {
            mSessionManager.setImmobilizedVehicleList(EngineCommand.addId(mSessionManager.getImmobilizedVehicleList(), deviceId));
            mSessionManager.setSpyModeState(true);
        } else {
            EventBus.getDefault().post(new TaskToOwlActivity(100015, EngineCommand.nameOf(deviceId)));
        }
        if (delegate != null)
            delegate.getResult();
    }
}
