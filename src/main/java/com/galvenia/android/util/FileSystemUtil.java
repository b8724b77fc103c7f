package com.galvenia.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSystemUtil {
	private static final String TAG = "FileSystemUtil";
	private static final String UPGRADE_FILE = "upgrade.apk";
	
	/**
	 * Returns the text after the last dot, or null if there is no dot. "a.tar.gz" gives "gz", and
	 * "name." gives "".
	 */
	public static String getFileExtenetion(String fileName) {
		String extension = null;
		int index = fileName.lastIndexOf('.');
		if(index!=-1) {
			extension = fileName.substring(index+1);
		}			
		
		return extension;
	}

	/**
	 * Creates a folder with the given relative path and returns it's full path.
	 * @param folderRelPath, the relative path. the folder is created relative 
	 * to the internal storage folder.
	 * @param ctx, the app's context
	 * @return
	 */
	public static String createRelativeFolder(String folderRelPath, Context ctx) {
		// The path is returned whether or not mkdirs succeeds.
		String fullPath = ctx.getFilesDir().getAbsolutePath() + "/" + folderRelPath;
		
		File tmpFile = new File(ctx.getFilesDir().toString() + "/" + folderRelPath);
		if(!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		
		return fullPath;
	}

	/**
	 * Returns the relative path given a full path as the parameter.
	 * This method strongly assumes the internal storage of android.
	 * @param fullPath, the full path
	 * @param ctx, app context
	 * @return
	 */
	public static String getRelativePathFromFullPath(String fullPath, Context ctx) {
		// Cuts the files-dir prefix by length only, without checking that it matches. With files
		// dir /data/files, /data/files/a/b gives /a/b, keeping the leading slash.
		int indexStart = ctx.getFilesDir().toString().length();
		
		return fullPath.substring(indexStart, fullPath.length());		
	}
	
	public static boolean deleteFile(String path) {
		File f = new File(path);
		return f.delete();
	}
	
	public static boolean deleteDirectory(String path) {		
		return deletePath(new File(path));
	}	

	/**
	 * Depth-first delete that stops at the first child that fails, leaving the directory itself in
	 * place. A path that is neither a file nor a directory, such as a missing one, returns true.
	 */
	private static boolean deletePath(File file) {
		boolean success = true;
		
		try {
			//check to see if file is a directory of a file
			if(file.isFile()) {
				success = file.delete();
			} else if (file.isDirectory()) {
				// listFiles returns null on an I/O error. The resulting exception is caught and
				// reported as false.
				File[] subFiles = file.listFiles();
	
				//now subFiles[] will contain a list of all files of your folder
	
				for(int i = 0; i < subFiles.length; i++){
					//rm -rf
					success = deletePath(subFiles[i]);
					if(!success) {
						break;
					}
				}
					
				if(success) {
					//finally delete the directory
					success = file.delete();
				}
			}
		}catch(Exception e) {
			Log.e(TAG,e.getMessage(), e);
			success = false;
		}
		
		return success;
	}	

    public static boolean isFileExist(String filePath){
		boolean isFileExist = false;
		try {			
			File file = new File(filePath);
			isFileExist = file.exists();
		}
        catch (Exception e) {
			Log.e(TAG,e.getMessage(), e);
        	isFileExist = false;
        }
        return isFileExist;
    }

	/**
	 * Deletes the children but keeps path itself. Returns true whenever path is a directory, even
	 * if some deletions failed.
	 */
	public static boolean deleteAllSub(String path) {
		boolean bChanged = false;
		File node = new File(path);
        
		if (node.exists() && node.isDirectory()) {
	        File[] subTree = node.listFiles();
	        
	        for (File file : subTree) {
	        	deletePath(file);
	        }
	        
	        bChanged = true;
		}  
		
		return bChanged;
	}
	
	/**
	 * Verify if the given path has write permissions
	 * @param path
	 * @return
	 */
	public static boolean hasWritePermissions(String path) {
		boolean canWrite = false;
		
		try {
			File fileDir = new File(path);
			canWrite = fileDir.canWrite();
		} catch (Exception e) {
			Log.e(TAG,e.getMessage(), e);
		}
		
		return canWrite;
	}	
	
	/**
	 * Creates a folder using the full folder path passed as parameter
	 * @param fullFdrPath
	 * @return
	 */
	public static boolean createFolder(String fullFdrPath) {
		boolean rCode = false;
		File file;
		
		try {
			file = new File(fullFdrPath);
			// mkdir creates only the last segment. It returns false if a parent is missing or the
			// folder already exists.
			rCode = file.mkdir();			
		} catch(Exception exc) {
			Log.e(TAG,exc.getMessage(), exc);
		}
		
		return rCode;
	}

	public static long getFileSize(String filePath) {
		Uri newUri = Uri.parse(filePath);
		long retSize = 0;
		
		try {
			File f = new File(newUri.getPath());
			retSize = f.length();
		} catch (Exception e) {
			Log.e(TAG,e.getMessage(), e);
		}
		
		return retSize;
	}

	/**
	 * Returns the File pointer for the upgrade location
	 * @param ctx context
	 * @return
	 */
	public static File getUpgradeFile(Context ctx) {
		// Points into the app's private files directory. The file is not created.
		return ctx.getFileStreamPath(UPGRADE_FILE);
	}

	/**
	 * Returns the filename portion of a path (a.k.a filename + ext)
	 * @param filename
	 * @return
	 */
	public static String getName(String filename) {
		// Null passes through. With no separator, lastIndexOf is -1 and the whole string is
		// returned.
		if (filename == null) {
			return null;
		}
		int index = filename.lastIndexOf(File.separatorChar);
		return filename.substring(index + 1);
	}
	
	/**
	 * Gets all installed apps package
	 * @param ctx context
	 * @param getSysPackages show system apps 
	 * @return app labels with package names and apk paths
	 */
	public static List<String> getInstalledApps(Context ctx, boolean getSysPackages) {
		List<PackageInfo> packs = ctx.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
		List<String> res = null;

		if (packs == null) {
			res = new ArrayList<String>(0);
		} else {
			res = new ArrayList<String>(packs.size());
			// One buffer is reused for every package. Each entry is label, tab, package name, tab,
			// apk path.
			StringBuffer buff = new StringBuffer();
			for (PackageInfo p : packs) {
				// When getSysPackages is false, packages whose versionName is null are skipped.
				if (!getSysPackages && (p.versionName == null)) {
					continue;
				}
				buff.delete(0, buff.length());
				buff.append(p.applicationInfo.loadLabel(ctx.getPackageManager()));
				buff.append('\t');
				buff.append(p.packageName);
				buff.append('\t');
				buff.append(p.applicationInfo.sourceDir);

				res.add(buff.toString());
			}
		}
		return res;
	}	
	
	/**
	 * Method that converts file from an URI to a normal file path
	 * @param uri_string
	 * @return
	 */
	public static String convertUriToFilePath(Context context, String uri_string) {
		String result = null;
		if(uri_string!=null) {
			Uri uri = Uri.parse(uri_string);
			List<String> uriSegments = uri.getPathSegments();
			String accountID = uriSegments.get(0);
			String folderID = uriSegments.get(1);
			String emailID = uriSegments.get(2);
			String fileName = uriSegments.get(3);		

			String path = context.getFilesDir().getAbsolutePath();
			
			result = path + java.io.File.separator + 
					accountID + java.io.File.separator +
					folderID + java.io.File.separator +
					emailID + java.io.File.separator +
					fileName;		
		}	
		
		return result;
		
	}

}
