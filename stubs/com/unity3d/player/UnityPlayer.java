// Stand-in for the Unity engine's UnityPlayer: each message to the game is logged, so that a run shows what the game would get.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "Unity";

    /**
     * Unity would call the named method on the named GameObject with the message; this stub
     * reaches no game.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i(TAG, object + "." + method + " " + message);
    }
}
