/*
 * One pager page that shows a single card image, taken either from a file path or from a bitmap
 * handed in directly. The path goes into the arguments bundle so onActivityCreated can restore it,
 * while a bitmap is held only in fields. After the container is first laid out with a height,
 * ReadImageTask runs on the thread pool: it decodes the file sized to that container, or returns
 * the held bitmap. Then, on the main thread, it gives the result to the CardImage and attaches its
 * tap/drag listener.
 */
package com.zenvetia.cardviewer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zenvetia.bcr.worldcard.outlook365.R;

public class PageFragment extends Fragment {

	private Bitmap mBitmap;
	/**
	 * The image path this page loads.
	 */
	private String mPath;
	private CardImage mCardImage = null;
	private boolean mIsBitmap = false;

	private ViewGroup mContainer;
	

	public PageFragment() {
	}

	public static PageFragment newInstance(final String aPath) {
		PageFragment aPageFragment = new PageFragment();
		aPageFragment.mPath = aPath;
		Bundle args = new Bundle();
		// The field serves this instance at once; the argument restores mPath when the field is
		// empty.
		args.putString("path", aPath);
		aPageFragment.setArguments(args);
		return aPageFragment;
	}

	public static PageFragment newInstance(final Bitmap aBitmap) {
		
		if (aBitmap != null)
			
			Log.d("20160215cardLog", "aBitmap != null" );
		else
			Log.d("20160215cardLog", "aBitmap = null" );

			
		PageFragment aPageFragment = new PageFragment();
		aPageFragment.setImageBitmap(aBitmap);
		
		
		return aPageFragment;
	}
	
	public void setImageBitmap(Bitmap aBitmap) {
		mBitmap = aBitmap;
		// mIsBitmap makes ReadImageTask return this bitmap, null included, instead of reading a
		// file.
		mIsBitmap = true;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Kept so its laid-out size can set the decode target.
		mContainer = container;

		final View view = inflater.inflate(R.layout.pages_view_adapter_items_layout, null);

		mCardImage = (CardImage) view.findViewById(R.id.ImageView_pages_view);
		
		return view;
	
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mPath == null && getArguments() != null)
			mPath = getArguments().getString("path");

		
		
		// Load the image once the container has been laid out and its size is known.
		mContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						
						// A height of 0 means layout is not done yet, so the listener stays until
						// a real size arrives. It then removes itself so only one task runs; the
						// removal method was renamed at API 16.
						if (mContainer.getHeight() > 0) {
							if (Build.VERSION.SDK_INT >= 16) {
								mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}

							ReadImageTask readImageTask = new ReadImageTask(mCardImage, mContainer);
							readImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				});

	}
	
	private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {

		private CardImage mCardImage;
		private ViewGroup mContainer;

		private int mWidth = 0;
		private int mHeight = 0;

		public ReadImageTask(CardImage cardImage, ViewGroup container) {
			
			
			mCardImage = cardImage;
			mContainer = container;


			// Size is read here on the main thread, since doInBackground runs on another.
			mWidth = mContainer.getWidth();
			mHeight = mContainer.getHeight();
		}

		@Override
		protected Bitmap doInBackground(final ImageView... params) {
			if (mIsBitmap)
				return mBitmap;
			
			if (mPath != null)
				
				Log.d("20160215cardLog", "mPath: " + mPath );
			else
				Log.d("20160215cardLog", "mPath = null" );
					
			// Decodes for the container size itself, not the doubled size that
			// loadSuitableBitmapForLayout would use.
			return BitmapUtils.loadBitmapForLayout(mPath, mWidth, mHeight);
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap aBitmap) {
			super.onPostExecute(aBitmap);
							
			// Runs on the main thread; a null result leaves CardImage with a reset base matrix.
			mCardImage.setCardImage(aBitmap);
			mCardImage.setComponentControl(mCardImage);
			
		}

	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
