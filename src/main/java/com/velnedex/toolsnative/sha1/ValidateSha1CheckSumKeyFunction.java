/*
 * Native-extension function that checks one file against a SHA-1 hex string and returns the answer
 * as an FRE Boolean, computing it on the calling thread. The first argument is the expected
 * checksum and the second is the file path.
 */
package com.velnedex.toolsnative.sha1;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;

public class ValidateSha1CheckSumKeyFunction implements FREFunction
{
	public static final String TAG = ValidateSha1CheckSumKeyFunction.class.getName();

	public FREObject call(FREContext freContext, FREObject[] freObjects)
	{
		try
		{
			String sha1Key = freObjects[0].getAsString();

			String fileUrl = freObjects[1].getAsString();

			Log.i(TAG, "ValidateSha1CheckSumKeyFunction {checksum: " + sha1Key + ", file: "
					+ fileUrl + "}");

			try
			{
				// The hash is computed on the calling thread, so large files block the caller
				// until done.
				Boolean isValid = Sha1CheckSumValidator.validatesSha1CheckSum(sha1Key,
						new File(fileUrl));

				Log.i(TAG, "ValidateSha1CheckSumKeyFunction {isValid: " + isValid + "}");
				return FREObject.newObject(isValid);
			}
			catch (Exception e)
			{
				// A failure here falls out of the outer try and ends with the false result below.
				Log.e(TAG, "Error: " + e.getMessage());
			}
		}
		catch (IllegalStateException e)
		{
			Log.e(TAG, "Error: " + e.getMessage());
			return null;
		}
		catch (FRETypeMismatchException e)
		{
			Log.e(TAG, "Error: " + e.getMessage());
			return null;
		}
		catch (FREInvalidObjectException e)
		{
			Log.e(TAG, "Error: " + e.getMessage());
			return null;
		}
		catch (FREWrongThreadException e)
		{
			Log.e(TAG, "Error: " + e.getMessage());
			return null;
		}

		try
		{
			// Creating the false value can itself fail on the wrong thread, in which case null is
			// returned instead.
			return FREObject.newObject(false);
		}
		catch (FREWrongThreadException e)
		{
			return null;
		}
	}
}
