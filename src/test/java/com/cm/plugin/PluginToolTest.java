/*
 * Robolectric tests of the PluginTool singleton, which gives the Unity game its device facts,
 * storage paths, asset copies, APK installs and GC. newProcess clears the static state, reaching
 * the singleton's private static field by reflection, so that start builds a fresh activity and
 * PluginTool as a new process would. Threaded copies report to the game through
 * UnityPlayer.messages, which the fake player records as "Object.Method(arg)". andWait joins the
 * threads a call starts so their messages and files can be checked.
 */
package com.cm.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.velrazo.yggp.DDUnityLaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PluginToolTest {

    /** Debug.getMemoryInfo is native: here the process holds 204800 KB, 102400 KB of it its own. */
    @Implements(Debug.class)
    public static class ShadowMemory extends ShadowDebug {
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            info.dalvikPss = 204800;
            info.dalvikPrivateDirty = 102400;
        }
    }

    private DDUnityLaunchActivity activity;

    /** Each test is a new process: no PluginTool yet, storage not looked at, SD card mounted. */
    @Before
    public void newProcess() throws Exception {
        // The static field named manager is set to null so that the next SharedInstance call
        // builds its state anew.
        Field manager = PluginTool.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        // StorageList's cached mount state is reset, so each test looks at storage again.
        StorageList.isMounted = false;
        StorageList.mountedPathString = "";
        UnityPlayer.messages.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private PluginTool start() {
        activity = Robolectric.buildActivity(DDUnityLaunchActivity.class).setup().get();
        return PluginTool.SharedInstance();
    }

    /** Runs a job and waits for the threads that it starts. */
    private static void andWait(Runnable job) throws InterruptedException {
        // Threads alive before the job are ignored; each new one is joined for up to 5000 ms, and
        // one still running after that is not waited for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        job.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) thread.join(5000);
        }
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
    }

    private static List<String> progressThenSuccess(String... progress) {
        List<String> messages = new ArrayList<>();
        // Each progress value becomes an AndroidReadFileProgress call on the "Loader" object,
        // followed by one AndroidReadFileSuccess.
        for (String p : progress) messages.add("Loader.AndroidReadFileProgress(" + p + ")");
        messages.add("Loader.AndroidReadFileSuccess()");
        return messages;
    }

    @Test
    @Config(qualifiers = "w300dp-h400dp-xhdpi", shadows = ShadowMemory.class)
    public void deviceFacts() throws Exception {
        PluginTool tool = start();
        // Without READ_PHONE_STATE, GetImei returns the ANDROID_ID; the last test grants it and
        // gets the phone's device id instead.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c9a");
        assertEquals("PSS:200\nUSS:100", tool.GetMemoryInfo());
        assertEquals("5f1c9a", tool.GetImei());
        assertEquals("29.0.187956", tool.GetVersionName());
        assertEquals(Build.HARDWARE, tool.GetCpuInfo());
        assertEquals(3.125, tool.GetScreenSize(), 1e-6); // 600 x 800 px at 320 dpi
        assertEquals(320, tool.GetScreenPPI());
    }

    @Test
    public void storage() {
        File sd = Environment.getExternalStorageDirectory();
        // The SD card gets 1000 blocks, 600 free and 512 available; the free-storage figure uses
        // the available count: 512 x 4096 bytes = 2 MB.
        ShadowStatFs.registerStats(sd, 1000, 600, 512);
        PluginTool tool = start();
        assertTrue(tool.SDCardExists());
        // The data path ends in a slash, so the tests append file names directly.
        assertEquals(sd + "/Android/data/com.velrazo.yggp/files/assets/", tool.GetPersistentDataPath());
        assertEquals(2, tool.GetClientFreeStorage()); // 512 blocks of 4096 bytes
    }

    @Test
    public void valuesTheGameKeeps() {
        PluginTool tool = start();
        // After Init, the define content is empty, and the values set remain visible through later
        // SharedInstance calls.
        tool.Init();
        assertEquals("", tool.GetGameDefineContent());
        tool.SetClientVersion("1.2.3");
        tool.SetGameDefineContent("{\"zone\":2}");
        assertEquals("1.2.3", PluginTool.SharedInstance().GetClientVersion());
        assertEquals("{\"zone\":2}", PluginTool.SharedInstance().GetGameDefineContent());
    }

    @Test
    public void platformConfigFromTheDataPathElseTheAssets() throws Exception {
        PluginTool tool = start();
        String dir = tool.GetPersistentDataPath();
        new File(dir).mkdirs();
        Files.write(new File(dir + "platform.json").toPath(), "{\"zone\":2}\n".getBytes("UTF-8"));
        // A file in the data path wins; otherwise the asset named by the first argument is read,
        // and if neither exists the result is empty.
        assertEquals("{\"zone\":2}\n", tool.GetPlatformConfigContent("plugin/a.txt", "platform.json"));
        assertEquals("asset-a\n", tool.GetPlatformConfigContent("plugin/a.txt", "none.json"));
        assertEquals("", tool.GetPlatformConfigContent("plugin/none.txt", "none.json"));
    }

    @Test
    public void copiesAnAsset() throws Exception {
        PluginTool tool = start();
        String dir = tool.GetPersistentDataPath();
        // The asset keeps its relative path under the target directory.
        assertTrue(tool.CopyAssetFromPackageToSdcard("plugin/a.txt", dir));
        assertEquals("asset-a\n", read(dir + "plugin/a.txt"));
        assertFalse(tool.CopyAssetFromPackageToSdcard("plugin/none.txt", dir));
        // Making a folder at the copy's destination path makes the write fail, and the copy
        // returns false.
        new File(dir + "busy/plugin/a.txt").mkdirs(); // a folder where the copy goes: it cannot be written
        assertFalse(tool.CopyAssetFromPackageToSdcard("plugin/a.txt", dir + "busy/"));
    }

    @Test
    public void copiesAnAssetOnAWorkerThread() throws Exception {
        PluginTool tool = start();
        String dir = tool.GetPersistentDataPath();
        // The threaded copy reports to the game object named by its first argument.
        andWait(() -> tool.ThreadCopyAssetFromPackageToSdcard("Loader", "plugin/a.txt", dir));
        assertEquals("asset-a\n", read(dir + "plugin/a.txt"));
        assertEquals(progressThenSuccess("1.0"), UnityPlayer.messages);

        UnityPlayer.messages.clear(); // a missing asset: the error, and nothing written after it
        andWait(() -> tool.ThreadCopyAssetFromPackageToSdcard("Loader", "plugin/none.txt", dir));
        assertEquals(List.of("Loader.AndroidReadFileError(plugin/none.txt)"), UnityPlayer.messages);
        assertFalse(new File(dir + "plugin/none.txt").exists());
    }

    @Test
    public void rebuildsASplitFileInIndexOrder() throws Exception {
        PluginTool tool = start();
        String dir = tool.GetPersistentDataPath();
        // The parts named in the index inside plugin/split are joined in index order into 11
        // bytes; progress is counted in bytes, so 6 / 11 is computed as a float to match the
        // reported text.
        andWait(() -> tool.ThreadCopySpitAssetFromPackageToSdcard("Loader", "plugin/split", dir, "index", "out.bin"));
        assertEquals("hello world", read(dir + "plugin/split/out.bin"));
        String part1 = String.valueOf(6 / 11f);
        assertEquals(progressThenSuccess("0.0", part1, part1, "1.0"), UnityPlayer.messages);

        UnityPlayer.messages.clear(); // no index: the single asset, copied the plain way
        // When the folder has no index, the named file is copied as a single asset and reports
        // only 1.0.
        andWait(() -> tool.ThreadCopySpitAssetFromPackageToSdcard("Loader", "plugin", dir, "index", "a.txt"));
        assertEquals("asset-a\n", read(dir + "plugin/a.txt"));
        assertEquals(progressThenSuccess("1.0"), UnityPlayer.messages);

        UnityPlayer.messages.clear(); // an index that cannot be read (a folder): the error, and nothing written after it
        // Naming the split folder as the index makes the index unreadable, so only the error is
        // sent and out.bin is never written.
        andWait(() -> tool.ThreadCopySpitAssetFromPackageToSdcard("Loader", "plugin", dir, "split", "out.bin"));
        assertEquals(List.of("Loader.AndroidReadFileError(plugin/split)"), UnityPlayer.messages);
        assertFalse(new File(dir + "plugin/out.bin").exists());
    }

    @Test
    public void installApkStartsTheInstallerThenEndsTheProcess() {
        PluginTool tool = start();
        String apk = tool.GetPersistentDataPath() + "game.apk";
        // Installing starts a VIEW intent for the file with the APK MIME type and then kills this
        // process.
        tool.InstallApk(apk);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(new File(apk)), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void gcCollects() throws Exception {
        PluginTool tool = start();
        // The object has no strong reference, so once the GC thread has finished the weak
        // reference must be cleared.
        WeakReference<Object> garbage = new WeakReference<>(new Object());
        andWait(tool::GC);
        assertNull(garbage.get());
    }

    @Test
    public void withoutPrimaryStorageTheFirstVolumeAndImeiFromThePhone() throws Exception {
        // With primary storage removed and no other volume, there is no SD card, no data path and
        // 0 free storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PluginTool tool = start();
        assertFalse(tool.SDCardExists());
        assertNull(tool.GetPersistentDataPath());
        assertEquals(0, tool.GetClientFreeStorage());

        // The process is reset in the middle of the test so that the new mounted volume is found;
        // its path has no Android segment.
        newProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File sd = Environment.getExternalStorageDirectory();
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd", sd, "SD", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        tool = start();
        assertEquals(sd + "/data/com.velrazo.yggp/files/assets/", tool.GetPersistentDataPath());

        // With READ_PHONE_STATE granted, GetImei returns the telephony device id instead of
        // ANDROID_ID.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getApplicationContext().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        assertEquals("356938035643809", tool.GetImei());
    }
}
