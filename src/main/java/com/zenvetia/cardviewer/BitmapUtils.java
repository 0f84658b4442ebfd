/*
 * Decodes an image file into a bitmap shrunk by power-of-two sampling toward a target size. A
 * bounds-only decode gives the stored width and height, a sample-size rule turns them and the
 * target into a factor, and a second decode loads the pixels at that factor in RGB_565.
 */
package com.zenvetia.cardviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	public BitmapUtils() {
	}

    public static Bitmap loadSuitableBitmapForLayout(String fileName, final int displayWidth, final int displayHeight) {
        // Aims at twice the display size to keep detail for zooming, so 540x960 becomes 1080x1920.
        return loadBitmapAndSizeLimitBySampling(fileName, displayWidth * 2, displayHeight * 2);
    }
	
	public static Bitmap loadBitmapAndSizeLimitBySampling(String fileName, final int displayWidth, final int displayHeight) {

        final BitmapFactory.Options options = getSizeOptions(fileName);
        
        final int iMaxSize = computeSampleSizeTwoSide(options.outWidth, options.outHeight, displayWidth, displayHeight);
        
        return loadBitmapAndSizeLimitBySampling(fileName, iMaxSize);
    }
	
	public static BitmapFactory.Options getSizeOptions(String fileName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and loads no
        // pixels.
        BitmapFactory.decodeFile(fileName, options);
        return options;
	}

	public static Bitmap loadBitmapAndSizeLimitBySampling(String fileName, final int inSampleSize) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(fileName, options);
	}
	
	public static int computeSampleSizeTwoSide( int iOrigWidth, int iOrigHeight, int iMaxWidth, int iMaxHeight)
	{
        int iScale = 1;
        if(iOrigWidth <= 0 || iOrigHeight <= 0 || iMaxWidth <= 0 || iMaxHeight <= 0)
        	return iScale;
             
        // Only images at least 1000 px on both sides are sampled. Each pass halves both sides and
        // doubles the factor until the image fits or a side drops below 1000. For 4000x3000 into
        // 1080x1920 it goes to 2000x1500 at 2, then 1000x750 at 4, which stops.
        if(iOrigWidth >= 1000 && iOrigHeight >= 1000) {
            while(true) {
                if((iOrigWidth <= iMaxWidth && iOrigHeight <= iMaxHeight) || iScale > 256)
                    break;
                
                iOrigWidth /= 2;
                iOrigHeight /= 2;
                iScale *= 2;
                
                if(iOrigWidth < 1000 || iOrigHeight < 1000)
                    break;
            }           
        }
         
        return iScale;
    }
	
	public static Bitmap loadBitmapForLayout(String fileName, final int displayWidth, final int displayHeight) {
		return loadBitmapAndSizeLimitBySampling(fileName, displayWidth, displayHeight);
    }
	
	public static int computeSampleSizeOneSide(int iOrigWidth, int iOrigHeight, int iMaxWidth, int iMaxHeight) 
	{
        int iScale = 1;
        if(iOrigWidth <= 0 || iOrigHeight <= 0 || iMaxWidth <= 0 || iMaxHeight <= 0)
        	return iScale;
             
        // Halves only while both sides exceed the limit, so it stops once either side fits, and
        // the same 4000x3000 case returns 2.
        while(iOrigWidth > iMaxWidth && iOrigHeight > iMaxHeight && iScale <= 256) {
            iOrigWidth /= 2;
            iOrigHeight /= 2;
            iScale *= 2;
        }
         
        return iScale;
    }
	
}
