package com.fennenia.wbdev;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fennenia.frameworkV3.DDMActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * IntentService runs onHandleIntent for one intent at a time on a worker thread, so work here
 * stays off the main thread.
 */
public class GcmIntentService extends IntentService {
	
    public static final String LOG_TAG = "GCM Demo";
	
    NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    
    public GcmIntentService() {
        // IntentService needs this name for its worker thread.
        super("GcmIntentService");
    }
    
    private void showNotification(String message) {
    	
    	notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    	
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 with no flags, so a matching existing PendingIntent is reused rather than
        // replaced.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("WonderBox")
		        .setStyle(new NotificationCompat.BigTextStyle()
			        .bigText(message))
			    .setContentText(message);
    	
        builder.setContentIntent(contentIntent);
        // Fixed id 1, so each new notification replaces the one before it instead of stacking.
        notificationManager.notify(1, builder.build());
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	
        String action = intent.getAction();
        // Registration intents are not handled here
        if (!action.equals("com.google.android.c2dm.intent.REGISTRATION")
                && !action.equals("com.google.android.c2dm.intent.REGISTER")) {
    
	        Bundle extras = intent.getExtras();
	        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	        // The getMessageType() intent parameter must be the intent you received
	        // in your BroadcastReceiver.
	        String messageType = gcm.getMessageType(intent);
	
	        // Only non-empty extras get message-type filtering; an empty bundle just posts a
	        // notification.
	        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
	            /*
	             * Filter messages based on message type; send errors, deleted
	             * messages and unrecognized types are ignored.
	             */
	            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	                // Send errors are ignored
	            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	            	// Deleted-message notices are ignored
	            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	            	
	            	// Hand the message to the framework
	            	DDMActivity.OnPushNotification(extras, this);
	            	
	    			// Logged only for regular messages, after the framework has received them.
	    			Log.i(LOG_TAG, "Received: " + extras.toString());
	            }
	        } else {
	        	showNotification("Received empty message from GCM");
	        }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver, for every intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
}
