package com.zenvetia.tipsmanager;

import android.os.Handler;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Plays tips windows one after another: each window is shown when the one before it is dismissed.
 * When the last one is dismissed, the handler gets a message with what = R.id.click_tips.
 */
public class TipsManager {
    private final Handler mHandler;
    private final ArrayList<TipsWindow> mWindows = new ArrayList<>();
    private int mNext = 0;

    public TipsManager(Handler handler) {
        mHandler = handler;
    }

    public void add(TipsWindow window) {
        mWindows.add(window);
    }

    public void play() {
        mNext = 0;
        showNext();
    }

    private void showNext() {
        while (mNext < mWindows.size() && mWindows.get(mNext).getAlreadyExecuted()) {
            mNext++;
        }
        if (mNext >= mWindows.size()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(R.id.click_tips);
            }
            return;
        }
        TipsWindow window = mWindows.get(mNext++);
        window.setAlreadyExecuted(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showNext();
            }
        });
        window.show();
    }
}
