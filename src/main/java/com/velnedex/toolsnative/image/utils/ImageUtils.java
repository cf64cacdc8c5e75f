package com.velnedex.toolsnative.image.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ImageUtils class - loads, clips, scales, rounds and saves the lobby images.
 * This class is used by the DoLoadAndProcessLobbyImage.
 */
public class ImageUtils
{
	/**
	 * loadImage
	 *
	 * @param file: the image file to decode
	 * @return the decoded bitmap, or null if the file can't be decoded
	 */
	public Bitmap loadImage(File file)
	{
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * getRoundedCornerBitmap
	 *
	 * Clips the given area of the source, scales it and rounds its corners.
	 *
	 * @param context: the activity context
	 * @param source: the source bitmap
	 * @param left, top, width, height: the clipping rectangle in the source
	 * @param cornerRadius: the corner radius in source pixels, 0 for square corners
	 * @param scale: the scale factor, 1 keeps the clip size
	 * @return a new bitmap of the scaled size
	 */
	public Bitmap getRoundedCornerBitmap(Context context, Bitmap source, int left, int top, int width, int height, int cornerRadius, double scale)
	{
		final int targetWidth = Math.max(1, (int)Math.round(width * scale));
		final int targetHeight = Math.max(1, (int)Math.round(height * scale));
		final Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		final RectF target = new RectF(0, 0, targetWidth, targetHeight);

		// The rounded shape is drawn first, then the clip is drawn into it only.
		final float radius = (float)(cornerRadius * scale);
		canvas.drawRoundRect(target, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, new Rect(left, top, left + width, top + height), target, paint);
		return output;
	}

	/**
	 * saveImage
	 *
	 * Writes the bitmap as a PNG file, or a JPEG one when the file name ends in .jpg or .jpeg.
	 */
	public void saveImage(File file, Bitmap bitmap) throws FileNotFoundException, IOException
	{
		final String name = file.getName().toLowerCase();
		final boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
		final FileOutputStream out = new FileOutputStream(file);
		try
		{
			if (!bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out))
			{
				throw new IOException("Unable to encode " + file.getPath());
			}
		}
		finally
		{
			out.close();
		}
	}
}
