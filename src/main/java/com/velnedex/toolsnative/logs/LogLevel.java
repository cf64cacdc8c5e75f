/*
 * Maps level names received as strings to Android logger calls: each constant pairs its name with
 * an INativeLoggable that forwards to Log.e, Log.w, Log.i, Log.d or Log.v. fromName picks the
 * constant whose name matches exactly and case-sensitively, and falls back to the unknown
 * constant, which logs at verbose.
 */
package com.velnedex.toolsnative.logs;

import android.util.Log;

/**
 * Maps specific log levels to the standard ones handled by the SDK.
 */
public enum LogLevel{
	LEVEL_ERROR("LEVEL_ERROR",new INativeLoggable(){
		public void log(String TAG,String message) {
			Log.e(TAG, message);
		}}),
	LEVEL_WARNING("LEVEL_WARNING",new INativeLoggable(){
		public void log(String TAG,String message) {
			Log.w(TAG, message);
		}}),
	LEVEL_INFO("LEVEL_INFO",new INativeLoggable(){
		public void log(String TAG,String message) {
			Log.i(TAG, message);
		}}),
	LEVEL_DEBUG("LEVEL_DEBUG",new INativeLoggable(){
		public void log(String TAG,String message) {
			Log.d(TAG, message);
		}}),
	LEVEL_VERBOSE("LEVEL_VERBOSE",new INativeLoggable(){
		public void log(String TAG,String message) {
			Log.v(TAG, message);
		}}),
	LEVEL_UNKOWN_VERBOSE("LEVEL_UNKOWN_VERBOSE",new INativeLoggable(){
		public void log(String TAG,String message) {
			Log.v(TAG, message);
		}});

	public final String name;
	public final INativeLoggable logInterface;

	private LogLevel(String name,INativeLoggable logFunction){
		this.name=name;
		this.logInterface=logFunction;
	}

	public void logMe(String TAG,String message){
		logInterface.log(TAG,message);
	}

	public static LogLevel fromName(String name){
		for (LogLevel ll:values()) {
			// Calling equals on the constant's name keeps a null argument from throwing here.
			if (ll.name.equals(name)) {
				return ll;
			}
		}
		// Reached for null and for unmatched names such as "level_error" or "LEVEL_FATAL", so
		// these messages are still logged, at verbose.
		return LEVEL_UNKOWN_VERBOSE;
	}
}
