package com.velnedex.toolsnative.logs;

/**
 * A common interface to the functions logging a message at a given level.
 */
public interface INativeLoggable {
	/**
	 * Implemented once per LogLevel constant; it receives the tag and message exactly as the
	 * caller passed them.
	 */
	public void log(String TAG,String message);
}
