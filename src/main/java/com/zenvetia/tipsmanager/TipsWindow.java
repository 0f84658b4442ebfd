/*
 * Shows a full-screen popup that highlights one or two targets and places a tips box with a title,
 * a description and an optional dismiss button, plus an optional frame animation and an optional
 * moving image. Callers configure it through the setters, then call show(), which refreshes every
 * target and passes the main and second targets and draw type to the BackgroundView. show() then
 * applies the popup settings, positions the views and shows the popup. The background's
 * before-draw callback reapplies the popup settings and the tips box position later, and the
 * animations start 500 ms after showing. Dismissal by the button or by any touch release ends in
 * onDismiss, which forwards to the caller's listener and stops the animations.
 */
package com.zenvetia.tipsmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.position.HorizontalPositionCalculator;
import com.zenvetia.tipsmanager.position.VerticalPositionCalculator;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.utils.Utility;

public class TipsWindow implements PopupWindow.OnDismissListener {
    /**
     * When true, the OK button is shown and only it dismisses; when false, the button is hidden
     * and any touch release on the popup dismisses it.
     */
    private Boolean useButtonDismiss = true;

    private Target mMainTarget = null;
    private Target mSecondTarget = null;
    /**
     * The two visible flags only decide in show() whether a target is handed to the background
     * view; the main target is still used to position the tips box when hidden.
     */
    private Boolean mMainTargetVisible = true;
    private Boolean mSecondTargetVisible = true;
    /**
     * Computed by a position calculator on every positioning pass unless setTipsHolderPosition has
     * switched useCustomTipsHolderPosition on, which nothing here switches off again.
     */
    private Point mTipsHolderPosition;
    private Boolean useCustomTipsHolderPosition = false;
    private FocusRegionType mDrawType = FocusRegionType.CIRCLE;
    /**
     * Only stored and returned by this class.
     */
    private Boolean alreadyExecuted = false;
    private Target mDrawableAnimTarget = null;
    private Target mTranslateAnimFromTarget = null;
    private Target mTranslateAnimToTarget = null;
    /**
     * Passed to setRepeatCount, so 0 plays the move once and 2 plays it three times; the duration
     * is in milliseconds.
     */
    private int mTranslateAnimLoopCount = 0;
    private int mTranslateAnimDuration = 3000;
    /**
     * Applied to the tips container in show(), on API 11 and above only.
     */
    private int mRotateDegree = 0;
    private TranslateAnimation mTranslateAnim = null;
    private AnimationDrawable mDrawableAnim = null;

    private Activity mActivity;
    private View mRootView;
    private PopupWindow mPopupWindow;
    private WindowManager mWindowManager;
    private BackgroundView mBackgroundView;
    private ViewGroup mTipsHolder;
    private ViewGroup mTipsContainer;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private Button mBtnDismiss;
    private ImageView mAnimView;
    private ImageView mTranslateAnimView;

    private Drawable mBackgroundDrawable;
    private PopupWindow.OnDismissListener mDismissListener;

    /**
     * Builds the popup and looks up its child views once; every setter after this works on these
     * views.
     */
    public TipsWindow(final Activity activity) {
        this.mActivity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = R.layout.popup_window;
        // The throwaway LinearLayout lets the inflater resolve the layout's own size parameters
        // without attaching the view to it.
        mRootView = inflater.inflate(layoutId, new LinearLayout(mActivity), false);
        mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Find all resources
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        mBackgroundView = (BackgroundView) mRootView.findViewById(R.id.tips_background);
        mTipsHolder = (ViewGroup) mRootView.findViewById(R.id.tips_holder);
        mTipsContainer = (ViewGroup) mRootView.findViewById(R.id.tips_container);
        mTitleView = (TextView) mRootView.findViewById(R.id.tips_tv_title);
        mDescriptionView = (TextView) mRootView.findViewById(R.id.tips_tv_description);
        mBtnDismiss = (Button) mRootView.findViewById(R.id.tips_btn_OK);
        mAnimView = (ImageView) mRootView.findViewById(R.id.tips_animation);
        mTranslateAnimView = (ImageView) mRootView.findViewById(R.id.tips_translate_anim);
    }

    /**
     * Only stored; setViewsPosition shows and centres the image on the target, and show() starts
     * it.
     */
    public void setAnimationDrawable(AnimationDrawable animation, Target target) {
        mDrawableAnim = animation;
        mDrawableAnimTarget = target;
    }

    public AnimationDrawable getAnimationDrawable() {
        return mDrawableAnim;
    }

    /**
     * Both targets must be non-null because their points are read here. The deltas are absolute
     * offsets from the image's own place, so from (100,200) to (300,250) the move is 200 right and
     * 50 down. The animation built here is replaced in setViewsPosition with refreshed points and
     * the loop count, so only that rebuilt one runs.
     */
    public void setTranslateAnimation(
            Drawable drawable, Target fromTarget, Target toTarget,
            int translateAnimationLoopCount, int duration) {
        mTranslateAnimView.setImageDrawable(drawable);
        mTranslateAnimFromTarget = fromTarget;
        mTranslateAnimToTarget = toTarget;
        mTranslateAnimLoopCount = translateAnimationLoopCount;
        mTranslateAnimDuration = duration;
        mTranslateAnim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE,
                mTranslateAnimToTarget.getPoint().x -
                        mTranslateAnimFromTarget.getPoint().x,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE,
                mTranslateAnimToTarget.getPoint().y -
                        mTranslateAnimFromTarget.getPoint().y);
        mTranslateAnim.setDuration(mTranslateAnimDuration);
    }

    public TranslateAnimation getTranslateAnimation() {
        return mTranslateAnim;
    }

    public void setAlreadyExecuted(Boolean alreadyExecuted){this.alreadyExecuted = alreadyExecuted;}

    public Boolean getAlreadyExecuted(){return this.alreadyExecuted;}

    public void setButtonDismiss(Boolean btnDismiss) {
        useButtonDismiss = btnDismiss;
    }

    public Boolean getButtonDismiss() {
        return useButtonDismiss;
    }

    /**
     * Turning the custom flag on makes setViewsPosition use this point as the container margins
     * instead of calculating one.
     */
    public void setTipsHolderPosition(Point point) {
        useCustomTipsHolderPosition = true;
        mTipsHolderPosition = point;
    }

    public Point getTipsHolderPosition() {
        return mTipsHolderPosition;
    }

    public void setDrawType(FocusRegionType drawType) {
        mDrawType = drawType;
    }

    public FocusRegionType getDrawType() {
        return mDrawType;
    }

    public ViewGroup getTipsHolder() {
        return mTipsHolder;
    }

    /**
     * Passing no text views means later setTitle and setDescription calls do nothing.
     */
    public void setTipsHolder(ViewGroup viewGroup) {
        setTipsHolder(viewGroup, null, null);
    }

    /**
     * The old holder is removed and the new one is added at index 0 of the container, and the
     * title and description views are replaced by the given ones.
     */
    public void setTipsHolder(ViewGroup viewGroup, TextView titleView,
                              TextView descriptionView) {
        if (mTipsHolder != null) {
            mTipsContainer.removeView(mTipsHolder);
        }

        mTipsContainer.addView(viewGroup, 0);
        mTipsHolder = viewGroup;
        mTitleView = titleView;
        mDescriptionView = descriptionView;
    }

    public void setTitle(CharSequence title) {
        if (mTitleView != null)
            mTitleView.setText(title);
    }

    public void setTitle(Spannable title) {
        if (mTitleView != null)
            mTitleView.setText(title);
    }

    public void setDescription(CharSequence description) {
        if (mDescriptionView != null)
            mDescriptionView.setText(description);
    }

    /**
     * The text is parsed as HTML, so markup in it, such as colour tags, is rendered rather than
     * shown literally; it does nothing without a description view.
     */
    public void setDescriptionForChangeTextColor(String description) {
        if (mDescriptionView != null)
            mDescriptionView.setText(Html.fromHtml(description));

    }

    public void setDescription(Spannable description) {
        if (mDescriptionView != null)
            mDescriptionView.setText(description);
    }

    public void setMainTarget(Target target) {
        mMainTarget = target;
    }

    public Target getMainTarget() {
        return mMainTarget;
    }

    public void setMainTargetVisible(Boolean visible) {
        mMainTargetVisible = visible;
    }

    public Boolean getMainTargetVisible() {
        return mMainTargetVisible;
    }

    public void setSecondTarget(Target target) {
        mSecondTarget = target;
    }

    public Target getSecondTarget() {
        return mSecondTarget;
    }

    public void setSecondTargetVisible(Boolean visible) {
        mSecondTargetVisible = visible;
    }

    public Boolean getSecondTargetVisible() {
        return mSecondTargetVisible;
    }

    public void setBackgroundDrawable(Drawable background) {
        this.mBackgroundDrawable = background;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    @Override
    public void onDismiss() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }

        if (mDrawableAnim != null) {
            if (mDrawableAnim.isRunning()) {
                mDrawableAnim.stop();
            }
            mAnimView.setVisibility(View.GONE);
        }

        if (mTranslateAnimView.getAnimation() != null) {
            mTranslateAnimView.clearAnimation();
        }
    }

    /**
     * Runs on show and again before each background draw, so the touch and click listeners are
     * replaced each time rather than added to.
     */
    private void setPopupWindow() {
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Without the OK button, any touch release dismisses; returning false still lets
                // the event reach the views.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (useButtonDismiss == false) {
                        mPopupWindow.dismiss();
                        v.performClick();
                    }
                }

                return false;
            }
        });

        // With no drawable given, an empty BitmapDrawable is used, so the popup always has a
        // background drawable.
        if (mBackgroundDrawable == null) {
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            mPopupWindow.setBackgroundDrawable(mBackgroundDrawable);
        }

        mPopupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);
        mPopupWindow.setOnDismissListener(this);
        if (useButtonDismiss) {
            mBtnDismiss.setVisibility(View.VISIBLE);
            mBtnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            mBtnDismiss.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * Places the tips container and, on the first pass before showing, sets up and later centres
     * the animation views. Positioning depends on orientation: with a 1080x1920 screen and a 72 px
     * status bar, 1848 > 1080 picks the vertical calculator and text widths of 1080 minus twice
     * its padding. A 1920x1080 screen gives 1008 < 1920, so the horizontal calculator is used and
     * text is capped at 960.
     */
    private void setViewsPosition() {
        // Get screen width and height in pixels
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        int screenHeight =
                mWindowManager.getDefaultDisplay().getHeight()
                        - Utility.getStatusBarHeight(mActivity);

        // Set the layout parameters of tips container
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Calculate whether the tips container should draw below or right to the target,
        // also set the margin of the tips container if needed.
        if (useCustomTipsHolderPosition == false) {
            // A square screen fails this test and uses the horizontal layout.
            if (screenHeight > screenWidth) {
                if (mTitleView != null)
                    mTitleView.setMaxWidth(
                            screenWidth - VerticalPositionCalculator.PADDING * 2);
                if (mDescriptionView != null)
                    mDescriptionView.setMaxWidth(
                            screenWidth - VerticalPositionCalculator.PADDING * 2);
                mTipsHolderPosition = new VerticalPositionCalculator(mMainTarget,
                        screenWidth, screenHeight, mTipsContainer).getContainerPosition();
            } else {
                if (mTitleView != null)
                    mTitleView.setMaxWidth(screenWidth / 2);
                if (mDescriptionView != null)
                    mDescriptionView.setMaxWidth(screenWidth / 2);
                mTipsHolderPosition = new HorizontalPositionCalculator(mMainTarget,
                        screenWidth, screenHeight, mTipsContainer).getContainerPosition();
            }
        }
        // The container is moved by top and left margins inside its RelativeLayout parent.
        if (mTipsContainer != null) {
            params.setMargins(mTipsHolderPosition.x, mTipsHolderPosition.y, 0, 0);
            mTipsContainer.setLayoutParams(params);
        }

        // A redraw of the shown popup only places the tips box again: the animation views keep
        // their animation, place and visibility, so one that has finished stays hidden.
        if (mPopupWindow.isShowing()) {
            return;
        }

        // Set Animation Drawable
        if (mDrawableAnim != null && mDrawableAnimTarget != null) {
            mAnimView.setImageDrawable(mDrawableAnim);
            mAnimView.setVisibility(View.VISIBLE);
        }

        // Set TranslateAnimation
        if (mTranslateAnim != null && mTranslateAnimFromTarget != null && mTranslateAnimToTarget != null) {
            // Rebuilt so the deltas use the points refreshed in show() and so the loop count is
            // applied.
            mTranslateAnim = null;
            mTranslateAnim = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE,
                    mTranslateAnimToTarget.getPoint().x -
                            mTranslateAnimFromTarget.getPoint().x,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE,
                    mTranslateAnimToTarget.getPoint().y -
                            mTranslateAnimFromTarget.getPoint().y);
            mTranslateAnim.setDuration(mTranslateAnimDuration);
            mTranslateAnim.setRepeatCount(mTranslateAnimLoopCount);
            mTranslateAnimView.setVisibility(View.VISIBLE);
        }

        // Position the animation views once the layout is done
        final ViewTreeObserver mViewTreeObserver = mRootView.getViewTreeObserver();
        if (mViewTreeObserver.isAlive()) {
            mViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists only from Jelly Bean, so older releases
                    // use the older removal call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Move the position to where the target is
                    if (mDrawableAnim != null && mDrawableAnimTarget != null) {
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Centres the image on the target: a target at (500,800) and a 100x60 view
                        // give margins of (450,770).
                        params.setMargins(mDrawableAnimTarget.getPoint().x - mAnimView.getWidth() / 2,
                                mDrawableAnimTarget.getPoint().y - mAnimView.getHeight() / 2, 0, 0);
                        mAnimView.setLayoutParams(params);
                    }

                    if (mTranslateAnim != null && mTranslateAnimFromTarget != null && mTranslateAnimToTarget != null) {
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(mTranslateAnimFromTarget.getPoint().x - mTranslateAnimView.getMeasuredWidth() / 2,
                                mTranslateAnimFromTarget.getPoint().y -
                                        mTranslateAnimView.getMeasuredHeight() / 2, 0, 0);
                        mTranslateAnimView.setLayoutParams(params);
                        // setAnimation only attaches the move; it is started by startAnimation in
                        // show()'s delayed task.
                        mTranslateAnimView.setAnimation(mTranslateAnim);
                    }
                }
            });
        }
    }

    /**
     * Each target is refreshed first so that drawing, positioning and the moving image use current
     * points.
     */
    public void show() {
        if (mMainTarget != null) {
            mMainTarget.refreshTarget();
        }
        if (mSecondTarget != null) {
            mSecondTarget.refreshTarget();
        }
        if (mTranslateAnimFromTarget != null) {
            mTranslateAnimFromTarget.refreshTarget();
        }
        if (mTranslateAnimToTarget != null) {
            mTranslateAnimToTarget.refreshTarget();
        }
        if (mDrawableAnimTarget != null) {
            mDrawableAnimTarget.refreshTarget();
        }

        mBackgroundView.setDrawType(mDrawType);
        if (mMainTargetVisible)
            mBackgroundView.setTarget(mMainTarget);
        if (mSecondTargetVisible)
            mBackgroundView.setSecondTarget(mSecondTarget);
        setPopupWindow();
        setViewsPosition();
        // Popup settings and the tips box's place are reapplied when the background is first drawn
        // and when its size changes.
        mBackgroundView.setOnBeforeDrawListener(new BeforeOnDrawInterface() {
            @Override
            public void OnBeforeDraw(Context context) {
                setPopupWindow();
                setViewsPosition();
            }
        });


        // setRotation exists only from Honeycomb, so the rotation degree has no effect on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mTipsContainer.setRotation(mRotateDegree);
        }

        // The background is only asked to redraw when there is a target to draw around.
        if (mMainTarget != null || mSecondTarget != null) {
            mBackgroundView.postInvalidate();
        }

        mPopupWindow.showAtLocation(mBackgroundView, Gravity.NO_GRAVITY, 0, 0);
        // The animations start 500 ms after the popup is shown. A one-shot frame animation is
        // polled so its view can be hidden at the end, and the moving image hides itself when its
        // last repeat ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Show animation
                if (mDrawableAnim != null) {
                    mDrawableAnim.start();

                    if (mDrawableAnim.isOneShot()) {
                        checkDrawableAnimDone(mDrawableAnim);
                    }
                }

                if (mTranslateAnim != null) {
                    mTranslateAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mTranslateAnimView.setVisibility(View.GONE);
                        }
                    });

                    mTranslateAnimView.startAnimation(mTranslateAnim);
                }
            }
        }, 500);
    }

    /**
     * Polls every 300 ms until the current frame is the last one. It then stops the animation and
     * hides its view; otherwise, while the popup is showing, it schedules itself again.
     */
    private void checkDrawableAnimDone(final AnimationDrawable drawableAnim) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hide animation once the last frame is reached, otherwise check again later
                if (drawableAnim.getCurrent() == drawableAnim.getFrame(drawableAnim.getNumberOfFrames() - 1)) {
                    drawableAnim.stop();
                    mAnimView.setVisibility(View.GONE);
                } else if (mPopupWindow.isShowing()) {
                    checkDrawableAnimDone(drawableAnim);
                }
            }
        }, 300);
    }

    public void setRotationDegree(int degree) {
        mRotateDegree = degree;
    }

    public int getRotationDegree() {
        return mRotateDegree;
    }

    /**
     * The value is stored in and read from the background view, not this class, so it applies to
     * the next draw of the background.
     */
    public void setRoundSize(int mRoundSize){
        mBackgroundView.setRoundSize(mRoundSize);
    }

    public int getRoundSize(){
        return mBackgroundView.getRoundSize();
    }
}
