/*
 * Adapts the three-method TextWatcher to one callback carrying the edited view and its full text;
 * the before and after hooks do nothing.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A TextWatcher that hands each text change of its EditText to a TextWatcherListener.
 */
public class TextWatcherAdapter implements TextWatcher {

    public interface TextWatcherListener {
        void onTextChanged(EditText view, String text);
    }

    private final EditText mView;
    private final TextWatcherListener mListener;

    public TextWatcherAdapter(EditText editText, TextWatcherListener listener) {
        mView = editText;
        mListener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the whole current text, not just the changed span, so the listener gets the
        // complete field text on each change.
        mListener.onTextChanged(mView, s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
