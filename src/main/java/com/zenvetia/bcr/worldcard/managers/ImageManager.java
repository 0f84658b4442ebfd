/*
 * Builds file paths for each card's images (front and back images, temporary, sync and load
 * copies, profile photo, thumbnail, bitmap files) by appending an ID and a fixed suffix to
 * FileManager directory prefixes. It loads those files scaled for layouts, deletes them, and
 * renders placeholder or fake card bitmaps by inflating a layout, filling its views and drawing it
 * at the FakeCard dimensions. Thumbnail loading caches its result: when no thumbnail file exists,
 * it scales the profile photo or else the front image and writes it to the thumbnail path, so
 * later calls read that file. It also converts between dp and px, and shrinks a card image by
 * re-encoding a copy at falling JPEG quality.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * Manages card images, profile images and thumbnails on the <b>file system</b>,
 * and builds placeholder card bitmaps from layouts.
 */

public class ImageManager {
	private static final String TAG = "ImageManager";

	/**
	 * The ID is concatenated straight onto IMAGES_PATH with no separator added, so ID "42" gives
	 * IMAGES_PATH + "42.jpg".
	 */
	public static String getVirtualImagePath(String aCardID) {
		return FileManager.IMAGES_PATH + aCardID + ".jpg";
	}
	
	/**
	 * The "Sync" and "Load" suffixes keep these copies from sharing a name with the plain, Front
	 * or Back images of the same card.
	 */
	public static String getSyncCardImagePath(String aCardID) {
		return FileManager.IMAGES_PATH + aCardID + "Sync.jpg";
	}
	
	public static String getTempLoadImagePath(String aCardID) {
		return FileManager.IMAGES_PATH + aCardID + "Load.jpg";
	}
		
	/**
	 * Returns null without decoding when the front or back file is absent; otherwise BitmapUtil
	 * samples the file down toward aWidth by aHeight.
	 */
	public static Bitmap loadCardImageForLayout(String aCardID, boolean aIsFront, int aWidth, int aHeight) {
	    String lPath = getCardImagePath(aCardID, aIsFront);
	    return (FileUtil.isFileExists(lPath)) ? BitmapUtil.loadBitmapAndSizeLimitBySampling(lPath, aWidth, aHeight) : null;
	}
	
	public static String getTempCardImagePath(String aCardID, boolean aIsFront) {
		// ID "42" with aIsFront false gives IMAGES_PATH + "42_TMP_Back.jpg", separate from the
		// kept "42Back.jpg".
		return FileManager.IMAGES_PATH + aCardID + "_TMP_" + (aIsFront ? "Front" : "Back") + ".jpg";
	}
	
	public static String getCardImagePath(String aCardID, boolean aIsFront) {
		// Shared by the loaders, by deleteCardImage and by deleteCardAllImage, so all of them
		// agree on names such as "42Front.jpg".
		return FileManager.IMAGES_PATH + aCardID + (aIsFront ? "Front" : "Back") + ".jpg";
	}
	
	public static Bitmap loadClearCardImageForLayout(String aCardID, boolean aIsFront, int aWidth, int aHeight) {
	    String lPath = getCardImagePath(aCardID, aIsFront);
	    // Same existence check as loadCardImageForLayout, but decodes with
	    // loadClearBitmapForLayout instead of sampling.
	    return (FileUtil.isFileExists(lPath)) ? BitmapUtil.loadClearBitmapForLayout(lPath, aWidth, aHeight) : null;
	}
		
	
	public static Bitmap loadThumbnailForLayout(Context aContext, String aCardID) {
		String aThumbnailPath = getThumbnailPath(aCardID); 
		PPLog.debugLog("20190402", "即將載入名片縮圖, aCardID = " + aCardID + ", 路徑為 " + aThumbnailPath);
		// An existing thumbnail is returned as decoded, with no fallback to the other sources if
		// that decode gives null.
		if(FileUtil.isFileExists(aThumbnailPath))
		{
			PPLog.debugLog("20190402", "即將載入名片縮圖, 縮圖已經存在, 直接使用");
			return BitmapUtil.loadBitmapAndSizeLimitBySampling(aThumbnailPath, 1);
		}
		else
		{
		    String aPhotoPath =  getProfileImagePath(aCardID);
		    String aNameCardPath = getCardImagePath(aCardID,true);
		    PPLog.debugLog("20190402", "即將載入名片縮圖, 大頭貼路徑 : " + aPhotoPath 
		    		+ ", 正面名片圖檔路徑 : " + aNameCardPath);
		    
		    Bitmap bitmap = null;
            // Avatar dimensions come from resources in pixels, truncated to int and then capped at
            // 600 each; for example, 720.5 becomes 720 and then 600.
            int width = (int)(aContext.getResources().getDimension(R.dimen.width_cardholder_entry_avatar));
            int height = (int)(aContext.getResources().getDimension(R.dimen.height_cardholder_entry_avatar));
            width  = Math.min(width, 600);
            height = Math.min(height, 600);
			// The profile photo is preferred over the front card image as the thumbnail source.
			if (FileUtil.isFileExists(aPhotoPath)) {
				PPLog.debugLog("20190402", "大頭貼檔案存在");
				bitmap = BitmapUtil.loadClearBitmapForLayout(aPhotoPath, width, height); 	
		        PPLog.debugLog("20190402", "大頭貼檔案存在, bitmap = " + bitmap);
				if (bitmap != null) {
					// Saved under the same "_thumb.jpg" name that getThumbnailPath builds, so the
					// next call takes the cached branch. The save result is not checked, and the
					// bitmap is returned either way.
					BitmapUtil.saveBitmapToJPG(bitmap, FileManager.THUMBNAILS_PATH , aCardID + "_thumb.jpg");
					return bitmap;
				}
			} 

			// Also reached when the profile file exists but decodes to null.
			if (FileUtil.isFileExists(aNameCardPath)) {
				PPLog.debugLog("20190402", "正面名片檔案存在");
				bitmap = BitmapUtil.loadClearBitmapForLayout(aNameCardPath, width, height);				
		        PPLog.debugLog("20190402", "正面名片檔案存在, bitmap = " + bitmap);
				if (bitmap != null) {
					BitmapUtil.saveBitmapToJPG(bitmap, FileManager.THUMBNAILS_PATH, aCardID + "_thumb.jpg");
					return bitmap;
				}
			}

			PPLog.debugLog("20190402", "找不到縮圖, 大頭貼, 正面名片, 或者是 bitmap 產生不出來");
			// Nothing is cached on this path, so every later call repeats both attempts.
			return null;
		}			
	}

	public static String getThumbnailPath(String aID) {
		// Must stay in step with the file name written in loadThumbnailForLayout, or the cache is
		// never found.
		return FileManager.THUMBNAILS_PATH + aID + "_thumb.jpg";
	}

	public static String getProfileImagePath(String aID) {
        // Logs the built path on every call, including calls made from loaders and delete methods.
        PPLog.debugLog("KaiDebug20210914", "名片圖檔路徑: " + FileManager.IMAGES_PATH + aID + "Photo.jpg");
		return FileManager.IMAGES_PATH + aID + "Photo.jpg";
	}
	
	public static boolean deleteCardImage(String aID, boolean aIsFront) {
		return FileUtil.deleteFile(getCardImagePath(aID, aIsFront));
	}	
		
	/**
	 * Removes the front and back images, both bitmap files, the profile photo and the thumbnail,
	 * ignoring each delete result. The temporary, sync, load and virtual image paths are left in
	 * place.
	 */
	public static void deleteCardAllImage(String aID) {
		FileUtil.deleteFile(getCardImagePath(aID, true));
		FileUtil.deleteFile(getCardImagePath(aID, false));
		FileUtil.deleteFile(getCardBitmapPath(aID, true));
		FileUtil.deleteFile(getCardBitmapPath(aID, false));
		
		deleteProfileImage(aID);
		deleteThumbnail(aID);
	}
	
	public static String getCardBitmapPath(String aID, boolean aIsFront) {
		// Unlike the other paths, this one has no extension and lives under BITMAPS_PATH.
		return FileManager.BITMAPS_PATH + aID + (aIsFront ? "Front" : "Back");
	}		
	
	public static boolean deleteProfileImage(String aID) {
		return FileUtil.deleteFile(getProfileImagePath(aID));
	}	

	public static boolean deleteThumbnail(String aID) {
		return FileUtil.deleteFile(getThumbnailPath(aID));
	}	
	
	public static String getLogoPhotoPath(int aPhotoIndex) {
		// Inserts its own "/" after TEMP_PATH, so index 3 gives TEMP_PATH + "/photo3.jpg".
		return FileManager.TEMP_PATH + "/photo" + aPhotoIndex + ".jpg";
	}	
	
	/**
	 * Creates a bitmap of a placeholder card showing that the card was deleted.
	 */
	public static Bitmap createDeletedCardImage(Context aContext, LayoutInflater aInflater) {
		// Inflated without a parent; the view exists only to be drawn into a bitmap.
		ViewGroup lLayoutCardDeleted = (ViewGroup)aInflater.inflate(R.layout.deleted_card, null);
		((ImageView)lLayoutCardDeleted.findViewById(R.id.fake_card_thumbnail)).setImageResource(R.drawable.ic_no_profile_editor);
		((TextView)lLayoutCardDeleted.findViewById(R.id.fake_card_name)).setText(R.string.Tip_NoCard_Deleted);
		// The output size comes from the width_FakeCard and height_FakeCard dimensions, truncated
		// to int.
		return BitmapUtil.createBitmapFromView(lLayoutCardDeleted, (int)aContext.getResources().getDimension(R.dimen.width_FakeCard), (int)aContext.getResources().getDimension(R.dimen.height_FakeCard));
	}

	public static Bitmap createNoCardImage(Context aContext, LayoutInflater aInflater) {
		// Reuses the deleted-card layout with an empty name, giving a blank card with the default
		// avatar.
		ViewGroup lLayoutNoCard = (ViewGroup)aInflater.inflate(R.layout.deleted_card, null);
		((ImageView)lLayoutNoCard.findViewById(R.id.fake_card_thumbnail)).setImageResource(R.drawable.ic_no_profile_editor);
		((TextView)lLayoutNoCard.findViewById(R.id.fake_card_name)).setText("");
		return BitmapUtil.createBitmapFromView(lLayoutNoCard, (int)aContext.getResources().getDimension(R.dimen.width_FakeCard), (int)aContext.getResources().getDimension(R.dimen.height_FakeCard));
	}
	
	
	/**
	 * Creates a bitmap of a fake business card filled with the fields of the given card.
	 */
	public static Bitmap createFakeCardImage(Context aContext, LayoutInflater aInflater, CardModel aCard, boolean aCombine) {
		ViewGroup lLayoutFakeCard = (ViewGroup)aInflater.inflate(R.layout.fake_card, null);
		ImageView lThumbnail = ((ImageView)lLayoutFakeCard.findViewById(R.id.fake_card_thumbnail));
		
		// Thumbnail
		Bitmap lProfile = loadProfileImageForLayout(aCard.mID, (int)aContext.getResources().getDimension(R.dimen.width_cardviewer_profile), (int)aContext.getResources().getDimension(R.dimen.height_cardviewer_profile));
		if(lProfile == null)
			lThumbnail.setImageResource(R.drawable.ic_no_profile_editor);
		else
			lThumbnail.setImageBitmap(lProfile);
		
		// Basic info 
		TextView lName = ((TextView)lLayoutFakeCard.findViewById(R.id.fake_card_name));
		// size() is called directly on the NAME list, so mNormalizedFields must hold a list for
		// every ordinal used here. Only the first name field is shown.
		if (aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
			CardFieldModel lFieldName = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0);
			if (aCombine) {
				// In combined mode the name is rebuilt from mData entries 1 to 3; otherwise the
				// field's stored mValue is shown as is.
				String lFullName = CardModelManager.getCombinedFullName(aContext, lFieldName.mData[1], lFieldName.mData[2], lFieldName.mData[3]);
				lName.setText(lFullName);
			}
			else
				lName.setText(lFieldName.mValue);
		}
		
		TextView lCompany = ((TextView)lLayoutFakeCard.findViewById(R.id.fake_card_company));
		TextView lDepartment = ((TextView)lLayoutFakeCard.findViewById(R.id.fake_card_department));
		TextView lJobTitle = ((TextView)lLayoutFakeCard.findViewById(R.id.fake_card_job_title));
		// Only the first organization field is used, with mData entries 1, 4 and 6 filling
		// company, department and job title.
		if (aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
			CardFieldModel lFieldOcc = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0);
			lCompany.setText(lFieldOcc.mData[1]);
			lDepartment.setText(lFieldOcc.mData[4]);
			lJobTitle.setText(lFieldOcc.mData[6]);
		}
		
		// Mobile phone (subtype 602)
		TextView lMobile = ((TextView)lLayoutFakeCard.findViewById(R.id.fake_card_mobile));
		// There is no break here, so when several mobile numbers exist, the last one ends up
		// shown.
		for (CardFieldModel lField : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)) {
			if (lField.mSubtype == CardFieldDefs.SUBTYPE.PHONE.MOBILE)
				lMobile.setText(lField.mValue);
		}
			
		// Contact: address, phone, email and website
		// Address: subtype 301 preferred, otherwise the first one
		TextView lAddress1 = ((TextView)lLayoutFakeCard.findViewById(R.id.fake_card_address1));
		String lAddress1Text = "";
		String lFirsAddress = "";
		// Keeps the first address and stops at the first WORK address. For example, [HOME "A",
		// WORK "B"] shows "B", [HOME "A"] shows "A", and an empty list shows "".
		for (int i = 0; i < aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size(); i++) {
			CardFieldModel lField = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).get(i);
			if (i == 0) {
				lFirsAddress = lField.mValue;
			}
			if (lField.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK) {
				lAddress1Text = lField.mValue;
				break;
			}
		}
		// A WORK address whose value fails StringUtil.isValid falls back to the first address.
		if (StringUtil.isValid(lAddress1Text)) {
			lAddress1.setText(lAddress1Text);
		} else {
			lAddress1.setText(lFirsAddress);
		}
		// Phone: tel from subtype 601/603, fax from subtype 605/609
		TextView lPhone1 = ((TextView)lLayoutFakeCard.findViewById(R.id.fake_card_phone));
		String lPhone1Text = "";
		String lPhone1FirsText = "";
		String lPhone1AlterText = "";
		// Scans every phone field: the first WORK or HOME number becomes "Tel: …" and the first
		// WORK_FAX or HOME_FAX number becomes "Fax: …". The isValid guards keep later matches from
		// overwriting them.
		for (int i = 0; i < aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size(); i++) {
			CardFieldModel lField = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).get(i);
			if (i == 0) {
				lPhone1FirsText = lField.mValue;
			}
			if (!StringUtil.isValid(lPhone1Text) && (lField.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK || lField.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME)) {
				lPhone1Text = "Tel: " + lField.mValue;
			}
			if (!StringUtil.isValid(lPhone1AlterText) && (lField.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK_FAX || lField.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME_FAX)) {
				lPhone1AlterText = "Fax: " + lField.mValue;
			}
		}
		if (!StringUtil.isValid(lPhone1Text)) {
			// The fallback is the raw first phone value, without the "Tel: " prefix.
			lPhone1Text = lPhone1FirsText;
		}
		// Two spaces separate the tel and fax parts only when a tel part exists. For example, WORK
		// "123" plus WORK_FAX "456" gives "Tel: 123  Fax: 456".
		if (StringUtil.isValid(lPhone1Text)) {
			lPhone1Text += "  ";
		}
		lPhone1Text += lPhone1AlterText;
		lPhone1.setText(lPhone1Text);
		// Email: subtype 701 preferred, otherwise the first one
		TextView lEmail1 = ((TextView)lLayoutFakeCard.findViewById(R.id.fake_card_email));
		String lEmail1Text = "";
		String lFirsEmailText = "";
		// Same rule as addresses: the first WORK email wins, otherwise the first email, otherwise
		// "".
		for (int i = 0; i < aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size(); i++) {
			CardFieldModel lField = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).get(i);
			if (i == 0) {
				lFirsEmailText = lField.mValue;
			}
			if (lField.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.WORK) {
				lEmail1Text = lField.mValue;
				break;
			}
		}
		if (StringUtil.isValid(lEmail1Text)) {
			lEmail1.setText(lEmail1Text);
		} else {
			lEmail1.setText(lFirsEmailText);
		}
		// Website: subtype 802 preferred, otherwise the first one
		TextView lWebsite1 = ((TextView)lLayoutFakeCard.findViewById(R.id.fake_card_website));
		String lWebsite1Text = "";
		String lWebsite1FirsText = "";

		// Same rule again for websites, preferring the first WORK entry.
		for (int i = 0; i < aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size(); i++) {
			CardFieldModel lField = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).get(i);
			if (i == 0) {
				lWebsite1FirsText = lField.mValue;
			}
			if (lField.mSubtype == CardFieldDefs.SUBTYPE.WEB.WORK) {
				lWebsite1Text = lField.mValue;
				break;
			}
		}
		if (StringUtil.isValid(lWebsite1Text)) {
			lWebsite1.setText(lWebsite1Text);
		} else {
			lWebsite1.setText(lWebsite1FirsText);
		}
		
		// The filled layout is drawn at the same FakeCard size as the deleted and no-card
		// placeholders.
		return BitmapUtil.createBitmapFromView(lLayoutFakeCard, (int)aContext.getResources().getDimension(R.dimen.width_FakeCard), (int)aContext.getResources().getDimension(R.dimen.height_FakeCard));		
	}

	/**
	 * Loads the profile image of the card, or returns null if it does not exist.
	 */
	public static Bitmap loadProfileImageForLayout(String aCardID, int aWidth, int aHeight) {
        Bitmap bmp;
        String lPath = getProfileImagePath(aCardID);
        // Returns null for a missing file; the caller in createFakeCardImage relies on this to
        // pick the default drawable.
        bmp = (FileUtil.isFileExists(lPath)) ? BitmapUtil.loadClearBitmapForLayout(lPath, aWidth, aHeight) : null;
        return bmp;
	}
	
	/**
	 * This method converts dp unit to equivalent pixels, depending on device density. 
	 * 
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @param aContext Context to get resources and device specific display metrics
	 * @return A float value to represent Pixels equivalent to dp according to device
	 */
	public static float convertDpToPixel(float dp, Context aContext){
	    Resources resources = aContext.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // The float divisor avoids integer division. At 480 dpi the factor is 3, so 10 dp gives 30
	    // px.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
 
	/**
	 * This method converts device specific pixels to density independent pixels.
	 * 
	 * @param px A value in px (pixels) unit. Which we need to convert into dp
	 * @param aContext Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context aContext){
	    Resources resources = aContext.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}	
	
    /**
     * 
     * 限制名片圖檔的大小
     * 
     * @param aFromImagePath source image
     * @param aMaxRecursiveTime maximum number of re-compressions
     * @param aToImageFile output image
     */
    public static void limitCardImageSize(String aFromImagePath, int aMaxRecursiveTime, String aToImageFile) {
    	
        // resize to copy file
        String aSrc = aFromImagePath;
        String aDest = aToImageFile;
        
        // Size threshold in bytes: 150 × 1024 = 153600.
        int lPath2 = 150 * 1024;
        
        Bitmap bitmap = null;
        FileOutputStream fOut = null;
        
        if(FileUtil.isFileExists(aFromImagePath))
        {
           // The source is copied first, so a source already under the threshold, or a zero pass
           // limit, leaves an unchanged copy as output.
           FileUtil.copyFile(aSrc, aDest);
           
           int count = 0;
           int exQuality = 70;
           // Each pass re-measures the output file and stops once it is at or under the threshold,
           // or once aMaxRecursiveTime passes have run.
           while(true) {
                  File f2 = new File(aDest);
                  long length = f2.length();
                  if(length <= lPath2 || count >= aMaxRecursiveTime)
                         break;
                  bitmap = null;
                  fOut = null;
                  try {
                         // Every pass decodes the original source rather than the previous output,
                         // so quality loss does not compound between passes.
                         bitmap = BitmapFactory.decodeFile(aSrc);
                         // An undecodable source leaves the plain copy as the output.
                         if (bitmap == null)
                                break;

                         // re-encode the source into the output file with a lower quality each pass
                         fOut = new FileOutputStream(new File(aDest));
                         
                         // Quality drops by 15 per pass: 70, 55, 40, 25, 10, then stays at the
                         // floor of 5. With aMaxRecursiveTime 3, at most the 70, 55 and 40
                         // encodings run.
                         exQuality = 70 - 15 * count;
                         if(exQuality < 5) exQuality = 5;
                         bitmap.compress(Bitmap.CompressFormat.JPEG, exQuality, fOut);

                  } catch (IOException e) {
                         // Opening the output stream can throw here; the pass still counts, and
                         // the next pass tries again.
                         e.printStackTrace();
                  } finally {
                         if (bitmap != null) {
                                // Each pass recycles its decoded bitmap before the next full-size
                                // decode, so two copies are not held in memory at once.
                                bitmap.recycle();
                         }
                         if (fOut != null) {
                                try {
                                       // The stream is flushed and closed before the next pass
                                       // measures the file length, so the length reflects the
                                       // finished JPEG.
                                       fOut.flush();
                                       fOut.close();
                                } catch (IOException e) {
                                       e.printStackTrace();
                                }
                         }
                  }
                  count++;
           }
        }
    }
	
}
