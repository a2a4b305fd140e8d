// Stand-in for the native face engine and renderer, which is not rebuilt:
// plain Java that draws nothing, writes the face textures and touches export files.
package com.apptly.glJni;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GL2JNILib {
    private boolean editMode = false;
    private boolean edited = false;

    public void setGenMode(int mode) {}
    public void initJNI() {}
    public void setDeviceParam(int param) {}
    public void initACP() {}
    public void setCurrFace(int face) {}
    public void setViewport(int w, int h) {}
    public void loadmodify(String path, int index) {}
    public void initAnimate(int animate) {}
    public void faceDraw(int w, int h) {}
    public void makeFatReq() {}
    public void saveFeaturePoints(String path) {}
    public void updateThumbnail() {}
    public void applyMonsterfyEffect(int effect) {}
    public void startMonsterfyEvent(int event) {}
    public void stopAllEvents() {}
    public void makeAction(int action) {}
    public void startMedusaStone() {}
    public void startDevilTongue() {}
    public void stopDevilTongue() {}
    public void stopBiteAnimation() {}
    public void demonFireStart() {}
    public void setPropNumber(int prop) {}
    public void handleActionDown(float x, float y) {}
    public void handleActionUp(float x, float y) {}

    /**
     * Writes the ARGB pixels (width*height ints) as a PNG to each of the five texture paths
     * (fatb, fats, ufat, wig2, face). Returns 1, or 0 when a file cannot be written.
     */
    public int faceInitializeRaw(String faceMesh, String fatbMesh, String mrphMesh, String mrphPoint, String teeth,
            String fatb, String fats, String ufat, String wig2, String face, String teeth2, String coordinates,
            int[] pixels, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        for (String path : new String[] {fatb, fats, ufat, wig2, face}) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return 0;
            }
        }
        return 1;
    }

    /** Returns 1 when the face texture exists, else 0. */
    public int faceInitialize(String faceMesh, String fatbMesh, String mrphMesh, String mrphPoint, String teeth,
            String fatb, String fats, String ufat, String wig2, String face, String teeth2, String coordinates) {
        return new File(face).exists() ? 1 : 0;
    }

    public void enterToEditMode() {
        editMode = true;
        edited = false;
    }

    public void handleActionMove(float x, float y) {
        if (editMode) {
            edited = true;
        }
    }

    /** True once a point was moved in edit mode. */
    public boolean didEditEnough() {
        return edited;
    }

    public void applyEditResult() {
        editMode = false;
    }

    public void cancelEditResult() {
        editMode = false;
    }

    /** Encodes nothing: creates the output file named on the command's last line. */
    public void ffmpegPipe(String command, int width, int height, int action, int length, int delay, int frameRate) {
        ffmpeg(command);
    }

    /** Encodes nothing: creates the output file named on the command's last line. */
    public void ffmpeg(String command) {
        try {
            new File(command.substring(command.lastIndexOf('\n') + 1)).createNewFile();
        } catch (IOException e) {
            // the caller finds no file
        }
    }
}
