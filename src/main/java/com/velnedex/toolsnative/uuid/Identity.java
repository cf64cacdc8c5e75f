/*
 * Provides device identifiers and a package signing hash. Both id getters go through
 * readOrWriteInstallationFile, which on first use creates a file in the app's files directory
 * holding a value from the chosen IdentityMethod, then reads it back and caches it in sID. The
 * file and the cache are shared, so after the first call both getters return the same stored
 * value, whichever method produced it. getBase64PackageHash is separate: it hashes the signing
 * certificate of a named package and returns the hash Base64-encoded, or an error text.
 */
package com.velnedex.toolsnative.uuid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.velnedex.android.common.tools.ToolsBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Identity extends ToolsBox {

	private interface IGeneratedStringValue {

		String generate(Context aContext);
	}

	/**
	 * Each constant carries the strategy that produces the value written when no installation file
	 * exists yet.
	 */
	private enum IdentityMethod {
		SELF_GENERATED_UUID(new IGeneratedStringValue() {

			@Override
			public String generate(Context aContext) {
				// Generate a random device id; the caller stores it in a
				// local file.
				UUID uuid = UUID.randomUUID();
				return uuid.toString();
			}
		}),
		ANDROID_ID(new IGeneratedStringValue() {

			@Override
			public String generate(Context aContext) {
				String aValue = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if ((ANDROID_ID_CORRUPTED.equalsIgnoreCase(aValue))) {
					// Known corrupted id shared by many devices: fall back
					// to a prefixed self generated uuid
					aValue = "GC_" + SELF_GENERATED_UUID.function.generate(aContext);

				} else if (aValue == null) {
					// Device returned no ID: fall back to a prefixed self
					// generated uuid
					aValue = "NULL_" + SELF_GENERATED_UUID.function.generate(aContext);
				}

				if (aValue == null) {
					aValue = "NULL_" + SELF_GENERATED_UUID.function.generate(aContext);
				}

				return aValue;
			}
		});

		/**
		 * Strategy used by readOrWriteInstallationFile to create the initial value.
		 */
		public final IGeneratedStringValue function;

		/**
		 * Constructor.
		 * 
		 * @param pFunction
		 *            functional interface implementation
		 */
		private IdentityMethod(final IGeneratedStringValue pFunction) {
			this.function = pFunction;
		}

	}

	public static final String UNKNOWN_STORE = "PLATFORM_UNKOWN";

	public static final String AMAZON_APP_STORE = "AMAZON_APP_STORE";
	public static final String GOOGLE_PLAY_STORE = "GOOGLE_PLAY_STORE";

	public static final String INSTALLER_ANDROID_AMAZON = "com.amazon.venezia";
	public static final String INSTALLER_ANDROID_GOOGLE_PLAY = "com.android.vending";
	public static final String RATING_APP_URI_GOOGLE = "market://details?id=";

	private static final String INSTALLATION = "DO_NOT_DELETE";
	private static final String ANDROID_ID_CORRUPTED = "9774d56d682e549c";

	/**
	 * Process-wide cache of the file contents; once it is set, the file is not read again and the
	 * method argument is ignored.
	 */
	private static String sID = null;

	public static String getSelfGeneratedId(Context aContext) {
		return readOrWriteInstallationFile(aContext, IdentityMethod.SELF_GENERATED_UUID);
	}

	/**
	 * Synchronized so that concurrent first calls cannot both create the file. Any failure,
	 * including I/O, is rethrown unchecked and sID stays null, so the next call tries again.
	 */
	synchronized private static String readOrWriteInstallationFile(Context aContext, IdentityMethod aMethod) {
		if (sID == null) {
			File installation = new File(aContext.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					writeInstallationFile(installation, aMethod.function.generate(aContext));
				}
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// Reads the whole file, whose length must fit in an int; bytes are turned into a string
		// with the platform default charset, as writeInstallationFile does in the other direction.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation, String aValue) throws IOException {
		// Written under another name first, so a failed write never leaves a partial id behind.
		File written = new File(installation.getPath() + ".new");
		FileOutputStream out = new FileOutputStream(written);
		try {
			out.write(aValue.getBytes());
		} finally {
			out.close();
		}
		// A failed rename becomes an IOException, which readOrWriteInstallationFile rethrows as a
		// RuntimeException.
		if (!written.renameTo(installation)) {
			throw new IOException("Unable to create " + installation);
		}
	}

	public static String getAndroidId(Context aContext) {
		return readOrWriteInstallationFile(aContext, IdentityMethod.ANDROID_ID);
	}

	public static String getBase64PackageHash(Context aContatext, String aPackageName) {

		try {
			PackageInfo aPackageInfo = aContatext.getPackageManager().getPackageInfo(aPackageName, PackageManager.GET_SIGNATURES);
			String something = "Unknown Error";
			// With several signatures only the last one's hash is kept; with none, the placeholder
			// text is returned.
			for (Signature signature : aPackageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT adds a trailing line break to the encoded digest, so the returned
				// text ends with a newline.
				something = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", "{" + aPackageName + "} is " + something);
			}
			return something;

		} catch (PackageManager.NameNotFoundException e1) {
			Log.d("KeyHash:", "{" + aPackageName + "} NOT FOUND", e1);
			return "{" + aPackageName + "} NOT FOUND";

		} catch (NoSuchAlgorithmException e) {
			Log.d("KeyHash:", "NoSuchAlgorithmException", e);
			return "NoSuchAlgorithmException";
		}
	}
}
