/*
 * Shows the front and back images of one card in a ViewPager and lets the user rotate, replace,
 * add, image-process or delete the shown side. Each action works on the CardCount entry at
 * mUserSelectPosition. The click handlers wired in init start the camera, file-picker or
 * image-process activity, or run the rotate or delete AsyncTask, and a finished file pick runs the
 * copy task. Results come back through onActivityResult, the tasks and mCardViewerHandler, and
 * each change is followed by resetViewPager and then resetAllStatus, which recomputes the flags
 * from which image files exist on disk. Most paths first ask Card.queryCardExist about mCardID
 * and, if it reports the card gone, delete both image files and fall back to the no-image state.
 */
package com.zenvetia.cardviewer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the card ID from the starting intent under INTENT_ID_CARD_ID and the card list from a
 * CardViewerPref under "CARDVIEWER". On leaving, it returns that list, possibly changed, to the
 * caller in the same extra.
 */
public class CardViewerMain extends FragmentActivity {
	/**
	 * Request code for the file picker. Because the field is final and set from a constant, it is
	 * a compile-time constant, which is what lets onActivityResult use it as a case label. It is
	 * also handed to the picker inside FEPref.
	 */
	private final int mYourResultCode = 2000;

	public static final String INTENT_ID_CARD_ID = "card_id";

	private CustomViewpager mPagesViewPager;
	private PagesViewItemAdapter mAdapter;
	private LinearLayout mLinearLayoutTurnLeft, mLinearLayoutTurnRight, mLinearLayoutReplace, mLinearLayoutMore;

	private ActionBar mActionBar;
	private LinearLayout mActionBarMore;

	/**
	 * mPrevIndex and mPrevTime are only touched by GuidePageChangeListener. mUserSelectPosition is
	 * the index into mCardCount of the page every action works on, and it starts at the first
	 * entry.
	 */
	private int mPrevIndex = -1;
	private long mPrevTime = 0;
	private int mUserSelectPosition = 0;

	private ImageView mActionBarMoreSetting;
	/**
	 * True when the add popup was opened from the action-bar button to add a missing side. False
	 * when it was opened from the bottom replace button to overwrite the shown side. Camera, copy
	 * and handler code all branch on this flag.
	 */
	private boolean mIsActionBarMoreSetting = false;

	/**
	 * Card list taken from CardViewerPref. Each entry holds a front path (mPositiveCard), a back
	 * path (mNegativeCard), mWhichShow (0 none, 1 front, 2 back) and mVirtualCard, which is
	 * deleted on a normal exit.
	 */
	private ArrayList<CardCount> mCardCount = null;

	private PopupWindow mAddPopWindow;
	private PopupWindow mMorePopWindow;
	private View mAddPopWindowLayout;
	private View mMorePopWindowLayout;

	private LinearLayout mLoadBtn;
	private LinearLayout mCameraBtn;
	private LinearLayout mImageProcessBtn;
	private LinearLayout mDeleteBtn;

	/**
	 * These four flags are written together by checkCardStatus. Both files present sets the two
	 * switch flags. Only the front present sets just mIsCanAddCardNegative. Neither present sets
	 * both add flags.
	 */
	private boolean mIsCanAddCardNegative = false;
	private boolean mIsCanAddCardPositive = false;

	private boolean mIsCanSwitchPositive = false;
	private boolean mIsCanSwitchNegative = false;

	private FEResult mFEResult;

	/**
	 * Streams kept as fields so the catch blocks in copyFile can close whichever one was opened.
	 */
	private FileInputStream mSourceFile;
	private FileOutputStream mDestinationFile;

	private ProgressDialog mLoadingDialog = null;
	private String mTempPath;

	/**
	 * JPEG bytes of the side being rotated, filled in RotateCardAsyncTask's background step.
	 * mIsTurnRight picks the angle passed to the native rotation.
	 */
	private byte[] mRawImage;
	private boolean mIsTurnRight = false;
	private Handler mCardViewerHandler;
	private Handler mPopHandler = new Handler();

	/**
	 * Static switch that gates every Sync call in this class.
	 */
	private static boolean mSyncRequired = false;

	private ImageProcessPref mImageProcessPref;

	private String mCardID = null;
	private boolean mIsFinish = false;

	/**
	 * Asks for confirmation before deleting the shown side. OK runs DeleteCardAsyncTask and Cancel
	 * leaves everything as it is.
	 */
	protected void dialogForDeletePages() {
		new AlertDialog.Builder(this,R.style.WCSF_DialogStyle)
				.setMessage(R.string.Tip_DeleteImage)
				.setPositiveButton(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								new DeleteCardAsyncTask().execute();
							}
					})
				.setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	/**
	 * Finds the bottom-bar views and inflates the two popups (add: load and camera; more: image
	 * process and delete). It wires all click listeners, builds the action bar and computes the
	 * initial status. The first pager fill is posted to the pager, so it runs on the main loop
	 * after init returns.
	 */
	private void init() {
		mPagesViewPager = (CustomViewpager) findViewById(R.id.viewpager_pages_view);

		mLinearLayoutTurnLeft = (LinearLayout) findViewById(R.id.linearLayout_turn_left);
		mLinearLayoutTurnRight = (LinearLayout) findViewById(R.id.linearLayout_turn_right);
		mLinearLayoutReplace = (LinearLayout) findViewById(R.id.linearLayout_replease);
		mLinearLayoutMore = (LinearLayout) findViewById(R.id.linearLayout_more);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAddPopWindowLayout = layoutInflater.inflate(R.layout.cardviewer_add_pop_layout, null);
		mMorePopWindowLayout = layoutInflater.inflate(R.layout.cardviewer_more_pop_layout, null);
		mAddPopWindow = new PopupWindow(mAddPopWindowLayout,
				(int) getResources().getDimension(R.dimen.pop_add_width),
				(int) getResources().getDimension(R.dimen.pop_add_height));
		mMorePopWindow = new PopupWindow(mMorePopWindowLayout,
				(int) getResources().getDimension(R.dimen.pop_add_width),
				(int) getResources().getDimension(R.dimen.pop_add_height));
		dismissProDialog();
		// The orientation and index arguments are ignored. The call makes both popups focusable,
		// gives them a transparent background and lets a touch outside close them.
		setPopWindowsWidthAndHeight(getScrOrientation(), 0);

		mLoadBtn = (LinearLayout) mAddPopWindowLayout.findViewById(R.id.btn_load);
		mCameraBtn = (LinearLayout) mAddPopWindowLayout.findViewById(R.id.btn_camera);
		// Measures the popup buttons with spec 0, which encodes MeasureSpec.UNSPECIFIED with size
		// 0, so each takes its own wanted size.
		mLoadBtn.measure(0, 0);
		mCameraBtn.measure(0, 0);

		mImageProcessBtn = (LinearLayout) mMorePopWindowLayout.findViewById(R.id.btn_image_process);
		mDeleteBtn = (LinearLayout) mMorePopWindowLayout.findViewById(R.id.btn_delete);
		mImageProcessBtn.measure(0, 0);
		mDeleteBtn.measure(0, 0);

		mLinearLayoutTurnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mWhichShow 0 means no image is shown, so there is nothing to rotate and the user
				// is asked to add a card instead.
				if (mCardCount.get(mUserSelectPosition).mWhichShow == 0) {
					Toast.makeText(CardViewerMain.this,
							getResources().getString(R.string.Tip_cardviewerMain_plz_add_card), Toast.LENGTH_SHORT).show();
				} else {
					mIsTurnRight = false;
					new RotateCardAsyncTask().execute();
				}
			}
		});

		mLinearLayoutTurnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCardCount.get(mUserSelectPosition).mWhichShow == 0) {
					Toast.makeText(CardViewerMain.this,
							getResources().getString(R.string.Tip_cardviewerMain_plz_add_card), Toast.LENGTH_SHORT).show();
				} else {
					mIsTurnRight = true;
					new RotateCardAsyncTask().execute();
				}
			}
		});

		mLoadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissProDialog();
				// The picker opens only while Card.queryCardExist still reports the card. Its
				// result returns with request code mYourResultCode.
				if (Card.queryCardExist(mCardID, 1)) {
					callFileExplorer();
				}
			}
		});

		mCameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks the camera's output file. In replace mode it follows the shown side: 1
				// gives "<id>Front.jpg" and 2 gives "<id>Back.jpg". In add mode, front-only gives
				// the back name and neither-side gives the front name. Any other case leaves the
				// name empty and lIsBack false.
				String lRawFileName = "";
				boolean lIsBack = false;
				if (!mIsActionBarMoreSetting) {
					int lWhichShow = mCardCount.get(mUserSelectPosition).mWhichShow;
					switch (lWhichShow) {
						case 1:
							lRawFileName = mCardID + "Front.jpg";
							lIsBack = false;
							break;
						case 2:
							lRawFileName = mCardID + "Back.jpg";
							lIsBack = true;
							break;
					}
				} else if (mIsCanAddCardNegative && !mIsCanAddCardPositive) {
					lRawFileName = mCardID + "Back.jpg";
					lIsBack = true;
				} else if (mIsCanAddCardNegative && mIsCanAddCardPositive) {
					lRawFileName = mCardID + "Front.jpg";
					lIsBack = false;
				}

				// Kernel IDs for the recognition languages come from the app version and are
				// mapped to resource IDs for the camera preferences.
				ArrayList<Byte> lResourcesID = CardModelManager
						.getRecognitionLanguageKernelIDsFromAppVersion(CardViewerMain.this);

				// The camera writes into FileManager.IMAGES_PATH under lRawFileName, and its
				// result returns as request 2003.
				CameraPref cameraPref = new CameraPref(FileManager.IMAGES_PATH,
						new String[]{lRawFileName},
						CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(lResourcesID),
						lResourcesID,
						(byte) 0, CardModelManager.getResIDFromKernelID((byte) 0), 3, lIsBack);

				Bundle bundle = new Bundle();
				bundle.putSerializable("CAMERA_PREF", cameraPref);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(CardViewerMain.this, Camera.class);
				dismissProDialog();
				if (Card.queryCardExist(mCardID, 1)) {
					startActivityForResult(intent, 2003);
				}
			}
		});

		mImageProcessBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the shown side's path, added twice, to the image-process screen. For
				// mWhichShow 0 no new pref is built, so the one from the previous run, or null, is
				// sent.
				ArrayList<String> lImageArray = new ArrayList<String>();
				int lWhichShow = mCardCount.get(mUserSelectPosition).mWhichShow;
				switch (lWhichShow) {
					case 1:
						lImageArray.add(mCardCount.get(mUserSelectPosition).mPositiveCard);
						lImageArray.add(mCardCount.get(mUserSelectPosition).mPositiveCard);
						mImageProcessPref = new ImageProcessPref(lImageArray, 0, null);
						break;
					case 2:
						lImageArray.add(mCardCount.get(mUserSelectPosition).mNegativeCard);
						lImageArray.add(mCardCount.get(mUserSelectPosition).mNegativeCard);
						mImageProcessPref = new ImageProcessPref(lImageArray, 0, null);
						break;

					default:
						break;
				}

				dismissProDialog();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ImageProcessPref", mImageProcessPref);
				intent.putExtras(bundle);
				intent.setClass(CardViewerMain.this, ImageProcessMain.class);
				// The image-process result returns as request 1000 and is read in
				// onActivityResult.
				if (Card.queryCardExist(mCardID, 1)) {
					startActivityForResult(intent, 1000);
				}
			}
		});

		mDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissProDialog();
				dialogForDeletePages();
			}
		});

		mLinearLayoutMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an image shown, the more popup (image process and delete) opens under the
				// bottom More button.
				if (mCardCount.get(mUserSelectPosition).mWhichShow == 0) {
					Toast.makeText(CardViewerMain.this,
							getResources().getString(R.string.Tip_cardviewerMain_plz_add_card), Toast.LENGTH_SHORT).show();
				} else {
					showPopWindow(1);
				}
			}
		});

		mLinearLayoutReplace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replace first clears action-bar mode, so the load or camera result overwrites
				// the shown side instead of adding a missing one.
				if (mCardCount.get(mUserSelectPosition).mWhichShow == 0) {
					Toast.makeText(CardViewerMain.this,
							getResources().getString(R.string.Tip_cardviewerMain_plz_add_card), Toast.LENGTH_SHORT).show();
				} else {
					mIsActionBarMoreSetting = false;
					showPopWindow(0);
				}
			}
		});
		setActionbar();
		resetAllStatus();
		// Posted so the adapter is set after init has returned.
		mPagesViewPager.post(new Runnable() {
			@Override
			public void run() {
				resetViewPager();
			}
		});

	}

	/**
	 * Opens the file picker at the public DCIM directory with the "jpg" extension, passing layout
	 * and drawable resources for its screen. The chosen paths come back as an FEResult under
	 * "FERESULT".
	 */
	private void callFileExplorer() {
		ArrayList<Integer> lResourcesID = new ArrayList<Integer>();
		ArrayList<Byte> lLanguageCode = new ArrayList<Byte>();

		FEPref lFilePref = new FEPref(
				1,
				0,
				999,
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getPath(),
				"jpg",
				com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout, 0,
				0,
				R.drawable.cardviewer_sort_selector,
				0, 0, 0, R.drawable.file_explorer_select_all, R.drawable.file_explorer_un_select_all,
				R.drawable.zoom_view_selector,
				R.drawable.zoom_view_open_selector, lResourcesID, lLanguageCode,
				R.string.Lang_B5, (byte) 0, false, mYourResultCode, false, true);

		Intent lIntent = new Intent();
		Bundle lBundle = new Bundle();
		lBundle.putSerializable("FILE_EXPLORER_PREF", lFilePref);
		lIntent.putExtras(lBundle);
		lIntent.setClass(this, FileExplorerMainActivity.class);

		startActivityForResult(lIntent, mYourResultCode);
	}

	/**
	 * Toggles one popup: 0 is the add popup and 1 is the more popup. A hidden popup is shown and a
	 * showing one is dismissed. The add popup hangs from the action-bar image, shifted right by
	 * the action-bar height, in action-bar mode, and under the bottom More button otherwise.
	 */
	private void showPopWindow(int aWhich) {
		switch (aWhich) {
			case 0:
				if (mAddPopWindow != null) {
					if (!mAddPopWindow.isShowing()) {
						int lXOffset = 0;
						int lYOffset = (int) getResources().getDimension(
								R.dimen.pop_process_view_height);

						if (mIsActionBarMoreSetting) {
							mAddPopWindow.showAsDropDown(mActionBarMoreSetting,
									CommonUtility.getActionBarHeight(this), lYOffset);
						} else {
							mAddPopWindow.showAsDropDown(mLinearLayoutMore, lXOffset, lYOffset);
						}
					} else if (mAddPopWindow.isShowing()) {
						mAddPopWindow.dismiss();
					}
				}
				break;
			case 1:
				if (mMorePopWindow != null) {
					if (!mMorePopWindow.isShowing()) {
						int lXOffset = 0;
						int lYOffset = (int) getResources().getDimension(
								R.dimen.pop_process_view_height);

						mMorePopWindow.showAsDropDown(mLinearLayoutMore, lXOffset, lYOffset);
					} else if (mMorePopWindow.isShowing()) {
						mMorePopWindow.dismiss();
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Installs a custom action-bar view. Its back button runs returnFunction. Its more button
	 * opens the add popup while a side can still be added. Otherwise both sides exist, so it flips
	 * mWhichShow between 1 and 2, shows the icon of the side not displayed, and rebuilds the
	 * pager.
	 */
	private void setActionbar() {
		mActionBar = this.getActionBar();
		LinearLayout lActionbarMain = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.pages_action_bar, null);

		FrameLayout lFrameBackButton = (FrameLayout) lActionbarMain
				.findViewById(R.id.frameLayout_BackButton);
		lFrameBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnFunction();
			}
		});
		mActionBarMore = (LinearLayout) lActionbarMain.findViewById(R.id.LinearLayout_more);

		mActionBarMoreSetting = (ImageView) lActionbarMain.findViewById(R.id.imageView_more);
		mActionBarMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsCanAddCardNegative) {
					mIsActionBarMoreSetting = true;
					showPopWindow(0);
				} else {
					if (Card.queryCardExist(mCardID, 1)) {

						if (mCardCount.get(mUserSelectPosition).mWhichShow == 1) {
							mCardCount.get(mUserSelectPosition).mWhichShow = 2;
							mActionBarMoreSetting.setImageResource(R.drawable.positive);
						} else {
							mCardCount.get(mUserSelectPosition).mWhichShow = 1;
							mActionBarMoreSetting.setImageResource(R.drawable.negative);
						}
						resetViewPager();
					}
				}
			}
		});
		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(lActionbarMain, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			// ColorDrawable(0) is fully transparent, which hides the default icon.
			mActionBar.setIcon(new ColorDrawable(0));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}

	/**
	 * Ignores null or empty paths and missing files. The result of delete is not checked.
	 */
	private void deleteTheFile(String aPath) {
		if (aPath != null && aPath.length() > 0) {
			File lFile = new File(aPath);
			if (lFile.exists()) {
				lFile.delete();
			}
		}
	}

	/**
	 * Brings the picked image to DestPath. If the sample size for a 1600x1200 target is above 1,
	 * or the image has over 2,000,000 pixels, the native resizer writes it and true is returned. A
	 * 4000x3000 image (12,000,000 pixels) always takes this route. Otherwise the bytes are copied
	 * as they are.
	 */
	private boolean copyFile(String aSourcePath, String DestPath) {
		BitmapFactory.Options lOptions = BitmapUtil.getSizeOptions(aSourcePath);
		int lKSize = BitmapUtil.computeSampleSize(lOptions.outWidth, lOptions.outHeight, 1600, 1200);

		if (lKSize > 1 || (lOptions.outWidth * lOptions.outHeight > 2000000)) {
			JNISDK.JpegFileResize(aSourcePath.getBytes(), lKSize, 1600, DestPath.getBytes());

		} else {
			try {
				mSourceFile = new FileInputStream(aSourcePath);
				mDestinationFile = new FileOutputStream(DestPath, true);
				// The return value follows CommonUtility.copyFile, and both streams are closed on
				// either branch.
				if (!CommonUtility.copyFile(mSourceFile, mDestinationFile)) {
					mDestinationFile.close();
					mSourceFile.close();
					return false;
				} else {
					mDestinationFile.close();
					mSourceFile.close();
				}
			} catch (FileNotFoundException e) {
				try {
					if (mSourceFile != null) {
						mSourceFile.close();
					}

					if (mDestinationFile != null) {
						mDestinationFile.close();
					}
					return false;
				} catch (IOException e1) {
					e1.printStackTrace();
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (mSourceFile != null) {
						mSourceFile.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					if (mDestinationFile != null) {
						mDestinationFile.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle lBundle;
		int lCode;

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Picker result. While the card exists, the first picked path, if not empty, is copied
			// over the target side. If the card is gone, both images are deleted, the state is
			// reset to no image, and the method returns early.
			case mYourResultCode:
				// Backing out of the picker or the image process returns no data.
				if (data == null) {
					break;
				}
				if (Card.queryCardExist(mCardID, 1)) {
					mFEResult = (FEResult) data.getSerializableExtra("FERESULT");
					if (mFEResult.mAllPath != null) {
						if (!mFEResult.mAllPath[0].equals("")) {
							new CopyCardAsyncTask().execute();
						}
					}
				} else {
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
					mCardCount.get(mUserSelectPosition).mWhichShow = 0;

					mIsCanAddCardNegative = false;
					mIsCanAddCardPositive = true;
					mIsCanSwitchPositive = false;
					mIsCanSwitchNegative = false;
					resetViewPager();
					resetAllStatus();
					return;
				}

				break;

			// Image-process result. Codes 1, 2 and 5 show the not-found message and 4 shows the
			// processing-failure message. On 0 the pager and flags are refreshed before the side
			// is decided, so the flags describe the files as they are now.
			case 1000:
				// Backing out of the picker or the image process returns no data.
				if (data == null) {
					break;
				}
				if (Card.queryCardExist(mCardID, 1)) {
					lBundle = data.getExtras();
					lCode = lBundle.getInt("JUDGE_CODE_ID");
					switch (lCode) {
						case 1:
							Toast.makeText(this, getResources().getString(R.string.Tip_not_found_file), Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(this, getResources().getString(R.string.Tip_not_found_file), Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(this, getResources().getString(R.string.Tip_image_process_fail), Toast.LENGTH_SHORT).show();
							break;
						case 5:
							Toast.makeText(this, getResources().getString(R.string.Tip_not_found_file), Toast.LENGTH_SHORT).show();
							break;
						case 0:
							resetViewPager();
							resetAllStatus();
							// IMAGE_PROCESS_TYPE defaults to 0. Only types 2 and 3 clear the
							// stored rectangle fields of the processed side.
							int imageProcessType = lBundle.getInt("IMAGE_PROCESS_TYPE", 0);
							// With both sides present, mWhichShow 1 means the front was processed
							// (true) and anything else means the back (false). With only one side
							// present, the front is always assumed.
							if (mIsCanSwitchPositive && mIsCanSwitchNegative) {
								if (mCardCount.get(mUserSelectPosition).mWhichShow == 1) {
									if (imageProcessType == 2 || imageProcessType == 3) {
										CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
									}
									if (mSyncRequired) {
										Sync.updateSyncContactImage(mCardID, true);
									}
								} else {
									if (imageProcessType == 2 || imageProcessType == 3) {
										CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
									}
									if (mSyncRequired) {
										Sync.updateSyncContactImage(mCardID, false);
									}
								}
							} else {
								if (imageProcessType == 2 || imageProcessType == 3) {
									CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
								}
								if (mSyncRequired) {
									Sync.updateSyncContactImage(mCardID, true);
								}
							}

							// Tells receivers of "com.zenvetia.update" which card changed. A
							// failure to send is only logged.
							String[] lXmlModified = new String[1];

							lXmlModified[0] = mCardID;
							Intent lIntentModified = new Intent();
							lIntentModified.setAction("com.zenvetia.update");
							lIntentModified.putExtra("card_modified", lXmlModified);
							try {
								sendBroadcast(lIntentModified);
							} catch (Exception lException) {
								PPLog.debugLog("20190402", lException.getMessage(), lException);
							}

							break;

						default:
							break;
					}
				} else {
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
					mCardCount.get(mUserSelectPosition).mWhichShow = 0;

					mIsCanAddCardNegative = false;
					mIsCanAddCardPositive = true;
					mIsCanSwitchPositive = false;
					mIsCanSwitchNegative = false;
					resetViewPager();
					resetAllStatus();
					return;
				}


				break;

			// Camera result. Only JUDGE_CODE_ID 0 is acted on. In add mode the new image becomes
			// the shown side: the back (2) when only the front existed, the front (1) when neither
			// did. In replace mode the shown side's rectangle fields are cleared.
			case 2003:
				if (data != null) {
					// 拍照成功
					if (data.hasExtra("JUDGE_CODE_ID")) {
						lBundle = data.getExtras();
						lCode = lBundle.getInt("JUDGE_CODE_ID");
						switch (lCode) {
							case 0:
								if (Card.queryCardExist(mCardID, 1)) {
									if (mIsActionBarMoreSetting) {
										if (mIsCanAddCardNegative && !mIsCanAddCardPositive) {
											mCardCount.get(mUserSelectPosition).mWhichShow = 2;
											if (mSyncRequired) {
												Sync.updateSyncContactImage(mCardID, false);
											}
										} else if (mIsCanAddCardNegative && mIsCanAddCardPositive) {
											mCardCount.get(mUserSelectPosition).mWhichShow = 1;
											if (mSyncRequired) {
												Sync.updateSyncContactImage(mCardID, true);
											}
										}
									} else {
										int lWhichShow = mCardCount.get(mUserSelectPosition).mWhichShow;
										switch (lWhichShow) {
											case 1:
												if (mSyncRequired) {
													Sync.updateSyncContactImage(mCardID, true);
												}
												CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
												break;
											case 2:
												if (mSyncRequired) {
													Sync.updateSyncContactImage(mCardID, false);
												}
												CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
												break;
										}
									}
									resetViewPager();
									resetAllStatus();

									String[] lXmlAdded = new String[1];

									lXmlAdded[0] = mCardID;
									Intent lIntentAdded = new Intent();
									lIntentAdded.setAction("com.zenvetia.update");
									lIntentAdded.putExtra("card_modified", lXmlAdded);
									try {
										sendBroadcast(lIntentAdded);
									} catch (Exception lException) {
										PPLog.debugLog("20190402", lException.getMessage(), lException);
									}
								} else {
									FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
									FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
									mCardCount.get(mUserSelectPosition).mWhichShow = 0;
									mIsCanAddCardNegative = false;
									mIsCanAddCardPositive = true;
									mIsCanSwitchPositive = false;
									mIsCanSwitchNegative = false;
									resetViewPager();
									resetAllStatus();
									return;
								}
								break;
						}

					}
				}
				break;
		}
	}

	/**
	 * Builds a fresh adapter over mCardCount each time and re-attaches the page listener. If
	 * mUserSelectPosition is out of range, page 0 is shown but mUserSelectPosition itself is left
	 * unchanged.
	 */
	private void resetViewPager() {
		mAdapter = new PagesViewItemAdapter(getSupportFragmentManager(), mCardCount);
		mPagesViewPager.setAdapter(mAdapter);
		mPagesViewPager.setOnPageChangeListener(new GuidePageChangeListener());
		if (mUserSelectPosition < mCardCount.size()) {
			mPagesViewPager.setCurrentItem(mUserSelectPosition);
		} else {
			mPagesViewPager.setCurrentItem(0);
		}
		mPagesViewPager.invalidate();
	}

	/**
	 * Turns the flags from checkCardStatus into UI state. With both sides present, the buttons are
	 * enabled and the action-bar icon names the side not shown. With none, mWhichShow is forced to
	 * 0 and the add-front icon is set. With only the front, the buttons are enabled and the add
	 * icon is set.
	 */
	private void resetAllStatus() {
		checkCardStatus();
		if (mIsCanSwitchPositive && mIsCanSwitchNegative) {
			setUI();
			if (mCardCount.get(mUserSelectPosition).mWhichShow == 1) {
				mActionBarMoreSetting.setImageResource(R.drawable.negative);
			} else {
				mActionBarMoreSetting.setImageResource(R.drawable.positive);
			}

		} else if (mIsCanAddCardNegative && mIsCanAddCardPositive) {
			mCardCount.get(mUserSelectPosition).mWhichShow = 0;
			mActionBarMoreSetting.setImageResource(R.drawable.cardviewer_add_font_card_selector);
		} else if (mIsCanAddCardNegative && !mIsCanAddCardPositive) {
			setUI();
			mActionBarMoreSetting.setImageResource(R.drawable.add);
		}
	}

	/**
	 * Sets the four flags from which files exist for the selected entry. If only the back file
	 * exists, no branch matches and the flags keep their previous values.
	 */
	private void checkCardStatus() {
		if (checkFileExist(mCardCount.get(mUserSelectPosition).mPositiveCard)
				&& checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard)) {
			mIsCanSwitchPositive = true;
			mIsCanSwitchNegative = true;
			mIsCanAddCardNegative = false;
			mIsCanAddCardPositive = false;
		} else if (!checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard) && checkFileExist(mCardCount.get(mUserSelectPosition).mPositiveCard)) {

			mIsCanSwitchPositive = false;
			mIsCanSwitchNegative = false;
			mIsCanAddCardNegative = true;
			mIsCanAddCardPositive = false;
		} else if (!checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard)
				&& !checkFileExist(mCardCount.get(mUserSelectPosition).mPositiveCard)) {
			mIsCanSwitchPositive = false;
			mIsCanSwitchNegative = false;

			mIsCanAddCardNegative = true;
			mIsCanAddCardPositive = true;
		}
	}

	/**
	 * Gives all four bottom buttons the same background colour and enables them.
	 */
	private void setUI() {
		mLinearLayoutTurnLeft.setBackgroundColor(this.getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));
		mLinearLayoutTurnRight.setBackgroundColor(this.getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));
		mLinearLayoutReplace.setBackgroundColor(this.getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));
		mLinearLayoutMore.setBackgroundColor(this.getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));

		mLinearLayoutMore.setEnabled(true);
		mLinearLayoutReplace.setEnabled(true);
		mLinearLayoutTurnLeft.setEnabled(true);
		mLinearLayoutTurnRight.setEnabled(true);
	}

	/**
	 * Returns false without touching the disk when StringUtil.isValid rejects the path.
	 */
	private boolean checkFileExist(String aPath) {
		if (StringUtil.isValid(aPath)) {
			File lFile = new File(aPath);
			return lFile.exists();
		}
		return false;
	}

	/**
	 * Rebuilds the pager for the new configuration. For portrait or landscape, it notes which
	 * popups were open, closes them, reapplies the popup settings and reopens them 300 ms later
	 * against the same anchors, here with x offset 0 in action-bar mode too. Other orientations
	 * skip the popup handling.
	 */
	@Override
	public void onConfigurationChanged(Configuration aNewConfig) {
		mAdapter = new PagesViewItemAdapter(getSupportFragmentManager(), mCardCount);
		mPagesViewPager.setAdapter(mAdapter);
		mPagesViewPager.setCurrentItem(mUserSelectPosition);

		switch (getScrOrientation()) {
			case Configuration.ORIENTATION_LANDSCAPE:
				boolean lIsAddPopShowing = false;
				if (mAddPopWindow != null && mAddPopWindow.isShowing()) {
					lIsAddPopShowing = true;
				}

				boolean lIsMorePopShowing = false;
				if (mMorePopWindow != null && mMorePopWindow.isShowing()) {
					lIsMorePopShowing = true;
				}

				dismissProDialog();

				setPopWindowsWidthAndHeight(Configuration.ORIENTATION_LANDSCAPE, 0);

				if (lIsAddPopShowing) {
					if (mIsActionBarMoreSetting) {
						mPopHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								int lXOffset = 0;
								int lYOffset = (int) getResources().getDimension(R.dimen.pop_process_view_height);

								mAddPopWindow.showAsDropDown(mActionBarMoreSetting, lXOffset,
										lYOffset);
							}
						}, 300);
					} else {
						mPopHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								int lXOffset = 0;
								int lYOffset = (int) getResources().getDimension(R.dimen.pop_process_view_height);

								mAddPopWindow.showAsDropDown(mLinearLayoutMore, lXOffset, lYOffset);
							}
						}, 300);
					}
				}

				if (lIsMorePopShowing) {
					mPopHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							int lXOffset = 0;
							int lYOffset = (int) getResources().getDimension(R.dimen.pop_process_view_height);

							mMorePopWindow.showAsDropDown(mLinearLayoutMore, lXOffset, lYOffset);
						}
					}, 300);
				}
				break;

			case Configuration.ORIENTATION_PORTRAIT:
				boolean lIsAddPopShowing2 = false;
				if (mAddPopWindow != null && mAddPopWindow.isShowing()) {
					lIsAddPopShowing2 = true;
				}

				boolean lIsMorePopShowing2 = false;
				if (mMorePopWindow != null && mMorePopWindow.isShowing()) {
					lIsMorePopShowing2 = true;
				}

				dismissProDialog();

				setPopWindowsWidthAndHeight(Configuration.ORIENTATION_PORTRAIT, 0);

				if (lIsAddPopShowing2) {
					if (mIsActionBarMoreSetting) {
						mPopHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								int lXOffset = 0;
								int lYOffset = (int) getResources().getDimension(
										R.dimen.pop_process_view_height);

								mAddPopWindow.showAsDropDown(mActionBarMoreSetting, lXOffset,
										lYOffset);
							}
						}, 300);
					} else {
						mPopHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								int lXOffset = 0;
								int lYOffset = (int) getResources().getDimension(
										R.dimen.pop_process_view_height);

								mAddPopWindow.showAsDropDown(mLinearLayoutMore, lXOffset, lYOffset);
							}
						}, 300);
					}
				}

				if (lIsMorePopShowing2) {
					mPopHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							int lXOffset = 0;
							int lYOffset = (int) getResources().getDimension(
									R.dimen.pop_process_view_height);

							mMorePopWindow.showAsDropDown(mLinearLayoutMore, lXOffset, lYOffset);
						}
					}, 300);
				}
				break;

			default:
				break;
		}

		super.onConfigurationChanged(aNewConfig);
	}

	/**
	 * On a first start the card ID comes from the intent. On recreation it comes from saved state
	 * together with the last FEResult. The card list, however, is always read from the starting
	 * intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_viewer_main);

		mCardID = null;
		mFEResult = null;

		if (savedInstanceState == null) {
			if (getIntent() != null) {
				mCardID = getIntent().getStringExtra(INTENT_ID_CARD_ID);
			}
		} else {
			mCardID = savedInstanceState.getString("mCardID", null);
			mFEResult = (FEResult) savedInstanceState.getSerializable("mFEResult");
		}

		CardViewerPref lPrefs = (CardViewerPref) getIntent().getSerializableExtra("CARDVIEWER");
		if (lPrefs.mPath != null) {
			mCardCount = lPrefs.mPath;
		}

		if (mLoadingDialog == null) {
			// The loading dialog cannot be cancelled by the user. The tasks show it in
			// onPreExecute and close it through their results.
			mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}

		// Receives the results of the three tasks on the main thread. Every message first checks
		// that the card still exists and, if not, deletes both images and resets to the no-image
		// state, before the message-specific step runs.
		mCardViewerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Card.queryCardExist(mCardID, 1)) {
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
					mCardCount.get(mUserSelectPosition).mWhichShow = 0;

					mIsCanAddCardNegative = false;
					mIsCanAddCardPositive = true;
					mIsCanSwitchPositive = false;
					mIsCanSwitchNegative = false;
					resetViewPager();
					resetAllStatus();
				}

				if (msg.what == R.id.get_all_path) {
					resetViewPager();
				} else if (msg.what == R.id.load_image) {
					// In add mode the new file at mTempPath becomes the added side and is shown:
					// the back when only the front existed, the front when neither did.
					if (mIsActionBarMoreSetting) {
						if (mIsCanAddCardNegative && !mIsCanAddCardPositive) {
							mCardCount.get(mUserSelectPosition).mNegativeCard = mTempPath;
							mCardCount.get(mUserSelectPosition).mWhichShow = 2;
						} else if (mIsCanAddCardNegative && mIsCanAddCardPositive) {
							mCardCount.get(mUserSelectPosition).mPositiveCard = mTempPath;
							mCardCount.get(mUserSelectPosition).mWhichShow = 1;
						}
					}

					resetViewPager();
					resetAllStatus();
				} else if (msg.what == R.id.delete_card) {
					resetViewPager();
					resetAllStatus();
					// Ends the loading dialog that DeleteCardAsyncTask opened, since its
					// onPostExecute does not close it.
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
				} else if (msg.what == R.id.replace_fail) {
					// Only when the chosen file and mTempPath are the same path and the file is
					// gone does the shown side step back: front goes to none, back goes to front.
					if (!mIsActionBarMoreSetting) {
						if (mFEResult.mAllPath[0].equals(mTempPath) && !new File(mTempPath).exists()) {
							int lWhichShow = mCardCount.get(mUserSelectPosition).mWhichShow;
							switch (lWhichShow) {
								case 1:
									mCardCount.get(mUserSelectPosition).mWhichShow = 0;
									break;
								case 2:
									mCardCount.get(mUserSelectPosition).mWhichShow = 1;
									break;
							}
						}
					}
				}
				super.handleMessage(msg);
			}
		};
		init();
	}

	/**
	 * Deletes each entry's mVirtualCard file, but only when returnFunction left through its
	 * non-empty-card path and set mIsFinish.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIsFinish) {
			for (CardCount cardCount : mCardCount) {
				if (cardCount.mVirtualCard != null && cardCount.mVirtualCard.length() > 0) {
					File lFile = new File(cardCount.mVirtualCard);
					if (lFile.exists()) {
						lFile.delete();
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the card ID and the picker result across recreation, so a copy or replace-fail
		// message can still read mFEResult afterwards.
		outState.putString("mCardID", mCardID);
		outState.putSerializable("mFEResult", mFEResult);
	}

	/**
	 * Copies the first picked image over the target side's file in the background, then updates
	 * sync and rectangle data on the main thread. It reports load_image or replace_fail to
	 * mCardViewerHandler.
	 */
	class CopyCardAsyncTask extends AsyncTask<Void, Integer, String> {
		CopyCardAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... urls) {
			//刪除舊檔案
			if (!mIsActionBarMoreSetting) {
				// In replace mode the target is the shown side's path. For mWhichShow 0, and in
				// add mode when neither add case matches, mTempPath keeps its previous value.
				int lWhichShow = mCardCount.get(mUserSelectPosition).mWhichShow;
				switch (lWhichShow) {
					case 1:
						mTempPath = mCardCount.get(mUserSelectPosition).mPositiveCard;
						break;
					case 2:
						mTempPath = mCardCount.get(mUserSelectPosition).mNegativeCard;
						break;
				}
			} else {
				if (mIsCanAddCardNegative && !mIsCanAddCardPositive) {
					mTempPath = mCardCount.get(mUserSelectPosition).mNegativeCard;
				} else if (mIsCanAddCardNegative && mIsCanAddCardPositive) {
					mTempPath = mCardCount.get(mUserSelectPosition).mPositiveCard;
				}
			}

			// copyFile opens the destination in append mode, so the old image is moved aside
			// first and restored if the copy does not succeed. Without this step the new bytes
			// would be written after the old file's content.
			File lOldFile = new File(mTempPath);
			File lBackupFile = new File(mTempPath + ".bak");
			// When a side is being added, the file may not exist yet, so nothing is moved and the
			// later backup delete finds no file.
			lOldFile.renameTo(lBackupFile);

			if (!copyFile(mFEResult.mAllPath[0], mTempPath)) {
				deleteTheFile(mTempPath);
				lBackupFile.renameTo(lOldFile);
				return "fail";
			}
			deleteTheFile(lBackupFile.getPath());
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			// A successful copy of the shown side clears its rectangle fields. Adding a side only
			// touches sync. If the card is gone, the entry is set to show nothing.
			if (result.equals("ok")) {
				if (Card.queryCardExist(mCardID, 1)) {
					if (!mIsActionBarMoreSetting) {
						int lWhichShow = mCardCount.get(mUserSelectPosition).mWhichShow;
						switch (lWhichShow) {
							case 1:
								if (mSyncRequired) {
									Sync.updateSyncContactImage(mCardID, true);
								}
								CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
								break;
							case 2:
								if (mSyncRequired) {
									Sync.updateSyncContactImage(mCardID, false);
								}
								CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
								break;
						}
					} else {
						if (mIsCanAddCardNegative && !mIsCanAddCardPositive) {
							if (mSyncRequired) {
								Sync.updateSyncContactImage(mCardID, false);
							}
						} else if (mIsCanAddCardNegative && mIsCanAddCardPositive) {
							if (mSyncRequired) {
								Sync.updateSyncContactImage(mCardID, true);
							}
						}
					}
				} else {
					mCardCount.get(mUserSelectPosition).mWhichShow = 0;
				}

				Message lMessage = new Message();
				lMessage.what = R.id.load_image;
				mCardViewerHandler.sendMessage(lMessage);

				String[] lXmlModified = new String[1];
				lXmlModified[0] = mCardID;
				Intent lIntentModified = new Intent();
				lIntentModified.setAction("com.zenvetia.update");
				lIntentModified.putExtra("card_modified", lXmlModified);
				try {
					sendBroadcast(lIntentModified);
				} catch (Exception lException) {
					PPLog.debugLog("20190402", lException.getMessage(), lException);
				}
			} else if (result.equals("fail")) {
				Message lMessage = new Message();
				lMessage.what = R.id.replace_fail;
				mCardViewerHandler.sendMessage(lMessage);
			}

			// The dialog is closed for both results, after the handler message has been queued.
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
	}

	/**
	 * Rotates the shown side's JPEG in place through the native library, then marks that side for
	 * sync and clears its rectangle fields. doInBackground always returns "ok".
	 */
	class RotateCardAsyncTask extends AsyncTask<Void, Integer, String> {
		RotateCardAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... urls) {
			// Yields mUserSelectPosition when it is a valid index and 0 otherwise. For example,
			// with 3 entries and position 5 the first entry is used.
			int lUserSelectPosition = 0;
			for (int i = 0; i < mCardCount.size(); i++) {
				if (mUserSelectPosition == i) {
					lUserSelectPosition = i;
					break;
				}
			}

			// 1表示正面, 2表示反面
			String path = "";
			int lWhichShow = mCardCount.get(lUserSelectPosition).mWhichShow;
			switch (lWhichShow) {
				// For 0 the path stays empty and mRawImage keeps whatever buffer it last held.
				case 0:
					break;
				case 1:
					mRawImage = CommonUtility.getJpegBuffer(mCardCount.get(lUserSelectPosition).mPositiveCard);
					path = mCardCount.get(lUserSelectPosition).mPositiveCard;
					break;
				case 2:
					mRawImage = CommonUtility.getJpegBuffer(mCardCount.get(lUserSelectPosition).mNegativeCard);
					path = mCardCount.get(lUserSelectPosition).mNegativeCard;
					break;
			}

			// 旋轉圖片
			if (mIsTurnRight) {
				// Right passes 90 and left passes 270. The rotated image is written back to the
				// same side's path.
				JNISDK.JpegBufferRotation(mRawImage, 90, path.getBytes());
			}else
			{
				JNISDK.JpegBufferRotation(mRawImage, 270, path.getBytes());
			}

			if (Card.queryCardExist(mCardID, 1)) {
				lWhichShow = mCardCount.get(lUserSelectPosition).mWhichShow;
				switch (lWhichShow) {
					case 1:
						if (mSyncRequired) {
							Sync.updateSyncContactImage(mCardID, true);
						}
						CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
						break;
					case 2:
						if (mSyncRequired) {
							Sync.updateSyncContactImage(mCardID, false);
						}
						CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
						break;
				}
			} else {
				mCardCount.get(mUserSelectPosition).mWhichShow = 0;
			}

			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				Card.queryCardExist(mCardID, 1);
				Message lMessage = new Message();
				lMessage.what = R.id.get_all_path;
				mCardViewerHandler.sendMessage(lMessage);

				// The dialog is only dismissed while the activity is not finishing. The update
				// broadcast below is sent whatever the result.
				if (mLoadingDialog.isShowing() && !CardViewerMain.this.isFinishing()) {
					mLoadingDialog.dismiss();
				}
			}

			String[] lXmlModified = new String[1];
			lXmlModified[0] = mCardID;
			Intent lIntentModified = new Intent();
			lIntentModified.setAction("com.zenvetia.update");
			lIntentModified.putExtra("card_modified", lXmlModified);
			try {
				sendBroadcast(lIntentModified);
			} catch (Exception lException) {
				PPLog.debugLog("20190402", lException.getMessage(), lException);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
	}

	/**
	 * Tracks the page the user settles on. Only the idle state is handled, so the selection and
	 * flags update once a swipe has fully stopped.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int aState) {
			if (aState == ViewPager.SCROLL_STATE_IDLE) {
				long lNowTime = System.currentTimeMillis();
				int lIndex = mPagesViewPager.getCurrentItem();

				// Staying on the first page, or staying on the last page, for more than 1000 ms
				// since mPrevTime resets mPrevTime to now. For example, idle on page 0 twice, 1500
				// ms apart, updates it.
				if (lIndex == 0 && mPrevIndex == 0) {
					if (lNowTime - mPrevTime > 1000) {
						if (mPagesViewPager.getCurrentItem() == 0) {
							mPrevTime = lNowTime;
						}
					}
				} else if ((lIndex == mPrevIndex) && lIndex == mCardCount.size() - 1) {
					if (lNowTime - mPrevTime > 1000) {
						mPrevTime = lNowTime;
					}
				}

				// From here on, every action targets the settled page.
				mUserSelectPosition = lIndex;
				mPrevIndex = lIndex;

				resetAllStatus();
			}
		}

		@Override
		public void onPageScrolled(int aPosition, float aPositionOffset, int aPositionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	/**
	 * Deletes the shown side of the selected entry. Deleting the front moves an existing back file
	 * onto the front path and shows it, or else leaves no image. Deleting the back shows the
	 * front. The recognised-language record is rewritten in each case.
	 */
	class DeleteCardAsyncTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... urls) {
			for (int i = 0; i < mCardCount.size(); i++) {
				if (mUserSelectPosition == i) {
					int lWhichShow = mCardCount.get(mUserSelectPosition).mWhichShow;
					switch (lWhichShow) {
						case 1:
							deleteTheFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
							DBManager.mBatch.deleteBatchCardField(mCardID);
							// The back file is renamed to the front's path, so the remaining image
							// becomes the front, and both sides are marked for sync.
							if (checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard)) {
								new File(mCardCount.get(mUserSelectPosition).mNegativeCard)
										.renameTo(new File(mCardCount.get(mUserSelectPosition).mPositiveCard));
								mCardCount.get(mUserSelectPosition).mWhichShow = 1;

								if (mSyncRequired) {
									Sync.updateSyncContactImage(mCardID, true);
								}

								if (mSyncRequired) {
									Sync.updateSyncContactImage(mCardID, false);
								}
								CardModel model = DBManager.mCard.querySimpleCard(CardViewerMain.this, mCardID);
								DBManager.mCard.updateCardRecognizedLang(mCardID, model.mRearRecognizedLang, String
										.valueOf(AppPreferenceManager.getRecognizeLanguage(CardViewerMain.this, true)));
							} else {
								if (mSyncRequired) {
									Sync.updateSyncContactImage(mCardID, true);
								}
								mCardCount.get(mUserSelectPosition).mWhichShow = 0;
								DBManager.mCard.updateCardRecognizedLang(mCardID, String.valueOf(AppPreferenceManager
												.getRecognizeLanguage(CardViewerMain.this, false))
										, String.valueOf(AppPreferenceManager.getRecognizeLanguage(CardViewerMain.this, true)));
							}
							break;
						case 2:
							CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
							deleteTheFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
							mCardCount.get(mUserSelectPosition).mWhichShow = 1;

							if (mSyncRequired) {
								Sync.updateSyncContactImage(mCardID, false);
							}

							DBManager.mCard.updateCardRecognizedLang(mCardID, null,
									String.valueOf(AppPreferenceManager.getRecognizeLanguage(CardViewerMain.this, true)));
							break;
					}
				}
				// This broadcast sits inside the loop, so it is sent once per entry in mCardCount.
				String[] lXmlDeleted = new String[1];
				lXmlDeleted[0] = mCardID;
				Intent lIntentDeleted = new Intent();
				lIntentDeleted.setAction("com.zenvetia.update");
				lIntentDeleted.putExtra("card_modified", lXmlDeleted);
				try {
					sendBroadcast(lIntentDeleted);
				} catch (Exception lException) {
					PPLog.debugLog("20190402", lException.getMessage(), lException);
				}
			}

			return "ok";
		}

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				// If the card is gone, the entry shows nothing. The delete_card message then
				// rebuilds the pager and closes the loading dialog.
				if (!Card.queryCardExist(mCardID, 1)) {
					mCardCount.get(mUserSelectPosition).mWhichShow = 0;
				}

				Message lMessage = new Message();
				lMessage.what = R.id.delete_card;
				mCardViewerHandler.sendMessage(lMessage);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
	}

	/**
	 * Uses the configured orientation. When it is undefined, it compares the display's sides:
	 * equal gives SQUARE, taller gives PORTRAIT (for example 1080x1920), and otherwise LANDSCAPE.
	 */
	private int getScrOrientation() {
		int lOri = this.getResources().getConfiguration().orientation;

		if (lOri == Configuration.ORIENTATION_UNDEFINED) {
			Display getOrient = getWindowManager().getDefaultDisplay();
			if (getOrient.getWidth() == getOrient.getHeight()) {
				lOri = Configuration.ORIENTATION_SQUARE;
			} else {
				if (getOrient.getWidth() < getOrient.getHeight()) {
					lOri = Configuration.ORIENTATION_PORTRAIT;
				} else {
					lOri = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}
		return lOri;
	}

	/**
	 * Closes whichever of the two popups is showing.
	 */
	private void dismissProDialog() {
		if (mAddPopWindow != null) {
			if (mAddPopWindow.isShowing()) {
				mAddPopWindow.dismiss();
			}
		}

		if (mMorePopWindow != null) {
			if (mMorePopWindow.isShowing()) {
				mMorePopWindow.dismiss();
			}
		}
	}

	private void setPopWindowsWidthAndHeight(int aOrientation, int aWhich) {
		mAddPopWindow.setFocusable(true);
		mAddPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mAddPopWindow.setOutsideTouchable(true);

		mMorePopWindow.setFocusable(true);
		mMorePopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mMorePopWindow.setOutsideTouchable(true);
	}


	/**
	 * The back key is consumed and handled the same way as the action-bar back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				returnFunction();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaves the viewer. The thumbnail is deleted first in every case. A card with no completed
	 * record, or one CardModelManager.isEmptyCard reports empty, brings up a non-cancellable
	 * dialog. Otherwise the card list is returned with JUDGE_CODE_ID 3 and the activity finishes.
	 */
	private void returnFunction() {
		boolean isEmptyCard;
		CardModel lCardModel = DBManager.mCard.queryCompletedCard(this, mCardID);
		if (lCardModel != null) {
			isEmptyCard = CardModelManager.isEmptyCard(mCardID, lCardModel.mNormalizedFields);
		} else {
			isEmptyCard = true;
		}

		ImageManager.deleteThumbnail(mCardID);

		if (isEmptyCard) {
			new AlertDialog.Builder(this, R.style.WCSF_DialogStyle).setCancelable(false)
					.setMessage(R.string.Tip_AskDeleteCardOrNot)
					.setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Removes the card record, its sync contact and all its images, and
							// announces it with "card_deleted" instead of "card_modified".
							// mIsFinish is not set on this path, so onDestroy leaves the virtual
							// card files.
							DBManager.mCard.deleteCompletedCard(mCardID);
							if (mSyncRequired) {
								Sync.deleteSyncContact(mCardID);
							}
							ImageManager.deleteCardAllImage(mCardID);

							String[] lDeletedXml = new String[1];
							lDeletedXml[0] = mCardID;
							Intent lIntentDeleteCard = new Intent();
							lIntentDeleteCard.setAction("com.zenvetia.update");
							lIntentDeleteCard.putExtra("card_deleted", lDeletedXml);
							try {
								sendBroadcast(lIntentDeleteCard);
							} catch (Exception lException) {
								PPLog.debugLog("20190402", lException.getMessage(), lException);
							}

							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("JUDGE_CODE_ID", 3);
							bundle.putSerializable("CARDVIEWER",
									new CardViewerPref(mCardCount));
							intent.putExtras(bundle);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}

					}).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// Staying in the viewer still deletes the images if the card has
							// meanwhile disappeared.
							if (!Card.queryCardExist(mCardID, 1)) {
								ImageManager.deleteCardAllImage(mCardID);
							}
						}
					}).show();
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("JUDGE_CODE_ID", 3);
			bundle.putSerializable("CARDVIEWER", new CardViewerPref(mCardCount));
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);

			finish();
			// finish() only schedules destruction, so onDestroy runs later and sees this flag.
			mIsFinish = true;
		}
	}
}
