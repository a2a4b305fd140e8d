package ly.appt;

import com.apptly.glJni.GL2JNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: a shadow of the GL2JNILib stand-in (which keeps nothing) that records, in order,
 * the engine calls a job checks: effect modes, reveal actions, face set-up from saved textures
 * and thumbnail updates. Every other call runs the stand-in itself.
 */
@Implements(GL2JNILib.class)
public class EngineCalls {

    /**
     * Static and thread-safe: calls may come from other threads, and the list outlives a single
     * test, so tests that check it clear it first.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected void applyMonsterfyEffect(int effect) {
        calls.add("mode " + effect);
    }

    @Implementation
    protected void makeAction(int action) {
        calls.add("action " + action);
    }

    @Implementation
    protected void updateThumbnail() {
        calls.add("thumbnail");
    }

    @Implementation
    protected int faceInitialize(String faceMesh, String fatbMesh, String mrphMesh, String mrphPoint, String teeth,
            String fatb, String fats, String ufat, String wig2, String face, String teeth2, String coordinates) {
        calls.add("faceInitialize " + face);
        // Reports success (1) only when the face texture file exists. A face set up before its
        // textures are written therefore fails.
        return new File(face).exists() ? 1 : 0;
    }
}
