package com.talvorio.vikingsgonewild;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles GCM intents passed on by a receiver; each intent runs on the IntentService worker
 * thread, one at a time.
 */
public class GCMIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

	static final String TAG = "GCMvgw";

	public GCMIntentService() {
        super("GcmIntentService");
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e(TAG, "Deleted messages on server: " + extras.toString());
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                	// The alert and the collapse key are read from the extras; see
                	// SendNotification(Bundle).
                	SendNotification(extras);
                	Log.i(TAG, "Received: " + extras.toString());
            }
        }
    }
	
	/**
	 * Posts under the given id, so a later notification with the same id replaces this one instead
	 * of stacking.
	 */
	public void SendNotification(String msg, int id){
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        if(this == null)
        {
        	Log.e(TAG, "There is no active Activity!");
        	return;
        }
		
		// Icons are looked up by name at runtime; a name not found gives 0.
		int bigIconId = getResources().getIdentifier("vgwnotifbig", "drawable", "com.talvorio.vikingsgonewild"); // the name of the icon image you are using
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), bigIconId);
		int smallIconId = getResources().getIdentifier("vgwnotifsmall", "drawable", "com.talvorio.vikingsgonewild");
        
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)    
				.setContentTitle("Vikings Gone Wild")
        		.setContentText(msg)  		
        		.setSmallIcon(smallIconId)
        		.setLargeIcon(largeIcon)
        		.setAutoCancel(true)
        		.setDefaults(Notification.DEFAULT_ALL)
        		.setLights(Color.BLUE, 300, 1000); // sets the LED light colour (Blue), on for 300 ms and off for 1000 ms.
        
		Intent intent = new Intent(this, VGWActivity.class);
		// Request code 0 and no flags: every notification opens VGWActivity through the same kind
		// of PendingIntent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		mBuilder.setContentIntent(resultPendingIntent);
		
		notificationManager.notify(id, mBuilder.build());
		Log.d(TAG, "Alert is showed up!: " + id);
	}
	
	/**
	 * Reads the message's extras. Example: alert "Hi", sound "default" and collapse_keyVGW "5" give
	 * the text "Hi" and id 5; a message without alert gives an empty text.
	 */
	public void SendNotification(Bundle msg)
	{ 	
		Log.d(TAG, "messages!: " + msg);
		
		//Extract alert massage
		String alert = msg.getString("alert", "");
    	
    	// Extract collapse_key
    	String key_s = "";
    	// Notification id used when there is no collapse key or it does not parse as an int.
    	int key = 20;
    	
    	if (msg.containsKey("collapse_keyVGW"))
    	{
    		key_s = msg.getString("collapse_keyVGW");
    		
    		try{key = Integer.parseInt(key_s);}
    		catch(NumberFormatException nfe){Log.d(TAG, "Could not parse: " + key_s + "error:" + nfe); key = 20;}
    	}
    	SendNotification(alert, key);
	    
	}
}
