/*
 * Stand-in for the Unity engine's UnityPlayer, which no registry serves. It is not the engine:
 * a message meant for a GameObject is written to the log under the tag "Unity", so what reaches
 * Unity can be read.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + " " + methodName + " " + message);
	}
}
