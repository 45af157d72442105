/*
 * Stand-in for the QCAR Unity player's activity, which no registry serves: a plain Activity.
 */
package com.qualcomm.QCARUnityPlayer;

import android.app.Activity;

public class QCARPlayerActivity extends Activity {
}
