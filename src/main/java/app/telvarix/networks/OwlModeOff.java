package app.telvarix.networks;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import app.telvarix.eventBus.TaskToOwlActivity;
import app.telvarix.interfaces.AsyncDelegate;

/**
 * Mobilizes one vehicle (engine resume). A vehicle that fails joins the session's failure list,
 * which stays immobilized once the whole queue is done.
 */
public class OwlModeOff extends EngineCommandTask {

    public OwlModeOff(Context context, int deviceId, String command, AsyncDelegate delegate) {
        super(context, deviceId, command, delegate);
    }

    @Override
    void done(boolean sent) {
        if (!sent) {
            mSessionManager.setImmobilizedFailureList(EngineCommand.addId(mSessionManager.getImmobilizedFailureList(), deviceId));
            EventBus.getDefault().post(new TaskToOwlActivity(100018, EngineCommand.nameOf(deviceId)));
        }
    }
}
