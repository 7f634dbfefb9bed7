/*
 * Screen for a device's live video: it chooses the device once in onCreate, opens a DeviceStream
 * for it and closes that stream in onDestroy. The two buttons call into the stream, and each
 * action ends by repainting the record icon and status text from the stream's own state, not from
 * the widgets. If no device can be chosen the screen closes before any stream exists, which is why
 * onDestroy checks for null.
 */
package app.telvarix.streaming;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.telvarix.R;
import app.telvarix.boltPojos.DevicesResponse;
import app.telvarix.managers.RealmManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import devicestream.DeviceStream;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Live video of a streaming-capable tracker: front/back camera switch and recording. Shows the
 * device given by the "deviceId" extra, else the first streaming device.
 */
public class VideoActivity extends AppCompatActivity {

    @BindView(R.id.img_cameraSwitch)
    ToggleButton img_cameraSwitch;
    @BindView(R.id.img_recordStream)
    AppCompatImageView recordStream;
    @BindView(R.id.layout_headerStreaming)
    LinearLayout streamHeader;

    private DeviceStream deviceStream;
    private TextView streamStatus;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_video_stream);
        ButterKnife.bind(this);
        streamStatus = findViewById(R.id.text_streamStatus);
        TextView streamTitle = findViewById(R.id.text_streamVehicleName);

        // An extra of 0, or a missing one, means no device was requested.
        int deviceId = getIntent().getIntExtra("deviceId", 0);
        String deviceName = "";
        ArrayList<DevicesResponse> streamingDevices = RealmManager.getInstance().getStreamingDeviceArrayList();
        if (streamingDevices != null) {
            for (DevicesResponse device : streamingDevices) {
                // With no requested id the first listed device is taken; with an id, only that
                // device matches. An id that is not in the list stays as it is, and the title then
                // stays empty.
                if (deviceId == 0 || device.getId() == deviceId) {
                    deviceId = device.getId();
                    deviceName = device.getName();
                    break;
                }
            }
        }
        // A 0 here means no id was passed and the list was null or empty; the return stops the
        // stream from being created.
        if (deviceId == 0) {
            Toast.makeText(this, getString(R.string.toast_no_streaming_vehicle), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        streamTitle.setText(deviceName);

        // The stream is opened only after a nonzero id is known and is owned by this activity
        // until onDestroy.
        deviceStream = new DeviceStream(deviceId);
        deviceStream.open();
        // Sets the toggle to unchecked so that it matches the front-camera reading at start.
        img_cameraSwitch.setChecked(false);
        updateStreamStatus();
    }

    @OnClick(R.id.img_cameraSwitch)
    void onClickCameraSwitch() {
        // Checked shows the back camera.
        deviceStream.switchCamera(img_cameraSwitch.isChecked() ? DeviceStream.CAMERA_BACK : DeviceStream.CAMERA_FRONT);
        updateStreamStatus();
    }

    @OnClick(R.id.img_recordStream)
    void onClickRecordStream() {
        // Acts as one toggle: it asks the stream whether it is recording and does the opposite.
        if (deviceStream.isRecording()) {
            deviceStream.stopRecording();
            Toast.makeText(this, getString(R.string.toast_recording_stopped), Toast.LENGTH_SHORT).show();
        } else {
            deviceStream.startRecording();
            Toast.makeText(this, getString(R.string.toast_recording_started), Toast.LENGTH_SHORT).show();
        }
        updateStreamStatus();
    }

    @OnClick(R.id.img_goBackStreaming)
    void finishActivity() {
        finish();
    }

    private void updateStreamStatus() {
        // While recording the button shows pause, otherwise play; the status reads the camera
        // name, wrapped in the recording format string while recording.
        recordStream.setImageResource(deviceStream.isRecording() ? R.drawable.ic_pause_button : R.drawable.ic_play_button);
        String camera = getString(deviceStream.getCamera() == DeviceStream.CAMERA_BACK
                ? R.string.text_camera_back : R.string.text_camera_front);
        streamStatus.setText(deviceStream.isRecording()
                ? getString(R.string.text_stream_recording, camera) : camera);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early, so there is no stream to close.
        if (deviceStream != null) {
            deviceStream.close();
        }
    }
}
