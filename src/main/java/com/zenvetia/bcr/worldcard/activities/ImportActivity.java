/*
 * Imports business cards from a WCXF or VCF file, either one handed in by another app through an
 * ACTION_VIEW intent or one chosen in ImportFragment. Both onCreate and onNewIntent act only when
 * AppPreferenceManager's import value is true, and they set it back to false at once, so each
 * request is handled one time; a VIEW intent sets the value itself. A handed-in URI is turned into
 * a local path by getImportFilePath and passed with a file type code to ImportCategoryFragment.
 * The static lists, adapter and clicked position are shared state reachable from other classes.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportAdapter;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportCategoryFragment;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.cloudstorage.CloudEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity is responsible for importing cards or VCF files.
 */
public class ImportActivity extends FragmentActivity {
    public static final int REQUEST_CODE_IMPORT = 9019;

    /**
     * Static, so these lists outlive any one instance of this activity and keep their contents
     * between imports.
     */
    static public List<CloudEntry> mCloudWCXFList = new ArrayList<CloudEntry>();
    static public List<CloudEntry> mCloudVCFList = new ArrayList<CloudEntry>();
    static public List<File> mLocalWCXFList = new ArrayList<File>();
    static public List<File> mLocalVCFList = new ArrayList<File>();
    
    static public ImportAdapter mImportAdapter;

    static public int mClickedPosition = 0;
    
    
    private boolean mIsOpenIn = false;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Once this flag is set, any returning child closes this screen, whatever its result.
        if(mIsOpenIn) {
            finish();
            return;
        }
        if (resultCode == RESULT_OK) {
            // 9020 is ImportContactMain.REQUEST_CODE_IMPORT: an OK from that screen is passed up
            // as this activity's own result.
            if (requestCode == 9020) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        FileManager.createDirs(this);
        
        // Open the database connection.
        Card mCard;
        mCard = DBManager.mCard;
        // Opens the shared Card held by DBManager, the same static object CoverFlowViewerActivity
        // queries.
        mCard.openDatabase(this);
        
        // A file handed in by another app has no starter in this app to set the flag: the VIEW
        // intent itself is the start (not on recreation, where the fragments come back by themselves).
        if (savedInstanceState == null && getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            AppPreferenceManager.getInstance().setImportValue(this, true);
        }
        Log.d("ZenveTia", "onCreate getImportValue=" + AppPreferenceManager.getInstance().getImportValue(this));
        // With the value false, for example on recreation, no fragment is added here and only the
        // layout is shown.
        if(!AppPreferenceManager.getInstance().getImportValue(this)) {
            return;
        }
        // Cleared before any work, so a later onCreate or onNewIntent without a new request falls
        // into the early return above.
        AppPreferenceManager.getInstance().setImportValue(this, false);
        
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;
        

        // Add by android intent
        boolean bAdd = false;
        if(getIntent() == null) {} else {
            String mAction = getIntent().getAction(); 
            Log.d("ZenveTia", "onCreate action=" + mAction);
            if(mAction == null) {} else if(mAction.equals(Intent.ACTION_VIEW)) {
                Log.d("ZenveTia", "onCreate getIntent().getData()=" + getIntent().getData());
                if(getIntent().getData() == null) {
                    //do nothing
                }
                else {
                    // Keeps the screen on while this window is visible; nothing in this class
                    // clears the flag again.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    
                    String sImportFilePath = getImportFilePath(getIntent().getData());
                    Log.d("ZenveTia", "onCreate getImportFilePath=" + sImportFilePath);
                    // 100: VCF file, 101: WCXF file
                    int mFileType;
                    // A ".vcf" suffix in any case counts as VCF. Every other path, such as
                    // "list.wcxf", gets type 101.
                    if(sImportFilePath.toLowerCase().endsWith(".vcf")) {
                        mFileType = 100;
                    } else {
                        mFileType = 101;
                    }
                    bAdd = false;
                    // Set to -1 before either fragment is added, in both branches.
                    mClickedPosition = -1;
                    // The fragment receives bAdd as false; it becomes true only afterwards, to
                    // keep the ImportFragment branch below from also running.
                    ImportCategoryFragment importCategoryFragment = ImportCategoryFragment.newInstance(mFileType, sImportFilePath, bAdd);
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frameLayout_ImportFragment, importCategoryFragment);
                    fragmentTransaction.commit();
                    
                    bAdd = true;
                    mImportAdapter = new ImportAdapter(this);
                }
            }
        }
        Log.d("ZenveTia", "onCreate hasImport=" + bAdd);
        // Reached for a start without a VIEW action, or with a VIEW intent that carries no data.
        if(!bAdd) {
            mClickedPosition = -1;
            ImportFragment importFragment = ImportFragment.newInstance();
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout_ImportFragment, importFragment);
            fragmentTransaction.commit();
            
            // Made after commit(), which only schedules the transaction, so the fragment's views
            // are not built yet at this point.
            mImportAdapter = new ImportAdapter(this);
        }
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // getIntent() still returns the earlier intent, since setIntent is not called, so
        // everything below reads paramIntent instead.
        if (paramIntent != null && Intent.ACTION_VIEW.equals(paramIntent.getAction())) {
            AppPreferenceManager.getInstance().setImportValue(this, true);
        }
        Log.d("ZenveTia", "onNewIntent getImportValue=" + AppPreferenceManager.getInstance().getImportValue(this));
        if(!AppPreferenceManager.getInstance().getImportValue(this)) {
            return;
        }
        // Same one-time use of the flag as in onCreate.
        AppPreferenceManager.getInstance().setImportValue(this, false);
        
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;

        
        // Add this file by android intent
        Intent mReceivedIntent = paramIntent;
        if (mReceivedIntent == null) {} else {
            String mAction = mReceivedIntent.getAction(); 
            if(mAction == null) {} else if(mAction.equals(Intent.ACTION_VIEW)) {
                Uri mUri = mReceivedIntent.getData();
                if (mUri == null) {
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    
                    String sImportFilePath = getImportFilePath(mUri);

                    // 100: VCF file, 101: WCXF file
                    int mFileType;
                    if(sImportFilePath.toLowerCase().endsWith(".vcf")) {
                        mFileType = 100;
                    } else {
                        mFileType = 101;
                    }
                    // Unlike onCreate, mClickedPosition and mImportAdapter keep their values, and
                    // no ImportFragment fallback is added when the intent has no data.
                    boolean bAdd = false;
                    ImportCategoryFragment importCategoryFragment = ImportCategoryFragment.newInstance(mFileType, sImportFilePath, bAdd);
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frameLayout_ImportFragment, importCategoryFragment); 
                    fragmentTransaction.commit();
                    
                }
            }
        }
        return;
    }
    
    /**
     * The path of a file handed in: a file URI's own path; the content of any other URI (how apps
     * hand files over today) copied to TEMP_PATH, named .vcf for a vCard type or name, else .wcxf.
     */
    private String getImportFilePath(Uri aUri) {
        if (aUri.getScheme() == null || aUri.getScheme().equals("file")) {
            return aUri.getPath();
        }
        String lType = getContentResolver().getType(aUri);
        // String.valueOf turns a null last segment into "null", so toLowerCase never sees null; a
        // type text/x-vcard or a last segment "Team.VCF" each make the copy a .vcf.
        boolean lIsVCard = (lType != null && lType.contains("vcard")) || String.valueOf(aUri.getLastPathSegment()).toLowerCase().endsWith(".vcf");
        // The fixed name means each handed-in file overwrites the previous copy with the same
        // extension.
        File lFile = new File(FileManager.TEMP_PATH, "open_in" + (lIsVCard ? ".vcf" : ".wcxf"));
        try (InputStream lIn = getContentResolver().openInputStream(aUri);
             OutputStream lOut = new FileOutputStream(lFile)) {
            byte[] lBuffer = new byte[8192];
            int lRead;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((lRead = lIn.read(lBuffer)) > 0) {
                lOut.write(lBuffer, 0, lRead);
            }
        } catch (IOException | RuntimeException e) {
            Log.d("ZenveTia", "getImportFilePath " + e);
            // A partial copy is removed, but the path below is returned either way.
            lFile.delete();
        }
        return lFile.getPath();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
