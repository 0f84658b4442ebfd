/*
 * A ViewPager whose swiping depends on isPagingEnabled: when it is false the pager neither
 * intercepts nor handles touches, so they stay with its pages.
 */
package com.zenvetia.cardviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewpager extends ViewPager {

    private boolean isPagingEnabled = true;

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.isPagingEnabled) {
        	try {
	            // Exceptions from the pager's own handling are printed and treated as not handled,
	            // rather than ending touch dispatch.
	            return super.onInterceptTouchEvent(ev);
        	} catch (Exception e) {             
        		e.printStackTrace();
        		return false;
        	}
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.isPagingEnabled) {
        	try {                           
        		return super.onTouchEvent(ev);  
            } catch (Exception e) {             
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

}
