/*
 * Copies the text given as the first ActionScript argument to the clipboard service of the
 * context's activity. The text starts as "n/a". It stays that way when no argument is given or
 * reading the argument throws. A null argument sets it to null. Before Honeycomb the older text
 * clipboard is used. From Honeycomb on, the text is wrapped in a plain-text ClipData and set as
 * the primary clip.
 */
package com.velnedex.toolsnative.misc.clipboard;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.ane.AbstractAneFunction;

/**
 * Copies the given text to the clipboard.
 */
@SuppressLint("NewApi")
public class CopyToClipboardFunction extends AbstractAneFunction {

	/** The tag used for the traces of this class. */
	private static final String TAG = CopyToClipboardFunction.class.getSimpleName();
	
	@Override
	public boolean trackMe() {
		return false;
	}

	@Override
	public FREObject callIntern(FREContext ctx, FREObject[] args) {
		String txtToCopy="n/a";
		if (args!=null && args.length>0) {
			try {
				txtToCopy=(args[0]!=null?args[0].getAsString():null);
			} catch (IllegalStateException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FRETypeMismatchException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREInvalidObjectException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			} catch (FREWrongThreadException e) {
				Log.e(TAG, "Unable to retrieve action script parameter", e);
			}
		}
		
		// The SuppressLint on the class covers the newer clipboard calls in the else branch, which
		// only run on Honeycomb or later.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        ClipboardManager clipboard = (ClipboardManager) ctx.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	        clipboard.setText(txtToCopy);
	    } else {
	        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx.getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
	        // The label only describes the clip; the copied content is txtToCopy.
	        ClipData clip = ClipData.newPlainText("customer_id", txtToCopy);
	        clipboard.setPrimaryClip(clip);
	    }

		// Nothing is returned to ActionScript whether or not the copy took place.
		return null;
	}

}
