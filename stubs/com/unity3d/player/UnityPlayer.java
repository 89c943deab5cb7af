// Stand-in for the Unity engine's player: logs each message that a script would get.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "("
                + (message == null ? "null" : "\"" + message + "\"") + ")");
    }
}
