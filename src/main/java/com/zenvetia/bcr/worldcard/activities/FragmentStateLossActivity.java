package com.zenvetia.bcr.worldcard.activities;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that add their fragments from task callbacks (ExportActivity).
 */
public class FragmentStateLossActivity extends FragmentActivity {
}
