// Stand-in for the tracker's camera stream: the camera and its live stream belong to the tracking
// device, which is not here. This keeps the state the viewer asks for (open, camera, recording).
package devicestream;

public class DeviceStream {

    public static final int CAMERA_FRONT = 0;
    public static final int CAMERA_BACK = 1;

    private final int deviceId;
    private boolean open;
    private int camera = CAMERA_FRONT;
    private boolean recording;

    public DeviceStream(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void open() {
        open = true;
    }

    public void switchCamera(int camera) {
        if (open) {
            this.camera = camera;
        }
    }

    public int getCamera() {
        return camera;
    }

    public void startRecording() {
        if (open) {
            recording = true;
        }
    }

    public void stopRecording() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void close() {
        recording = false;
        open = false;
    }
}
