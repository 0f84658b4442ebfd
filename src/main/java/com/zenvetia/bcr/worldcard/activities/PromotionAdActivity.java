/*
 * Shows a promotion screen that, after a background check, displays either a web page or four
 * local info images, and lets the user defer, dismiss or, in phone-kit mode, activate a purchase.
 * onCreate reads intent flags that decide button labels and actions, then starts InitTask; its
 * onPostExecute, on the UI thread, loads the more-apps page, the ad URL built by getAdUrl, or the
 * scaled image slides. Remind-later and skip choices outside manual mode write integer keys to the
 * default SharedPreferences. The nested ActiveCodeFragment collects a four-part serial and an
 * account, registers them with a license server on a worker thread, and reports back through a
 * Handler that updates the dialog on the UI thread.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.license.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.superstore.SuperStoreUtility;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.ppbasicsupport.Utility;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lifecycle order matters here: views are looked up in onCreate before InitTask runs, because
 * onPostExecute uses them, and onDestroy cancels the task before releasing the bitmaps and the
 * WebView.
 */
public class PromotionAdActivity extends Activity {

	/**
	 * Product names sent as the Product query parameter by getAdUrl; the dock name replaces the
	 * main one when the phone-kit flag is set.
	 */
	private static final String MAIN_AD_NAME = "worldcardmobile";
	private static final String DOCK_AD_NAME = "phonekit";

	/**
	 * Created only when a web page is loaded; closed by the page-finished, progress-100 or error
	 * callbacks.
	 */
	private ProgressDialog mProgressBar = null;

	private LinearLayout mWebViewLayout;
	private LinearLayout mImageLayout;
	private WebView mWebView;
	private ImageView mInfo1 = null;
	private ImageView mInfo2 = null;
	private ImageView mInfo3 = null;
	private ImageView mInfo4 = null;
	/**
	 * Decoded images for the four info slots, kept so onDestroy can recycle them; they stay null
	 * in the web-page modes.
	 */
	private Bitmap mBmp1 = null;
	private Bitmap mBmp2 = null;
	private Bitmap mBmp3 = null;
	private Bitmap mBmp4 = null;

	/**
	 * Mode flags read once from intent extras in onCreate; all default to false except the
	 * show-button flag.
	 */
	private boolean mIsMoreApp = false;
	private boolean mIsManually = false;
	private boolean mIsPaied = false;
	private boolean mIsPhoneKit = false;
	private boolean mIsShowButton = false;
	/**
	 * Kept so onDestroy can cancel it; a cancelled AsyncTask does not run onPostExecute, so the
	 * views torn down in onDestroy are not touched afterwards.
	 */
	private InitTask mTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.advertisement_layout);

		final Intent intent = getIntent();
		if (intent != null) {
			mIsManually = intent.getBooleanExtra("manually_key", false);
			mIsMoreApp = intent.getBooleanExtra("more_app_key", false);
			mIsPhoneKit = intent.getBooleanExtra("phonekit_extra_key", false);
			mIsPaied = intent.getBooleanExtra("paied_extra_key", false);
			// A missing isShowButton extra counts as true, so the button bar is hidden only when a
			// caller passes false; it is consulted only in the default mode, neither manual nor
			// phone kit.
			mIsShowButton = getIntent().getBooleanExtra("isShowButton", true);
		}

		Button btnRemindMeLater = (Button) findViewById(R.id.ad_remind_button);

		btnRemindMeLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PromotionAdActivity.this).edit();

				// Phone-kit mode resets its own key to 0 and leaves the general counter untouched.
				if (mIsPhoneKit)
					editor.putInt("link_remind_me_later_key", 0);
				else
				// remind me later, count = 5
				editor.putInt("remind_me_later_key", 5);

				// The commit runs on a separate thread so the synchronous disk write does not
				// block the UI thread; finish() does not wait for it.
				final Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						editor.commit();
					}
				});

				t.start();

				finish();
			}
		});

		Button btnSkip = (Button) findViewById(R.id.ad_skip_button);
		btnSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Skip has three meanings: close in manual mode, confirm purchase or open
				// activation in phone-kit mode, and never show again otherwise.
				if (mIsManually) {
					finish();
				} else if (mIsPhoneKit) {
					// A paid user confirming the purchase marks the phone-kit ad as handled, sets
					// guide value 1 and stores -1 in the phone-kit remind key, the same three
					// writes the activation success path makes.
					if (mIsPaied) {
						AppPreferenceManager.getInstance().setPhoneKitADValue(PromotionAdActivity.this, true);
						AppPreferenceManager.getInstance().setGuideValue(PromotionAdActivity.this, 1);
						final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PromotionAdActivity.this).edit();
						editor.putInt("link_remind_me_later_key", -1);
						editor.commit();
						finish();
					} else {
						// ask for the activation code
						new ActiveCodeFragment().show(getFragmentManager(), "active_code");
					}
				} else {
					// never show ad dialog, count = -1
					final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PromotionAdActivity.this).edit();
					editor.putInt("remind_me_later_key", -1);
					editor.commit();
					finish();
				}

			}
		});

		// Labels must match the click handlers above: manual mode hides Remind and shows Close,
		// and phone-kit mode relabels both buttons depending on mIsPaied.
		if (mIsManually) {
			btnRemindMeLater.setVisibility(View.GONE);
			btnSkip.setText(R.string.Ad_button_close);
		} else if (mIsPhoneKit) {
			if (mIsPaied) {
				btnRemindMeLater.setText(R.string.Ad_active_code_no_purchase);
				btnSkip.setText(R.string.Ad_active_code_purchased);
			} else {
				btnRemindMeLater.setText(R.string.Ad_active_code_remind_me_later);
				btnSkip.setText(R.string.Ad_active_code_input);
			}
		} else if (!mIsShowButton) {
			LinearLayout Ad_button_linerlayout = (LinearLayout) findViewById(R.id.ad_button_linerlayout);
			Ad_button_linerlayout.setVisibility(View.GONE);
		}

		// Resolved before the task starts because onPostExecute uses these views directly.
		mWebView = (WebView) findViewById(R.id.ad_webView);
		mImageLayout = (LinearLayout) findViewById(R.id.ad_viatalk_info_layout);
		mWebViewLayout = (LinearLayout) findViewById(R.id.ad_viatalk_webview_layout);
		mInfo1 = (ImageView) findViewById(R.id.ad_viatalk_info_image1);
		mInfo2 = (ImageView) findViewById(R.id.ad_viatalk_info_image2);
		mInfo3 = (ImageView) findViewById(R.id.ad_viatalk_info_image3);
		mInfo4 = (ImageView) findViewById(R.id.ad_viatalk_info_image4);

		// The check runs off the main thread; all view work waits for onPostExecute.
		mTask = new InitTask();
		mTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mTask != null)
			mTask.cancel(true);

		// Bitmaps are recycled explicitly so their pixel memory is freed when the screen goes
		// away; nulling each one keeps it from being recycled twice.
		if (mBmp1 != null) {
			mBmp1.recycle();
			mBmp1 = null;
		}

		if (mBmp2 != null) {
			mBmp2.recycle();
			mBmp2 = null;
		}

		if (mBmp3 != null) {
			mBmp3.recycle();
			mBmp3 = null;
		}

		if (mBmp4 != null) {
			mBmp4.recycle();
			mBmp4 = null;
		}

		// The WebView is detached from its parent before destroy() so no layout still holds it;
		// clearing cache and history first drops the loaded pages.
		if (mWebView != null) {
			SuperStoreUtility.unbindDrawables(mWebView);
			mWebViewLayout.removeView(mWebView);
			mWebViewLayout.removeAllViews();
			mWebView.clearCache(true);
			mWebView.removeAllViews();
			mWebView.clearHistory();
			mWebView.destroy();
		}
	}

	private class InitTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean needShowAD = false;
			// The command result alone decides needShowAD, and onPostExecute consults it only when
			// choosing between the image slides and the ad page, not on the more-apps branch.
			if (SuperStoreUtility.executeCommand(SuperStoreUtility.Command_Check, null)) {
				needShowAD = true;
			}
			return needShowAD;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(Boolean needShowAD) {
			super.onPostExecute(needShowAD);

			// Three outcomes: the more-apps page when that flag is set; the image slides only when
			// phone-kit mode, a true check result, a TW country code and app version mode 1 all
			// hold; otherwise the ad page from getAdUrl.
			if (mIsMoreApp) {
				mWebView.setVisibility(View.VISIBLE);
				mImageLayout.setVisibility(View.GONE);

				WebSettings webSettings = mWebView.getSettings();
				if (webSettings != null) {
					webSettings.setLoadWithOverviewMode(true);
					webSettings.setUseWideViewPort(true);
					webSettings.setJavaScriptEnabled(true);
				}

				// Cancelable so the user can close the wait dialog if the page hangs; every
				// callback checks isShowing before dismissing, so whichever fires first closes it
				// and the rest do nothing.
				mProgressBar = ProgressDialog.show(PromotionAdActivity.this, null, getResources().getString(R.string.Tip_app_read_data_wait));
				mProgressBar.setCancelable(true);
				// One error dialog per load, reused for any error; its OK button only closes it.
				@SuppressWarnings("deprecation")
				final AlertDialog getWarmDialog = new AlertDialog.Builder(PromotionAdActivity.this, R.style.WCSF_DialogStyle).create();

				mWebView.getSettings().setJavaScriptEnabled(true);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					mWebView.getSettings().setDisplayZoomControls(true);
				}
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						if (mProgressBar.isShowing()) {
							mProgressBar.dismiss();
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						if (mProgressBar.isShowing()) {
							mProgressBar.dismiss();
						}

						getWarmDialog.setMessage(description);
						getWarmDialog.setButton(getResources().getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						getWarmDialog.show();
					}

				});

				mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						if ((newProgress == 100) && (mProgressBar.isShowing())) {
							mProgressBar.dismiss();
						}
					}
				});

				mWebView.setWebViewClient(new WebViewClient());
				mWebView.loadUrl(getMoreAppUrl(PromotionAdActivity.this));
			} else {
				int actMode = VersionManager.getAppVersion(PromotionAdActivity.this);
				if (mIsPhoneKit && needShowAD && isTaiwanRegional() && (actMode == 1)) {
					mWebView.setVisibility(View.GONE);
					mImageLayout.setVisibility(View.VISIBLE);
					// Each image is decoded down to about screen width; a null result leaves that
					// slot empty.
					mBmp1 = getScaledBitmap(R.drawable.viatalk_info_01);
					mBmp2 = getScaledBitmap(R.drawable.viatalk_info_02);
					mBmp3 = getScaledBitmap(R.drawable.viatalk_info_03);
					mBmp4 = getScaledBitmap(R.drawable.viatalk_info_04);

					if (mBmp1 != null) {
						mInfo1.setImageBitmap(mBmp1);
					}
					if (mBmp2 != null) {
						mInfo2.setImageBitmap(mBmp2);
					}
					if (mBmp3 != null) {
						mInfo3.setImageBitmap(mBmp3);
					}
					if (mBmp4 != null) {
						mInfo4.setImageBitmap(mBmp4);
					}

					// The second and fourth images open the in-app market; the fourth rechecks the
					// region at click time.
					mInfo2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startPPMarket();
						}
					});
					mInfo4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isTaiwanRegional()) {
								startPPMarket();
							}
						}
					});
				} else {
					mWebView.setVisibility(View.VISIBLE);
					mImageLayout.setVisibility(View.GONE);

					WebSettings webSettings = mWebView.getSettings();
					if (webSettings != null) {
						webSettings.setLoadWithOverviewMode(true);
						webSettings.setUseWideViewPort(true);
						webSettings.setJavaScriptEnabled(true);
					}

					mProgressBar = ProgressDialog.show(PromotionAdActivity.this, null, getResources().getString(R.string.Tip_app_read_data_wait));
					mProgressBar.setCancelable(true);
					@SuppressWarnings("deprecation")
					final AlertDialog getWarmDialog = new AlertDialog.Builder(PromotionAdActivity.this, R.style.WCSF_DialogStyle).create();

					mWebView.getSettings().setJavaScriptEnabled(true);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						mWebView.getSettings().setDisplayZoomControls(true);
					}
					mWebView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);
							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							if (mProgressBar.isShowing()) {
								mProgressBar.dismiss();
							}
						}

						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							if (mProgressBar.isShowing()) {
								mProgressBar.dismiss();
							}

							getWarmDialog.setMessage(description);
							getWarmDialog.setButton(getResources().getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							getWarmDialog.show();
						}

					});

					mWebView.setWebChromeClient(new WebChromeClient() {
						@Override
						public void onProgressChanged(WebView view, int newProgress) {
							if ((newProgress == 100) && (mProgressBar.isShowing())) {
								mProgressBar.dismiss();
							}
						}
					});

					mWebView.setWebViewClient(new WebViewClient());
					mWebView.loadUrl(getAdUrl(PromotionAdActivity.this));
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, so pages reached by links are undone one step at a
		// time; with no history, including the image mode where the WebView is hidden, it closes
		// the screen.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Decodes a drawable to at most about screen width. The first pass reads only bounds;
	 * widthRatio is the integer ratio of image to screen width, turned into inSampleSize by
	 * getMinPow. Example: a 2160 px image on a 720 px screen gives ratio 3, scale 2, a 1080 px
	 * decode, then scaleSize 0.667 shrinks it to 720 px wide with height times 0.667. A ratio of 0
	 * or 1 gives scale 1, so images under twice screen width are decoded full size and not
	 * rescaled.
	 */
	@SuppressWarnings("deprecation")
	private Bitmap getScaledBitmap(int drawable) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// RGB_565 uses two bytes per pixel instead of four and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeResource(getResources(), drawable, options);

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		int imageWidth = options.outWidth;

		int widthRatio = imageWidth / screenWidth;

		int scale = (widthRatio <= 0) ? 1 : getMinPow(widthRatio);

		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable, options);

		if ((bitmap != null) && (scale != 1)) {

			float scaleSize = (float) screenWidth / bitmap.getWidth();

			// Only shrinks; a sampled image already narrower than the screen is kept as decoded.
			if (scaleSize < 1.0f) {
				bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, (int) (bitmap.getHeight() * scaleSize), false);
			}
		}

		return bitmap;
	}

	/**
	 * Returns floor(log2(num)) + 1 for num of 1 or more: the loop stops once the last power
	 * computed exceeds num. Traces: 1 gives 1, 2 or 3 give 2, 4 through 7 give 3, 8 gives 4.
	 * BitmapFactory rounds a sample size that is not a power of two down to one, so 3 acts as 2.
	 */
	private int getMinPow(int num) {
		int pow = 0;

		int result = (int) Math.pow(2, 0);

		while (num >= result) {
			result = (int) Math.pow(2, pow);

			pow++;
		}

		return (pow - 1);
	}

	/**
	 * Only the country code from Utility.convertIDToCode decides; the result is true only for an
	 * exact "TW".
	 */
	private boolean isTaiwanRegional() {
		TimeZone timeZone = TimeZone.getDefault();
		String timeZoneID = timeZone.getID();
		String countryCode = Utility.convertIDToCode();

		if (countryCode.equals("TW")) {
			return true;
		}
		return false;
	}

	private String getMoreAppUrl(Context context) {
		String deviceModel = Build.MODEL;
		String OSv = Build.VERSION.RELEASE;
		Utility.convertIDToCode();
		String appVersion = null;

		PackageManager pm = context.getPackageManager();
		PackageInfo pInfo = null;
		try {
			pInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		appVersion = pInfo.versionName;
		VersionManager.getAppVersion(context);

		if (ProtectionUtil.checkLicense(context) == true) {
			AppPreferenceManager.getInstance().getActivationMode(context);
		}

		return "http://www.vendor-home.example/en/";
	}

	/**
	 * Builds the ad page query string in a fixed parameter order: OSType, OSV, SWV, Product,
	 * lang-ver, Regional. Example in phone-kit mode on release 4.4 with locale country TW:
	 * OSType=Android&OSV=4.4&SWV=(build time)&Product=phonekit&lang-ver=TW&Regional=(country
	 * code). lang-ver carries Locale.getDefault().getCountry().
	 */
	private String getAdUrl(Context context) {
		String OSv = Build.VERSION.RELEASE;
		String countryCode = Utility.convertIDToCode();
		String deviceLanguage = Locale.getDefault().getCountry();
		String buildTime = SuperStoreUtility.getBuildTime(context);
		String pName = MAIN_AD_NAME;

		String url = "http://mobile.vendor-home.example/index.asp?OSType=Android&OSV=" + OSv + "&";

		if (mIsPhoneKit)
			pName = DOCK_AD_NAME;

		url = url + "SWV=" + buildTime + "&";

		url = url + "Product=" + pName + "&";

		// add language type
		url = url + "lang-ver=" + deviceLanguage + "&";
		url = url + "Regional=" + countryCode;

		return url;
	}

	/**
	 * Opens PPMarketActivity on top of this screen; this activity stays in the back stack.
	 */
	private void startPPMarket() {
		Intent intent = new Intent();
		intent.setClass(this, PPMarketActivity.class);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	public static class ActiveCodeFragment extends DialogFragment {

		/**
		 * Filled with Google account names when any exist; mSelectAccount starts at the first
		 * entry and then follows the spinner selection.
		 */
		private ArrayList<String> mRegAccountNameList = new ArrayList<String>();
		private EditText mProduct_sn1 = null;
		private EditText mProduct_sn2 = null;
		private EditText mProduct_sn3 = null;
		private EditText mProduct_sn4 = null;
		private EditText mEmailAccount = null;
		private TextView mErrorMessage = null;
		private LinearLayout mErrorMessageLayout = null;
		/**
		 * Account used as email: the spinner choice, or the typed email when no Google account
		 * exists, read in handleDialog.
		 */
		private String mSelectAccount = null;
		/**
		 * 16-character serial assembled by handleDialog and read by the worker thread.
		 */
		private String mProductSN = "";
		private ProgressDialog mProgressDialog = null;

		@Override
		public void show(FragmentManager manager, String tag) {
			// show() can throw IllegalStateException when the activity state is already saved; it
			// is caught so the dialog is simply not shown.
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@SuppressLint({ "ShowToast", "ShowToast" })
		@Override
		public Dialog onCreateDialog(Bundle saveInstanceState) {

			LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.register, null);
			// Without a Google account the alternate layout with a typed email field is used; with
			// one, accounts are offered in a spinner instead.
			if (!AccountUtil.isExistGoogleAccount(getActivity())) {
				layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.register_cn, null);
				mEmailAccount = (EditText) layout.findViewById(R.id.product_account);
			} else {
				mRegAccountNameList.clear();
				AccountUtil.getGoogleAccounts(getActivity(), mRegAccountNameList);
				Spinner spinner = (Spinner) layout.findViewById(R.id.account_spinner);
				if (spinner != null) {
					spinner.setFocusable(false);
					if (spinner != null && mRegAccountNameList.size() > 0) {
						int adapterSelection = 0;
						mSelectAccount = mRegAccountNameList.get(adapterSelection);

						ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mRegAccountNameList);
						spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(spinnerArrayAdapter);
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView adapter1, View view, int pos, long id) {
								mSelectAccount = adapter1.getSelectedItem().toString();
							}

							@Override
							public void onNothingSelected(AdapterView arg0) {
							}
						});

					}
				}
			}

			if (layout != null) {
				TextView getActivtionCode = (TextView) layout.findViewById(R.id.get_activation_code);
				if (getActivtionCode != null) {
					// The text shows the hint as a hyperlink; the click listener below opens the
					// same address in a browser via ACTION_VIEW.
					getActivtionCode.setText(Html.fromHtml("<a href=\"" + AccountUtil.getActiveCodeUrl(getActivity()) + "\">" + getActivity().getResources().getString(R.string.Menu_active_code_hint) + "</a>"));

					getActivtionCode.setClickable(true);
					getActivtionCode.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String url = AccountUtil.getActiveCodeUrl(getActivity());
							Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
							downloadIntent.setData(Uri.parse(url));
							startActivity(downloadIntent);
						}
					});
				}
			}

			mErrorMessageLayout = (LinearLayout) layout.findViewById(R.id.active_code_error_layout);
			mErrorMessage = (TextView) layout.findViewById(R.id.active_code_error_message);

			// Listeners here refer to serial fields found later in this method; they run only once
			// the user types in the shown dialog, by which time all four are set.
			mProduct_sn1 = (EditText) layout.findViewById(R.id.product_sn1);
			if (mProduct_sn1 != null) {
				mProduct_sn1.requestFocus();
				// Serial entry auto-advances: reaching 4 characters in one field moves focus to
				// the next.
				mProduct_sn1.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable arg0) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
						if (s.toString().length() == 4) {
							mProduct_sn2.requestFocus();
						}

					}
				});
			}
			mProduct_sn2 = (EditText) layout.findViewById(R.id.product_sn2);
			if (mProduct_sn2 != null) {
				// Clearing a field to empty moves focus back to the previous one, so backspacing
				// flows across fields.
				mProduct_sn2.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						if (s.toString().length() == 0) {
							mProduct_sn1.requestFocus();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.toString().length() == 4) {
							mProduct_sn3.requestFocus();
						}

					}

				});
			}
			mProduct_sn3 = (EditText) layout.findViewById(R.id.product_sn3);
			if (mProduct_sn3 != null) {
				mProduct_sn3.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						if (s.toString().length() == 0) {
							mProduct_sn2.requestFocus();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.toString().length() == 4) {
							mProduct_sn4.requestFocus();
						}

					}

				});
			}
			mProduct_sn4 = (EditText) layout.findViewById(R.id.product_sn4);
			if (mProduct_sn4 != null) {
				mProduct_sn4.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						if (s.toString().length() == 0) {
							mProduct_sn3.requestFocus();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

				});
			}

			// Build the dialog and set up the button click handlers
			return new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle).setTitle(R.string.Menu_active_code_title).setView(layout)
					.setPositiveButton(R.string.Menu_active_code_button_send, null).setNegativeButton(R.string.Menu_active_code_button_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						// Back closes the dialog; Search and Menu are consumed so they do nothing
						// while it is open; other keys pass through.
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU)) {
								return true;
							} else {
								return false;
							}
						}
					}).create();
		}

		/**
		 * Runs after the dialog is shown, so getButton returns the real button. The positive
		 * button was created with no listener, and setting its click listener here keeps
		 * AlertDialog from closing it automatically, so the form stays open on validation errors.
		 */
		@Override
		public void onStart() {
			super.onStart();
			// safety check
			AlertDialog dialog = (AlertDialog) getDialog();

			if (dialog != null) {
				Button positiveButton = (Button) dialog.getButton(Dialog.BUTTON_POSITIVE);
				if (positiveButton != null) {

					// Created on the UI thread, so messages sent by the registration thread are
					// handled there and may touch views. The error area is made visible before the
					// switch, so a code with no case still shows it with whatever text it held.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							mErrorMessageLayout.setVisibility(View.VISIBLE);
							switch (msg.what) {
							case -1: // unknow
								mErrorMessage.setText(R.string.Menu_active_code_error_unknow);
								break;
							case -2: // account
								mErrorMessage.setText(R.string.Menu_active_code_error_account);
								break;
							case -3: // certificate
								mErrorMessage.setText(R.string.Menu_active_code_error_licence_code);
								break;
							case -4: // quota
								mErrorMessage.setText(R.string.Menu_active_code_error_quota);
								break;
							case -11: // find sn
								mErrorMessage.setText(R.string.Menu_active_code_error_sn_not_found);
								break;
							case -21: // sn
								mErrorMessage.setText(R.string.Menu_active_code_error_sn);
								break;
							case -24: // server not response
								mErrorMessage.setText(R.string.Menu_active_code_error_server);
								break;
							case -25: // device not found
								mErrorMessage.setText(R.string.Menu_active_code_error_device_not_found);
								break;
							case -30: // platform not support
								mErrorMessage.setText(R.string.Menu_active_code_error_platform);
								break;

							// Codes 1 and 3 mean activation succeeded: close the form and write
							// the same three settings as the paid skip path in the activity.
							case 1:
							case 3:
								dialog.dismiss();
								AppPreferenceManager.getInstance().setPhoneKitADValue(getActivity(), true);
								AppPreferenceManager.getInstance().setGuideValue(getActivity(), 1);
								final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
								editor.putInt("link_remind_me_later_key", -1);
								editor.commit();
								break;
							}
						}
					};
					positiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							handleDialog(handler);
						}
					});
				}

			}
		}

		/**
		 * Checks in order: network, account, then serial; each failure shows a message and keeps
		 * the dialog open. Always returns false; the caller ignores the value, and closing happens
		 * only through the handler on success.
		 */
		private boolean handleDialog(final Handler handler) {

			if (!NetworkUtil.isAvailable(getActivity())) {
				Toast.makeText(getActivity(), getResources().getString(com.zenvetia.license.sdk.R.string.Net_network_error_unavailable), Toast.LENGTH_LONG).show();
				return false;
			}

			boolean wantToCloseDialog = true;

			// Typed input is required only when no Google account exists; otherwise the spinner
			// choice is used.
			if (AccountUtil.isExistGoogleAccount(getActivity()) == false) {
				if (mEmailAccount != null) {
					mSelectAccount = mEmailAccount.getText().toString();
				}
				if ((mSelectAccount == null) || mSelectAccount.length() == 0) {
					mErrorMessageLayout.setVisibility(View.VISIBLE);
					mErrorMessage.setText(R.string.Menu_active_code_error_account);
					wantToCloseDialog = false;
				}
			}

			if (wantToCloseDialog == true) {
				if ((mProduct_sn1 != null) && (mProduct_sn2 != null) && (mProduct_sn3 != null) && (mProduct_sn4 != null)) {
					String sn1 = mProduct_sn1.getText().toString();
					String sn2 = mProduct_sn2.getText().toString();
					String sn3 = mProduct_sn3.getText().toString();
					String sn4 = mProduct_sn4.getText().toString();
					// All four parts must be exactly 4 characters; for example ABCD, 1234, EFGH
					// and 5678 become ABCD1234EFGH5678.
					if ((sn1.length() == 4) && (sn2.length() == 4) && (sn3.length() == 4) && (sn4.length() == 4)) {
						mProductSN = sn1 + sn2 + sn3 + sn4;
						String waitDescription = getString(R.string.Tip_setting_active_code_message_activating);
						// The indeterminate wait dialog is dismissed at the end of the worker
						// thread whatever the outcome.
						mProgressDialog = ProgressDialog.show(getActivity(), null, waitDescription, true);
						Thread thread = new Thread() {
							@Override
							public void run() {
								String dataPath = getActivity().getApplicationInfo().dataDir + "/";
								String urlPRManager = "http://license.vendor-home.example/Register/PPRManage.dll?v=100&dt=DT_TOKEN_PLACEHOLDER";
								String userID = "";
								// The user ID is the upper-cased Wi-Fi MAC address without a
								// Google account, or the upper-cased selected account otherwise;
								// it stays empty if the MAC lookup returns null.
								if (AccountUtil.isExistGoogleAccount(getActivity()) == false) {
									String macAddress = PPLicenseChecker.getWifiMacAddress(getActivity());
									if (macAddress != null) {
										userID = macAddress.toUpperCase();
									}
								} else {
									userID = mSelectAccount.toUpperCase();
								}

								String email = mSelectAccount;
								String productSN = mProductSN;
								// Registration runs only when email, serial and user ID are all
								// non-empty; regMode 2 is passed as the registration mode.
								if ((email.length() > 0) && (productSN.length() > 0) && (userID.length() > 0)) {
									int regMode = 2;
									String requestBody = PPLicenseChecker.getUrlData("register", productSN, userID, regMode, email);

									PPLicenseChecker checker = new PPLicenseChecker();

									int register = checker.doServerChecker(getActivity(), urlPRManager, requestBody, userID, dataPath);
									// 1 and 3 mean the activation succeeded
									if ((register == 1) || (register == 3)) {
										// On success the date, serial, user ID and mode 1 are
										// stored before the message is posted, so the handler runs
										// after these writes.
										String date = DateTimeUtil.getActivationDateInfo();
										AppPreferenceManager.getInstance().setActivationDate(getActivity(), date);
										AppPreferenceManager.getInstance().setActivationCode(getActivity(), productSN);
										AppPreferenceManager.getInstance().setActivationAccount(getActivity(), userID);
										AppPreferenceManager.getInstance().setActivationMode(getActivity(), 1);
									}

									// Every server result, success or error code, is posted to the
									// handler, which maps it to a message or closes the dialog.
									Message msg = new Message();
									msg.what = register;
									handler.sendMessage(msg);
								} else if ((userID == null) || (userID.length() == 0)) {
									mErrorMessageLayout.setVisibility(View.VISIBLE);
									mErrorMessage.setText(R.string.Menu_active_code_error_sn);
								} else if ((email == null) || (email.length() == 0)) {
									mErrorMessageLayout.setVisibility(View.VISIBLE);
									mErrorMessage.setText(R.string.Menu_active_code_error_account);
								}

								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
							}
						};
						thread.start();
					} else if ((sn1.length() == 0) && (sn2.length() == 0) && (sn3.length() == 0) && (sn4.length() == 0)) {
						mErrorMessageLayout.setVisibility(View.VISIBLE);
						mErrorMessage.setText(R.string.Menu_active_code_error_no_sn);
					} else {
						mErrorMessageLayout.setVisibility(View.VISIBLE);
						mErrorMessage.setText(R.string.Menu_active_code_error_sn);
					}
				}
			}
			return false;
		}
	}

}
