package com.velnedex.toolsnative.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.velnedex.android.common.tools.fwk.IDispatchStatusEventEnabled;
import com.velnedex.toolsnative.image.utils.ImageUtils;
import com.velnedex.toolsnative.image.utils.ProcessImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * DoLoadAndProcessLobbyImage class - contains the processing method. 
 * This class is used by the ProcessLobbyImagesFunction.
 *
 *
 */
public class DoLoadAndProcessLobbyImage
{
	//===============================================================================
	// Variables
	//===============================================================================
	
	private static final String TAG = DoLoadAndProcessLobbyImage.class.getSimpleName();
	
	
	//===============================================================================
	// Main Method
	//===============================================================================
	
	/**
	 * processImage
	 *
	 * This method processes the source image into the required images that are needed.
	 *
	 *
	 * @param context: the activty context needed by some methods
	 * @param sourceFile: the source image file
	 * @param imagesToProcess: an array of the images that need processing.
	 * @param deleteSourceFile: true if delete the source file after processing
	 * @param dispatcher: a dispatcehr for reporting status events to the applciation.
	 *
	 */
	public void processImage(Context context, 
							 File sourceFile, 
							 ProcessImage[] imagesToProcess, 
							 boolean deleteSourceFile, 
							 IDispatchStatusEventEnabled dispatcher)
	{
		// processedBitmap is overwritten on every pass of the loop, while sourceBitmap is loaded
		// once and shared by all entries.
		Bitmap sourceBitmap = null;
		Bitmap processedBitmap = null;
		
		Log.i(TAG, "ProcessImage executed on thread");
		
		Log.d(TAG, "File exists: " + sourceFile.exists() );
		
		ImageUtils imageHelper = new ImageUtils();
		
		// get the source Bitmap for processing
		sourceBitmap = imageHelper.loadImage(sourceFile);
		
		Log.d(TAG, "Source Bitmap Loaded");
		
		// now process each image
		for(ProcessImage p:imagesToProcess)
		{
			Log.d(TAG, "Processing: [x:" + p.rect.left + " y:" + p.rect.top + " w:" + p.rect.width() + " h:" + p.rect.height() + " radius:" + p.cornerRadius);
			
			// Every entry is cut from the same source bitmap, so the order of imagesToProcess does
			// not change what each output contains.
			processedBitmap = imageHelper.getRoundedCornerBitmap(context, 
								sourceBitmap, 
								p.rect.left, 
								p.rect.top, 
								p.rect.width(), 
								p.rect.height(), 
								p.cornerRadius,
								p.scale);
			
			// now save - any failure reports an error and stops processing
			Log.d(TAG, "Saving: " + p.file.getPath());
			
			// On a save failure the method dispatches ERROR and returns at once: files saved for
			// earlier entries stay on disk, later entries are skipped, the source is not deleted
			// and no success event is sent.
			try
			{
				imageHelper.saveImage(p.file, processedBitmap);
			}
			catch (FileNotFoundException e) 
			{
				Log.w(TAG, "FileNotFound: " + e.toString());
				dispatchAsyncEvent("", "com.velnedex.android.ane.tools.LEVEL_PROCESS_IMAGES_ERROR", dispatcher);
				return;
			} 
			catch (IOException e) 
			{
				Log.w(TAG, "IOException: " + e.toString());
				dispatchAsyncEvent("", "com.velnedex.android.ane.tools.LEVEL_PROCESS_IMAGES_ERROR", dispatcher);
				return;
			}
		}// end for
				
		// all images processed, check for removal of source file
		Log.d(TAG, "Processing Images complete");
		
		// Deletion happens only after every entry has saved, so a failed run leaves the source in
		// place to be processed again.
		if(deleteSourceFile)
		{
			Log.i(TAG, "Deleting source file");
			// The result of delete() is ignored, so SUCCESS is sent even if the file remains.
			sourceFile.delete();
		}
			
		// dispatch the success event
		Log.i(TAG, "Dispatching success status event");
		// The code is empty and only the level carries the outcome. An empty imagesToProcess also
		// reaches here and reports success with nothing written.
		dispatchAsyncEvent("", "com.velnedex.android.ane.tools.LEVEL_PROCESS_IMAGES_SUCCESS", dispatcher);
		
	}//end processImage
	
	
	
	//===============================================================================
	// Utils Methods
	//===============================================================================
	
	/**
	 * dispatchAsyncEvent
	 *
	 * returns a status event message to the FRE on the calling extension.
	 *
	 *
	 * @param code: a status code message
	 * @param level: a status level message
	 * @param dispatcher: the dispathcer for a status event
	 *
	 */
	private void dispatchAsyncEvent( String code, String level, IDispatchStatusEventEnabled dispatcher )
	{
		// This runs on the processing thread, not on the thread that made the extension call.
		dispatcher.dispatchStatusEvent( code, level );
	}
	
}//end DoLoadAndProcessLobbyImage
