package ly.appt;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps the application context for code that
 * has no context of its own.
 */
public class ApptlyApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it in a static keeps no
        // activity alive.
        sContext = getApplicationContext();
    }

    /** The application context, set in onCreate. */
    public static Context context() {
        // Null until onCreate has run.
        return sContext;
    }

    /** Called from MainActivity.onResume; nothing reads the visibility. */
    public static void activityResumed() {
    }

    /** Called from MainActivity.onPause; nothing reads the visibility. */
    public static void activityPaused() {
    }

    /** True when the app was installed from the Amazon store. */
    public static boolean isAmazonApp() {
        // The installer name is null when it is not known; equals on the constant turns that into
        // false.
        String installer = sContext.getPackageManager().getInstallerPackageName(sContext.getPackageName());
        return "com.amazon.venezia".equals(installer);
    }
}
