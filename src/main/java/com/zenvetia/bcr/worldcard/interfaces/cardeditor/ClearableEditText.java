/*
 * Puts a tappable clear icon in the right compound-drawable slot of an edit field. The icon's
 * visibility is the slot itself: setClearIconVisible puts mDrawable there or empties it, and
 * onTouch checks the slot before treating a tap as a clear. Focus changes, and text changes
 * through a TextWatcherAdapter, both decide visibility. The overridden listener setters only store
 * the caller's listeners, so this class remains the listener the view calls and passes events on.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An edit text with a clear icon on the right while it has focus and holds text; touching the
 * icon empties the field. Touch and focus listeners set by callers still get every event.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener,
        View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {

    /**
     * Kept even while hidden, since hiding empties the right slot.
     */
    private Drawable mDrawable;
    private View.OnTouchListener mOnTouchListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A right drawable set in XML is kept; otherwise the platform's clear icon is used.
        mDrawable = getCompoundDrawables()[2];
        if (mDrawable == null) {
            mDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables draws with the bounds already set, so without this the icon would
        // have empty bounds.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // Called on super because the overrides below only store a caller's listener and would not
        // register this one.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherAdapter(this, this));
    }

    protected void setClearIconVisible(boolean visible) {
        boolean wasVisible = (getCompoundDrawables()[2] != null);
        if (visible != wasVisible) {
            Drawable x = visible ? mDrawable : null;
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
        }
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }

    @Override
    public View.OnFocusChangeListener getOnFocusChangeListener() {
        return mOnFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        mOnTouchListener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            // The icon area is the strip right of width minus right padding minus icon width; e.g.
            // width 400, padding 16 and icon 48 give a hit for any x above 336.
            boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - mDrawable.getIntrinsicWidth());
            if (tappedX) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                }
                // Every action inside the icon area is consumed here, so the caller's touch
                // listener does not see those touches.
                return true;
            }
        }
        if (mOnTouchListener != null) {
            return mOnTouchListener.onTouch(v, event);
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus hides the icon; gaining it shows the icon only if the field already holds
        // text.
        setClearIconVisible(hasFocus && getText() != null && getText().length() > 0);
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText view, String text) {
        // Text set while unfocused, e.g. from code, leaves the icon as it is.
        if (isFocused()) {
            setClearIconVisible(text.length() > 0);
        }
    }
}
