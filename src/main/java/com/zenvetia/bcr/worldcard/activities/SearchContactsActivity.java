/*
 * Runs a debounced, keyword-driven search over a group card list and shows the results in a list,
 * plus a single-card viewer pane when the layout has one. Typing posts mSearchRunnable on
 * mSearchHandler after a delay. The runnable starts a SearchTask, which queries a clone of one of
 * MainActivity's static lists and sends FIND_SEARCH_FINISH to mHandler. That handler either reruns
 * the search for a keyword typed meanwhile or pushes the results into the adapter and viewer.
 * mIsSearchRunning and mIsNewKeyword are shared by every path that starts a search, and leaving
 * waits on mSignal until onPostExecute wakes it.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.search.SearchContactsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.search.SearchContactsFragment;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import taobe.tec.jcc.JChineseConvertor;

public class SearchContactsActivity extends FragmentActivity {

	public static final String INTENT_ID_CATEGORY_ID = "category_id";

	/**
	 * Set by each SearchTask to a clone of the chosen source list, before the query runs.
	 */
	public static LinkedList<CardModel> mUnverifiedContactsList;
	
	public static SearchContactsAdapter mCardAdapter;
	
	public static final int REQUEST_CODE_EDITOR = 9021;
	public static final int FIND_SEARCH_FINISH = 100;
	
	/**
	 * True when the inflated layout contains the card viewer frame, that is, a two-pane screen; it
	 * decides whether loadCardViewerIfExist does anything.
	 */
	public boolean mIsCardViewerLayoutExist = false;
	private CardViewerPagerFragment mCardViewerPagerFragment;
	/**
	 * The card ID and modified time last shown in the viewer pane; loadCardViewerIfExist compares
	 * against them to skip needless reloads.
	 */
	private String mLastSelectedGroupCardID;
	private String mLastSelectedGroupCardModifiedTime;
	public String mSelectedGroupCardID;
	
	private FrameLayout mClearButton;
	
	private EditText mSearchEditText;
	
	private ArrayList<CardModel> mSearchContacts = new ArrayList<CardModel>();
	
	private String mKeyword = "";
	
	/**
	 * Set true before a search is posted or started, and false only when mHandler handles
	 * FIND_SEARCH_FINISH, so it also covers the delay before the task begins.
	 */
	private boolean mIsSearchRunning = false;
	/**
	 * Set when the keyword or data changed while a search was running; mHandler reads it to decide
	 * on a rerun.
	 */
	private boolean mIsNewKeyword = false;
	/**
	 * Read from the intent in onCreate; 201 makes SearchTask search
	 * MainActivity.mUnuploadedGroupCardList, any other value mUploadedGroupCardList.
	 */
	private int mCategoryID = 1;

	private Handler mSearchHandler = null;
	/**
	 * Monitor on which back-navigation threads wait and which onPostExecute notifies.
	 */
	private Object mSignal = new Object();
	
	private SearchTask mSearchTask;
	/**
	 * Posted on mSearchHandler by every search trigger; since that handler is created on the main
	 * thread, the task is started from the UI thread as AsyncTask requires.
	 */
	private Runnable mSearchRunnable = new Runnable() {
		@Override
		public void run() {

			mIsSearchRunning = true;
			mSearchTask = new SearchTask();
			mSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};

	/**
	 * Runs on the main thread and receives FIND_SEARCH_FINISH from doInBackground, whose obj is
	 * the keyword that task searched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
		    switch (aMessage.what) {
		    	case FIND_SEARCH_FINISH:
		    		
					mIsSearchRunning = false;
					final String keyword = (String) aMessage.obj;
		    		
		    		// The keyword changed while searching: search again with the latest one.
		    		if (mIsNewKeyword && !keyword.equals(mKeyword)) {
		    			
		    			if (mSearchHandler != null) {

		    				mIsSearchRunning = true;
		    				mIsNewKeyword = false;
		    				mSearchHandler.postDelayed(mSearchRunnable, 0);
		    			}		    			
		    		} else {
		    			
		    			mIsNewKeyword = false;
		    			
		    			// Refreshes the viewer pane before the list so the selection matches the
		    			// new results.
		    			loadCardViewerIfExist();
		    			
	    				mCardAdapter.putItems(mSearchContacts);
	    				mCardAdapter.notifyDataSetChanged();
		    		}
		    		break;
		    }
		}
	};
	
	/**
	 * Consumes the back key; while a search runs it shows a non-cancelable spinner and leaves only
	 * after the search ends, and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (mIsSearchRunning) {
			
				final ProgressDialog progressDialog = new ProgressDialog(SearchContactsActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getResources().getString(R.string.Tip_find_duplicate_message_action_wait));
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				// Wait for the running search to finish before leaving.
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						synchronized (mSignal) {
							
							try {
								// Woken by notifyAll in onPostExecute. It waits with no timeout, and only
								// while the search still runs, so a finish before this point is not missed.
								if (mIsSearchRunning)
									mSignal.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						if (progressDialog != null)
							progressDialog.dismiss();
						
				        setResult(Activity.RESULT_CANCELED);
				        SearchContactsActivity.this.finish();
					}
				}).start();
			} else {
				setResult(Activity.RESULT_CANCELED);
		        finish();
			}
	        return true;
	    }	
	   
	    return super.onKeyDown(keyCode, event);
	
	}
		
	/**
	 * A successful return from the editor or viewer (9002) or the selecting screen (9018) may have
	 * changed cards, so the search is rerun, or flagged for mHandler if one is already running.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 9002) {
				
				if (!mIsSearchRunning) {
					
					if (mSearchHandler != null) {
						
						mIsSearchRunning = true;
						mIsNewKeyword = false;
						mSearchHandler.postDelayed(mSearchRunnable, 0);
					}
				} else
					mIsNewKeyword = true;
				
			} else if (requestCode == 9018) {
				
				if (!mIsSearchRunning) {
					
					if (mSearchHandler != null) {
						
						mIsSearchRunning = true;
						mIsNewKeyword = false;
						mSearchHandler.postDelayed(mSearchRunnable, 0);
					}
				} else
					mIsNewKeyword = true;
				
			}
		}
	}
					
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_searchcontacts);
		
    	// findViewById returns null when the layout has no viewer frame, which marks the
    	// single-pane case.
    	mIsCardViewerLayoutExist = (findViewById(R.id.frameLayout_CardViewerFragment) != null);
    	
    	if (getIntent() != null) {
    		
    		// Without the extra, mCategoryID keeps its default of 1, which selects the uploaded
    		// list.
    		if (getIntent().hasExtra(INTENT_ID_CATEGORY_ID))
    			mCategoryID = getIntent().getExtras().getInt(INTENT_ID_CATEGORY_ID, 1);
    	}

		mSearchHandler = new Handler();

    	FrameLayout backButton = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
    	// Same wait-then-finish flow as the back key in onKeyDown.
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (mIsSearchRunning) {
					
					final ProgressDialog progressDialog = new ProgressDialog(SearchContactsActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getResources().getString(R.string.Tip_find_duplicate_message_action_wait));
					progressDialog.setCancelable(false);
					progressDialog.show();
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							
							synchronized (mSignal) {
								
								try {
									if (mIsSearchRunning)
										mSignal.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							if (progressDialog != null)
								progressDialog.dismiss();
							
					        setResult(Activity.RESULT_CANCELED);
					        SearchContactsActivity.this.finish();
						}
					}).start();
				} else {
					setResult(Activity.RESULT_CANCELED);
			        finish();
				}
			}
		});
    	
    	FrameLayout selectButton = (FrameLayout) findViewById(R.id.frameLayout_SelectButton);
    	// Passes a copy of the whole current result list to SelectingActivity through its static
    	// field and expects result 9018; with no results it only shows a toast.
    	selectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (mSearchContacts != null && mSearchContacts.size() > 0) {
					
					LinkedList<CardModel> selectingCardList = new LinkedList<CardModel>();
					
					for (CardModel cardModel : mSearchContacts)
						selectingCardList.add(cardModel);
					
					SelectingActivity.mSelectingCardList = selectingCardList;
					Intent intent = new Intent(SearchContactsActivity.this, SelectingActivity.class);
	                startActivityForResult(intent, 9018);
					
				} else {
					Toast.makeText(SearchContactsActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
				}
			}
		});
	
		mClearButton = (FrameLayout) findViewById(R.id.button_clear);
		    		
		mClearButton.setVisibility(View.GONE);
		
		mClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

    			// mKeyword is set before setText(""). The watcher then sees no change and returns
    			// early, and this click starts the search itself, or has a running one rerun.
    			mKeyword = "";
    			
				mSearchEditText.setText("");
				
				// removeCallbacks drops any debounced post still pending from typing, so the clear
				// starts exactly one search.
				if (!mIsSearchRunning) {
					
					if (mSearchHandler != null) {

						mIsSearchRunning = true;
						mSearchHandler.removeCallbacks(mSearchRunnable);
						mSearchHandler.post(mSearchRunnable);
					}
				} else
					mIsNewKeyword = true;
			}
		});			    			

		mSearchEditText = (EditText) findViewById(R.id.search_context);
    	mSearchEditText.addTextChangedListener(new TextWatcher() {

    		@Override
    		public void afterTextChanged(Editable s) { }

    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			
    			if (String.valueOf(s).equals(mKeyword))
    				return;
    			
    			mKeyword = String.valueOf(s);
    			
    			// The clear button shows only while the keyword is non-empty.
    			if (mKeyword.length() > 0) {
    				
    				mClearButton.setVisibility(View.VISIBLE);    				
    				mClearButton.bringToFront();
    			} else {
    				
    				mClearButton.setVisibility(View.GONE);   				
    				mClearButton.clearFocus();
    			}
    			
    			if (!mIsSearchRunning) {
    				
    				if (mSearchHandler != null) {
    					
	    				// Debounce the search; a single character waits longer.
	    				mSearchHandler.removeCallbacks(mSearchRunnable);
	    				mIsNewKeyword = false;
	    				if (mKeyword.length() == 0) {
	    				
	    					mSearchHandler.postDelayed(mSearchRunnable, 0);
	    				} else if (mKeyword.length() == 1) {
	    				
	    					mSearchHandler.postDelayed(mSearchRunnable, 1000);
	    				} else {
	    				
	    					mSearchHandler.postDelayed(mSearchRunnable, 500);
	    				}
    				} 
    			} else {
    				
    				// mHandler compares this flag and the current keyword when the running search
    				// ends.
    				mIsNewKeyword = true;
    			}
    		}
    	});

    	SearchContactsFragment newFragment = SearchContactsFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	transaction.replace(R.id.frameLayout_SearchContactsFragment, newFragment).commit();
		
		// The adapter starts with the empty list; mHandler later hands it each new result list
		// through putItems.
		mCardAdapter = new SearchContactsAdapter(this, mSearchContacts);
				
		mCardAdapter.setOnItemClickListener(new SearchContactsAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {

				// Guards against a click on an index past the current results, since the list can
				// be replaced by a finished search.
				if (aTypePosition >= mSearchContacts.size())
					return;

				CardModel card = mSearchContacts.get(aTypePosition);
				
				// A card with a null or empty mReserved2 opens in the editor with card_id and
				// new_mode 1; any other card is shown in the viewer pane or the full-screen
				// viewer.
				boolean isCoworkerGroupCard = (card.mReserved2 == null || card.mReserved2.isEmpty()) ? true : false;
				
				if (isCoworkerGroupCard) {
					
					// Open the card editor
					
					Intent intent = new Intent(SearchContactsActivity.this, CardEditorActivity.class);

					intent.putExtra("card_id", card.mID);
					
					intent.putExtra("new_mode", 1);
					
					startActivityForResult(intent, 9002);

				} else {
				
					mSelectedGroupCardID = card.mID;
					
					// In two-pane mode the pane loads the newly chosen card, and the list is
					// redrawn; otherwise the whole result list is copied into CardViewerActivity's
					// static list for the full-screen viewer.
					if (loadCardViewerIfExist()) {
					
						mCardAdapter.notifyDataSetChanged();
						
					} else {
					
						/////////////////////////////////////////////////////////////////
						// Go to full screen card viewer page
						/////////////////////////////////////////////////////////////////

						CardViewerActivity.mCustomSimpleCardList.clear();
						for (CardModel cardModel : mSearchContacts)
							CardViewerActivity.mCustomSimpleCardList.add(cardModel);
						
						Intent intent = new Intent(SearchContactsActivity.this, CardViewerActivity.class);
			
						intent.putExtra("query_list_type", 0);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						intent.putExtra("click_position", aPosition);
						
						intent.putExtra("new_mode", 0);

				        startActivityForResult(intent, 9002);
				    }
				}
			}
			
			@Override
			public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {

				// Long press fills SelectingActivity's static list with all results and passes the
				// pressed position.
				SelectingActivity.mSelectingCardList.clear();
				for (CardModel cardModel : mSearchContacts)
					SelectingActivity.mSelectingCardList.add(cardModel);
				
				Intent intent = new Intent(SearchContactsActivity.this, SelectingActivity.class);
				intent.putExtra("click_position", aPosition);
				startActivityForResult(intent, 9018);
				return true;
			}
		});
		
		// The results are still empty here, so a blank CardModel is shown when the viewer pane
		// exists.
		loadCardViewerIfExist();
    }
    
    /**
     * Returns true only in two-pane mode, after making the pane show the selected card. The card
     * is the one whose mID matches mSelectedGroupCardID, else the first result if no valid ID is
     * set, else a new blank CardModel. Example: results [A, B] with no selection show A; a
     * selection absent from the results shows the blank card.
     */
    private boolean loadCardViewerIfExist() {

    	if (mIsCardViewerLayoutExist) {
			
    		CardModel selectedCard = new CardModel(getApplicationContext());
    		
			if (mSearchContacts != null && mSearchContacts.size() > 0) {

				// StringUtil.isValid decides whether a selection exists; with none, the first
				// result becomes selected and the last-shown record is cleared so the pane
				// reloads.
				if (!StringUtil.isValid(mSelectedGroupCardID)) {
					
					// Initialize the selected card.
					
					mSelectedGroupCardID = mSearchContacts.get(0).mID;
					mLastSelectedGroupCardID = null;
					mLastSelectedGroupCardModifiedTime = null;
				}
				
				for (CardModel cardModel : mSearchContacts) {
					
					if (cardModel.mID.equals(mSelectedGroupCardID)) {
					
						selectedCard = cardModel;
						break;
					}
				}
			} else {
				
				// With no results the last-shown record is cleared, so the blank card is loaded
				// into an existing pane.
				mLastSelectedGroupCardID = null;
				mLastSelectedGroupCardModifiedTime = null;
			}
			
			// The first call creates the pager fragment over a one-card static list at position 0;
			// later calls reuse it and reload it in place.
			if (mCardViewerPagerFragment == null) {
			
				CardViewerActivity.mCustomSimpleCardList.clear();			    			    		    	
				CardViewerActivity.mCustomSimpleCardList.add(selectedCard);
				CardViewerActivity.mPagerPosition = 0;
				mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(CardViewerActivity.mPagerPosition);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		    	transaction.replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment).commit();
			} else {

				// Reload only when the selected card or its modified time changed.
				if (!StringUtil.isValid(mLastSelectedGroupCardID) ||
					!mLastSelectedGroupCardID.equals(selectedCard.mID) ||
					!StringUtil.isValid(mLastSelectedGroupCardModifiedTime) ||
					!mLastSelectedGroupCardModifiedTime.equals(selectedCard.mModifiedTime)) {
					
					CardViewerActivity.mCustomSimpleCardList.clear();			    			    		    	
					CardViewerActivity.mCustomSimpleCardList.add(selectedCard);
					CardViewerActivity.mPagerPosition = 0;
				    mCardViewerPagerFragment.loadSimpleCardListTask(true);
				}
			}

			// Recorded after every call, so the next one reloads only on a change of card or
			// modified time.
			mLastSelectedGroupCardID = selectedCard.mID;
			mLastSelectedGroupCardModifiedTime = selectedCard.mModifiedTime;
			
			return true;
    	}
    	
    	return false;
    }
    
    /**
     * One search run. onPreExecute fixes the keyword on the UI thread, doInBackground queries and
     * reports back through mHandler, and onPostExecute wakes any thread waiting to leave.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {

		// The keyword this task searches for, taken when it starts.
		private String mSearchedKeyword;

		@Override
		protected Void doInBackground(Void... params) {
			
			// Category 201 selects the unuploaded list; each query below gets its own clone of the
			// same list.
			if (mCategoryID == 201) 				    							    							
				mUnverifiedContactsList = (LinkedList<CardModel>) MainActivity.mUnuploadedGroupCardList.clone();
			else
				mUnverifiedContactsList = (LinkedList<CardModel>) MainActivity.mUploadedGroupCardList.clone();

			try {

				// For a keyword with Japanese characters it is converted both ways; if it equals
				// exactly one conversion, ignoring case, that one goes first with the other,
				// otherwise the keyword alone is searched.
				if (CardModelManager.containsJapaneseWord(mKeyword)) {

					String katakana = CardModelManager.covertKatakana2Hiragana(mKeyword);
					String hiragana = CardModelManager.covertHiragana2Katakana(mKeyword);
					
					boolean isSameWithKatakanaKeyWord = mKeyword.equalsIgnoreCase(katakana);
					boolean isSameWithHiraganaKeyWord = mKeyword.equalsIgnoreCase(hiragana);
					
					if (isSameWithKatakanaKeyWord && !isSameWithHiraganaKeyWord) {
						
						if (mCategoryID == 201) 
							mSearchContacts = DBManager.mCard.querySearchedCardList( katakana, hiragana, (LinkedList<CardModel>) MainActivity.mUnuploadedGroupCardList.clone() );
						else
							mSearchContacts = DBManager.mCard.querySearchedCardList( katakana, hiragana, (LinkedList<CardModel>) MainActivity.mUploadedGroupCardList.clone() );
						
					} else if (isSameWithHiraganaKeyWord && !isSameWithKatakanaKeyWord) {

						if (mCategoryID == 201) 
							mSearchContacts = DBManager.mCard.querySearchedCardList( hiragana, katakana, (LinkedList<CardModel>) MainActivity.mUnuploadedGroupCardList.clone() );
						else
							mSearchContacts = DBManager.mCard.querySearchedCardList( hiragana, katakana, (LinkedList<CardModel>) MainActivity.mUploadedGroupCardList.clone() );
						
					} else {
						
						if (mCategoryID == 201) 
							mSearchContacts = DBManager.mCard.querySearchedCardList( mKeyword, (LinkedList<CardModel>) MainActivity.mUnuploadedGroupCardList.clone() );
						else
							mSearchContacts = DBManager.mCard.querySearchedCardList( mKeyword, (LinkedList<CardModel>) MainActivity.mUploadedGroupCardList.clone() );
						
					}						
				} else {
					
					// Same three-way choice as the Japanese branch, using simplified and
					// traditional Chinese conversions of the keyword.
					String convertedToS2T = JChineseConvertor.getInstance().t2s(mKeyword);
					String convertedToT2S = JChineseConvertor.getInstance().s2t(mKeyword);
					
					boolean isSameWithSimplifiedChineseKeyWord = mKeyword.equalsIgnoreCase(convertedToS2T);
					boolean isSameWithTraditionalChineseKeyWord = mKeyword.equalsIgnoreCase(convertedToT2S);
					
					// When only one script conversion leaves the keyword unchanged, ignoring case,
					// the keyword and its form in the other script are both searched.
					if (isSameWithSimplifiedChineseKeyWord && !isSameWithTraditionalChineseKeyWord) {
						
						if (mCategoryID == 201) 
							mSearchContacts = DBManager.mCard.querySearchedCardList( convertedToS2T, convertedToT2S, (LinkedList<CardModel>) MainActivity.mUnuploadedGroupCardList.clone() );
						else
							mSearchContacts = DBManager.mCard.querySearchedCardList( convertedToS2T, convertedToT2S, (LinkedList<CardModel>) MainActivity.mUploadedGroupCardList.clone() );
						
					} else if (isSameWithTraditionalChineseKeyWord && !isSameWithSimplifiedChineseKeyWord) {

						if (mCategoryID == 201) 
							mSearchContacts = DBManager.mCard.querySearchedCardList( convertedToT2S, convertedToS2T, (LinkedList<CardModel>) MainActivity.mUnuploadedGroupCardList.clone() );
						else
							mSearchContacts = DBManager.mCard.querySearchedCardList( convertedToT2S, convertedToS2T, (LinkedList<CardModel>) MainActivity.mUploadedGroupCardList.clone() );
						
					} else {
						
						if (mCategoryID == 201) 
							mSearchContacts = DBManager.mCard.querySearchedCardList( mKeyword, (LinkedList<CardModel>) MainActivity.mUnuploadedGroupCardList.clone() );
						else
							mSearchContacts = DBManager.mCard.querySearchedCardList( mKeyword, (LinkedList<CardModel>) MainActivity.mUploadedGroupCardList.clone() );
						
					}
				}
			} catch (IOException e) {
				// On IOException mSearchContacts keeps its previous results, and the finish
				// message below is still sent, so mIsSearchRunning is cleared.
				e.printStackTrace();
			}
			
			Message message = new Message();
			// Carries the keyword fixed in onPreExecute so mHandler can compare it with the
			// keyword typed since.
			message.obj = mSearchedKeyword;
        	message.what = FIND_SEARCH_FINISH;				
        	mHandler.sendMessage(message);
        	
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Runs on the UI thread before doInBackground, so the searched keyword is recorded as
			// it was when the task started.
			mKeyword = StringUtil.filterNull(mKeyword);
			mSearchedKeyword = mKeyword;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Wake up any thread waiting for the search to finish.
			synchronized (mSignal) {
				// notifyAll releases every thread waiting to leave, such as one started by both
				// the back key and the back button.
				mSignal.notifyAll();
	    	}
		}
    }
}
