/*
 * Reads the default display's size and the camera's current preview size, and picks a preview size
 * for a given screen. findBestPreviewSizeValue sorts the supported sizes largest first and keeps
 * only those within the pixel band. It returns an exact dimension match to the screen at once.
 * Otherwise it picks the size whose aspect ratio is nearest the screen's, falling back to the
 * camera's current size when none qualifies.
 */
package com.torrero.loadup.Core.ExtraViews;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FocusBoxUtils {

	/**
	 * Preview sizes outside this pixel range are not considered.
	 */
	private static int MIN_PIXELS = 400 * 376; // 150400
	/**
	 * Both bounds are inclusive in the band check below.
	 */
	private static int MAX_PIXELS = 800 * 600; // 480000

	/**
	 * Gets the screen size.
	 * 
	 * @param context
	 *            android.content.Context
	 * @return Point
	 */
	public static Point getScreenResolution(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();
		return new Point(width, height);
	}

	/**
	 * Gets the current preview size of the camera.
	 * 
	 * @param context
	 *            android.content.Context
	 * @param camera
	 *            Camera
	 * @return Point
	 */
	public static Point getCameraResolution(Context context,
			Camera camera) {
		// Gives the size currently set on the camera, not the size chosen by
		// findBestPreviewSizeValue.
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		Point cameraResNative = new Point(previewSize.width,
				previewSize.height);
		return cameraResNative;
	}
	
	
	 public static Point findBestPreviewSizeValue(Camera.Parameters parameters, Point screenResolution) {
	     // The supported list is copied, so sorting leaves the parameters' own list untouched.
	     List<Camera.Size> rawSupportedSizes = new ArrayList<Camera.Size>(parameters.getSupportedPreviewSizes());
	     // Largest sizes first
	     Collections.sort(rawSupportedSizes, new Comparator<Camera.Size>() {
	         @Override
	         public int compare(Camera.Size a, Camera.Size b) {
	             int aPixels = a.height * a.width;
	             int bPixels = b.height * b.width;
	             // Returns -1 when a has more pixels, so larger sizes come first; the stable sort
	             // keeps equal sizes in their original order.
	             return bPixels < aPixels?-1:(bPixels > aPixels?1:0);
	         }
	     });
	     Point bestSize = null;
	     float screenAspectRatio = (float)screenResolution.x / (float)screenResolution.y;
	     // Infinity ensures the first candidate in the band is always accepted.
	     float diff = Float.POSITIVE_INFINITY;

	     for (Camera.Size supportedPreviewSize : rawSupportedSizes) {
	         int realWidth = supportedPreviewSize.width;
	         int realHeight = supportedPreviewSize.height;
	         int pixels = realWidth * realHeight;
	         if(pixels >= MIN_PIXELS && pixels <= MAX_PIXELS) {
	             // Portrait sizes are compared in landscape form, e.g. 480x640 becomes 640x480,
	             // but the returned Point keeps the original order.
	             boolean isCandidatePortrait = realWidth < realHeight;
	             int maybeFlippedWidth = isCandidatePortrait?realHeight:realWidth;
	             int maybeFlippedHeight = isCandidatePortrait?realWidth:realHeight;
	             if(maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
	                 return new Point(realWidth, realHeight);
	             }

	             float aspectRatio = (float)maybeFlippedWidth / (float)maybeFlippedHeight;
	             float newDiff = Math.abs(aspectRatio - screenAspectRatio);
	             // For a 1280x720 screen (ratio 1.778), 800x480 (diff 0.111) beats 640x480 (diff
	             // 0.444). The strict comparison keeps the earlier, larger size on a tie.
	             if(newDiff < diff) {
	                 bestSize = new Point(realWidth, realHeight);
	                 diff = newDiff;
	             }
	         }
	     }

	     // Null here means no size fell in the pixel band, including when the list is empty.
	     if(bestSize == null) {
	         Camera.Size defaultSize = parameters.getPreviewSize();
	         bestSize = new Point(defaultSize.width, defaultSize.height);
	     }

	     return bestSize;
	 }
}
