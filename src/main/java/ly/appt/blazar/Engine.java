/*
 * Creates the JNI GL bridge and derives fixed asset file paths under one base directory for
 * callers to fetch. The constructor sets the app's gen mode on GL2JNILib before calling initJNI,
 * then appends fixed file names to the base path. The getters only return these values.
 */
package ly.appt.blazar;

import com.apptly.glJni.GL2JNILib;

import ly.appt.ALAppController;

public class Engine {


    protected String face_meshpath;
    protected String fatb_mesh_path;
    protected String mrph_mesh_path;
    protected String mrph_point_path;

    protected String faceModifyPath;

    protected String teeth_texture_path;
    protected String teeth2_texture_path;

    protected GL2JNILib gl2jniLib = null;


    public Engine(String path) {
        faceModifyPath = path;

        gl2jniLib = new GL2JNILib();
        // setGenMode is called before initJNI, so the mode is already set when initialization
        // runs.
        gl2jniLib.setGenMode(ALAppController.getGenMode());
        gl2jniLib.initJNI();


        // Initialize all our basic assets
        face_meshpath = path + "face_mesh.bin";
        fatb_mesh_path = path + "brft_mesh.bin";
        mrph_mesh_path = path + "age_mrph_mesh.bin";

        mrph_point_path = path + "mrph_point.txt";
        teeth_texture_path = path + "teeth.tga";
        teeth2_texture_path = path + "teeth_old.tga";
    }

    public GL2JNILib getGl2jniLib() {

        return gl2jniLib;
    }

    public String getFaceModifyPath() {
        return faceModifyPath;
    }
    public String getFace_meshpath() {
        return face_meshpath;
    }

    public String getFatb_mesh_path() {
        return fatb_mesh_path;
    }

    public String getMrph_mesh_path() {
        return mrph_mesh_path;
    }

    public String getMrph_point_path() {
        return mrph_point_path;
    }

    public String getTeeth_texture_path() {
        return teeth_texture_path;
    }

    public String getTeeth2_texture_path() {
        return teeth2_texture_path;
    }


}
