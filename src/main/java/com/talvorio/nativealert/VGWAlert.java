/*
 * Shows a native Android alert dialog for Unity and reports the pressed button back to it. The
 * arguments are copied into static fields, a Runnable on the current activity's UI thread builds
 * the dialog from those fields, and three listener classes read the same fields at click time to
 * send the button index through UnitySendMessage. A later call therefore retargets the buttons of
 * a dialog that is still open.
 */
package com.talvorio.nativealert;

import android.app.AlertDialog;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class VGWAlert {
    private static final String TAG = "VGWAlert";
    
    static String title;
    static String message;
    static String delegateGameObjectName;
    static String delegateMethodName;
    static String[] additionalButtons;

    public static void vgwShowAlertView(final String title, final String message, String delegateGameObjectName, String delegateMethodName, final String[] additionalButtons ) {

        Log.d(TAG, "Show alert: " + message);
        if(UnityPlayer.currentActivity == null) {
            Log.e(TAG, "There is no active Activity!");
        } else {
            // The dialog is built on the UI thread from the stored static state.
            VGWAlert.title = title;
            VGWAlert.message = message;
            VGWAlert.delegateGameObjectName = delegateGameObjectName;
            VGWAlert.delegateMethodName = delegateMethodName;
            VGWAlert.additionalButtons = additionalButtons;
            UnityPlayer.currentActivity.runOnUiThread(
                new Runnable(){
                    public void run(){
                        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                        builder.setMessage(VGWAlert.message);
                        // An empty title falls back to the class name; a null title or a null
                        // button array throws here on the UI thread, not in the caller.
                        builder.setTitle(VGWAlert.title.isEmpty() ? "VGWAlert" : VGWAlert.title);

                        // Slots map to indexes: the first label goes on the positive button (OK
                        // when the array is empty), the second on neutral, the third on negative,
                        // and any further labels are ignored.
                        int buttonCount = VGWAlert.additionalButtons.length;
                        builder.setPositiveButton(buttonCount > 0 ? VGWAlert.additionalButtons[0] : "OK", new VGWAlertButtonListener0());
                        if(buttonCount > 1) builder.setNeutralButton(VGWAlert.additionalButtons[1], new VGWAlertButtonListener1());
                        if(buttonCount > 2) builder.setNegativeButton(VGWAlert.additionalButtons[2], new VGWAlertButtonListener2());
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            );
        }
        
    }
}
