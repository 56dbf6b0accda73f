/*
 * Exposes device, storage and file helpers to a Unity game through one lazily created instance.
 * Building that instance first sets up StorageList from the current Unity activity. The storage
 * helpers (GetPersistentDataPath, SDCardExists, GetClientFreeStorage and GetPlatformConfigContent)
 * read the path and mount flag that StorageList settled then. The asset copy methods write under a
 * root path the caller gives. The threaded copies report back through UnitySendMessage to a named
 * game object, using AndroidReadFileProgress, AndroidReadFileSuccess and AndroidReadFileError. The
 * two text fields are only stored here, for the game to set and read back.
 */
package com.cm.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PluginTool {
	/**
	 * The single instance, built on the first SharedInstance call.
	 */
	private static PluginTool manager;
	private String gameDefineContent = "";
	private String clientVersion;

	/**
	 * StorageList is set up here, so the first SharedInstance call must come after
	 * UnityPlayer.currentActivity is set.
	 */
	private PluginTool() {
		StorageList.InitStorageList(UnityPlayer.currentActivity);
	}

	public static PluginTool SharedInstance() {
		if (manager == null) {
			manager = new PluginTool();
		}
		return manager;
	}

	public void Init() {
	}

	public void GC() {
		// Runs collection and finalization on a new thread so the caller does not wait for
		// finalizers.
		new Thread() {
			@Override
			public void run() {
				System.gc();
				System.runFinalization();
			}
		}.start();
	}

	public String GetMemoryInfo() {
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		android.os.Debug.getMemoryInfo(memoryInfo);
		// Total PSS and private dirty come in kilobytes, and shifting by 10 divides by 1024 to
		// give whole megabytes; for example, 204800 kB becomes 200.
		int pss = memoryInfo.getTotalPss() >> 10;
		int uss = memoryInfo.getTotalPrivateDirty() >> 10;

		return String.format("PSS:%d\nUSS:%d", pss, uss);
	}
	
	public String GetPersistentDataPath() {
		if (StorageList.IsMounted()) {
			// StorageList paths end with a slash, so this yields the app files folder followed by
			// assets/.
			return StorageList.GetSDPath() + "assets/";
		} 
		// Null when no storage was mounted at setup, so callers must check before building paths
		// from it.
		return null;
	}

	public String GetClientVersion() {
		return clientVersion;
	}
	public String GetGameDefineContent() {
		return  gameDefineContent;
	}
	public void SetClientVersion(String ver) {
		clientVersion = ver;
	}

	public void SetGameDefineContent(String content) {
		gameDefineContent = content;
	}
	public boolean SDCardExists() {
		return StorageList.IsMounted();
	}

	public int GetClientFreeStorage() {
		// StorageList reports whole megabytes, which keeps the cast to int well within range.
		return (int) StorageList.GetStorage();
	}

	public void InstallApk(String file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file)),
				"application/vnd.android.package-archive");
		UnityPlayer.currentActivity.startActivity(intent);
		// The process is killed right after the installer is started, so nothing after this call
		// runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public String GetImei() {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "";
		// getDeviceId can throw, for example without the phone permission. The empty catch leaves
		// imei empty, so the Android ID fallback below takes over.
		try {
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (imei == null || imei.isEmpty()) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		Log.d("Unity", imei);
		return imei;
	}

	public String GetVersionName() throws PackageManager.NameNotFoundException {
		PackageManager manager = UnityPlayer.currentActivity
				.getPackageManager();
		PackageInfo packageInfo = manager.getPackageInfo(
				UnityPlayer.currentActivity.getPackageName(), 0);
		return packageInfo.versionName;
	}

	public boolean CopyAssetFromPackageToSdcard(String src, String srcSdcard) {

		AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(src);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// The destination is the root plus the asset path. For example, root "/x/files/" and asset
		// "data/a.bin" give "/x/files/data/a.bin", with folder "/x/files/data". The joined path
		// must contain a slash, or substring throws.
		String dest_file = srcSdcard + src;
		String dir_str = dest_file.substring(0, dest_file.lastIndexOf('/'));
		File dir = new File(dir_str);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File fout = new File(dest_file);
		if (!fout.exists()) {
			try {
				fout.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				closeStreams(in, null);
				return false;
			}
		}

		try {
			// Opening the stream truncates any existing file, so a repeat copy overwrites it
			// rather than appending.
			out = new FileOutputStream(new File(dest_file));
			int len = 0;
			byte buffer[] = new byte[1024 * 1024];
			while (((len = in.read(buffer)) != -1)) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Also runs after the explicit closes, where closing again does no harm; on failure,
			// this is what releases the streams.
			closeStreams(in, out);
		}
		return true;
	}

	/** Closes what a copy opened, when it fails as when it ends; either stream may be null. */
	private static void closeStreams(InputStream in, OutputStream out) {
		try {
			if (in != null) in.close();
			if (out != null) out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same copy as CopyAssetFromPackageToSdcard but on a new thread and returns at once.
	 * The outcome reaches the game only as messages to gameObject.
	 */
	public void ThreadCopyAssetFromPackageToSdcard(final String gameObject,final String src,final String srcSdcard) {
		new Thread (new Runnable() {
			@Override
			public void run() {
				Log.d("Unity","copyyyyyyyyyyyyyyyyyyyyyyy");
				AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
				InputStream in = null;
				OutputStream out = null;
				try {
					in = assetManager.open(src);
				} catch (IOException e) {
					UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileError",e.getMessage());
					e.printStackTrace();
					return;
				}
				String dest_file = srcSdcard + src;
				String dir_str = dest_file.substring(0, dest_file.lastIndexOf('/'));
				File dir = new File(dir_str);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File fout = new File(dest_file);
				if (!fout.exists()) {
					try {
						fout.createNewFile();
					} catch (IOException e1) {
						// A failed create is only reported; the method still goes on to open the
						// output stream below.
						UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileError",e1.getMessage());
						e1.printStackTrace();
					}
				}
				int available = 0;
				try {
					// The available count is the progress denominator. If it stays 0, the float
					// division gives Infinity or NaN rather than throwing.
					available = in.available();
				} catch (IOException e1) {
					UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileError",e1.getMessage());
					e1.printStackTrace();
				}
				try {
					out = new FileOutputStream(new File(dest_file));
					int len = 0;
					int copied = 0;
					// 1MB
					byte buffer[] = new byte[1024 * 1024];
					while (((len = in.read(buffer)) != -1)) {
						out.write(buffer, 0, len);
						copied += len;
						// Sends one progress message per buffer read, as a fraction; for example,
						// 0.5 after 1 MB of a 2 MB asset.
						UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileProgress",String.valueOf(copied / (float) available));
					}
					in.close();
					out.close();
					UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileSuccess","");
				} catch (Exception e) {
					UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileError",e.getMessage());
					e.printStackTrace();
				} finally {
					closeStreams(in, out);
				}
			}
		}).start();
	}
	/**
	 * Joins the split parts of an asset into one file. The index asset spitFileNameSdcard in
	 * folder src is read on the calling thread, one part per line as name;size, and the
	 * concatenation runs on a new thread. If src has no such index, the single asset
	 * src/spitFileNameInAndroid is copied instead.
	 */
	public void ThreadCopySpitAssetFromPackageToSdcard(final String gameObject,final String src,final String srcSdcard,final String spitFileNameSdcard,final String spitFileNameInAndroid) {
		Log.d("Unity","ThreadCopySpitAssetFromPackageToSdcard");
		AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
		final List<String>  spitContent = new ArrayList<String>();
		try {
			String[] list = assetManager.list(src);
			// assetManager.list returns bare names inside src, so the index is matched by its name
			// alone.
			if(! Arrays.asList(list).contains(spitFileNameSdcard))
			{
				Log.d("Unity","not contains "+spitFileNameSdcard);
				ThreadCopyAssetFromPackageToSdcard(gameObject,src+"/"+spitFileNameInAndroid,srcSdcard);
				return;
			}
			Log.d("Unity","contains "+spitFileNameSdcard);
			String indexAsset = src+"/"+spitFileNameSdcard;
			InputStream indexStream = assetManager.open(indexAsset);
			if(indexStream == null)
			{
				UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileError",indexAsset);
			}else{
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(indexStream));
				String line = null;
				while ((line = reader.readLine()) != null) {
					spitContent.add( line);
				}
			} catch (IOException e) {
				UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileError",e.getMessage());
				e.printStackTrace();
				return;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
						UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFile Reader Error",e1.getMessage());
					}
				}
			}
		  }
		} catch (IOException e1) {
			UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileError",e1.getMessage());
			e1.printStackTrace();
			return;
		}
		// spitContent is complete by the time this thread starts and is only read inside it.
		new Thread (new Runnable() {
			@Override
			public void run() {
				Log.d("Unity","copyyyyyyyyyyyyyyyyyyyyyyy spit file");
				// The joined output lands at root + src + "/" + spitFileNameInAndroid, the same
				// place the unsplit fallback writes to.
				String dest_file = srcSdcard + src+"/"+spitFileNameInAndroid;
				Log.d("Unity","dest_file="+dest_file);
				String dir_str = dest_file.substring(0, dest_file.lastIndexOf('/'));
				File dir = new File(dir_str);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File fout = new File(dest_file);
				if (!fout.exists()) {
					try {
						fout.createNewFile();
					} catch (IOException e1) {
						UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileError",e1.getMessage());
						e1.printStackTrace();
					}
				}
				AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
				int totalSize = 0;
				// Sums the size fields into the progress total. For example, lines "p0;1048576"
				// and "p1;500000" give 1548576. A line without a semicolon adds nothing, and any
				// size field must parse as an int.
				for(int i = 0; i<spitContent.size();i++)
				{
					if(!spitContent.get(i).isEmpty() && spitContent.get(i)!=null)
					{
						String[] fields = spitContent.get(i).split(";");
						if(fields.length >= 2)
						{
							totalSize += Integer.parseInt(fields[1]);
						}
						Log.d("Unity","name= "+fields[0]+"   fileLengt ="+totalSize);
					}
				}
				OutputStream out = null;
				InputStream in = null;
				try {
					out = new FileOutputStream(new File(dest_file));
					Log.d("Unity","FileOutputStream  dest_file ="+dest_file);
					int len = 0;
					int copied = 0;
					// 2MB
					byte buffer[] = new byte[1024 * 1024*2];
					// Parts are appended in index order to one output stream, so the line order of
					// the index is the byte order of the result.
					for(int i = 0; i<spitContent.size();i++)
					{
						if(spitContent.get(i).isEmpty() || spitContent.get(i)==null)
						{continue;}
						else{
							// If no sizes are listed, totalSize stays 0, and this float division
							// gives NaN or Infinity instead of throwing.
							UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileProgress",String.valueOf(copied / (float) totalSize));
						}

						String[] fields = spitContent.get(i).split(";");
						if(fields.length >= 1)
						{
							in = assetManager.open(src+"/"+fields[0]);
							Log.d("Unity","FileOutputStream  file start ="+src+"/"+fields[0]);
							while (((len = in.read(buffer)) != -1)) {
								out.write(buffer, 0, len);
								copied += len;
								UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileProgress",String.valueOf(copied / (float) totalSize));
							}
							in.close();
							Log.d("Unity","FileOutputStream  file end ="+fields[0]);
						}
					}
					out.close();

					UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileSuccess","");
					Log.d("Unity","AndroidReadFileSuccess=");
				} catch (Exception e) {
					UnityPlayer.UnitySendMessage(gameObject,"AndroidReadFileError",e.getMessage());
					e.printStackTrace();
				} finally {
					closeStreams(in, out);
				}
			}
		}).start();
	}
	public double GetScreenSize() {
		Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getRealSize(point);
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Computes the diagonal in inches: pixel width and height are each divided by their dpi
		// and combined by Pythagoras. For example, 1080x1920 at 440 dpi gives about 2.45 and 4.36
		// inches, so about 5.01.
		double x = Math.pow(point.x/dm.xdpi,2);
		double y = Math.pow(point.y/dm.ydpi,2);
		double screenInches = Math.sqrt(x + y);
		Log.d("Unity",String.format("%dx%d screenInches:%.2f xdpi:%.2f ydpi:%.2f", point.x, point.y, screenInches, dm.xdpi, dm.ydpi));
		return screenInches;
	}

	public int GetScreenPPI() {
		double screenSize = GetScreenSize();
		Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getRealSize(point);
		// Divides the pixel diagonal by the inch diagonal; for example, about 2203 pixels over
		// 5.01 inches truncates to 440.
		double s = Math.sqrt(Math.pow(point.x,2) + Math.pow(point.y,2));
		return (int)(s/screenSize);
	}


	public String GetCpuInfo() {
		FileReader fileReader = null;
		BufferedReader bufReader = null;
		String line = "";
		String res = "";
		try 
		{
			// Scanning stops at the first line containing "hardware" in any letter case. On
			// success the value returned is Build.HARDWARE; after an IOException it is whatever
			// line held.
			fileReader = new FileReader("/proc/cpuinfo");
			bufReader = new BufferedReader(fileReader, 8192);
			while((line = bufReader.readLine()) != null)
			{
				String lowercase = line.toLowerCase();
				if(lowercase.contains("hardware"))
				{
					String[] arr = line.split(":");
					for(int i = 1; i < arr.length; i++)
					{
						res += arr[i];
					}
					break;
				}
			}
			bufReader.close();
			return Build.HARDWARE;
		} 
		catch (IOException e) 
		{

		}
		return line;
	}

	/**
	 * Prefers a readable file at the persistent path plus nameInSdcard and otherwise reads the
	 * asset nameInAndroid. The whole content comes back decoded as UTF-8, or "" on any
	 * IOException.
	 */
	public String GetPlatformConfigContent(String nameInAndroid,String nameInSdcard) {
		// When nothing is mounted, this path starts with "null", but SDCardExists is tested first,
		// so that file is never opened.
		File file = new File(GetPersistentDataPath() + nameInSdcard);
		try (InputStream in = SDCardExists() && file.isFile() && file.canRead() ? new FileInputStream(file)
					: UnityPlayer.currentActivity.getAssets().open(nameInAndroid)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int len = 0;
			byte buffer[] = new byte[1024];
			while (((len = in.read(buffer)) != -1)) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
