package com.velnedex.toolsnative.image.utils;

import android.graphics.Rect;

import java.io.File;

/**
 * ProcessImage class
 * 
 * This little class supplements the FRE ActionScript ProcessImage object.
 *
 *
 */
public class ProcessImage
{
	//===============================================================================
	// Variables
	//===============================================================================
	
	public Rect rect;
	/**
	 * The fields are public and mutable. They are filled on the FRE thread and then only read by
	 * the processing thread.
	 */
	public int cornerRadius;
	public File file;
	public double scale;
	
	
	//===============================================================================
	// Constructor
	//===============================================================================
	
	/**
	 * ProcessImage
	 *
	 * @param rect: the clipping rectangle for the processed image
	 * @param cornerRadius: the cornder radius for the rounded corners, pass 0 for no rounded corners
	 * @param file: should point to a valid file location
	 * @param scale: the scale factor to apply to the created image, 1 will create at the same size as clip bounds
	 *
	 */
	public ProcessImage(Rect rect, int cornerRadius, File file, double scale)
	{
		// The Rect and File are stored by reference, so later changes to the caller's Rect would
		// show through here.
		this.rect = rect;
		this.cornerRadius = cornerRadius;
		this.file = file;
		this.scale = scale;
	}

}//end ProcessImage
