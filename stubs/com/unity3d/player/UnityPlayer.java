/*
 * Stand-in for Unity's player, which hosts these screens in the game and can't be had here.
 * It holds only the member the screens call and logs each message under the tag "Unity".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs the message, unlike Unity's player, which delivers it to that game object's
        // method.
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
