/*
 * Binds a shared list of file entries (directories, plain files and images) to list rows, each
 * showing a name, a date, the containing folder, a checkbox and a selection order number. The
 * number is the entry's position in the chosen-path list, coloured by whether it is within the
 * external count limit. Image thumbnails decode in the background on the serial executor and are
 * cached per position in a Bitmap array. Each pending task is recorded, so a recycled row cancels
 * its stale load before it is rebound. The check-all and toggle methods change the setCheck flags
 * on the same list objects that getView reads.
 */
package com.zenvetia.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FEExternalFileAdapter extends BaseAdapter {
	private final String TAG = "FileExplorerLog";
	/**
	 * Per-position thumbnail cache; getView reallocates it whenever its length differs from the
	 * item count, and onPostExecute fills it.
	 */
	private Bitmap[] mBitmap = null;
	private Bitmap mLoadingIcon;
	private Context mContext;
	private ArrayList<FileExplorerMainActivity.fileItem> mFileItemArraylist;
	private ArrayList<FileExplorerMainActivity.chooseFilePath> mChooseFilePathArray;
	private LayoutInflater mInflater;
	private int mAdapterLayout;
	/**
	 * Holds the views of the row most recently bound, which is also the row setShowClickBox
	 * changes.
	 */
	private ViewTag mViewTag;
	private Message mMsg;
	private Handler mHandlerShowPic;
	private boolean mDynamicTextSize;
	/**
	 * Thumbnail loads still recorded for their rows, searched by ImageView so a recycled row can
	 * cancel its old load.
	 */
	private ArrayList<FERecordTask> mTasks;

	public FEExternalFileAdapter(Context aContext, ArrayList<FileExplorerMainActivity.fileItem> aFileItemArraylist, Handler aHandlerShowPic, ArrayList<FileExplorerMainActivity.chooseFilePath> aChooseFilePathArray, int aListviewId, int aAdapterLayout, boolean aDynamicTextSize) {
		mContext = aContext;
		mInflater = LayoutInflater.from(aContext);
		mFileItemArraylist = aFileItemArraylist;
		mHandlerShowPic = aHandlerShowPic;
		mChooseFilePathArray = aChooseFilePathArray;
		mDynamicTextSize = aDynamicTextSize;

		// A layout id of 0 falls back to the default row layout.
		if (aAdapterLayout != 0) {
			mAdapterLayout = aAdapterLayout;
		} else {
			mAdapterLayout = R.layout.file_adapter_layout;	
		}
		
		mTasks = new ArrayList<FERecordTask>();
		// Decoded once and shown in image rows while their thumbnail is still loading.
		mLoadingIcon = BitmapFactory.decodeResource(aContext.getResources(), FileExplorerMainActivity.mGlobalJpgBackgroundDrawable);
	}

	public int getCount() {
		return mFileItemArraylist.size();
	}

	public Object getItem(int position) {
		// Returns the entry's date string rather than the entry itself.
		return mFileItemArraylist.get(position).date;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		//prepare Bitmap
		if ((mBitmap == null) || (mBitmap.length != mFileItemArraylist.size())) {
			// Old thumbnails are recycled before the array is replaced, so its length always
			// equals the current item count that onPostExecute checks against.
			if (mBitmap != null) {
				for (int i = 0; i < mBitmap.length; i++) {
					if (mBitmap[i] != null) {
						mBitmap[i].recycle();
						mBitmap[i] = null;
					}
				}
				mBitmap = null;
			}
			mBitmap = new Bitmap[mFileItemArraylist.size()];
			for (int i = 0; i < mBitmap.length; i++)
				mBitmap[i] = null;
		}

		// Rows are inflated only when there is no view to recycle; their child views are looked up
		// once and kept in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mAdapterLayout, null);
			mViewTag = new ViewTag(
					(ImageView) convertView.findViewById(R.id.imageView_show_pic)
					,(TextView) convertView.findViewById(R.id.textView_file_name)
					,(TextView) convertView.findViewById(R.id.textView_file_date)
					,(CheckBox) convertView.findViewById(R.id.checkBox)
					,(TextView) convertView.findViewById(R.id.textView_select_count)
					,(TextView) convertView.findViewById(R.id.textView_forShowPath)
					,(RelativeLayout) convertView.findViewById(R.id.relativeLayout_adapter));
					
			convertView.setTag(mViewTag);
		} else {
			mViewTag = (ViewTag) convertView.getTag();
		}
		// The box only shows the setCheck flag and does not toggle itself; toggling goes through
		// setClickCheckBox.
		mViewTag.check.setClickable(false);
		int numbercount = -1;
		
		// Scanning from the end keeps the lowest matching index. If the path is at indices 1 and
		// 4, numbercount ends at 1 and "2" is shown; it stays -1 when the path isn't chosen.
		for ( int i = mChooseFilePathArray.size() -1	; i >= 0 ; i --) {
			if (mFileItemArraylist.get(position).path.equals(mChooseFilePathArray.get(i).usr_choosePath)) {
				numbercount = i;
			}
		}
		
		// getDimension returns pixels, hence COMPLEX_UNIT_PX.
		if (mDynamicTextSize == false) {
			//filexeplorer_listview_order_size
			mViewTag.fileorder.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_order_size));
			//filexeplorer_listview_file_name_size
			mViewTag.filename.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_name_size));
			//filexeplorer_listview_file_date_size
			mViewTag.filedate.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_date_size));
			//filexeplorer_listview_file_path_size
			mViewTag.showpath.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_path_size));
		}
		
		if (numbercount >= 0) {
			// An index below the maximum gets the normal colour, anything else the over-limit
			// colour. With a maximum of 3, index 3 shows "4" in the over colour; with no limit
			// every number uses the normal colour.
			if ((FileExplorerMainActivity.mHasCheckExAllLimit) && (FileExplorerMainActivity.mExternalFileNumberMaxCount > numbercount )) {
				mViewTag.fileorder.setText(""+ (numbercount + 1) );
				mViewTag.fileorder.setTextColor(mContext.getResources().getColor(R.color.fileexplorer_order_color));
				mViewTag.fileorder.setVisibility(View.VISIBLE);
			} else if ((FileExplorerMainActivity.mHasCheckExAllLimit) && (FileExplorerMainActivity.mExternalFileNumberMaxCount <= numbercount)) {
				mViewTag.fileorder.setText(""+ (numbercount + 1 ));
				mViewTag.fileorder.setTextColor(mContext.getResources().getColor(R.color.fileexplorer_order_over_color));
				mViewTag.fileorder.setVisibility(View.VISIBLE);
			} else if (FileExplorerMainActivity.mHasCheckExAllLimit == false) {
				mViewTag.fileorder.setText(""+ (numbercount + 1));
				mViewTag.fileorder.setTextColor(mContext.getResources().getColor(R.color.fileexplorer_order_color));
				mViewTag.fileorder.setVisibility(View.VISIBLE);
			}
		} else {
			mViewTag.fileorder.setVisibility(View.INVISIBLE);
		}
		
		mViewTag.iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMsg = new Message();
			    mMsg.what = R.id.show_external_pic;
				// The position comes from the tag set just below on each bind, so a recycled view
				// reports the row it now shows.
				mMsg.arg1 = (Integer)v.getTag();

				mHandlerShowPic.sendMessage(mMsg);
			}

		});

		mViewTag.check.setTag(position);
		mViewTag.iv.setTag(position);
		
		mViewTag.check.setFocusable(false);
		
		setShowClickBox(FileExplorerMainActivity.mChooseMode);
		
		// Hidden by default; only file and image rows show their folder, so a recycled directory
		// row never keeps an old path.
		mViewTag.showpath.setVisibility(View.INVISIBLE);
		
		// init set file icon
		removeUnUsedTask(mViewTag.iv);
		if (mFileItemArraylist.get(position).type.equals("dir")) {
			mViewTag.iv.setImageResource(FileExplorerMainActivity.mGlobalDirIconDrawable);
			mViewTag.check.setVisibility(View.GONE);
		} else if (mFileItemArraylist.get(position).type.equals("file")) {
			String mCurrentFolder = mFileItemArraylist.get(position).path;
			// Cuts the file name off, so "/sdcard/DCIM/a.jpg" shows "/sdcard/DCIM"; a path with no
			// slash is shown whole.
			int mtempValue = mFileItemArraylist.get(position).path.lastIndexOf("/");
			
			if (mtempValue != -1) {
				mCurrentFolder = mCurrentFolder.substring(0, mtempValue);
			}
			mViewTag.showpath.setText(mCurrentFolder);
			mViewTag.showpath.setVisibility(View.VISIBLE);
			mViewTag.iv.setImageResource(FileExplorerMainActivity.mGlobalFileIconDrawable);
		} else if (mFileItemArraylist.get(position).type.equals("image")) {
			//show path 
			String mCurrentFolder = mFileItemArraylist.get(position).path;
			int mtempValue = mFileItemArraylist.get(position).path.lastIndexOf("/");
			
			if (mtempValue != -1) {
				mCurrentFolder = mCurrentFolder.substring(0, mtempValue);
			}
			mViewTag.showpath.setText(mCurrentFolder);
			mViewTag.showpath.setVisibility(View.VISIBLE);
			
			removeUnUsedTask(mViewTag.iv);
			if (mBitmap != null) {
				// Uses a cached thumbnail if one exists. Otherwise it shows the loading icon and
				// queues a decode; the serial executor runs decodes one at a time.
				if(mBitmap[position] != null) {
					mViewTag.iv.setImageBitmap(mBitmap[position]);
				} else {
					mViewTag.iv.setImageBitmap(mLoadingIcon);
					ReadImageTask task = new ReadImageTask(mViewTag.iv,
							position);
					task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
					mTasks.add(new FERecordTask(position, task));
				}
			}
		}

		mViewTag.filename.setText(mFileItemArraylist.get(position).fileName);
		mViewTag.filedate.setText(mFileItemArraylist.get(position).date);

		mViewTag.check.setChecked(mFileItemArraylist.get(position).setCheck);
		// In mode 1 both the box and the order number are hidden, overriding what was set above.
		if (FileExplorerMainActivity.mChooseMode == 1)
		{
			mViewTag.check.setVisibility(View.INVISIBLE);
			mViewTag.fileorder.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class ViewTag {
		ImageView iv;
		TextView filename;
		TextView filedate;
		CheckBox check;
		TextView fileorder;
		TextView showpath;
		RelativeLayout relativeLayout_adapter;

		public ViewTag(ImageView aImageView, TextView aTextViewFileName,
				TextView aTextViewFileDate, CheckBox aCheckBox, TextView aFileOrder, TextView aShowPath, RelativeLayout aRelativeLayout_adapter) {
			this.iv = aImageView;
			this.filename = aTextViewFileName;
			this.filedate = aTextViewFileDate;
			this.check = aCheckBox;
			this.fileorder = aFileOrder;
			this.showpath = aShowPath;
			this.relativeLayout_adapter = aRelativeLayout_adapter;
		}
	}
	
	/**
	 * Mode 0 shows the box, mode 1 hides it, and other values leave it as it is; it acts only on
	 * the row last bound by getView.
	 */
	public void setShowClickBox(int aMode) {
		if (aMode == 0) {
			mViewTag.check.setVisibility(View.VISIBLE);
		} else if (aMode == 1) {
			mViewTag.check.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Checks every non-directory entry and unchecks directories.
	 */
	public void setCheckAllCheckList() {
		for (int i = 0; i < mFileItemArraylist.size(); i++) {
			if(mFileItemArraylist.get(i).type.equals("dir")) {
				mFileItemArraylist.get(i).setCheck = false;
			} else {
				mFileItemArraylist.get(i).setCheck = true;
			}
		}
	}

	/**
	 * Checks every entry, directories included.
	 */
	public void setSearchCheckAllCheckList() {
		for (int i = 0; i < mFileItemArraylist.size(); i++) {
			mFileItemArraylist.get(i).setCheck = true;
		}
	}
	
	public void setSearchCheckAllCheckListForLimit(int aMaxSearchCount, int aMode) {
		// Checks the first aMaxSearchCount entries of any type, so the count must not exceed the
		// list size.
		if (aMode == 1) {
			for (int i = 0; i < aMaxSearchCount; i++) {
				mFileItemArraylist.get(i).setCheck = true;
			}
		} else if (aMode == 0) {
			int count=0;
			// The trailing break makes this loop run at most once. It checks the first
			// aMaxSearchCount image or file entries, or all of them if there are fewer. A count of
			// 0 checks nothing.
			while (count != aMaxSearchCount) {
			
				for (int i = 0; i < mFileItemArraylist.size(); i++) {
					if (	(mFileItemArraylist.get(i).type.equals("image")) || (mFileItemArraylist.get(i).type.equals("file")) ) {
						mFileItemArraylist.get(i).setCheck = true;
						count = count + 1;
						if (count == aMaxSearchCount) {
							break;
						}
					}
				}
				break;
			}
		}

	}

	public void setClickCheckBox(int aPosition) {
		if (mFileItemArraylist.get(aPosition).setCheck == true) {
			mFileItemArraylist.get(aPosition).setCheck = false;
		} else {
			mFileItemArraylist.get(aPosition).setCheck = true;
		}
	}
	
	public void setClickCheckBoxToFalse(int aPosition) {
		mFileItemArraylist.get(aPosition).setCheck = false;
	}

	public void resetBitmap() {
		// Drops the cache without recycling it; the next getView allocates a fresh, empty array.
		if (mBitmap != null) {
			mBitmap = null;
		}
	}
	
	public void setRverseAllCheckList() {
		for (int i = 0; i < mFileItemArraylist.size(); i++) {
			mFileItemArraylist.get(i).setCheck = false;
		}
	}

	public ArrayList<FileExplorerMainActivity.fileItem> getBooleanArray() {
		// Returns the adapter's own list, so changes to it show in the rows.
		return this.mFileItemArraylist;
	}
	

	private Bitmap FEloadBitmapFromFile(String aFilePath, int aScreenWidth, int aScreenHeight) {
		Bitmap bitmap = null;
		File file = new File(aFilePath);
		if (file.exists()) {
			BitmapFactory.Options opt_load = new BitmapFactory.Options();
			// The first pass only reads the dimensions; they feed the sample size for the real
			// decode. RGB_565 uses two bytes per pixel.
			opt_load.inJustDecodeBounds = true;	
			BitmapFactory.decodeFile(aFilePath, opt_load);
			opt_load.inSampleSize = FEget2Square(FEgetScale(opt_load, aScreenWidth, aScreenHeight));
			opt_load.inJustDecodeBounds = false;
			opt_load.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(aFilePath,opt_load);
		}
		// Null if the file is missing or cannot be decoded.
		return bitmap;
	}
	
	private int FEgetScale(BitmapFactory.Options aOptions, int aScreenWidth, int aScreenHeight){
		 final int height = aOptions.outHeight;
		 final int width = aOptions.outWidth;
		 final int max = Math.max(width, height);
		 final int max_screen = Math.max(aScreenWidth, aScreenHeight);
		
		 
		 // Compares long side to long side and short side to short side and takes the larger
		 // ratio, rounded up. A 4000x3000 image into 50x50 gives max(80, 60) = 80.
		 final float scalemax = (float)max / max_screen;
		 
		 final int min = Math.min(width, height);
		 final int min_screen = Math.min(aScreenWidth, aScreenHeight);
		 final float scalemin = (float)min / min_screen;
		 
		 int scale = (int) Math.ceil(Math.max(scalemax, scalemin));
		
		 return scale;
	}
	
	// power of two one step below the first power of two (from 2 up) that reaches aScale
	private int FEget2Square(int aScale) {
		// Scale 80 steps mTmp through 2, 4 … 128 and ends at mPower 7, giving 64. Scales 1 or 2
		// give 1, scale 3 gives 2, and a negative scale gives 1.
		int mSampleSize = 1;
		if (aScale >= 0) {
			int mTmp = (int) Math.pow(2, 1);
			int mPower = 1;
			
			while (mTmp < aScale) {
				mPower++;
				mTmp = (int) Math.pow(2, mPower);
			}
			
			mSampleSize = (int) Math.pow(2, (mPower - 1));
		}
		return mSampleSize;
	}

	private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
		/**
		 * Public so removeUnUsedTask can match tasks to the ImageView they target.
		 */
		public ImageView mImage;
		private int mPosition;

		public ReadImageTask(ImageView view, int myposition) {
			this.mImage = view;
			this.mPosition = myposition;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Bitmap doInBackground(ImageView... params) {
			Bitmap jpgbitmap = null;
			
			// The list may have shrunk since the task was queued, so the position is checked
			// again.
			if  (mPosition < mFileItemArraylist.size()) {
				jpgbitmap = FEloadBitmapFromFile(mFileItemArraylist.get(mPosition).path, 50, 50);
			}
			
			return jpgbitmap;
		}

		protected void onPostExecute(Bitmap img) {
			super.onPostExecute(img);
			// The result is cached only if the array still exists and covers this position; a null
			// result leaves the loading icon in place.
			if ((mBitmap != null) && (mPosition < mBitmap.length))
				mBitmap[mPosition] = img;
			if (img != null)  
				mImage.setImageBitmap(img);
		}
	}
	
	private void removeUnUsedTask(ImageView aImageView) {
		if (mTasks == null)
			return;

		// Matches are collected first and removed after the loop, because removing inside the
		// for-each would throw ConcurrentModificationException.
		ArrayList<FERecordTask> remove = new ArrayList<FERecordTask>();
		for (FERecordTask rt : mTasks) {
			if (((ReadImageTask) rt.asyncTask).mImage.equals(aImageView)) {
				remove.add(rt);
				rt.asyncTask.cancel(true);
			}
		}
		for (FERecordTask rmt : remove) {
			mTasks.remove(rmt);
		}
	}

}
