/*
 * Shows focus feedback, both through this view's background drawable and through three shared
 * marker views held in static fields of Camera. The marker views are mDrawOne for start,
 * mDrawThree for success and mDrawTwo for failure. Outside QR and dock modes, the chosen marker is
 * placed either left of the preview's centre or at the stored touch point, and the other two
 * markers are hidden. Success and failure then post an R.id.focus_finish message to
 * Camera.mCameraHandler, after a 200 ms delay on failure. QR mode only swaps the background and
 * sends no message.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zenvetia.bcr.worldcard.outlook365.R;

public class FocusRectangle extends View {

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showStart() {

		// QR mode skips marker placement and only sets the background.
		if (Camera.mIsQRcode) {

			setDrawable(R.drawable.ic_focus_focused);

		} else {
			if (!Camera.mIsDock) {

				if (!Camera.mIsTouchFocus) {
					// Centred mode puts the marker at x = width/2 − spacing and y = height/2.
					// Example: width 1080 gives x = 540 minus camera_focus_rect_space.
					Camera.setFocusRect(Camera.mDrawOne, Camera.mSurfaceView.getWidth() / 2 - (int) getResources().getDimension(R.dimen.camera_focus_rect_space),
							Camera.mSurfaceView.getHeight() / 2);
				} else {
					// Pull the touch point back from the right edge of the preview.
					if(Camera.mStaticTouchFrame[0] > Camera.mSurfaceView.getWidth() - 100 ){
						// Writes the clamped x back into the shared mStaticTouchFrame, so later
						// calls see the adjusted value. Example: width 1080 and touch x 1000
						// exceed 980, so x becomes 1080 minus the spacing dimension.
						Camera.mStaticTouchFrame[0] = Camera.mSurfaceView.getWidth() - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
					}
					
					// Both coordinates are shifted up and left by the same spacing dimension,
					// relative to the touch point.
					Camera.setFocusRect(Camera.mDrawOne,Camera.mStaticTouchFrame[0] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two), 
					 Camera.mStaticTouchFrame[1] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
					
					// Only the start marker stays visible.
					Camera.mDrawThree.setVisibility(View.INVISIBLE);
					Camera.mDrawTwo.setVisibility(View.INVISIBLE);
					Camera.mDrawOne.setVisibility(View.VISIBLE);
					
				}
				
			}

			setDrawable(R.drawable.ic_focus_focused);
		}

	}

	private void setDrawable(int resourceID) {
		setBackgroundResource(resourceID);
	}

	/**
	 * Places its marker the same way showStart does, but uses mDrawThree and a white background.
	 */
	public void showSuccess() {

		if (Camera.mIsQRcode) {

			setDrawable(R.drawable.ic_focus_focused_white);

		} else {
			if (!Camera.mIsDock) {
				if (!Camera.mIsTouchFocus) {
					Camera.setFocusRect(Camera.mDrawOne, Camera.mSurfaceView.getWidth() / 2 - (int) getResources().getDimension(R.dimen.camera_focus_rect_space),
							Camera.mSurfaceView.getHeight() / 2);
				} else {
					// Pull the touch point back from the right edge of the preview.
					if(Camera.mStaticTouchFrame[0] > Camera.mSurfaceView.getWidth() - 100 ){
						Camera.mStaticTouchFrame[0] = Camera.mSurfaceView.getWidth() - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
					}
					
					Camera.setFocusRect(Camera.mDrawThree,Camera.mStaticTouchFrame[0] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two), 
					 Camera.mStaticTouchFrame[1] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
					Camera.mDrawOne.setVisibility(View.INVISIBLE);
					Camera.mDrawTwo.setVisibility(View.INVISIBLE);
					Camera.mDrawThree.setVisibility(View.VISIBLE);
					
				}
			}

			setDrawable(R.drawable.ic_focus_focused_white);

			// Posted without delay and only outside QR mode; the dock mode still sends it.
			Message closeButtonEnable = new Message();
			closeButtonEnable.what = R.id.focus_finish;
			Camera.mCameraHandler.sendMessage(closeButtonEnable);
		}
	}

	/**
	 * Uses mDrawTwo and a red background. Its finish message is delayed 200 ms, unlike the one in
	 * showSuccess.
	 */
	public void showFail() {
		if (Camera.mIsQRcode) {

			setDrawable(R.drawable.ic_focus_focused_white);

		} else {

			if (!Camera.mIsDock) {
				if (!Camera.mIsTouchFocus) {
					Camera.setFocusRect(Camera.mDrawOne, Camera.mSurfaceView.getWidth() / 2 - (int) getResources().getDimension(R.dimen.camera_focus_rect_space),
							Camera.mSurfaceView.getHeight() / 2);
				} else {
					
					// Pull the touch point back from the right edge of the preview.
					if(Camera.mStaticTouchFrame[0] > Camera.mSurfaceView.getWidth() - 100 ){
						Camera.mStaticTouchFrame[0] = Camera.mSurfaceView.getWidth() - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
					}
					
					Camera.setFocusRect(Camera.mDrawTwo,Camera.mStaticTouchFrame[0] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two), 
							 Camera.mStaticTouchFrame[1] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
					Camera.mDrawOne.setVisibility(View.INVISIBLE);
					Camera.mDrawThree.setVisibility(View.INVISIBLE);
					Camera.mDrawTwo.setVisibility(View.VISIBLE);
					
				}
			}
			setDrawable(R.drawable.ic_focus_focused_red);

			Message closeButtonEnable = new Message();
			closeButtonEnable.what = R.id.focus_finish;
			Camera.mCameraHandler.sendMessageDelayed(closeButtonEnable, 200);
		}
	}
	
	/**
	 * Hides all three markers but leaves this view's background unchanged.
	 */
	public void clearFocusPoint() {
		Camera.mDrawOne.setVisibility(View.INVISIBLE);
		Camera.mDrawTwo.setVisibility(View.INVISIBLE);
		Camera.mDrawThree.setVisibility(View.INVISIBLE);
	}
	

	/**
	 * In QR mode the background drawable is kept, while the markers are hidden in every mode.
	 */
	public void clear() {
		if (!Camera.mIsQRcode) {
			setBackgroundColor(Color.TRANSPARENT);	
			}
		Camera.mDrawOne.setVisibility(View.INVISIBLE);
		Camera.mDrawTwo.setVisibility(View.INVISIBLE);
		Camera.mDrawThree.setVisibility(View.INVISIBLE);
	}
}
