/*
 * Turns intents handed over by the wakeful receiver into status-bar notifications on the
 * IntentService worker thread. onHandleIntent first filters the intent through
 * getExtrasFromIntent, which keeps only AlertManager-originated extras, Amazon Device Messaging
 * payloads and regular Google Cloud Messaging messages. Accepted extras go to routeIncomingIntent,
 * which builds a notification only when CloudMessageUtils classifies the bundle as a notification
 * message. The wake lock taken by the receiver is released at the end of every call, whether or
 * not anything was routed.
 */
package com.velnedex.toolsnative.notification.statusbar;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.velnedex.toolsnative.notification.alarm.AlertManager;
import com.velnedex.toolsnative.notification.cm.utils.CloudMessageUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class SBNotificationMessageIntentService extends IntentService 
{
	private static final String TAG = SBNotificationMessageIntentService.class.getSimpleName();

  public static final int NOTIFICATION_ID = 1;
  
  //--------------------------------------
  //  CONSTRUCTOR
  //--------------------------------------
  
  public SBNotificationMessageIntentService() 
  {
      // IntentService needs a name for its worker thread, so the log tag is reused for it.
      super(SBNotificationMessageIntentService.TAG);
  }
  
  //--------------------------------------
  //  SUPER CLASS OVERRIDES
  //--------------------------------------
  
  //****************  METHOD: onHandleIntent() **********************
  // onHandleIntent is executed on a separate thread than the Main UI
  // Actions performed here can take more time
  @Override
  protected void onHandleIntent(Intent intent) 
  {
     Log.d(SBNotificationMessageIntentService.TAG, "onHandleIntent: enterring");

     // A null result means the intent was rejected by the filters below, not only that it had no
     // extras.
     Bundle extras = getExtrasFromIntent(intent);

     // Bundle can be null if intent was not valid
     if (extras!=null)
     {
    	 Log.i(SBNotificationMessageIntentService.TAG, "Received, now routing: " + extras.toString());
    	 // Routing uses the application context rather than the service, since the service may
    	 // stop as soon as onHandleIntent returns.
    	 routeIncomingIntent(extras, getApplicationContext());
     }
     else
     {
    	 Log.e(SBNotificationMessageIntentService.TAG, "Null Bundle, no cloud message to process");
     }
  
      // Release the wake lock provided by the WakefulBroadcastReceiver.
      WakefulBroadcastReceiver.completeWakefulIntent(intent);
      Log.d(SBNotificationMessageIntentService.TAG, "onHandleIntent: leaving");
  }
  
  
  //--------------------------------------
  //  PUBLIC & PRIVATE METHODS
  //--------------------------------------
  
  //****************  METHOD: getExtrasFromIntent() **********************
  public Bundle getExtrasFromIntent( Intent intent )
  {
      
      Bundle b = intent.getExtras();
      Log.d(SBNotificationMessageIntentService.TAG, "getExtrasFromIntent: " + b);
      
      // Null or empty extras skip every check and fall to the final null return, so onHandleIntent
      // only logs an error.
      if (b != null && !b.isEmpty())
      {
          // first check if messages generated locally from the AlertManager
          if ( isNotificationFromAlertManager(b) )
          {
              // This check runs before the action is read, so local AlertManager messages are
              // accepted whatever action the intent carries.
              return b;
          }
          
          // The action match ignores case, and Amazon payloads are passed on without any
          // message-type filtering.
          if ( "com.amazon.device.messaging.intent.RECEIVE".equalsIgnoreCase( intent.getAction() ) )
          {
              Log.i(SBNotificationMessageIntentService.TAG,  "Message from Amazon Device Messaging service");
              return b;
          }
          else if ( "com.google.android.c2dm.intent.RECEIVE".equalsIgnoreCase(  intent.getAction() ) )
          {
              Log.i(SBNotificationMessageIntentService.TAG,  "Message from Google Cloud Messaging service");
              GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
              // The GCM client reads the message type from the intent itself, not from the bundle.
              String messageType = gcm.getMessageType(intent);
              
              // Send-error and deleted types are only logged and fall through to the null return,
              // so they never produce a notification.
              if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) )
              {
                  Log.i(SBNotificationMessageIntentService.TAG,  "SendError: " + b.toString());
              }
              else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType) )
              {
                  Log.i(SBNotificationMessageIntentService.TAG,  "Deleted: " + b.toString());
              }
              else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
              {
                  return b;
              }
          } 
      }
      
      // Also reached for any other action, for example an intent with extras but no action at all.
      return null;
  }
  
  //****************  METHOD: routeIncomingIntent() **********************
  public static void routeIncomingIntent( Bundle b, Context context )
  {
      // Static so it can be called without the service; bundles not classified as notifications
      // are only logged with their type.
      if (CloudMessageUtils.isNotificationCloudMessage(b))
      {
		  if (isNotificationFromAlertManager(b))
		  {
			  // For AlertManager bundles this call runs before the notification is built from the
			  // same bundle.
			  AlertManager.createAlarmForSBNotification(context);
		  }
		  
		  CloudMessageUtils.createNotificationFromBundle(b, context);
      }
      else
      {
    	  Log.d(SBNotificationMessageIntentService.TAG, "This is not a notification cloud message but a : " + CloudMessageUtils.getCMType(b) );
      }
  }
  
  //****************  METHOD: isNotificationFromAlertManager() **********************
  private static boolean isNotificationFromAlertManager( Bundle b )
  {
	  boolean result = false;
	  if (null!=b)
	  {
		  String from = b.getString("from");
		  // Calling equals on the constant makes a missing "from" entry yield false instead of
		  // throwing.
		  result = AlertManager.TAG.equals(from);
	  }
	  
	  Log.d(SBNotificationMessageIntentService.TAG, "This notification is " + (result?"":"<NOT> ") + "from AlarmManager");
	  return result;
  }

   
}
