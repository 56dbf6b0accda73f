/*
 * Picks one folder for app files and records it in two static fields, which the getters and
 * GetStorage read afterwards. InitStorageList must run first; until then the flag is false and the
 * path empty. It tries primary external storage first and falls back to the first volume the
 * storage manager lists.
 */
package com.cm.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class StorageList 
{
	
    /**
     * Set true only when the chosen folder exists or could be created.
     */
    public static boolean isMounted = false;
    
    /**
     * Each value assigned ends in /files/, so file names can be appended directly.
     */
    public static String mountedPathString = "";
	public static void InitStorageList(Activity context)
    {
        String storageState = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(storageState)){
            isMounted = true;
            mountedPathString = Environment.getExternalStorageDirectory().getPath();
            // Builds the app folder as the external root plus /Android/data/<package>/files/.
            mountedPathString += "/Android/data/" + context.getPackageName() + "/files/";
            File dir = new File(mountedPathString);
            if(!dir.exists() && !dir.mkdirs()) {
            	isMounted = false;
    		}
            Log.d("Unity", mountedPathString);
            // Returns even when the folder could not be made, so the volume fallback runs only
            // when external storage is not mounted.
            return;
        }

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is hidden, so it is looked up by reflection
            String[] volumePaths = (String[]) storageManager.getClass().getMethod("getVolumePaths").invoke(storageManager);
            // Only the first volume path is used; an empty list leaves both fields unchanged.
            if(volumePaths.length > 0) {
                isMounted = true;
                mountedPathString = volumePaths[0];
                // In this branch the suffix is /data/<package>/files/, placed directly under the
                // volume root.
                mountedPathString  += "/data/" + context.getPackageName() + "/files/";

                File dir = new File(mountedPathString);

                if(!dir.exists() && !dir.mkdirs()) {
                    File dir1 = new File(volumePaths[0]);

                    Log.d("Unity", "Create Folder Failed: isCanRead = " + dir1.canRead() + " ,isCanWrite = " + dir1.canWrite());
                    isMounted = false;
                }

                Log.d("Unity", "StorageManager SDCARD = " +  mountedPathString);
            }
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    public static boolean IsMounted() {
        return isMounted;
    }
    
    public static String GetSDPath() {
    	return mountedPathString;
    }
    

    
    /**
     * Returns free space in whole megabytes, or 0 when not mounted or the folder is missing. For
     * example, 262144 free blocks of 4096 bytes is 1073741824 bytes, which divided by 1048576
     * gives 1024.
     */
    public static long GetStorage() {
        long storage = 0;
        if(isMounted)
        { 
            File dir = new File(mountedPathString);
            if(!dir.exists() && !dir.mkdirs()) {
				Log.d("Unity","dir not exists");	
				return storage;
			}          
            long blockSize = 0,avaliableBlocks = 0;
            StatFs statFs = new StatFs(mountedPathString);
            // The long getters exist from API 18. Older devices use the int ones, and their
            // product is still computed as long because both locals are long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
	           {
	        	   blockSize = statFs.getBlockSizeLong();
	        	   avaliableBlocks = statFs.getAvailableBlocksLong();          	 
	        	   storage = avaliableBlocks * blockSize;
	        	   Log.d("Unity", String.valueOf(storage));
	           }
	           else
	           {
	        	  blockSize = statFs.getBlockSize();
	        	  avaliableBlocks = statFs.getAvailableBlocks();
	        	  storage = avaliableBlocks * blockSize;
	           }
            storage /= 1024 * 1024;
        }
        return storage;
    } 
}
