/*
 * Converts an ActionScript rectangle-like object into an Android Rect, reading its x, y, width and
 * height properties as ints.
 */
package com.velnedex.toolsnative.utils;

import android.graphics.Rect;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class FREUtils {

	public static Rect processFreRect(FREObject freRect) throws IllegalStateException, FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, FREASErrorException, FRENoSuchNameException {

		int x = freRect.getProperty("x").getAsInt();
		int y = freRect.getProperty("y").getAsInt();
		int width = freRect.getProperty("width").getAsInt();
		int height = freRect.getProperty("height").getAsInt();
		
		// Rect takes right and bottom edges rather than a size, so x=10 and width=30 give left 10
		// and right 40.
		return new Rect(x, y, x + width, y + height);
	}
}
