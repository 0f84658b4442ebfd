/*
 * An EditText that shows a dropdown marker as its right compound drawable and registers itself as
 * its own touch and focus listener. Listeners set from outside through the overridden setters are
 * only stored, and the view's own callbacks forward to them, so the self-registration made in init
 * stays in place.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.zenvetia.bcr.worldcard.outlook365.R;

/**
 * The edittext layout which has the spinner drop down list.
 */
public class DropdownSpinnerEditText extends AppCompatEditText implements View.OnTouchListener,
        View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {

    private Drawable mDrawable;
    private View.OnTouchListener mOnTouchListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;

    private Listener mListener;

    public interface Listener {
        void didClearText();
    }

    public DropdownSpinnerEditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Index 2 is the right drawable; one set in XML is kept, and the resource marker is used
        // only when none is set.
        mDrawable = getCompoundDrawables()[2];
        if (mDrawable == null) {
            // From API 21 on, the overload that takes a theme is used.
            if (Build.VERSION.SDK_INT >= 21) {
                mDrawable = getResources().getDrawable(R.drawable.pp_marker_spinner_bg, null);
            } else {
                mDrawable = getResources().getDrawable(R.drawable.pp_marker_spinner_bg);
            }
        }
        // setCompoundDrawables draws with the drawable's own bounds, so without this it would have
        // zero size.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        setDropdownIconVisible(true);
        // Calls super to register this view directly, bypassing the overrides that only store
        // listeners.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
    }

    protected void setDropdownIconVisible(boolean visible) {
        boolean wasVisible = (getCompoundDrawables()[2] != null);
        // The drawables are replaced only when visibility changes, and the left, top and bottom
        // ones are kept.
        if (visible != wasVisible) {
            Drawable x = visible ? mDrawable : null;
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
        }
    }

    public DropdownSpinnerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DropdownSpinnerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // Stored only; onFocusChange forwards to it.
        mOnFocusChangeListener = l;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        mOnTouchListener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mOnTouchListener != null) {
            return mOnTouchListener.onTouch(v, event);
        }
        // Returning false lets the event reach the normal EditText touch handling.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText view, String text) {
    }

}
