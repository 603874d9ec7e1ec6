/*
 * Click handler for the neutral button; ignores the platform's button id and sends index 1 to the
 * object and method stored in VGWAlert.
 */
package com.talvorio.nativealert;

import android.content.DialogInterface;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

class VGWAlertButtonListener1 implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            Log.d("VGWAlert", "Clicked on alert button: " + Integer.toString(id));
            UnityPlayer.UnitySendMessage(VGWAlert.delegateGameObjectName, VGWAlert.delegateMethodName, Integer.toString(1));
        }
    }
