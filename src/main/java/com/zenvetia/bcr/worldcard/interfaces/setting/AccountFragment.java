/*
 * Shows a dialog that lists the device's account names, followed by an entry for adding a new
 * account. Picking that last entry opens the system add-account screen limited to Google accounts;
 * picking any other entry only closes the dialog. Pressing back closes it and, when a Handler was
 * given through setHandler, sends ACCOUNT_LOGIN_CANCEL to it. Menu and search keys are swallowed.
 */
package com.zenvetia.bcr.worldcard.interfaces.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;

import com.google.api.services.picasa.OAuthTask;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;

public class AccountFragment extends DialogFragment
{
	public final static int ACCOUNT_LOGIN_CANCEL = 100;
	public final static int ACCOUNT_LOGIN_ERROR = 101;
	
	/**
	 * Receives ACCOUNT_LOGIN_CANCEL on back; when it is null, back only dismisses the dialog.
	 */
	private Handler mAuthHandler;
	private static OAuthTask mAuthTask;
	/**
	 * Static, so every instance shares one progress dialog; mHandler dismisses it.
	 */
	private static ProgressDialog mAuthenticateDialog;
	public void setHandler(Handler aHandler)
	{	
		mAuthHandler = aHandler;
	}
	
	/**
	 * DialogFragment.show commits a fragment transaction, which throws IllegalStateException once
	 * the activity has saved its state; that case is logged, and the dialog is not shown.
	 */
	@Override
	public void show(FragmentManager aManager, String aTag)
	{
	    try
	    {
	        super.show(aManager, aTag);
	    }
	    catch (IllegalStateException ise)
	    {
	    	ise.printStackTrace();
	    }
	}
	 
	@Override
	public Dialog onCreateDialog(Bundle saveInstanceState)
	{
		String Accounts[] = AccountUtil.getAccountNames(getActivity());
    	
		// Set items
		String items[];
		// With n accounts the array gets n+1 slots, and with none it gets one, so the new-account
		// label always lands in the last slot; two accounts give first, second, label.
		if (Accounts != null && Accounts.length > 0)
		{
			items = new String[Accounts.length + 1];
			int i = 0;
			for (String account : Accounts)
			{
				items[i++] = account;
			}
		}
		else
		{
			items = new String[1];
		}
		items[items.length - 1] = getActivity().getResources().getString(R.string.Sync_New_Account);
		
		// Build Dialog
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle);
		dialog.setTitle(R.string.Sync_Login).setItems(items,
				new DialogInterface.OnClickListener()
				{
					// Index items.length - 1 is the new-account label (2 in the two-account
					// example); every click closes the dialog.
					public void onClick(DialogInterface dialog, int which)
					{
						// Click Add new Account event
						if (which == items.length - 1)
						{
							String accountTypes[] = { "com.google" };
							Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
							intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, accountTypes);
							startActivity(intent);
						}
						dialog.dismiss();
					}
				});
		
		// Set the back key listener
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			// Back is consumed and reported as a cancel, menu and search return true so the dialog
			// ignores them, and other keys fall through.
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
					Message msg = new Message();
					msg.what = ACCOUNT_LOGIN_CANCEL;
					if (mAuthHandler != null)
						mAuthHandler.sendMessage(msg);
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		});
		return dialog.create();
	}
	
	/**
	 * Builds an indeterminate progress dialog that the user cannot cancel; it is returned without
	 * being shown.
	 */
	private static ProgressDialog showProgressDialog(Activity aActivity)
	{
		ProgressDialog dialog = new ProgressDialog(aActivity);
		dialog.setMessage(aActivity.getResources().getString(R.string.Sync_auth_wait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Dismisses the shared progress dialog on any message, whatever its what code.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message aMsg)
		{
			if (mAuthenticateDialog != null)
				mAuthenticateDialog.dismiss();
		}
	};
}
