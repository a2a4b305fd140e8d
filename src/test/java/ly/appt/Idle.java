package ly.appt;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper: lets the main looper and the app's background threads run. */
public class Idle {

    /** Idles the main looper in 100 ms steps until done holds, for at most the given seconds. */
    public static boolean until(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        return done.getAsBoolean();
    }

    /** Idles the main looper for the given milliseconds of looper time. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
