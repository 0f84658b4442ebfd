/*
 * Edits one card's note inside a NoteActivity, copying the EditText's text into the activity's
 * mContentEditing on every change. The back and save buttons pass control to the activity's
 * finishChecking and finishSaving. The date button inserts today's date at the cursor. When the
 * activity's mEditMode is 0, onActivityCreated loads the note from DBManager, stores it as
 * mContentSaved too and shows the save button. Otherwise it shows the text the activity already
 * holds and hides the save button.
 */
package com.zenvetia.bcr.worldcard.interfaces.note;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.TimeZone;

public class NoteFragment extends Fragment
{
    private Activity mActivity;

    private EditText mEditText;
    private FrameLayout mButtonSave;
    /**
     * Set only by newInstance and used as the key for queryCardNote.
     */
    private String mCardID;

    /**
     * @return A new instance of fragment NoteFragment.
     */
    public static synchronized NoteFragment newInstance(String aCardID)
    {
        NoteFragment fragment = new NoteFragment();
        fragment.mCardID = aCardID;

        return fragment;
    }

    @Override
    public void onAttach(Activity aActivity)
    {
        super.onAttach(aActivity);
        // Kept for onActivityCreated, which casts it to NoteActivity; hosting this fragment in any
        // other activity makes those casts throw ClassCastException.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle savedInstanceState)
    {
        View view = aInflater.inflate(R.layout.fragment_note, aContainer, false);

        mEditText = view.findViewById(R.id.editText_Note);
        mEditText.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            public void afterTextChanged(Editable s) {
                // do nothing
            }

            // Runs for every change, including setText calls made by this class. This keeps the
            // activity's copy equal to the field's text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((NoteActivity) getActivity()).mContentEditing = s.toString();
            }
        });

        FrameLayout buttonBack = view.findViewById(R.id.frameLayout_BackButton);
        buttonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((NoteActivity) getActivity()).finishChecking();
            }
        });

        FrameLayout buttonDate = view.findViewById(R.id.frameLayout_DateButton);
        buttonDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Insert the current date on a new line at the cursor
                String date = "\n" + DateTimeUtil.getCurrentDate("yyyy'/'MM'/'dd", TimeZone.getDefault());

                // Inserts into mContentEditing at the cursor, which matches the field because of
                // the watcher. Example: text "abc" with the cursor at 3 gets a newline and a
                // 10-character date, 11 characters in all, and the cursor moves to 14, just after
                // the date.
                int cursorPositionOld = mEditText.getSelectionStart();
                ((NoteActivity) getActivity()).mContentEditing = new StringBuilder(((NoteActivity) getActivity()).mContentEditing).insert(cursorPositionOld, date).toString();
                mEditText.setText(((NoteActivity) getActivity()).mContentEditing);
                mEditText.setSelection(cursorPositionOld + date.length());
            }
        });

        mButtonSave = view.findViewById(R.id.frameLayout_SaveButton);
        mButtonSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((NoteActivity) getActivity()).finishSaving();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Mode 0 loads the note from the database; any other mode keeps whatever text the activity
        // already holds.
        if (((NoteActivity) mActivity).mEditMode == 0)
        {
            ((NoteActivity) mActivity).mContentEditing = DBManager.mCard.queryCardNote(mCardID);
            if (StringUtil.isValid(((NoteActivity) mActivity).mContentEditing))
            {
                ((NoteActivity) mActivity).mContentEditing = System.getProperty("line.separator") + ((NoteActivity) mActivity).mContentEditing;
            }

            ((NoteActivity) mActivity).mContentSaved = ((NoteActivity) mActivity).mContentEditing;
        }

        // Setting the text fires the watcher, which writes the same string back to
        // mContentEditing.
        mEditText.setText(((NoteActivity) mActivity).mContentEditing);

        if (((NoteActivity) mActivity).mEditMode == 0)
        {
            mButtonSave.setVisibility(View.VISIBLE);
            // Restores the button's full toolbar width from R.dimen.width_toolbar_button_area.
            mButtonSave.getLayoutParams().width = (int) getResources().getDimension(R.dimen.width_toolbar_button_area);;
        }
        else
        {
            mButtonSave.setVisibility(View.INVISIBLE);
            // Shrinks the hidden button to one pixel wide, so it takes almost no space.
            mButtonSave.getLayoutParams().width = 1;
        }
    }
}
