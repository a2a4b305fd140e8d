package ly.appt.home;

import android.app.Activity;

/**
 * The activity that MainActivity and NewPhotoActivity extend.
 */
public class BaseActivity extends Activity {
}
