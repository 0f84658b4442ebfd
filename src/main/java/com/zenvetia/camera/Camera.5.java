package com.zenvetia.camera;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import java.util.ArrayList;

/**
 * This activity switches between capture mode and QR code mode with a two-page pager. The chosen
 * mode is saved to preferences and posted to mCameraHandler.
 */
public class Camera extends NoSearchActivity implements
        View.OnClickListener,
        ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback,
        SensorEventListener {

    public static Handler mCameraHandler;
    private ViewPager mViewPager;
    private PagerTabStrip mPagerTitleStrip;
    private ArrayList<String> mTitleList;
    private float mDownX, mMoveX;
    private boolean mIsMove;
    private float mTotalOffset;
    private boolean mIsQRRecog = false;
    private boolean mIsRunning = false;

    private void initView() {
        mPagerTitleStrip = findViewById(R.id.viewpager_title);
        mPagerTitleStrip.setGravity(Gravity.CENTER);
        mPagerTitleStrip.setVisibility(View.VISIBLE);
        mPagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mPagerTitleStrip.setDrawFullUnderline(false);
        mPagerTitleStrip.setTabIndicatorColor(getResources().getColor(R.color.camera_background));
        ViewPager.LayoutParams lp = (ViewPager.LayoutParams) mPagerTitleStrip.getLayoutParams();
        // As a decor view, the strip stays fixed over the pager and is not treated as a page.
        lp.isDecor = true;
        mTitleList = new ArrayList<>();
        mTitleList.add(getResources().getString(R.string.Com_camera_mode_capture));
        mTitleList.add(getResources().getString(R.string.Com_camera_mode_qrcode));

        // The saved mode is used directly as the page index, so it must be 0 (capture) or 1 (QR
        // code).
        int preMode = AppPreferenceManager.getCameraMode(this);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new GuidePageAdapter(mTitleList));
        mViewPager.setCurrentItem(preMode);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // mCameraHandler is used without a null check, so it must be assigned before the
                // user can change pages.
                Message msg = new Message();
                if (position == 0) {
                    mViewPager.setCurrentItem(0, true);
                    AppPreferenceManager.setCameraMode(Camera.this, 0);
                    msg.what = R.id.camera_mode;
                    mCameraHandler.sendMessage(msg);
                } else if (position == 1) {
                    mIsQRRecog = false;
                    mIsRunning = false;
                    mViewPager.setCurrentItem(1, true);
                    AppPreferenceManager.setCameraMode(Camera.this, 1);
                    msg.what = R.id.qrcode_mode;
                    mCameraHandler.sendMessage(msg);
                }
            }
        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer index, so multi-touch events map to the base action
                // codes.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        mMoveX = 0;
                        mIsMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // This stops parents from taking over the drag. It is undone on ACTION_UP.
                        mViewPager.requestDisallowInterceptTouchEvent(true);
                        mMoveX = event.getX();
                        mIsMove = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // mMoveX is reset to 0 on ACTION_DOWN, so it stays 0 unless an ACTION_MOVE
                        // arrived. The short-drag check below relies on that.
                        mTotalOffset = mDownX - mMoveX;

                        // A short drag counts as a tap
                        if(mMoveX > 0 && Math.abs(mTotalOffset) < 10){
                            mIsMove = false;
                        }

                        if (!mIsMove) {
                            // On a tap the field holds the tap's x position, not an offset. With a
                            // 1080 px pager, preW is 360: a tap at 200 goes to page 0, a tap at
                            // 900 goes to page 1, and a tap at 500 does nothing.
                            mTotalOffset = mDownX;
                            int operType = 0; // default: no effect
                            final int touchSlop = 3; //Always Screen width / 3
                            int maxW = mViewPager.getWidth();
                            int preW = mViewPager.getWidth() / touchSlop;

                            if (mTotalOffset > 0 && mTotalOffset < preW) // 向右
                            {
                                operType = 1;
                            } else if (mTotalOffset > (preW * (touchSlop - 1)) && mTotalOffset < maxW) // 向左
                            {
                                operType = -1;
                            }

                            if (operType == 1) {
                                Message msg = new Message();
                                if (mViewPager.getCurrentItem() == 1) {
                                    mIsQRRecog = false;
                                    mIsRunning = false;
                                    mViewPager.setCurrentItem(0, true);
                                    AppPreferenceManager.setCameraMode(Camera.this, 0);
                                    msg.what = R.id.camera_mode;
                                    mCameraHandler.sendMessage(msg);
                                }
                            } else if (operType == -1) {
                                Message msg = new Message();
                                if (mViewPager.getCurrentItem() == 0) {
                                    mViewPager.setCurrentItem(1, true);
                                    AppPreferenceManager.setCameraMode(Camera.this, 1);
                                    msg.what = R.id.qrcode_mode;
                                    mCameraHandler.sendMessage(msg);
                                }
                            }
                        }
                        mViewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false lets the ViewPager still handle swipes itself. A swipe then
                // reaches onPageSelected.
                return false;
            }
        });
    }
}
