package com.velnedex.toolsnative.file;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;
import com.velnedex.toolsnative.ToolsContext;

/**
 * Unzip file function.
 * 
 */
public class UnzipFunction extends AbstractAneFunction {

	private static final String TAG = UnzipFunction.class.getSimpleName();

	/**
	 * The two parameters will be retrieved from the action script side. The
	 * first parameter is the zip file path and the second is the unzip
	 * directory. Both can be null.
	 * 
	 * @param context
	 *            The nme extension context
	 * @param args
	 *            The action script parameters ([0] => zip file
	 *            full name, [1] => unzip folder full path, null for
	 *            default). Both can be null as they will be replaced by the
	 *            default value.
	 * @return Always null; the result is dispatched as status events.
	 */
	@Override
	public FREObject callIntern(FREContext context, FREObject[] args) {

		final ToolsContext ctx = (ToolsContext) context;
		String zipFileFullPath;
		String unzipDirFullPath;
		zipFileFullPath = unzipDirFullPath = null;

		// Missing or unreadable arguments leave the paths null. If reading the first one throws,
		// the second is never read.
		if (args != null && args.length > 0) {
			try {
				zipFileFullPath = args[0] != null ? args[0].getAsString()
						: null;
				if (args.length >= 2) {
					unzipDirFullPath = args[1] != null ? args[1].getAsString()
							: null;
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			}
			catch (FRETypeMismatchException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREInvalidObjectException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREWrongThreadException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			}
		}

		// Run on another thread. Return important info
		// to the given context using the dispatch event method
		ZipUtility.unZipFileAsync(ctx.getActivity(), zipFileFullPath,
				unzipDirFullPath, new IAsyncListener() {

					@Override
					public void onSucess(Object result) {
						// The event code carries the absolute path of the directory the files went
						// into.
						ctx.dispatchStatusEvent((String) result,
								"com.velnedex.android.ane.tools.LEVEL_UNZIP_SUCCESS");
					}

					@Override
					public void onError(Object result) {
						// The error event carries a fixed code, so no failure detail reaches
						// ActionScript.
						ctx.dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_UNZIP_ERROR",
								"com.velnedex.android.ane.tools.LEVEL_UNZIP_ERROR");
					}
				});

		// Job started
		ctx.dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_UNZIP_IN_PROGRESS",
				"com.velnedex.android.ane.tools.LEVEL_UNZIP_SUCCESS");

		// The in-progress and success events share the SUCCESS level, so listeners tell them apart
		// by code. The in-progress event goes out first, because the result callback is posted to
		// this thread and runs only after this method returns.
		return null;
	}

	@Override
	public boolean trackMe() {
		return true;
	}

}
