package ly.appt.datamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import ly.appt.ALAppController;

/**
 * Paths are static and stay null until initialize() runs, so every path getter before that returns
 * strings starting with "null".
 */
public class DataManager {
	public static String mainStoragePath, internalStoragePath;
    
    
    /**
     * Ends with a slash because unpackZip joins path and entry name with no separator, e.g.
     * ".../blazar/" + "assets.zip".
     */
    public static String getBlazarPath() {
    	return getInternalStoragePath() + "/blazar/";
    }
    
    public static String getMainStoragePath() {
    	return mainStoragePath;
    }
    
    public static String getInternalStoragePath() {
        return internalStoragePath;
    }
    
    public static String getImagesPath () {
    	return getMainStoragePath() + "/images";
	}
    
    public static String getExportPath () {
    	return getMainStoragePath() + "/" +ALAppController.getAppName();
    }
    
    public static String getWorkingImagePath () {
    	return getMainStoragePath() + "/workingImage";
    }
    
    
    /**
     * Replaces the whole working folder, so any unsaved working image is lost; copyDir flattens
     * subfolders of the source into it.
     */
    public static void loadWorkingImage (String fromImagePath) {
    	File tempDir = new File(getWorkingImagePath());
    	Log.d("debug", "copying " + fromImagePath + " to " + tempDir);
    	// removes from workingImage
    	StorageHelper.deleteRecursive(tempDir);
    	// creates workingImage folder
    	tempDir.mkdirs();
    	// copies to workingImage folder
    	StorageHelper.copyDir(new File(fromImagePath), tempDir);
    }
    
    /**
     * Two-digit suffix from 00 to 99, e.g. 7 becomes "07", so callers can strip exactly two
     * characters later.
     */
    private static String getRandomFileEnding(){
    	Random rand = new Random();
    	return String.format("%02d", rand.nextInt(100));

    }
    
    /**
     * copy images from working dir to the folderpath with its last two characters replaced by a new random number
     * @param toImageFolder
     * @return the path of the renamed folder the images were copied to, or null when the copy failed
     */
    public static String saveWorkingImage (File toImageFolder) {
    	File fromDir = new File(getWorkingImagePath());
    	String toImageFolderPath = toImageFolder.getPath();
    	// removes last two characters(randomnumber) from path
    	toImageFolderPath = toImageFolderPath.substring(0, toImageFolderPath.length() - 2);
    	toImageFolderPath = toImageFolderPath + getRandomFileEnding();
    	
    	// The old folder is deleted before the copy, so if the copy fails the image exists only in
    	// the working folder, which is then kept.
    	StorageHelper.deleteRecursive(toImageFolder);
    	Log.d("debug", "copying " + fromDir + " to " + toImageFolder);
    	if (!StorageHelper.copyDir(fromDir, new File(toImageFolderPath))) return null;
    	// Working folder is emptied and recreated so the next loadWorkingImage or save starts from
    	// an empty folder.
    	StorageHelper.deleteRecursive(fromDir);
    	fromDir.mkdirs();
    	
    	return toImageFolderPath;
    }
    
    /**
     * Unlike saveWorkingImage, this keeps the folder name and leaves the working folder intact.
     */
    public static void saveWorkingFeaturePoints (File toImageFolder) {
    	File fromDir = new File(getWorkingImagePath());
    	
    	Log.d("debug", "copying " + fromDir + " to " + toImageFolder);
    	
    	StorageHelper.deleteRecursive(toImageFolder);
    	toImageFolder.mkdirs();
    	StorageHelper.copyDir(fromDir, toImageFolder);
    }
    
    public static String saveWorkingImage () {
    	// Name like "2020-01-31_13-05-09_42"; its suffix is replaced again by saveWorkingImage.
    	File toImageFolder = new File(getImagesPath() + "/" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + "_" +getRandomFileEnding());
    	toImageFolder.mkdirs();
    	return saveWorkingImage(toImageFolder);
    }

    /**
     * Returns null when the images folder is missing or unreadable, since the loop over a null
     * array throws and is caught.
     */
    public static File[] getAllImageDirs () {
    	File[] dirs = null;
    	try {
    		dirs = new File(getImagesPath()).listFiles();
    		Log.w("msg", "-------");
    		for (File d : dirs) {
    			Log.w("msg", "imageDirs " + d.getName());
    		}
        	// Reverse order on File paths puts the newest timestamped folder first, as the names
        	// sort by date.
        	Arrays.sort(dirs,Collections.reverseOrder());
    	} catch (Exception e) {
    		dirs = null;
    	}
    	
    	return dirs;
    }
    
    /**
     * Must run before any path getter; it also sets the copy-finished flag that progress screens
     * poll.
     */
    public static void initialize(Context context) {
    	mainStoragePath = String.valueOf(Environment.getExternalStorageDirectory());
    	internalStoragePath = context.getFilesDir().toString();
        String PREFERENCE_UPDATE = "UPDATE";
        
        //This clause is to see if the update file has been unpacked. 
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            // Key is app name plus version name, so the assets are unpacked once per installed
            // version; if the lookup fails the key stays "UPDATE".
            PREFERENCE_UPDATE = ALAppController.getAppName()+version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(PREFERENCE_UPDATE, "preference key for update");
      
        
        
        SharedPreferences app_preferences = ALAppController.getSharedPreference();
        
        
        if (!app_preferences.getBoolean(PREFERENCE_UPDATE, false)) {
        	String blazarpath = getBlazarPath();
        	// deletes the exported assets, then copies the assets zip and unpacks it
        	String fileName = "assets.zip";
        	// Old assets are wiped first so files from an earlier version do not linger.
        	StorageHelper.deleteRecursive(new File(blazarpath));
        	Log.e(PREFERENCE_UPDATE, "deleted dirs");
        	StorageHelper.copyFileFromAssets(context.getAssets(), fileName, blazarpath);
        	boolean unpacked = StorageHelper.unpackZip(blazarpath, fileName);
	        SharedPreferences.Editor editor = app_preferences.edit();
	        // Flag is set only when unpacking succeeded (a failed copy fails the unpack too), so
	        // the assets are retried on the next start.
	        editor.putBoolean(PREFERENCE_UPDATE, unpacked);
	        editor.apply();
        }
        
        StorageHelper.setFinishedCopying(true);
        
        mkdirsForUserData();
    }
    
    public static void mkdirsForUserData() {
    	File f = new File(getImagesPath());
    	if (!f.exists()) {
    		f.mkdirs();
    	}
    	f = new File(getWorkingImagePath());
    	if (!f.exists()) {
    		f.mkdirs();
    	}
    }
}
