package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

/**
 * The FEShowPicture class provides the preview picture function.
 */
public class FEShowPicture extends Activity
{
    /**
     * This detector sees every touch in dispatchTouchEvent before any view does.
     */
    private GestureDetector mDetector = new GestureDetector(new MyGestureDetector());
    private Handler mHandler;

    private FEImagePreview mFEImagePreview = null;
    private Bitmap mCardBitmap = null;
    private String mFilePath;
    private boolean mIsLoading = false;
    private boolean mIsShowActionBar = true;
    private int mStartX = 0;
    private int mStartY = 0;

    // ~Override methods ////////////////////////////////////////////
    public boolean dispatchTouchEvent(android.view.MotionEvent event)
    {
        // When the detector reports the event as handled, the event becomes ACTION_CANCEL before
        // normal dispatch. Views then end their current gesture instead of acting on it.
        if (mDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Create a image preview activity. It's fired when the activity is first
     * created.
     * 
     * @param savedInstanceState
     *            : Contains the data it most recently supplied in
     *            onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inflate our UI from its XML layout description.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_picture_layout);
        // The launching intent must carry a "filePath" extra. Without any extras, getExtras()
        // returns null and this line throws.
        mFilePath = getIntent().getExtras().getString("filePath");

        // Initialize the handler.
        initHandler();
    }

    // ~Method for initialize//////////////////////////////////////////////
    /**
     * Initialize the handler.
     */
    public void initHandler()
    {
        // Created on the main thread, so handleMessage runs on the UI thread and may touch views.
        mHandler = new Handler() {
            public void handleMessage(Message msg)
            {
                if ( msg.what == R.id.udm_loadbusinesscard_finish ) {
                    // If decoding failed, the preview and mCardBitmap keep their previous
                    // contents. The loading state is still cleared.
                    Bitmap oNewBitmap = (Bitmap) msg.obj;
                    if ( oNewBitmap != null && mFEImagePreview != null ) {
                        // Reset the scale
                        mFEImagePreview.resetScale();

                        // From here, the view and mCardBitmap refer to the same bitmap object.
                        mFEImagePreview.setCardImage(oNewBitmap);
                        // Release the previous bitmap now that the view no longer draws it.
                        if ( mCardBitmap != null && mCardBitmap != oNewBitmap ) {
                            mCardBitmap.recycle();
                        }
                        mCardBitmap = oNewBitmap;
                    }

                    mIsLoading = false;
                    setEnableComponent(false);
                }
            }
        };
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Initialize the message handlers.
        setComponentControl();
        // Runs on every resume, so the file is decoded again each time the activity returns to the
        // foreground.
        loadBusinessCard();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if ( mCardBitmap != null ) {
            mCardBitmap.recycle();
            mCardBitmap = null;
        }
        if(mFEImagePreview!=null)
            mFEImagePreview.clear();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The bitmap is released before default handling finishes the activity. The search key is
        // consumed and does nothing.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) { // Back button
            if ( mCardBitmap != null ) {
                mCardBitmap.recycle();
                mCardBitmap = null;
            }
        } else if ( keyCode == KeyEvent.KEYCODE_SEARCH ) { // Search button
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ~Method for the image////////////////////////////////////////////
    /**
     * Load the business card from the file.
     */
    private void loadBusinessCard()
    {
        // Make sure that we don't start loading twice.
        if ( mIsLoading ) {
            return;
        }
        mIsLoading = true;

        // Decoding runs off the UI thread. The result returns only through mHandler.
        new Thread(new Runnable() {
            /**
             * Load the business card from the file.
             */
            public void run()
            {
                // The displayed bitmap is released on the UI thread once it is replaced.
                Bitmap oBitmap = null;

                try {
                    // Get display information.
                    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    // Height is passed before width, matching the parameter order of
                    // loadBitmapFromFile.
                    Display display = windowManager.getDefaultDisplay();

                    // Decodes the bitmap from the file.
                    oBitmap = loadBitmapFromFile(mFilePath,
                            display.getHeight(), display.getWidth());
                } catch (Exception ex) {
                    // A failure is only printed. The finish message below is still sent, so the UI
                    // always leaves the loading state.
                    ex.printStackTrace();
                }

                // Pass this data to the UI thread for update the image.
                mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish, oBitmap)
                        .sendToTarget();
            }
        }).start();
    }

    /**
     * Set the component is enabled or not.
     * 
     * @param bSetEnabled
     *            the flag that represents the components are enabled or not.
     */
    private void setEnableComponent(boolean bSetEnabled)
    {
        // Control the image layout enable or not.
        mFEImagePreview = (FEImagePreview) findViewById(R.id.image_preview_layout);
        if ( mFEImagePreview != null ) {
            mFEImagePreview.setEnabled(bSetEnabled);
        }
    }

    /**
     * Initialize the components inside the layout.
     */
	private void setComponentControl()
    {
        // Control the image root layout.
        mFEImagePreview = (FEImagePreview) findViewById(R.id.image_preview_layout);
        if ( mFEImagePreview != null ) {
            mFEImagePreview.requestFocus();

            mFEImagePreview.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event)
                {
                    // ACTION_DOWN records the start point. Moving 50 px or more along either axis
                    // clears mIsShowActionBar.
                    if ( event.getAction() == MotionEvent.ACTION_UP ) {
                        if ( mIsShowActionBar ) {
                            int nCurrentX = (int) event.getX();
                            int nCurrentY = (int) event.getY();
                            int nOffsetX = Math.abs(nCurrentX - mStartX);
                            int nOffsetY = Math.abs(nCurrentY - mStartY);
                            if(Math.max(nOffsetX, nOffsetY) >= 50) {
                                mIsShowActionBar = false;
                            }
                        }
                    } else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
                        int nCurrentX = (int) event.getX();
                        int nCurrentY = (int) event.getY();
                        int nOffsetX = Math.abs(nCurrentX - mStartX);
                        int nOffsetY = Math.abs(nCurrentY - mStartY);
                        if(Math.max(nOffsetX, nOffsetY) >= 50) {
                            mIsShowActionBar = false;
                        }
                    } else if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        mIsShowActionBar = true;
                        mStartX = (int) event.getX();
                        mStartY = (int) event.getY();
                    }
                    // Returning false lets FEImagePreview.onTouchEvent still receive the event.
                    return false;
                }
            });
        }
    }

    /**
     * Load the bitmap from the specified file, and scaled the size to the
     * specified display.
     * 
     * @param sFilePath
     *            the file path that loads the bitmap.
     * @param nScaleHeight
     *            the maximum height of the bitmap after scaling.
     * @param nScaleWidth
     *            the maximum width of the bitmap after scaling.
     * @return return the decoded bitmap.
     */
    private Bitmap loadBitmapFromFile(String sFilePath, int nScaleHeight,
            int nScaleWidth) throws Exception
    {
        Bitmap oBitmap = null;
        File oFile = new File(sFilePath);
        if ( oFile.exists() ) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sFilePath, options);
            int sampleSize = getScale(options, nScaleHeight, nScaleWidth);
            // The sample size is rounded down to a power of two.
            sampleSize = get2Square(sampleSize);
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and has no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            
            // Returns null if the file cannot be decoded.
            oBitmap = BitmapFactory.decodeFile(sFilePath, options);
            return oBitmap;
        }
        return null;
    }

    /**
     * Returns the sample size for a bitmap.
     * 
     * @param opts
     *            the option to decode the image.
     * @param nScaleHeight
     *            the maximum height of the bitmap after scaling.
     * @param nScaleWidth
     *            the maximum width of the bitmap after scaling.
     * @return return the sample size for a bitmap.
     */
    private int getScale(BitmapFactory.Options opts, int nScaleHeight, int nScaleWidth)
    {
        int nBitmapWidth = opts.outWidth;
        int nBitmapHeigh = opts.outHeight;
        int nScale = 1;

        // Long side is compared with long side and short with short, taking the larger ratio
        // rounded up. A 4000x3000 image on 1920x1080 gives 2.08 and 2.78, so the result is 3.
        int nMaxWH = Math.max(nBitmapWidth, nBitmapHeigh);
        int nMaxScale = Math.max(nScaleWidth, nScaleHeight);
        float fScaleHW = (float) nMaxWH / (float) nMaxScale;

        int nMinWH = Math.min(nBitmapWidth, nBitmapHeigh);
        int nMinScale = Math.min(nScaleWidth, nScaleHeight);
        float fScaleWH = (float) nMinWH / (float) nMinScale;

        float fMaxScale = Math.max(fScaleHW, fScaleWH);
        nScale = (int) Math.ceil(fMaxScale);

        return nScale;
    }

    /**
     * Get the largest power of two that is smaller than num, at least 1.
     * 
     * @param num
     * @return the power of two for num.
     */
    private int get2Square(int num)
    {
        // Examples: 3 gives 2, 8 gives 4 and 9 gives 8. Any input of 2 or less gives 1.
        if ( num < 0 )
            return 1;

        int tempPs = 1;
        int result = (int) Math.pow(2, tempPs);

        while ( result < num ) {
            tempPs++;
            result = (int) Math.pow(2, tempPs);
        }
        return (int) Math.pow(2, tempPs - 1);
    }

    /**Execute a gesture detector to detect the gesture. */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
        private static final int MIN_DISTANCE = 100;
        private static final int MIN_VELOCITY = 1000;

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY)
        {
            if ( mFEImagePreview.isScale() ) {
                return super.onFling(e1, e2, velocityX, velocityY);
            } else {
                if ( Math.abs(velocityX) > MIN_VELOCITY ) {
                    if ( e1.getX() - e2.getX() > MIN_DISTANCE ) {
                    } else if ( e2.getX() - e1.getX() > MIN_DISTANCE ) {
                    }
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }
    }
}
