package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.managers.SessionManager;

/**
 * Sends one engine command for one vehicle in the background; the subclass records the outcome,
 * then the delegate (if any) is told.
 */
abstract class EngineCommandTask extends AsyncTask<Void, Void, Boolean> {

    final SessionManager mSessionManager;
    final int deviceId;
    private final String command;
    private final AsyncDelegate delegate;

    EngineCommandTask(Context context, int deviceId, String command, AsyncDelegate delegate) {
        this.mSessionManager = SessionManager.getInstance(context);
        this.deviceId = deviceId;
        this.command = command;
        this.delegate = delegate;
    }

    abstract void done(boolean sent);

    @Override
    protected Boolean doInBackground(Void... voids) {
        return EngineCommand.send(mSessionManager, deviceId, command);
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        done(sent);
        if (delegate != null)
            delegate.getResult();
    }
}
