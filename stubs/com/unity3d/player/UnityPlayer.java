// Stand-in for the Unity engine's player: it keeps each message that the game would have received.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent to the game, as "object.method(message)", oldest first. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        String message = obj + "." + method + "(" + msg + ")";
        Log.d("Unity", "UnitySendMessage " + message);
        messages.add(message);
    }
}
