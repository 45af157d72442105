/*
 * Stand-in for the QCAR Unity player's native activity, which no registry serves: a plain
 * Activity.
 */
package com.qualcomm.QCARUnityPlayer;

import android.app.Activity;

public class QCARPlayerNativeActivity extends Activity {
}
