package com.velnedex.toolsnative.file;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static utility class to be able to unzip stuff, everywhere !
 */
public class ZipUtility {

	private static final String TAG = ZipUtility.class.getSimpleName();

	private static final String VELNEDEX_DIR_NAME = "com.velnedex.android.zip";

	/**
	 * Computed once and then reused for every later call, whatever Context is passed.
	 */
	private static File zipBaseDir = null;

	/**
	 * Get zip base directory. If it doesn't exist, the directory is created
	 * 
	 * @param ctx
	 *            Android context. Mainly used to retrieve the data directory
	 *            for the application.
	 * @return The File reference for the base dir. Default value /data/data/... 
	 */
	public static File getZipBaseDir(Context ctx) {
		if (zipBaseDir == null) {
			// Retrieve the parent dir of the application. The returned File
			// should be prefixed hopefully by /data/data/
			File base = ctx.getDir(Environment.DIRECTORY_PICTURES, Context.MODE_PRIVATE);
			ensureDirExists(base, VELNEDEX_DIR_NAME);
			zipBaseDir = new File(base, VELNEDEX_DIR_NAME);
		}
		return zipBaseDir;
	}

	/**
	 * Unzip a zip file into a specific directory.
	 * 
	 * @param ctx
	 *            Android context. Mainly used to retrieve the data directory
	 *            for the application.
	 * @param zipFileFullPath
	 *            The zip file path (full name). The zip file can be located in
	 *            the device file system or in the app asset folder (the path is
	 *            relative to the assets directory)
	 * @param unzipDirFullPath
	 *            Directory where to unzip files. N.B. The unzip directory can
	 *            not be a location in the asset folder.
	 * @return The directory where the files have been unzipped. Return the
	 *         default location if the given unzip dir is not valid or null.
	 *         Return null if nothing has been unzipped.
	 */
	public static String unZipFile(Context ctx, String zipFileFullPath,
			String unzipDirFullPath) {
		// Without a zip file path there is nothing to unzip.
		if (zipFileFullPath == null) {
			return null;
		}
		
		File destPath = null;
		if (unzipDirFullPath != null) {
			destPath = new File(unzipDirFullPath);
			ensureDirExists(destPath, null);
		}
		// A given directory is created if missing. If it is still not writable, the default base
		// directory is used instead.
		if (destPath == null || !destPath.canWrite()) {
			destPath = getZipBaseDir(ctx);
		}

		InputStream is = null;
		try {
			// The path is tried on the file system first, then relative to the assets folder.
			try {
				is = new FileInputStream(new File(zipFileFullPath));
			} catch (FileNotFoundException e1) {
				try {
					is = ctx.getAssets().open(zipFileFullPath);
				} catch (IOException ex) {
					// Clearing destPath makes the method return null, which the async path reports
					// as an error.
					destPath = null;
					Log.w(TAG, "Unable to find the file", ex);
				}
			}
			if (is != null && destPath != null) {
				boolean res = unZipStream(destPath, is);
				if (!res) {
					destPath = null;
					Log.w(TAG, "Unable to unzip the file");
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		
		// Returns null when the source cannot be opened or unzipping fails.
		return destPath != null ? destPath.getAbsolutePath() : null;
	}

	/**
	 * Unzip in an asynchronous way (don't block the thread calling this method)
	 * @param ctx Android context
	 * @param zipFileFullPath Zip file to unzip
	 * @param unzipDirFullPath Destination folder
	 * @param listener Listener notified on the calling thread with the result or the error.
	 */
	public static void unZipFileAsync(final Context ctx,
			final String zipFileFullPath, final String unzipDirFullPath, final IAsyncListener listener) {
		
		// Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one. The listener runs on that thread.
		final Handler handler = new Handler();
		
		new Thread(
			new Runnable() {
				@Override
				public void run() {
					final String result = unZipFile(ctx, zipFileFullPath, unzipDirFullPath);
					if (listener != null) {
						Runnable end;
						// A null result means failure, and onError always receives null.
						if (result != null) {
							end = new Runnable() {
								public void run() {
									listener.onSucess(result);
								}
							};
						} else {
							end = new Runnable() {
								public void run() {
									listener.onError(null);
								}
							};
						}
						handler.post(end);
					}
				}
			}
		).start();
	}

	/**
	 * Unzip a stream. The given stream is a Zip fileformat.
	 * 
	 * @param zipDir
	 *            Directory where to unzip files.
	 * @param zipInStream
	 *            The stream to unzip.
	 * @return True if the unzipping was OK.
	 */
	public static boolean unZipStream(File zipDir, InputStream zipInStream) {
		// Stays false if any entry fails. Files already written are kept.
		boolean unzipped = false;
		ZipInputStream zipStream = new ZipInputStream(zipInStream);
		ZipEntry ze = null;
		try {
			// A file entry's parent directories are created when missing, as an archive need not
			// hold directory entries.
			while ((ze = zipStream.getNextEntry()) != null) {
				String dirName = ze.getName();
				Log.v(TAG, "Unzipping " + dirName);
				// Create directories if needed
				if (ze.isDirectory()) {
					ensureDirExists(zipDir, dirName);
				} else {
					File zipFile = new File(zipDir, dirName);
					// Reject entries that would be written outside the target directory
					if (!zipFile.getCanonicalPath().startsWith(
							zipDir.getCanonicalPath() + File.separator)) {
						// Throwing ends the whole unzip, and the method returns false.
						throw new IOException("Entry outside of target directory");
					}
					ensureDirExists(zipFile.getParentFile(), null);
					FileOutputStream zipFileOutStream = new FileOutputStream(
							zipFile);
					try {
						byte[] buffer = new byte[65536];
						int read;
						// read returns -1 at the end of an entry. A 0-byte read writes nothing but
						// keeps the loop going.
						do {
							read = zipStream.read(buffer, 0, buffer.length);
							if (read > 0)
								zipFileOutStream.write(buffer, 0, read);
						} while (read >= 0);
						zipStream.closeEntry();
					} finally {
						zipFileOutStream.close();
					}
				}
			}
			// Closing zipStream also closes the caller's stream, which unZipFile then closes again
			// in its finally block.
			zipStream.close();
			unzipped = true;
		} catch (IOException e) {
			// ze is null when the first getNextEntry fails, and then nothing is logged.
			if (ze != null) {
				Log.w(TAG, "Unable to unzip: " + ze.getName() + " in "
						+ zipDir.getAbsolutePath() + "[Error: "
						+ e.getMessage() + "]");
			}
		}

		return unzipped;
	}

	/**
	 * Makes sure the given directory exists. If not so, method will create it.
	 * 
	 * @param rootDir
	 *            The parent directory.
	 * @param dir
	 *            The subdirectory name relative to rootDir, or null for
	 *            rootDir itself.
	 */
	private static void ensureDirExists(File rootDir, String dir) {
		if (rootDir != null) {
			File f = dir != null ? new File(rootDir, dir) : rootDir;
			// mkdirs also creates missing parents. Its result is not checked here, and unZipFile
			// checks canWrite afterwards.
			if (!f.isDirectory()) {
				f.mkdirs();
			}
		}
	}

}
