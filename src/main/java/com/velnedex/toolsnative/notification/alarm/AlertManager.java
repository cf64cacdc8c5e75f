package com.velnedex.toolsnative.notification.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.velnedex.toolsnative.misc.Miscellaneous;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to create/cancel alarms, as well as scheduling reminder-notifications
 */
public class AlertManager {
	
	public static final String TAG = AlertManager.class.getSimpleName();

	/**
	 * Cancel a previous alarm that has been set. If the alarm does not exist or is already cancelled nothing happens and false is returned.
	 * @param alarmId the unique alarm identifier to cancel. It's the value that has been used
	 * when the alarm is set
	 * @param alarmIntent alarm intent reference
	 * @param cancelMessage a message displayed to the user once the alarm has been cancelled or null
	 * @param ctx some context
	 * @return true if the alarm has been cancelled
	 */
	public static boolean cancelAlarm(Integer alarmId,Intent alarmIntent, String cancelMessage, Context ctx){
		// Returns false without touching AlarmManager when no PendingIntent matches this id and
		// intent.
		boolean cancelled=false;
		PendingIntent pi=getAlarm(alarmId, alarmIntent, ctx);
		if(pi!=null){
			AlarmManager alarm=(AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			// Cancelling the PendingIntent as well as the alarm means a later getAlarm with the
			// same id and intent returns null.
			alarm.cancel(pi);
			pi.cancel();
			if(cancelMessage!=null)
				Toast.makeText(ctx, cancelMessage, Toast.LENGTH_SHORT).show();
			cancelled=true;
		}
		return cancelled;
	}
	
	/**
	 * Retrieve an existing alarm if it exists or null if it can't be found
	 * @param alarmId the unique alarm identifier to retrieve. It's the value that has been used
	 * when the alarm is set
	 * @param alarmIntent alarm intent reference
	 * @param ctx some context
	 * @return the pending intent if found or null if it can't be found
	 */
	public static PendingIntent getAlarm(Integer alarmId,Intent alarmIntent, Context ctx){
		// FLAG_NO_CREATE makes getBroadcast return null instead of creating one. A match needs the
		// same request code (alarmId) and an intent with equal action, data, type, class and
		// categories; extras are ignored.
		return PendingIntent.getBroadcast(ctx, alarmId, alarmIntent,
				PendingIntent.FLAG_NO_CREATE);
	}
	
	/**
	* Set an alarm for the next display of a status-bar notification. The alarm will be set by reading stored properties
	* @param ctx context
	*/
	public static void createAlarmForSBNotification(Context ctx){
		 /* build the intent*/
		Intent intent = new Intent(ctx, AlarmBroadcastReceiver.class);
		// The stored "appVersionSB" value picks the preference set to read. It must equal the
		// appId given to saveNotifInfoForAlarm, or no notification data or dates are found.
		String id=Miscellaneous.getAppPreferences(ctx).getString("appVersionSB", "");
		 /* Recover preferences*/
        SharedPreferences sp = Miscellaneous.getAppPreferences(ctx, null, null, id);
        Log.d(TAG,"Reading notification information from properties...");
        intent.putExtra ("background_url",			sp.getString ("background_url","")); //$NON-NLS-1$
        intent.putExtra ("icon_big_url",			sp.getString ("icon_big_url","")); 	//$NON-NLS-1$
        intent.putExtra ("icon_small_url",			sp.getString ("icon_small_url",""));//$NON-NLS-1$
        intent.putExtra ("title",					sp.getString ("title","")); 		//$NON-NLS-1$
        intent.putExtra ("ticker",					sp.getString ("ticker","")); 		//$NON-NLS-1$
        intent.putExtra ("message",					sp.getString ("message",""));		//$NON-NLS-1$
	    intent.putExtra ("from",					TAG);
	    intent.putExtra ("title_colour",					sp.getString ("title_colour","")); 		//$NON-NLS-1$
        intent.putExtra ("message_colour",					sp.getString ("message_colour",""));		//$NON-NLS-1$
        intent.putExtra ("appIdentifier",					sp.getString("appIdentifier",""));
		// Fixed request code, so each call replaces the pending reminder instead of adding one.
		// cancelAlarm must use the same id. A date of -1 (none left) schedules nothing.
		setAlarm(ctx, getAndRemoveNextAlarm(ctx,id), null, intent, 36425);
		
	}
	
	/**
	 * Set an alarm to be triggered at the specified date
	 * @param ctx some context
	 * @param dateAsMillisecondFrom01Jan70 the date expressed as a number of millisecond since the 01 jan 1970
	 * @param alarmSetMessage a message to displayed to the user once the alarm has been set or null
	 * @param intent the intent that will be fired by the alarm when it's rang
	 * @param alarmId the unique id of this alarm
	 */
	public static PendingIntent setAlarm(Context ctx,long dateAsMillisecondFrom01Jan70,String alarmSetMessage, Intent intent,Integer alarmId ){
		PendingIntent pi=null;
		// Non-positive dates, including the -1 that getAndRemoveNextAlarm returns when the list is
		// empty, set no alarm and return null.
		if(dateAsMillisecondFrom01Jan70>0){
			// FLAG_UPDATE_CURRENT reuses the PendingIntent for the same id and intent and replaces
			// its extras, so the newest notification content wins.
			pi = PendingIntent.getBroadcast(ctx.getApplicationContext(), alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarm=(AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			// RTC uses wall-clock time and does not wake the device; on API 19 and later set() may
			// be delivered inexactly.
			alarm.set(AlarmManager.RTC,dateAsMillisecondFrom01Jan70, pi);
			if(alarmSetMessage!=null)
				Toast.makeText(ctx, alarmSetMessage, Toast.LENGTH_LONG).show();
			Log.d(TAG,"Pending intent created for this date "+new Date(dateAsMillisecondFrom01Jan70));
		}else{
			Log.w(TAG, "Invalid value for Alarm date : "+dateAsMillisecondFrom01Jan70);
		}
		return pi;
	}
	
	/**
	 * Save notification information into android properties and schedules the first notification
	 * 
	 * @param delays an array of double with the delays in days, specifying when the next reminder
	 * notifications should be delivered
	 */
	public static void saveNotifInfoForAlarm(Context ctx,String appIdentifier, String appId, String message, String title, String ticker, String background_url, String icon_big_url, String icon_small_url, double[] delays){
		if(delays!=null && delays.length!=0){
			Log.i(TAG,"Saving alarm notification info");
			 /*Build properties */
			Map<String,String> props=new HashMap<String,String>(10,1);
			props.put("background_url",background_url);	
			props.put("icon_big_url",icon_big_url);		
			props.put("icon_small_url",icon_small_url);	
			props.put("title",title);					
			props.put("ticker",ticker);					
			props.put("message",message);				
			props.put("from",TAG);
			props.put("appIdentifier",appIdentifier);
			props.put ("title_colour", "#FFFFFF");
	        props.put ("message_colour", "#FFFFFF");
			/*Save properties*/
			Miscellaneous.storeProperties(ctx, null, null, props, appId);
			SharedPreferences sp = Miscellaneous.getAppPreferences(ctx, null, null,appId);
			/*First use?*/
			boolean firstInstall=sp.getInt("delays.entry.total", -1)<=0;
			/*Only reset if the app is installed for the first time*/
			if(firstInstall){
				Log.i(TAG,"First install saving  "+delays.length+" delays");
				//prepare an array of millis
				long[] delaysMilliSeconds=new long[delays.length];
				long currentDate=System.currentTimeMillis();
				for(int i=0;i< delays.length;i++){
					// Days to milliseconds from now. For example, 1.5 days adds 1.5 * 86,400,000 =
					// 129,600,000 ms.
					delaysMilliSeconds[i]=currentDate + (long)(delays[i]*86400.0*1000.0);
				}
				/*Store the dates in order to be able to recuperate them every time one of them has gone*/
				//first sort the array; the earliest date gets the highest index
				Arrays.sort(delaysMilliSeconds);
				// Saving into preferences
				SharedPreferences.Editor spEditor = sp.edit();
				spEditor.putInt("delays.entry.total", delaysMilliSeconds.length);
				for (int i = 0; i < delaysMilliSeconds.length; i++) {
				    // Reverses the ascending order so the earliest date gets the highest index.
				    // Sorted [a, b, c] is stored as entry.2=a, entry.1=b, entry.0=c.
				    spEditor.putLong("delays.entry." + (delaysMilliSeconds.length - 1 - i), delaysMilliSeconds[i]);
				    Log.d(TAG,"First install: saving future date : "+new Date(delaysMilliSeconds[i]));
				}
				spEditor.apply();
				/* schedule events */
				createAlarmForSBNotification(ctx);
			}
		}else{
			Log.w(TAG, "No delays found, no reminder-notification set");
		}
	}
	
	/**
	 * Remove the next stored alarm date and return it, skipping non-positive values
	 * @return the next alarm date or -1 if none is left
	 */
	public static long getAndRemoveNextAlarm(Context ctx,String id){
		long nextAlarmDate=-1;
		//retrieve properties
        SharedPreferences sp = Miscellaneous.getAppPreferences(ctx, null, null, id);
        //how many entries?
        int entries=sp.getInt("delays.entry.total", -1);
		/* Do we have at least one entry ? */
	    if (entries>0) {
	    	//retrieve next alarm
	    	nextAlarmDate=sp.getLong("delays.entry." + (entries - 1), -1);
	    	// Saving into preferences
	    	SharedPreferences.Editor spEditor = sp.edit();
	    	// The entry is removed and the total decremented before the value is checked, so a bad
	    	// entry is dropped too.
	    	spEditor.remove("delays.entry." + (entries - 1));
	    	spEditor.putInt("delays.entry.total", entries - 1);
	    	spEditor.apply();
	    	if(nextAlarmDate>0)
	    		Log.i(TAG,"Next alarm will be triggered: "+new Date(nextAlarmDate));
	    	else{
	    		Log.w(TAG,"Zero/negative value has been stored as a new date for the next alarm + "+nextAlarmDate);
		    	// Recursion skips non-positive entries. Each call shrinks the list by one, so
		    	// depth is bounded by the entry count and it ends at -1.
		    	nextAlarmDate=getAndRemoveNextAlarm(ctx,id);
	    	}
	    }else{
			Log.i(TAG, "No more alarm to set");
	    }
	    return nextAlarmDate;

	}

}
