/*
 * Provides static file utilities for copying files and folders, deleting recursively, copying
 * assets bundled with the app and extracting zip archives, plus a coarse progress figure. Progress
 * is shared static state: unpackZip and copyAssetsToDir reset processedNumOfFile and
 * totalNumOfFile, while unpackZip and copyFileFromAssets increment the processed count.
 * getProgress turns the two counters into a percentage. External storage availability is cached in
 * two static flags that getAvailableStoragePath refreshes before reading them.
 */
package ly.appt.datamanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class StorageHelper {
	private final static String TAG = StorageHelper.class.getSimpleName();
	private static final int BUFFER_SIZE = 16 * 1024;
	/**
	 * Stays false until a caller passes true to setFinishedCopying; this class never changes it by
	 * itself.
	 */
	private static boolean finishedCopying = false;
	private static int processedNumOfFile = 0;
	/**
	 * Denominator for getProgress; unpackZip overwrites it with the archive's entry count and
	 * copyAssetsToDir with a folder's listing size, so the starting value only matters before
	 * either runs.
	 */
	private static int totalNumOfFile = 123;


	public static int getProgress() {
		// Float division keeps the fraction: 30 of 120 gives 25.0, cast down to 25. A zero total
		// produces a float infinity or NaN rather than an exception.
		float p = ((float) processedNumOfFile / (float) totalNumOfFile) * 100;
		return (int) p;
	}

	public static void setFinishedCopying(boolean b) {
		finishedCopying = b;
	}

	public static boolean getFinishedCopying() {
		return finishedCopying;
	}

	private static boolean mExternalStorageWriteable = false;
	private static boolean mExternalStorageAvailable = false;

	/* Checks if external storage is available for read and write */
	private static void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}

	/**
	 * Get the most appropriate directory based on the availability of external
	 * storage for which the application has write permissions.
	 * 
	 * @param context
	 * @return (File) the directory to use for copying data to
	 */
	public static File getAvailableStoragePath(Context context) {
		updateExternalStorageState();
		// Both flags must be set, so read-only external storage falls back to the app's internal
		// files directory.
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			return new File(Environment.getExternalStorageDirectory(),
					"/Android/data");
		}
		return context.getFilesDir();
	}

	/* Performs a basic file copy; returns false when it fails. */
	public static boolean copyFile(File src, File dst) {
		// try-with-resources closes both streams even when reading or writing throws; dst is
		// created or truncated before the first byte is copied.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Exception in copyFile()", e);
			return false;
		}
	}
	
	
	public static boolean deleteRecursive(File fileOrDirectory) {
		boolean deleted = false;
		if (fileOrDirectory != null) {
			if (fileOrDirectory.isDirectory()) {
				// listFiles returns null when the directory can't be read, so its children are
				// skipped and only the final delete is tried.
				if (fileOrDirectory.listFiles() != null) {
					for (File child : fileOrDirectory.listFiles()) {
						if (child != null) {
							deleteRecursive(child);
						}
					}
				}
			}
			// A directory can only be deleted once it is empty; the result reports this top-level
			// delete alone, not the children's.
			deleted = fileOrDirectory.delete();
		}
		return deleted;
	}
	
	
    /**
     * A single file is copied into toDir under its own name; a folder's contents are merged into
     * toDir with no subfolders, so same-named files overwrite each other. Returns false when any
     * file failed to copy.
     */
    public static boolean copyDir (File fromDir, File toDir) {
    	if ((fromDir == null) || (toDir == null)) return false;
    	boolean copied = true;
    	if (fromDir.isFile()) {
    		// The copy keeps the source file's own name inside toDir.
    		File targetFile = new File(toDir.getAbsolutePath() + "/" + fromDir.getName());
    		copied = copyFile(fromDir, targetFile);
    	} else {
    		// files of subdirectories are copied flat into toDir
    		if ((toDir != null) && !toDir.exists()) toDir.mkdirs();
    		if ((fromDir != null) && fromDir.listFiles() != null) {
    			for (File f : fromDir.listFiles()) {
    				if ((f != null) && (toDir != null)) {
    					// &= keeps the result false once any file fails, but the loop still copies
    					// the remaining files.
    					copied &= copyDir(f, toDir);
    				}
    			}
    		}
    	}
    	return copied;
    }

	/* Copies an asset file into the given directory */
	private static void copyFileFromAssets(AssetManager assetManager, String path, String toPath, boolean noOverwrites) {
		File dirs = new File(toPath);
		if(!dirs.exists()) dirs.mkdirs();	
		// The target is toPath plus the asset's last path segment, so "data/a.zip" lands as
		// toPath/a.zip.
		File f =  new File(toPath + "/" + new File(path).getName());
		try {
			// Copies unless the file exists and noOverwrites is set; both branches bump the
			// progress count, but an exception skips the increment.
			if( !( f.exists() && noOverwrites)) {
				if(f.exists()) f.delete();
				InputStream is = assetManager.open(path);
				OutputStream os = new FileOutputStream(f);
				byte[] bb = new byte[BUFFER_SIZE];
				int bytesRead = 0;
				while (-1 != (bytesRead = is.read(bb))) {
					os.write(bb, 0, bytesRead);
				}
				is.close();
				os.flush();
				os.close();
				++processedNumOfFile;
			} else {
				++processedNumOfFile;
			}
		} catch (Exception e) {
			Log.e(StorageHelper.TAG, "Exception in copyFileFromAssets() of " + f.toString(), e);
		}
	}

	/* Copies an asset file into the given directory */
	public static void copyFileFromAssets(AssetManager assetManager, String path, String toPath) {
		copyFileFromAssets (assetManager, path, toPath, false);
	}
	
	private static void unzipAssets(AssetManager assetManager, String fromAssetPath, String toPath, boolean noOverwrites) {
		try {
			// The asset is read as a stream and extracted straight into toPath.
			InputStream is = assetManager.open(fromAssetPath,AssetManager.ACCESS_STREAMING);
			  unzip(is,new File(toPath));
		    } catch (Exception e) {
		        Log.e(TAG, "Exception in unzipAssets of " + fromAssetPath, e);
		    }
	}
	private static void unzip(InputStream is, File targetDirectory) throws IOException {
		ZipInputStream zis = null;
		boolean error = false;
		try {
			zis = new ZipInputStream(is);
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}

		try {
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			while ((ze = zis.getNextEntry()) != null) {
				String fileName = ze.getName();
				// Backslash separators in entry names become the platform separator, so such
				// entries unpack into subfolders instead of flat names.
				fileName = fileName.replace('\\', File.separatorChar);
				File file = new File(targetDirectory, fileName);
				// File entries rely on an earlier directory entry having created their parent;
				// otherwise opening the output stream fails.
				if (ze.isDirectory()) {
					file.mkdirs();
					continue;
				}
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(file));
					int len = 0;
					while(true) {
						len = zis.read(buffer, 0, buffer.length);
						if (len <= 0) break;
						bos.write(buffer, 0, len);
					}
					bos.flush();
					Log.e(TAG, "Extracted " + fileName);
				} catch (Throwable e) {
					// One failed entry stops the whole extraction.
					error = true;
					break;
				} finally {
					try {
						if (bos != null) bos.close();
					} catch (IOException e) {					
					}
				} 
				zis.closeEntry();
			}

		} catch (Throwable e) {
			error = true;
		} finally {
			try {
				if(zis != null) zis.close();
				// The thrown exception is caught by the Throwable handler below and only printed,
				// so callers never see that extraction failed.
				if (error) throw new Exception();
			} catch (IOException e) {
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}	
	
		/**
		 * path is joined to zipname and entry names with no separator added, so it must end with
		 * one, as getBlazarPath does. Returns false on any IOException.
		 */
		public static boolean unpackZip(String path, String zipname){
		    InputStream is;
		    ZipInputStream zis;
		    try  {
		        String filename;
		        is = new FileInputStream(path + zipname);
		        zis = new ZipInputStream(new BufferedInputStream(is));
		        ZipEntry ze;
		        byte[] buffer = new byte[1024];
		        int count;
		        // Opened only to count entries for progress.
		        ZipFile zipFile = new ZipFile(path+zipname);
		        // The count includes directory entries, which are also counted in the loop, so
		        // progress reaches 100 after the last entry.
		        totalNumOfFile = zipFile.size();
		        zipFile.close();
		        processedNumOfFile = 0;

		        while ((ze = zis.getNextEntry()) != null)
		        {
		            filename = ze.getName();
		            
		            ++processedNumOfFile;

		            // Need to create directories if not exists, or
		            // it will generate an Exception...
		            if (ze.isDirectory()) {
		               File fmd = new File(path + filename);
		               fmd.mkdirs();
		               continue;
		            }

		            // Missing parent folders make this throw, which ends the extraction and
		            // returns false.
		            FileOutputStream fout = new FileOutputStream(path + filename);

		            while ((count = zis.read(buffer)) != -1) 
		            {
		                fout.write(buffer, 0, count);             
		            }

		            fout.close();               
		            zis.closeEntry();
		        }
		        zis.close();
		        return true;
		    }

		    catch(IOException e)
		    {
		        e.printStackTrace();
		        return false;
		    }
		}
	

	
	public static void copyAssetsToDir(AssetManager assetManager, String fromAssetPath, String toPath, boolean noOverwrites) {
		try {			
			  String[] files = assetManager.list(fromAssetPath);
			  // list returns an empty array for a plain file, so a leaf asset is copied as a
			  // single file.
			  if(files.length==0) {
				  copyFileFromAssets(assetManager, fromAssetPath, toPath, noOverwrites);
			  } else {
				  // Counters are reset per folder, so nested folders overwrite them and progress
				  // reflects the most recently listed folder.
				  totalNumOfFile = files.length;
				  processedNumOfFile = 0;
				  File dir = new File(toPath + "/" + new File(fromAssetPath).getName());
				  if(!dir.exists()) {
					  dir.mkdirs();
				  } else {
					  if(noOverwrites) {
						  // With noOverwrites an existing folder is skipped only when its file
						  // count equals the asset count; with 5 assets and 4 files present, all 5
						  // are copied again, those already present skipped one by one.
						  if(dir.listFiles().length==files.length) {
							  return;  // noOverwrite: this folder is already done
						  }
					  }
				  }
				  for (String file : files) {
					  copyAssetsToDir ( assetManager, fromAssetPath + "/" + file, dir.toString(), noOverwrites);
				  }
			  }
		    } catch (IOException ex) {
		        Log.e(TAG, "I/O Exception", ex);
		    }
	}
	
	public static void unzipAssetsToDir(AssetManager assetManager, String fromAssetPath, String toPath, boolean noOverwrites) {
		try {			
			  String[] files = assetManager.list(fromAssetPath);
			  if(files.length==0) {
				  // Each leaf asset is read as a zip and extracted directly into toPath, not into
				  // a folder named after it.
				  unzipAssets(assetManager, fromAssetPath, toPath, noOverwrites);
			  } else {
				  
				  File dir = new File(toPath + "/" + new File(fromAssetPath).getName());
				  if(!dir.exists()) {
					  dir.mkdirs();
				  } else {
					  // Unlike copyAssetsToDir, any existing folder is skipped entirely when
					  // noOverwrites is set, regardless of its contents.
					  if(noOverwrites) {
						  return;
					  }
				  }
				  for (String file : files) {
					  unzipAssetsToDir ( assetManager, fromAssetPath + "/" + file, dir.toString(), noOverwrites);
				  }
			  }
		    } catch (IOException ex) {
		        Log.e(TAG, "I/O Exception", ex);
		    }
	}
	
	public static void copyAssetsToDir(AssetManager assetManager, String fromAssetPath, String toPath) {
		// Defaults to overwriting every file that already exists.
		copyAssetsToDir(assetManager, fromAssetPath, toPath, false);
	}

}
