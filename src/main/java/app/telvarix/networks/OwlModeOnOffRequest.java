package app.telvarix.networks;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import app.telvarix.eventBus.TaskToOwlActivity;
import app.telvarix.interfaces.AsyncDelegate;

/**
 * Immobilizes one vehicle (engine stop). On success the id joins the session's immobilized list;
 * on failure the immobilize screen is told which vehicle failed.
 */
public class OwlModeOnOffRequest extends EngineCommandTask {

    public OwlModeOnOffRequest(Context context, int deviceId, String command, AsyncDelegate delegate) {
        super(context, deviceId, command, delegate);
    }

    @Override
    void done(boolean sent) {
        if (sent) {
            mSessionManager.setImmobilizedVehicleList(EngineCommand.addId(mSessionManager.getImmobilizedVehicleList(), deviceId));
            mSessionManager.setSpyModeState(true);
        } else {
            EventBus.getDefault().post(new TaskToOwlActivity(100015, EngineCommand.nameOf(deviceId)));
        }
    }
}
