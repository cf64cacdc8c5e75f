/*
 * Checks a set of files against a JSON digest whose keys are paths relative to an asset root and
 * whose values are SHA-1 hex strings. validateChecksumDigest parses the digest and, for each
 * entry, hashes the named file and compares the result, stopping at the first missing file,
 * mismatch or error. A digest that cannot be read or parsed makes the whole check fail.
 */
package com.velnedex.toolsnative.sha1;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Sha1CheckSumValidator
{
	private static final String TAG = Sha1CheckSumValidator.class.getName();

	public static Boolean validateChecksumDigest(File checksumDigest, File assetRoot)
	{
		// A missing digest, a missing root, or a root that is a plain file fails before anything
		// is read.
		if (!checksumDigest.exists() || !assetRoot.exists() || !assetRoot.isDirectory()) return false;

		try
		{
			JSONObject jsonFilesData = processDigestText(checksumDigest);

			// An empty JSON object has no keys, so the loop is skipped and the method returns
			// true.
			for (Iterator<String> keys = jsonFilesData.keys(); keys.hasNext();)
			{
				String key = keys.next();
				String hash = jsonFilesData.getString(key);

				// Keys are resolved against the root, so "a/b.png" means assetRoot/a/b.png.
				File fileToCheck = new File(assetRoot, key);

				if (!fileToCheck.exists())
				{
					Log.w(TAG, "The file '" + fileToCheck.getPath() + "' does not exist.");
					return false;
				}

				try
				{
					Boolean isValid = validatesSha1CheckSum(hash, fileToCheck);

					if (!isValid)
					{
						Log.w(TAG, "The file '" + key + "' does not pass the checksum test with '"
								+ hash + "'.");
						return false;
					}
				}
				catch (Exception e)
				{
					Log.w(TAG, "Failed to validate'" + fileToCheck.getPath() + "' Error: "
							+ e.toString());
					return false;
				}
			}

		}
		catch (IOException e)
		{
			Log.w(TAG, "Failed to read checksum digest file. Error: " + e.toString());
			return false;
		}
		catch (JSONException e)
		{
			Log.w(TAG, "Failed to read checksum digest file. Error: " + e.toString());
			return false;
		}

		return true;

	}

	public static Boolean validatesSha1CheckSum(String checksum, File file) throws Exception
	{
		try
		{
			String comparisonCheckSum = generateCheckSum(file);
			// The comparison is case-sensitive, and generateCheckSum produces lowercase hex, so
			// uppercase digest values never match.
			Boolean result = comparisonCheckSum.equals(checksum);

			if (!result)
			{
				Log.w(TAG, "Checksum incorrect. Generated: " + comparisonCheckSum + " Supplied: "
						+ checksum);
			}

			return result;
		}
		catch (Exception e)
		{
			Log.w(TAG, "Exception comparing checksum. Error: " + e.toString());
		}

		return false;
	}

	public static String generateCheckSum(File file) throws Exception
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA1");
			FileInputStream fis = new FileInputStream(file);
			byte[] dataBytes = new byte[1024];

			int nread = 0;
			// The file is read in 1024-byte chunks, and only the nread bytes actually filled are
			// fed to the digest.
			while ((nread = fis.read(dataBytes)) != -1)
			{
				md.update(dataBytes, 0, nread);
			}
			byte[] mdbytes = md.digest();

			// convert the bytes to hex format
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < mdbytes.length; i++)
			{
				// Adding 0x100 forces three hex digits, then the leading one is dropped: byte -1
				// gives 255+256=511, "1ff", then "ff"; byte 10 gives 266, "10a", then "0a". A
				// 20-byte SHA-1 therefore becomes 40 characters.
				sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
			}

			fis.close();

			return sb.toString();

		}
		catch (Exception e)
		{
			Log.w(TAG, "Exception generating checksum for file. File: " + file.getPath() + " Error: "
					+ e.toString());
		}

		// On any failure the caller receives an empty string instead of an exception.
		return "";
	}

	private static String readAsString(File file) throws IOException
	{
		char[] chr = new char[4096];
		StringBuffer buffer = new StringBuffer();
		FileReader reader = new FileReader(file);

		try
		{
			int len;

			// FileReader decodes with the platform default charset, and the loop ends when read
			// reports end of stream.
			while ((len = reader.read(chr)) > 0)
			{
				buffer.append(chr, 0, len);
			}
		}
		finally
		{
			reader.close();
		}

		return buffer.toString();
	}

	private static JSONObject processDigestText(File digestFile) throws IOException, JSONException
	{
		String digestText = readAsString(digestFile);
		// Throws JSONException when the text is not a single JSON object.
		return new JSONObject(digestText);
	}
}
