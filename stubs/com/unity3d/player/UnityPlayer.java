package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's engine class, which the game brings: it hands each message on to Android's
 * log under the tag "Unity", as "gameObject.methodName: message", so that a run or a test reads
 * what the game object received.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Unity calls the named object's method, whereas this stub only logs the message.
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
