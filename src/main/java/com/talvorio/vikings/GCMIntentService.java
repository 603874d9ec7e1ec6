/*
 * Turns incoming push messages into system notifications. onMessageReceived reads the text from
 * the "alert" extra and an optional numeric id from "collapse_keyVGW", then passes both to
 * SendNotification. SendNotification builds an auto-cancelling notification whose tap opens
 * VGWActivity. The id becomes the notification id, so messages with the same id replace each other
 * in the tray, and messages without one all share id 0.
 */
package com.talvorio.vikings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class GCMIntentService extends GcmListenerService {

  static final String TAG = "GCMeverydayiplay";

  public static final int NOTIFICATION_ID = 1;
  private NotificationManager notificationManager;

  NotificationCompat.Builder builder;


  @Override
  public void onMessageReceived(String from, Bundle data) {
    String message = data.getString("alert");
    String idInString = data.getString("collapse_keyVGW");

    int id = 0;
    if (idInString  != null && !idInString.isEmpty())
    {
      // A non-numeric value makes parseInt throw NumberFormatException, and no notification is
      // posted.
      id = Integer.parseInt(idInString);
    }


    Log.d(TAG, "From: " + from);
    Log.d(TAG, "Message: " + message);

    SendNotification(message, id);

  }

  public void SendNotification(String message, int id) {
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (this == null) {
      Log.e(TAG, "There is no active Activity!");
    } else {
      // Icons are looked up by resource name at run time; a name that does not exist yields
      // resource id 0.
      int bigIconId = this.getResources().getIdentifier("vgwnotifbig", "drawable", "com.talvorio.vikingsgonewild");
      Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), bigIconId);
      int smallIconId = this.getResources().getIdentifier("vgwnotifsmall", "drawable", "com.talvorio.vikingsgonewild");

      NotificationCompat.Builder mBuilder =
              new NotificationCompat.Builder(this)
                      .setContentTitle("Vikings Gone Wild")
                      .setContentText(message)
                      .setSmallIcon(smallIconId)
                      .setLargeIcon(largeIcon)
                      .setAutoCancel(true)
                      .setDefaults(Notification.DEFAULT_ALL)
                      .setLights(0xffff00ff, 300, 1000);
      // Tapping opens VGWActivity with no extras, so the message text does not reach the game.
      PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, VGWActivity.class), 0);

      mBuilder.setContentIntent(resultPendingIntent);

      if (notificationManager != null) {
        notificationManager.notify(id , mBuilder.build());
      }
      Log.d(TAG, "Alert is showed up!: " + id);
    }
  }

}
