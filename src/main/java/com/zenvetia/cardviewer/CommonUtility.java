package com.zenvetia.cardviewer;

import android.app.Activity;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtility {

	/**
	 * Distance between the first two fingers, or from the origin to the only one.
	 */
	public static float getSpacing(MotionEvent aEvent) {
		float x = aEvent.getX();
		float y = aEvent.getY();
		if (aEvent.getPointerCount() > 1) {
			x = aEvent.getX(0) - aEvent.getX(1);
			y = aEvent.getY(0) - aEvent.getY(1);
		}
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Sets aPoint to the mid point of the first two fingers.
	 */
	public static void getMidPoint(PointF aPoint, MotionEvent aEvent) {
		float x = aEvent.getX(0) + aEvent.getX(1);
		float y = aEvent.getY(0) + aEvent.getY(1);
		aPoint.set(x / 2, y / 2);
	}

	/**
	 * Height of the action bar of the activity's theme in pixels, 0 when it names none.
	 */
	public static int getActionBarHeight(Activity aActivity) {
		TypedValue lValue = new TypedValue();
		if (aActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, lValue, true)) {
			return TypedValue.complexToDimensionPixelSize(lValue.data,
					aActivity.getResources().getDisplayMetrics());
		}
		return 0;
	}

	/**
	 * Copies the rest of aIn to aOut; false when reading or writing fails. Closes neither.
	 */
	public static boolean copyFile(FileInputStream aIn, FileOutputStream aOut) {
		try {
			byte[] lBuffer = new byte[8192];
			int lRead;
			while ((lRead = aIn.read(lBuffer)) != -1) {
				aOut.write(lBuffer, 0, lRead);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The whole file's bytes, or null when it is missing or cannot be read.
	 */
	public static byte[] getJpegBuffer(String aPath) {
		if (aPath == null) {
			return null;
		}
		File lFile = new File(aPath);
		if (!lFile.isFile()) {
			return null;
		}
		byte[] lBytes = new byte[(int) lFile.length()];
		try (FileInputStream lIn = new FileInputStream(lFile)) {
			int lOffset = 0;
			int lRead;
			while (lOffset < lBytes.length && (lRead = lIn.read(lBytes, lOffset, lBytes.length - lOffset)) >= 0) {
				lOffset += lRead;
			}
			return lBytes;
		} catch (IOException e) {
			return null;
		}
	}
}
