/*
 * Obtains a Google OAuth2 token off the UI thread for one account, covering the Picasa, Contacts
 * and Drive scopes, and hands it to the cloud-storage manager, the contacts sync and a Picasa
 * client. The constructor builds the credential and the HTTP transport. doInBackground first
 * clears cached tokens for the current or previous account, then fetches a fresh token, which also
 * creates the Picasa client once. onPostExecute packs the token, account, client and a STATUS code
 * into a FETCH_OAUTH_FINISH message. mExceptionStatus is shared state: each fetchToken call resets
 * it, a permission prompt sets NO_PERMISSION, the album probe may set NOT_PLUS, and onPostExecute
 * turns a missing client into FAILED.
 */
package com.google.api.services.picasa;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.contact.ContactsSync;
import com.google.gdata.wireformats.AltFormat;
import com.google.gdata.wireformats.AltRegistry;
import com.google.gdata.wireformats.input.AtomDualParser;
import com.google.gdata.wireformats.input.AtomServiceDualParser;
import com.google.gdata.wireformats.output.AtomDualGenerator;
import com.google.gdata.wireformats.output.AtomServiceDualGenerator;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.service.SyncServices;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Async task to handle the OAuth token request for the Google services
 * (Picasa, Contacts and Drive). The result is sent to the given handler.
 */
public class OAuthTask extends AsyncTask<Integer, Void, PicasaClient> {

	/** Request Code FETCH token */
	public static final int OAUTH_REQUEST_CODE = 9101;
	/**
	 * Value of Message.what sent to the handler in onPostExecute; arg1 of that message holds a
	 * STATUS code.
	 */
	public static final int FETCH_OAUTH_FINISH = 9102;

	public static final String PICASA_SCOPE = "https://photos.googleapis.com/data/";
	public static final String CONTACT_SCOPE = "https://www.google.com/m8/feeds/";

	/**
	 * Bundle key for the account email in the finish message, and also an extra on the permission
	 * intent started from fetchToken.
	 */
	public static final String ACCOUNT_NAME = "account_key";
	/**
	 * Used only as an extra on the permission intent, carrying mOldEmail.
	 */
	public static final String OLD_ACCOUNT_NAME = "old_account_key";
	public static final String TOKEN_NAME = "token_key";

	private static final String APPLICATION_NAME = "google-service";

	/**
	 * Token stored by the last fetchTokenFromServer call; it stays null when no fetch succeeded,
	 * and onPostExecute passes it on as it is.
	 */
	protected String mToken;
	protected PicasaClient mPicasaClient = null;
	protected GoogleAccountCredential mCredential = null;
	private HttpTransport mHttpTransport;

	protected String mEmail;
	protected String mOldEmail;

	protected int mRequestCode;

	private ArrayList<String> mScope = new ArrayList<String>();
	private Activity mActivity = null;
	private Handler mHandler;
	private int mExceptionStatus = STATUS.SUCCESS;
	/**
	 * Counts missing inputs in doInBackground: one for no stored sync time and one for no previous
	 * email. A count of 2 selects the clear-and-refetch path.
	 */
	private int mResetCount = 0;
	private SyncServices mSyncServices;

	/**
	 * Request OAuth2 token to authorize/re-authorize google services
	 * 
	 * @param aActivity
	 * @param aSyncServices
	 * @param aHandler Receives the FETCH_OAUTH_FINISH message
	 * @param aOldEmail Old Google Account email if not null
	 * @param aEmail New Google Account email
	 * @param aRequestCode Request code used when asking the user for permission
	 */
	public OAuthTask(Activity aActivity, SyncServices aSyncServices,
			Handler aHandler, String aOldEmail, String aEmail, int aRequestCode) {
		mPicasaClient = null;

		mSyncServices = aSyncServices;
		mActivity = aActivity;
		mEmail = aEmail;

		mOldEmail = aOldEmail;
		mRequestCode = aRequestCode;

		mScope.add(PICASA_SCOPE);
		mScope.add(CONTACT_SCOPE);
		mScope.add("https://www.googleapis.com/auth/drive"); // Google Drive
		
		LogUtil.writeToLogFile(mActivity, "OAuthTask Context=" + mActivity + "\n");
		// The credential carries the three scopes and the selected account. fetchToken reuses it,
		// and the Picasa client's request factory is built from it, so both act on whichever
		// account was last passed to setSelectedAccountName.
		mCredential = GoogleAccountCredential.usingOAuth2(mActivity, mScope);
		mCredential.setSelectedAccountName(mEmail);
		mHttpTransport = AndroidHttp.newCompatibleTransport();
		mHandler = aHandler;
		Log.i("ZenveTia", "OAuthTask usingOAuth2");
		
		CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
	}

	@Override
	protected PicasaClient doInBackground(Integer... aParams) {
		try {
			mResetCount = 0;
			// Reads the stored setting with key 104; a null or empty value counts as a missing
			// input for mResetCount.
			String getStartSyncTime = MySetting.queryData(104);
			LogUtil.writeToLogFile(mActivity, "doInBackground getStartSyncTime="
							+ getStartSyncTime + "\n");
			if (getStartSyncTime != null && getStartSyncTime.length() > 0) {
				long getLastSyncTime = DateTimeUtil
						.convertSSSDateToLong(getStartSyncTime);
				// Both times are compared in milliseconds, and 172800000 ms is 48 hours. A gap of
				// 49 hours (176400000) therefore clears the cached token below, while a gap of 47
				// hours does not.
				long getNowTime = DateTimeUtil.getPhoneUTCTime();
				LogUtil.writeToLogFile(mActivity, "doInBackground (getNowTime-getLastSyncTime)="
								+ (getNowTime - getLastSyncTime) + "\n");
				// Clear the cached token when the last sync is more than two days ago
				if ((getNowTime - getLastSyncTime) > 172800000L) {
					String getToken = fetchToken(mActivity, mEmail);
					Log.i("ZenveTia", "doInBackground DAY_TIME_SECOND="
							+ (getToken != null));
					GoogleAuthUtil.clearToken(mActivity, getToken);
				}
			} else
				mResetCount++;

			Log.i("ZenveTia", "doInBackground mOldEmail=" + mOldEmail);
			LogUtil.writeToLogFile(mActivity, "doInBackground mOldEmail=" + mOldEmail + "\n");
			if (mOldEmail != null && mOldEmail.length() > 0) {
				// Only the old account's cached token is cleared here; no new token is fetched for
				// it, though this fetch can still start the permission activity.
				String getOldToken = fetchToken(mActivity, mOldEmail);
				Log.i("ZenveTia", "doInBackground getOldToken=" + (getOldToken != null));
				LogUtil.writeToLogFile(mActivity, "doInBackground getOldToken=" + (getOldToken != null) + "\n");
				GoogleAuthUtil.clearToken(mActivity, getOldToken);
			} else
				mResetCount++;

			Log.i("ZenveTia", "doInBackground mResetCount=" + mResetCount);
			// With no stored sync time and no old email, mResetCount is 2, so the current
			// account's cached token is cleared and refetched. If fetching that cached token gives
			// null or empty, nothing is refetched and mToken keeps its prior value.
			if (mResetCount == 2) {
				String getOldToken2 = fetchToken(mActivity, mEmail);
				Log.i("ZenveTia",
						"doInBackground getOldToken2=" + (getOldToken2 != null));
				LogUtil.writeToLogFile(mActivity, "doInBackground getOldToken2="
						+ (getOldToken2 != null) + "\n");

				if (getOldToken2 != null && getOldToken2.length() > 0) {
					GoogleAuthUtil.clearToken(mActivity, getOldToken2);
					mToken = fetchTokenFromServer(mActivity, mEmail);
				}
			} else {
				
				Log.i("ZenveTia", "doInBackground mToken1=" + (mToken != null));
				LogUtil.writeToLogFile(mActivity, "doInBackground mToken="
						+ (mToken != null) + "\n");
				LogUtil.writeToLogFile(mActivity, "doInBackground mActivity="
						+ mActivity + "\n");
				// In a new task mToken is still null here, so invalidation is skipped unless the
				// field was set beforehand.
				if (mToken != null && mToken.length() > 0)
					GoogleAuthUtil.invalidateToken(mActivity, mToken);

				Log.i("ZenveTia", "doInBackground mEmail=" + mEmail);
				LogUtil.writeToLogFile(mActivity, "doInBackground mEmail="
						+ mEmail + "\n");
				// Fetches the token for mEmail and creates mPicasaClient on the first success. The
				// result may be null, in which case the contacts and Picasa setup below is
				// skipped.
				mToken = fetchTokenFromServer(mActivity, mEmail);
				Log.i("ZenveTia", "doInBackground mToken=" + (mToken != null));
			}
			
			CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
			// The Drive manager is logged out, with a listener that ignores all callbacks, before
			// the new token is handed to it. Both steps run even when mToken is null.
			CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {		
				@Override
				public void onReturn(int aAction, int aStatus, String aMsg, Object aInfo) {
				}		
				@Override
				public void onProgress(int aAction, long aReaded, long aTotal) {
				}
			});
			boolean isSuccess = CloudStorageManager.getInstance().setAccessTokenManually(mActivity, mEmail, mToken);
			Log.i("ZenveTia", "setAccessTokenManually isSuccess=" + isSuccess);
			LogUtil.writeToLogFile(mActivity, "doInBackground new mToken=" + (mToken != null) + "\n");
			
			//Contact and Picasa
			if (mToken != null && mToken.length() > 0) {
				// A fresh ContactsSync replaces the static SyncServices one on every successful
				// fetch, and the token time stamp is recorded alongside it.
				SyncServices.mContactsSync = new ContactsSync();
				if (mSyncServices != null
						&& SyncServices.mContactsSync != null) {
					// Set the token in order to call authenticated methods.
					SyncServices.mTokenDateTime = DateTimeUtil.getPhoneUTCTime();
					Log.i("ZenveTia", "doInBackground mTokenDateTime=" + SyncServices.mTokenDateTime + "\n");
					LogUtil.writeToLogFile(mActivity, "doInBackground mTokenDateTime="+ SyncServices.mTokenDateTime + "\n");
					SyncServices.mContactsService = SyncServices.mContactsSync.setAuthToken(mToken, 30*1000);
					// The registry maps ATOM, ATOM_SERVICE and APPLICATION_XML to dual Atom
					// parsers and generators, and it is locked before the contacts service is
					// given it.
					AltRegistry registry = new AltRegistry();
					registry.register(AltFormat.ATOM, new AtomDualParser(), new AtomDualGenerator());
					registry.register(AltFormat.ATOM_SERVICE, new AtomServiceDualParser(), new AtomServiceDualGenerator());
					registry.register(AltFormat.APPLICATION_XML, new AtomDualParser(), new AtomDualGenerator(AltFormat.APPLICATION_XML));
					registry.lock();
					SyncServices.mContactsService.setAltRegistry(registry);
				}
				
				if (mSyncServices != null) {
					SyncServices.mPicasaClient = mPicasaClient;
					// Probes albums with the new client. A failed probe sets NOT_PLUS, which
					// onPostExecute keeps only when mPicasaClient is non-null.
					if(!isPlusAccount(SyncServices.mPicasaService))
						mExceptionStatus = STATUS.NOT_PLUS;
				}
			}
		} catch (IOException aException) {
			// Each failure is only logged; the method still returns whatever mPicasaClient holds,
			// which may be a client built before the exception.
			Log.i("ZenveTia", "doInBackground doInBackground=" + aException.getMessage());
		} catch (JSONException aException) {
			Log.i("ZenveTia", "doInBackground JSONException=" + aException.getMessage());
		} catch (GooglePlayServicesAvailabilityException aException) {
			Log.i("ZenveTia", "doInBackground GooglePlayServicesAvailabilityException=" + aException.getMessage());
			aException.printStackTrace();
		} catch (GoogleAuthException aException) {
			Log.i("ZenveTia", "doInBackground GoogleAuthException="	+ aException.getMessage());
			aException.printStackTrace();
		}
		return mPicasaClient;
	}

	@Override
	protected void onPostExecute(PicasaClient aResult) {
		// Runs on the UI thread after doInBackground and publishes the client to the static
		// SyncServices field, which doInBackground does only on the token path.
		if (mSyncServices != null) {
			SyncServices.mPicasaClient = mPicasaClient;
		}
			
		// Send the result to the handler
		Bundle b = new Bundle();
		b.putString(TOKEN_NAME, mToken);
		b.putString(ACCOUNT_NAME, mEmail);
		Message message = Message.obtain();
		message.what = FETCH_OAUTH_FINISH;
		message.setData(b);
		message.obj = mPicasaClient;
		Log.i("ZenveTia", "onPostExecute mEmail=" + mEmail + ",mPicasaClient=" + mPicasaClient + "mExceptionStatus=" + mExceptionStatus);
		Log.i("ZenveTia", "onPostExecute mToken=" + (mToken != null));
		// A permission prompt leaves NO_PERMISSION with a null client, and that status is kept.
		// SUCCESS or NOT_PLUS with a null client becomes FAILED.
		if(mExceptionStatus != STATUS.NO_PERMISSION && mPicasaClient == null)
			mExceptionStatus = STATUS.FAILED;
		message.arg1 = mExceptionStatus;
		// Without a handler the result is dropped and no message is sent.
		if (mHandler != null)
			mHandler.sendMessage(message);
		
		return;
	}

	/**
	 * Fetches a token for the given account. If the user has to grant
	 * permission, the permission activity is started.
	 * 
	 * @param aActivity
	 * @param aEmail
	 * @return fetched token, or null on failure
	 */
	protected String fetchToken(Activity aActivity, String aEmail)
			throws IOException {
		
		// Every call resets the status, so only the outcome of the last fetch, plus any later
		// changes, reaches onPostExecute.
		mExceptionStatus = STATUS.SUCCESS;

		try {
			LogUtil.writeToLogFile(mActivity, "fetchToken mActivity=" + mActivity + "\n");
			// Rebuilds the credential with the stored scopes if it is null. Selecting aEmail
			// afterwards also switches the account used by the Picasa client's request factory.
			if (mCredential == null)
				mCredential = GoogleAccountCredential.usingOAuth2(mActivity, mScope);
			if (mCredential != null) {
				mCredential.setSelectedAccountName(aEmail);
				Log.i("ZenveTia", "fetchToken mCredential.getScope()=" + mCredential.getScope());
				Account account = new Account(aEmail, "com.google");
				// Asks Play services for a token for this Google account using the credential's
				// scope string. A cached token may come back, which is why doInBackground clears
				// tokens before refetching.
				String getToken = GoogleAuthUtil.getToken(mActivity,account,mCredential.getScope());
				return getToken;
			}
		} catch (GooglePlayServicesAvailabilityException playEx) {
			// Google Play Services is not available
			Log.i("ZenveTia", "fetchToken GooglePlayServicesAvailabilityException=" + playEx.getMessage());
		} catch (UserRecoverableAuthException aEx) {
			// Attempt to get recover from the error
			Log.i("ZenveTia", "fetchToken UserRecoverableAuthException="+ aEx.getMessage());
			// The user must grant access, so the status is marked and the returned intent is
			// started with both emails as extras. The answer arrives at the activity under
			// mRequestCode, and this call returns null.
			mExceptionStatus = STATUS.NO_PERMISSION;
			if(mActivity != null && aEx != null && aEx.getIntent() != null) {
				Intent inIntent = aEx.getIntent();
				inIntent.putExtra(ACCOUNT_NAME, mEmail);
				inIntent.putExtra(OLD_ACCOUNT_NAME, mOldEmail);
				mActivity.startActivityForResult(inIntent, mRequestCode);
			}
		} catch (GoogleAuthException authEx) {
			// This is likely unrecoverable.
			Log.i("ZenveTia", "fetchToken GoogleAuthException=" + authEx.getMessage());
		} catch (IOException ioEx) {
			// Every caught failure ends in the null return below rather than an exception to the
			// caller.
			Log.i("ZenveTia", "fetchToken IOException="	+ ioEx.getMessage());
		} catch (IllegalArgumentException ilegalEx) {
			Log.i("ZenveTia", "fetchToken IllegalArgumentException=" + ilegalEx.getMessage());
		} catch (Exception e) {
			Log.i("ZenveTia", "fetchToken Exception=" + e.getMessage());
		}
		return null;
	}

	/**
	 * Fetches a token and builds the Picasa client if it does not exist yet.
	 *
	 * @param aActivity
	 * @param aEmail
	 */
	private String fetchTokenFromServer(Activity aActivity, String aEmail)
			throws IOException, JSONException {
		String token = fetchToken(aActivity, aEmail);
		// The client is built once per task and reused by later successful fetches. It
		// authenticates through mCredential, not through the returned token string.
		if (token != null && mPicasaClient == null) {
			mPicasaClient = new PicasaClient(mHttpTransport.createRequestFactory(mCredential));
			mPicasaClient.setApplicationName(APPLICATION_NAME);
		}

		return token;
	}

	/** Check if plus account */
	private boolean isPlusAccount(PicasaService aPicasaService) {
		Log.i("ZenveTia", "isPlusAccount mPicasaClient=" + mPicasaClient
				+ ", aPicasaService=" + aPicasaService);
		// Returns false for a null client, for an IOException whose message contains 404, for a
		// UserRecoverableAuthException and for any other exception. Any other IOException leaves
		// the result true.
		if (mPicasaClient == null)
			return false;

		try {
			aPicasaService.queryAlbums(mPicasaClient);
		} catch (IOException aException) {
			// com.google.api.client.googleapis.json.GoogleJsonResponseException: 404 Not Found
			Log.i("ZenveTia", "isPlusAccount IOException=" + aException.getMessage());
			aException.printStackTrace();
			// A message such as "404 Not Found" returns false, while an IOException with a timeout
			// message falls through to return true.
			if (aException.getMessage() != null && aException.getMessage().contains("404")) {
				return false;
			}
		} catch (UserRecoverableAuthException aException) {
			Log.i("ZenveTia", "isPlusAccount UserRecoverableAuthException=" + aException.getMessage());
			aException.printStackTrace();
			return false;
		} catch (Exception aException) {
			Log.i("ZenveTia", "isPlusAccount Exception=" + aException.getMessage());
			aException.printStackTrace();
			return false;
		}

		return true;
	}

	/** Status code */
	public static final class STATUS {
		/**
		 * Codes carried in Message.arg1: zero means success and each negative value names a kind
		 * of failure.
		 */
		public static final int SUCCESS = 0;
		public static final int FAILED = -1;
		public static final int NOT_PLUS = -2;
		public static final int RETRY = -3;
		public static final int NO_PERMISSION = -4;
	}
}
