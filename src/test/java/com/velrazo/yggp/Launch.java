package com.velrazo.yggp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's host here: starts DDUnityLaunchActivity as Android would, with the link given as
 * -Dlink, runs its looper and prints the device log. Run it with mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        // Android creates the manifest's startup provider at process start; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.velrazo.yggp.androidx-startup");
        DDUnityLaunchActivity activity = Robolectric.buildActivity(DDUnityLaunchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GetDeepLinkParams: " + activity.GetDeepLinkParams());
    }
}
