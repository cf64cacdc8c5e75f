package com.velnedex.toolsnative.image;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.toolsnative.ToolsContext;
import com.velnedex.toolsnative.image.utils.ProcessImage;
import com.velnedex.toolsnative.utils.FREUtils;

import java.io.File;

/**
 * ProcessLobbyImagesFunction class
 * 
 * This class collects the paramaters from the FRE sent to the extension. 
 * These paramaters are used to process the lobby Image.
 *
 *
 */
public class ProcessLobbyImagesFunction implements FREFunction
{
	//===============================================================================
	// Variables
	//===============================================================================
	
	private static final String TAG = ProcessLobbyImagesFunction.class.getSimpleName();
	
	
	//===============================================================================
	// Main Function Method
	//===============================================================================
	
	/**
	 * call
	 *
	 * gets the FRE parameters from the call in ActionScript
	 *
	 * @param context: The FRE context passed to the extension,
	 * @param args: a FRE Object array which contains the parameter data from ActionScript.
	 *
	 * @return null
	 * 
	 */
   public FREObject call(final FREContext context, FREObject[] args)
   {
	  // Assumes the extension context is a ToolsContext. Any other type throws ClassCastException,
	  // which none of the catches below handle.
	  final ToolsContext toolsContext = (ToolsContext)context;
	  
	  Log.i(TAG, "ProcessLobbyImagesFunction" );
	  
      try 
      {
    	 // Expected arguments: 0 is the source path, 1 is an array of image descriptors, 2 is the
    	 // delete flag. Fewer arguments throw ArrayIndexOutOfBoundsException, which is not caught
    	 // here.
    	 final File sourceFile = new File(args[0].getAsString());  
    	 // All FRE objects are read here on the calling thread, because they cannot be used from
    	 // another thread. The worker only gets plain Java values.
    	 final ProcessImage[] imagesToProcess = createProcessImages((FREArray)args[1]);
    	 final boolean deleteSourceImage = args[2].getAsBool();
    	 
    	 // The activity is fetched now and captured by the runnable, so the worker does not need
    	 // the FRE context to get it.
    	 final Activity activity = toolsContext.getActivity();
    	     	 
    	 Log.i(TAG, "suppliedPath: " + sourceFile.getPath());
    	 
    	 // Existence is checked only at call time. A missing source reports NO_SOURCE/ERROR right
    	 // away and starts no thread.
    	 if(sourceFile.exists())
    	 {
    		 Runnable runnable = new Runnable() 
    		 {
    			 public void run() 
    			 {
    				 android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    		    	 DoLoadAndProcessLobbyImage doProcessLobbyImage = new DoLoadAndProcessLobbyImage();	
    				 doProcessLobbyImage.processImage(activity, sourceFile, imagesToProcess, deleteSourceImage, toolsContext);
    			 }
    		 };
    		 
            	Log.i(TAG, "Starting Image processing thread");
            	// Each call starts its own thread, and the outcome reaches ActionScript only
            	// through status events.
            	Thread processImagesThread = new Thread(runnable);
            	processImagesThread.start();
    	 }
    	 else
    	 {
    		 Log.i(TAG, "Supplied Path does not exist: " + sourceFile.getPath());
    		 toolsContext.dispatchStatusEvent("com.velnedex.android.ane.tools.CODE_PROCESS_IMAGES_NO_SOURCE", "com.velnedex.android.ane.tools.LEVEL_PROCESS_IMAGES_ERROR");
    	 }//end if
      }
      catch (IllegalStateException e) 
      {
    	  // Argument errors are only logged. No status event is dispatched and no thread is
    	  // started, so the caller gets no result event.
    	  Log.e(TAG, "Error: " + e.getMessage());
      }
      catch (FRETypeMismatchException e) 
      {
    	  Log.e(TAG, "Error: " + e.getMessage());
      }
      catch (FREInvalidObjectException e)
      {
    	  Log.e(TAG, "Error: " + e.getMessage());
      }
      catch (FREWrongThreadException e)
      {
    	  Log.e(TAG, "Error: " + e.getMessage());
      }
      catch (FREASErrorException e) 
      {
    	  Log.e(TAG, "Error: " + e.getMessage());
      }
      catch (FRENoSuchNameException e) 
      {
    	  Log.e(TAG, "Error: " + e.getMessage());
      }

      // return need as we spawn thread for processing
      return null;
   }
   
   
   //===============================================================================
   // Utils methods
   //===============================================================================
   
   /**
    * createProcessImages
    *
    * gets the paramaters from the FRE to process the lobby Image.
    *
    * @param fre: the array object containing an array of the processed images.
    *
    * @return ProcessImage[] an array of the proccesed images
    *
    * @throws FREInvalidObjectException
	* @throws FREWrongThreadException
	* @throws IllegalStateException
	* @throws FRETypeMismatchException,
	* @throws FREASErrorException
	* @throws FRENoSuchNameException
    *
    */
   private ProcessImage[] createProcessImages(final FREArray fre)
   throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException, FRETypeMismatchException, FREASErrorException, FRENoSuchNameException
   {
	   // An empty array gives a zero-length result. Every element must have rect, cornerRadius,
	   // filePath and scale properties, or an FRE exception is thrown for the whole call.
	   int freLength = (int) fre.getLength();
	   ProcessImage[] images = new ProcessImage[freLength];
	   FREObject freImageDetails;
	   Rect rect;
	   int cornerRadius;
	   File file;
	   double scale;
	   
	   for(int i=0;i<freLength;i++)
	   {
		   freImageDetails = fre.getObjectAt(i);
		   
		   // These property names must match the fields of the ActionScript ProcessImage object.
		   rect = FREUtils.processFreRect(freImageDetails.getProperty("rect"));
		   cornerRadius = freImageDetails.getProperty("cornerRadius").getAsInt();
		   file = new File(freImageDetails.getProperty("filePath").getAsString());
		   scale =  freImageDetails.getProperty("scale").getAsDouble();
		   
		   images[i] = new ProcessImage(rect, cornerRadius, file, scale);
	   }
	   
	   return images;
   }//end createProcessImages
   
}//end ProcessLobbyImagesFunction
