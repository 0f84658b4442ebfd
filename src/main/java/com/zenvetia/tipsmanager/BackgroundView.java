package com.zenvetia.tipsmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;

/**
 * The dimmed backdrop of a tip, with a clear hole (circle, rectangle or rounded rectangle) over
 * each target. The before-draw listener runs on the first draw and whenever the size changes.
 */
public class BackgroundView extends View {
    private static final int DIM_COLOR = 0xB3000000;

    private FocusRegionType mDrawType = FocusRegionType.CIRCLE;
    private Target mTarget;
    private Target mSecondTarget;
    private BeforeOnDrawInterface mBeforeDrawListener;
    private int mRoundSize = 20;
    private int mLastWidth = -1;
    private int mLastHeight = -1;
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BackgroundView(Context context) {
        this(context, null);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mClearPaint.setColor(Color.TRANSPARENT);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setDrawType(FocusRegionType drawType) {
        mDrawType = drawType;
    }

    public void setTarget(Target target) {
        mTarget = target;
    }

    public void setSecondTarget(Target target) {
        mSecondTarget = target;
    }

    public void setOnBeforeDrawListener(BeforeOnDrawInterface listener) {
        mBeforeDrawListener = listener;
    }

    public void setRoundSize(int roundSize) {
        mRoundSize = roundSize;
    }

    public int getRoundSize() {
        return mRoundSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBeforeDrawListener != null && (getWidth() != mLastWidth || getHeight() != mLastHeight)) {
            mLastWidth = getWidth();
            mLastHeight = getHeight();
            mBeforeDrawListener.OnBeforeDraw(getContext());
        }
        canvas.drawColor(DIM_COLOR);
        drawHole(canvas, mTarget);
        drawHole(canvas, mSecondTarget);
    }

    private void drawHole(Canvas canvas, Target target) {
        if (target == null) {
            return;
        }
        Rect rect = target.getRect();
        switch (mDrawType) {
            case RECT:
                canvas.drawRect(rect, mClearPaint);
                break;
            case ROUND_RECT:
                canvas.drawRoundRect(new RectF(rect), mRoundSize, mRoundSize, mClearPaint);
                break;
            default:
                float radius = (float) Math.hypot(target.getWidth(), target.getHeight()) / 2;
                canvas.drawCircle(target.getPoint().x, target.getPoint().y, radius, mClearPaint);
                break;
        }
    }
}
