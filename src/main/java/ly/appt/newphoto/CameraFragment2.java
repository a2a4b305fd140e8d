package ly.appt.newphoto;

/**
 * The camera screen NewPhotoActivity.launchCamera shows on API 23 and up: CameraFragment itself.
 */
public class CameraFragment2 extends CameraFragment {
}
