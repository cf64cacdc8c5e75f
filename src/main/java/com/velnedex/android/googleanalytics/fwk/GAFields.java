package com.velnedex.android.googleanalytics.fwk;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant pairs the name sent from ActionScript with a strategy that turns string values
 * into a hit map. Generators return null when given too few values.
 */
public enum GAFields {

	/**
	 * <code>
	 * <br/>FREObject
	 * <br/><i>String ->
	 * <br/>String[] -> {transaction id, store name, amount, tax, shipping, currency code}
	 * </i>
	 * </code>
	 */
	TRANSACTION("TRANSACTION", new IGoogleAnalyticsParameter(){
		@Override
		public Map<String, String> generateParameter(String[] params) {
			// Values beyond the sixth are ignored. Amount, tax and shipping go through
			// Double.valueOf, so a null or non-numeric value throws NumberFormatException.
			if(params != null && params.length >= 6){
				return MapBuilder
				.createTransaction(params[0], params[1], Double.valueOf(params[2]), Double.valueOf(params[3]), Double.valueOf(params[4]), params[5])
				.build();
			}
			return null;
		}
	}),
	/**
	 * <code>
	 * <br/>FREObject
	 * <br/><i>String ->
	 * <br/>String[] -> {transaction id, item sku, item name, category, price, quantity, currency code}
	 * </i>
	 * </code>
	 */
	ITEM_PURCHASE("ITEM_PURCHASE", new IGoogleAnalyticsParameter(){
		@Override
		public Map<String, String> generateParameter(String[] params) {
			// The quantity goes through parseLong, so a non-numeric quantity becomes null instead
			// of throwing. The price still goes through Double.valueOf.
			if(params != null && params.length >= 7){
				return MapBuilder
				.createItem(params[0], params[2], params[1], params[3], Double.valueOf(params[4]), parseLong(params[5]), params[6])
				.build();
			}
			return null;
		}
	}),

	/**
	 * <code>
	 * <br/>FREObject
	 * <br/><i>String ->
	 * <br/>String[] -> {category,  value, name, label}
	 * </i>
	 * </code>
	 */
	TIMER_EVENT("TIMER_EVENT", new IGoogleAnalyticsParameter(){
		@Override
		public Map<String, String> generateParameter(String[] params) {
			if(params != null && params.length >= 4){
				return MapBuilder
				.createTiming(params[0], parseLong(params[1]), params[2], params[3])
				.build();
			}
			return null;
		}
	}),
	/**
	 * <code>
	 * <br/>FREObject
	 * <br/><i>String ->
	 * <br/>String[] -> {sr (screen resolution), aiid}
	 * </i>
	 * </code>
	 */
	SESSION_OPENING("SESSION_OPENING", new IGoogleAnalyticsParameter(){
		@Override
		public Map<String, String> generateParameter(String[] params) {
			// This needs exactly two values. Three or more return null just like too few.
			if(params != null && params.length == 2){
				return MapBuilder
				.createEvent("UX", "appstart", null /* event label */, null /* value */)
				.set("&sc", "start")
				.set("&sr", params[0])
				.set("&aiid", params[1])
				.build();
			}
			return null;
		}
	}),

	/**
	 * <code>
	 * <br/>FREObject
	 * <br/><i>String -> FIELD ordered list (String/Long)
	 * <br/>null -> None
	 * </i>
	 * </code>
	 */	
	SESSION_CLOSING("SESSION_CLOSING", new IGoogleAnalyticsParameter(){
		@Override
		public Map<String, String> generateParameter(String[] params) {
			// The parameters are ignored, so a null array is accepted.
			return MapBuilder
					.createEvent("UX", "appstop", null, null)
					.build();
		} 
	}),
		
	SCREEN_VIEW("SCREEN_VIEW", new IGoogleAnalyticsParameter(){
		@Override
		public Map<String, String> generateParameter(String[] params) {
			// Only the first value is used as the screen name.
			if(params != null && params.length != 0){
				return MapBuilder
				.createAppView()
				.set("&cd", params[0])
				.build();
			}
			return null;
		}
	}),
	
	UNKNOWN("UNKNOWN", new IGoogleAnalyticsParameter(){
		@Override
		public Map<String, String> generateParameter(String[] params) {
			// This returns an empty map rather than null.
			return new HashMap<String, String>();
		}
	});
	
	
	public final String actionScriptValue;
	
	/**
	 * Strategy use to map the parameters receive from the function call to google analytics parameters.
	 */
	private final IGoogleAnalyticsParameter paramtersGenerator;
	
	private GAFields(String gaFieldsName, IGoogleAnalyticsParameter paramtersGenerator) {
		this.actionScriptValue = gaFieldsName;
		this.paramtersGenerator = paramtersGenerator;
	}
	
	public Map<String, String> getGAParametersMap(String... args){
		return paramtersGenerator.generateParameter(args);
	}

	
	/**
	 * The scan returns the first constant whose actionScriptValue matches. A null or unmatched
	 * name returns UNKNOWN.
	 */
	public static GAFields getFieldsByName(String gaFieldsName){
		for (GAFields field : values()) {
			if (field.actionScriptValue.equals(gaFieldsName)) {
				return field;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Parse a numeric parameter, null when it is missing or not a number.
	 */
	private static Long parseLong(String value) {
		// Long.valueOf throws NumberFormatException for null as well, so a missing value also
		// gives null.
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	

}
