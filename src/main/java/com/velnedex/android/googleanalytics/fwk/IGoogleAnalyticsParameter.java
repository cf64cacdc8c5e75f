package com.velnedex.android.googleanalytics.fwk;

import java.util.Map;

/**
 * Implementations shown return null on too few parameters and ignore extras.
 */
public interface IGoogleAnalyticsParameter
{
	/**
	 * Receives parameters for the construction of the map required by the SDK for the respective fields
	 */
	public Map<String, String> generateParameter(String parameters[]);
}
