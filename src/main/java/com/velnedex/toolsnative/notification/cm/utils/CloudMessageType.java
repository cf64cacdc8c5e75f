package com.velnedex.toolsnative.notification.cm.utils;

/**
 * Cloud Messages can have various formats and
 *  should be treated differently. Enum 
 *  describes possible types of the messages
 *
 */
public enum CloudMessageType 
{
	STATUS_BAR_NOTIFICATION		("sb_notification"			),
	UNKNOWN							("unknown"						);
	/**
	 * The string a message carries under the type key.
	 */
	public final String value;
	CloudMessageType(String strValue)
	{
		this.value = strValue;
	}
	@Override
	public String toString()
	{
		return value;
	}
	/**
	 * Null or unmatched input gives UNKNOWN. With no break, the last matching constant wins.
	 */
	public static CloudMessageType fromString(String aStrValue)
	{
		CloudMessageType[] vals = CloudMessageType.values();
		CloudMessageType result = UNKNOWN;
		for(int i=0; i<vals.length; i++)
		{
			if(vals[i].value.equals(aStrValue))
			{
				result = vals[i];
			}	
		}
		return result;
	}
}
