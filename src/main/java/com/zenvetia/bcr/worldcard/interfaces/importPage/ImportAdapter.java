/*
 * Builds the rows of the import list from file lists held in static fields of ImportActivity,
 * using the local lists when mClickedPosition is 1 and the cloud lists when it is 2, 3 or 4.
 * putItems lays out a WCXF header and one entry per WCXF file, then a vCard header and its
 * entries. Entries store only their file type, so binding maps each row back to its list slot
 * through positionToTypePosition, subtracting the WCXF count for vCard rows. In edit mode each
 * entry shows a remove button: a confirmed local delete runs on the main thread, while a cloud
 * delete runs in DeleteFileTask. After a successful delete the static list and mItems both shrink
 * and the whole list is rebound, so the two must stay in step.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an adapter used in the Import page. It has two types of views, one
 * is the entry view which shows an importable file (WCXF or vCard); another one is the section
 * view which is a group header that separates different file types.
 *
 */
public class ImportAdapter extends RecyclerView.Adapter<ImportAdapter.ViewHolder> {
    private static final String TAG = "ImportAdapter";
    /**
     * File types tag entry rows through EntryItem.mFileType; they are separate from the view types
     * even though the numbers coincide.
     */
    public static final int FILE_TYPE_WCXF = 0;
    public static final int FILE_TYPE_VCF = 1;
    /**
     * Returned by getItemViewType and used by onCreateViewHolder to choose between the entry and
     * section layouts.
     */
    public static final int VIEW_TYPE_ENTRY = 0;
    public static final int VIEW_TYPE_SECTION = 1;

    /**
     * Read only at bind time: when true, row taps and long taps are switched off and entries show
     * the remove button; rows already on screen change only when they are bound again.
     */
    public boolean mIsEditMode;
    /**
     * Flat row model in display order; because entries carry no file reference, this order must
     * mirror the static lists: all WCXF entries after their header, then all vCard entries.
     */
    private List<Item> mItems = new ArrayList<>();
    private Context mContext;

    /**************************************************************************
     * Constructed Method
     **************************************************************************/
    public ImportAdapter(Context aContext) {
        // Rows are built at once from the current static lists, so those lists must be filled
        // before construction or putItems must be called again later.
        mContext = aContext;
        putItems();
    }

    /**************************************************************************
     * Public Methods
     **************************************************************************/
    public void putItems() {
        // Cleared first so a repeated call rebuilds the rows instead of appending a second copy.
        mItems.clear();

        // The source is chosen by ImportActivity.mClickedPosition; any value other than 1 to 4
        // leaves the list empty.
        switch (ImportActivity.mClickedPosition) {
            case 1:
                // Local files
                // WCXF files
                if (ImportActivity.mLocalWCXFList != null && ImportActivity.mLocalWCXFList.size() > 0) {
                    // Section
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_WorldCardExchangeFile)));

                    // Entry
                    for (int i = 0; i < ImportActivity.mLocalWCXFList.size(); i++) {
                        // One entry per file; the entry's index into mLocalWCXFList is recovered
                        // later from its row position.
                        mItems.add(new EntryItem(FILE_TYPE_WCXF));
                    }
                }

                // vCard files
                if (ImportActivity.mLocalVCFList != null && ImportActivity.mLocalVCFList.size() > 0) {
                    // Section
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_VCard)));

                    // Entry
                    for (int i = 0; i < ImportActivity.mLocalVCFList.size(); i++) {
                        // vCard entries come after every WCXF entry, which the subtraction of the
                        // WCXF list size in onBindViewHolder depends on.
                        mItems.add(new EntryItem(FILE_TYPE_VCF));
                    }
                }
                break;
            // Cloud sources 2, 3 and 4 share the same two static cloud lists and build rows the
            // same way as the local case.
            case 2:
            case 3:
            case 4:
                // Cloud files
                // WCXF files
                if (ImportActivity.mCloudWCXFList != null &&
                        ImportActivity.mCloudWCXFList.size() > 0) {
                    // Section
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_WorldCardExchangeFile)));

                    // Entry
                    for (int i = 0; i < ImportActivity.mCloudWCXFList.size(); i++) {
                        mItems.add(new EntryItem(FILE_TYPE_WCXF));
                    }
                }

                // vCard files
                if (ImportActivity.mCloudVCFList != null &&
                        ImportActivity.mCloudVCFList.size() > 0) {
                    // Section
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_VCard)));

                    // Entry
                    for (int i = 0; i < ImportActivity.mCloudVCFList.size(); i++) {
                        mItems.add(new EntryItem(FILE_TYPE_VCF));
                    }
                }
                break;
            default:
                break;
        }

        // Notifies the RecyclerView so it rebinds every row against the rebuilt list.
        notifyDataSetChanged();
    }

    /**
     * Unlike putItems this does not notify the adapter, so a notify call must follow before the
     * RecyclerView reads the rows again.
     */
    public void clearItems() {
        mItems.clear();
    }

    /**************************************************************************
     * Implement Methods of the Superclass
     **************************************************************************/
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // Only the two known view types inflate a layout; the view stays null for any other value.
        switch (viewType) {
            case VIEW_TYPE_ENTRY:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_importeditor_entry, viewGroup, false);
                break;
            case VIEW_TYPE_SECTION:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_importeditor_section, viewGroup, false);
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Set listeners
        if (!mIsEditMode) {
            // The listeners capture the bound position; they stay correct because every structural
            // change in this class calls notifyDataSetChanged, which rebinds all rows with fresh
            // positions.
            viewHolder.mContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(v, mItems.get(position).mViewType,
                                        position, positionToTypePosition(position));
                            }
                        }
                    }
            );

            viewHolder.mContainer.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (mOnItemClickListener != null) {
                                // The long tap is consumed only when the listener returns true;
                                // otherwise false lets the view handle it normally.
                                if (mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType,
                                        position, positionToTypePosition(position))) {
                                    return true;
                                }
                            }

                            return false;
                        }
                    }
            );
        } else {
            // Clearing the listeners matters because holders are recycled: a holder bound earlier
            // outside edit mode would otherwise still react to taps.
            viewHolder.mContainer.setOnClickListener(null);
            viewHolder.mContainer.setOnLongClickListener(null);
        }

        // Update UI
        int viewType = mItems.get(position).mViewType;
        switch (viewType) {
            case VIEW_TYPE_ENTRY:
                // Stays null for an unknown file type, and then the row is not filled in.
                File file = null;
                switch (ImportActivity.mClickedPosition) {
                    case 1:
                        switch (((EntryItem) mItems.get(position)).mFileType) {
                            case FILE_TYPE_WCXF:
                                // Get file
                                file = ImportActivity.mLocalWCXFList.get(positionToTypePosition(position));
                                break;
                            // A vCard row's type position counts every WCXF entry above it, so the
                            // WCXF list size is subtracted; e.g. rows [header, e, e, header, e]
                            // give position 4 a type position of 2, and 2 − 2 = 0 is the first
                            // vCard file.
                            case FILE_TYPE_VCF:
                                // Get file
                                file = ImportActivity.mLocalVCFList.get(positionToTypePosition(position)
                                        - ImportActivity.mLocalWCXFList.size());
                                break;
                            default:
                                break;
                        }

                        // Only a file that FileUtil reports as readable fills in the row and gets
                        // a remove button.
                        if (file != null && FileUtil.isReadableFile(file)) {
                            if (mIsEditMode) {
                                viewHolder.mFrameLayoutRemoveButton.setVisibility(View.VISIBLE);
                                viewHolder.mFrameLayoutRemoveButton.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The dialog is not cancelable, so it closes only
                                                // through Delete or Cancel.
                                                new AlertDialog.Builder(mContext, R.style.WCSF_DialogStyle)
                                                        .setMessage(R.string.Tip_AskDeleteFile)
                                                        .setCancelable(false)
                                                        .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // The type position is recomputed when Delete is
                                                                // pressed, from the position captured at bind time.
                                                                int typePosition = positionToTypePosition(position);
                                                                File deletingFile;
                                                                switch (((EntryItem) mItems.get(position)).mFileType) {
                                                                    case FILE_TYPE_WCXF:
                                                                        deletingFile = ImportActivity.mLocalWCXFList.get(typePosition);
                                                                        break;
                                                                    case FILE_TYPE_VCF:
                                                                        deletingFile = ImportActivity.mLocalVCFList.get(typePosition -
                                                                                ImportActivity.mLocalWCXFList.size());
                                                                        break;
                                                                    default:
                                                                        deletingFile = null;
                                                                        break;
                                                                }

                                                                // The lists and rows change only when the file was
                                                                // removed from storage; on failure everything stays
                                                                // as it was and a failure toast is shown.
                                                                if (FileUtil.deleteFile(deletingFile)) {
                                                                    // Type positions below the WCXF count belong to WCXF
                                                                    // files, the rest to vCard files; e.g. with 2 WCXF
                                                                    // files, type position 1 removes WCXF index 1 and
                                                                    // type position 3 removes vCard index 1.
                                                                    if (typePosition < (ImportActivity.mLocalWCXFList.size())) {
                                                                        ImportActivity.mLocalWCXFList.remove(typePosition);
                                                                    } else {
                                                                        ImportActivity.mLocalVCFList.remove(typePosition -
                                                                                ImportActivity.mLocalWCXFList.size());
                                                                    }

                                                                    // Update items
                                                                    mItems.remove(position);
                                                                    // A full refresh rather than an item-level notify,
                                                                    // so every row rebinds and recomputes its captured
                                                                    // position and type position after the shift.
                                                                    notifyDataSetChanged();

                                                                    Toast.makeText(mContext, R.string.Tip_DeleteFileFinished,
                                                                            Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    Toast.makeText(mContext, R.string.Tip_DeleteFileFailed,
                                                                            Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        }).show();
                                            }
                                        });
                            } else {
                                viewHolder.mFrameLayoutRemoveButton.setVisibility(View.GONE);
                            }

                            viewHolder.mTextViewFileName.setText(file.getName());
                            switch (((EntryItem) mItems.get(position)).mFileType) {
                                case FILE_TYPE_WCXF:
                                    viewHolder.mTextViewFileInfo.setVisibility(View.VISIBLE);
                                    // For WCXF files the info line shows the record count read
                                    // from the file, placed into the Tip_WCXFUnit format string.
                                    viewHolder.mTextViewFileInfo.setText(String.format(
                                            mContext.getResources().getString(R.string.Tip_WCXFUnit),
                                            WCXF_IO.getWCXFRecordNumber(file.getAbsolutePath())));
                                    break;
                                case FILE_TYPE_VCF:
                                    // vCard rows have no info line, so it is hidden; this also
                                    // clears text left by a recycled WCXF holder.
                                    viewHolder.mTextViewFileInfo.setVisibility(View.GONE);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        // Starts as a fresh CloudEntry, so it is replaced only for the two known
                        // file types.
                        CloudEntry cloudEntry = new CloudEntry();
                        switch (((EntryItem) mItems.get(position)).mFileType) {
                            case FILE_TYPE_WCXF:
                                // Get file
                                cloudEntry = ImportActivity.mCloudWCXFList.get(positionToTypePosition(position));
                                break;
                            case FILE_TYPE_VCF:
                                // Get file
                                cloudEntry = ImportActivity.mCloudVCFList.get(positionToTypePosition(position)
                                        - ImportActivity.mCloudWCXFList.size());
                                break;
                            default:
                                break;
                        }

                        if (mIsEditMode) {
                            viewHolder.mFrameLayoutRemoveButton.setVisibility(View.VISIBLE);
                            viewHolder.mFrameLayoutRemoveButton.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new AlertDialog.Builder(mContext, R.style.WCSF_DialogStyle)
                                                    .setMessage(R.string.Tip_AskDeleteFile)
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The network is checked before the task starts; if
                                                            // there is no connection, nothing is deleted and a
                                                            // long toast is shown.
                                                            if (NetworkUtil.isConnected(mContext)) {
                                                                // THREAD_POOL_EXECUTOR lets the task run in parallel
                                                                // instead of queuing behind other AsyncTasks on the
                                                                // default serial executor.
                                                                new DeleteFileTask().executeOnExecutor(
                                                                        AsyncTask.THREAD_POOL_EXECUTOR, position);
                                                            } else {
                                                                Toast.makeText(mContext,
                                                                        com.zenvetia.license.sdk.R.string.Net_network_error_unavailable,
                                                                        Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                        }
                                    });
                        } else {
                            viewHolder.mFrameLayoutRemoveButton.setVisibility(View.GONE);
                        }

                        // Row text is filled only for a non-null entry.
                        if (cloudEntry != null) {
                            viewHolder.mTextViewFileName.setText(cloudEntry.mName);

                            switch (((EntryItem) mItems.get(position)).mFileType) {
                                case FILE_TYPE_WCXF:
                                    viewHolder.mTextViewFileInfo.setVisibility(View.VISIBLE);
                                    // Cloud WCXF rows show the file size, formatted by FileManager
                                    // from the entry's mFileSize.
                                    viewHolder.mTextViewFileInfo.setText(
                                            FileManager.getFileSizeString(cloudEntry.mFileSize.longValue()));
                                    break;
                                case FILE_TYPE_VCF:
                                    viewHolder.mTextViewFileInfo.setVisibility(View.GONE);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case VIEW_TYPE_SECTION:
                // Section rows show only the header text stored in their SectionItem.
                viewHolder.mTextViewTitle.setText(((SectionItem) mItems.get(position)).mText);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The stored view type decides which layout onCreateViewHolder inflates for this row.
        return mItems.get(position).mViewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Counts the rows at or before aPosition that share its view type, starting at −1, so the
     * result is a zero-based index among rows of that type. Both file types share VIEW_TYPE_ENTRY,
     * so entries are counted across WCXF and vCard together; e.g. rows [header, e, e, header, e]
     * map position 2 to 1, position 3 to 1 and position 4 to 2. Each call scans from the top.
     */
    public int positionToTypePosition(int aPosition) {
        int typePosition = -1;
        int viewType = mItems.get(aPosition).mViewType;

        for (int i = 0; i <= aPosition; i++) {
            if (viewType == mItems.get(i).mViewType) {
                typePosition++;
            }
        }

        return typePosition;
    }

    /**************************************************************************
     * Listeners
     **************************************************************************/
    private OnItemClickListener mOnItemClickListener;

    /**
     * Receivers get the row's view type, its adapter position and its type position from
     * positionToTypePosition.
     */
    public interface OnItemClickListener {
        void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition);

        boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition);
    }

    /**
     * Holds a single listener; a later call replaces it, and null stops taps from being reported.
     */
    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        mOnItemClickListener = aOnItemClickListener;
    }

    /**************************************************************************
     * Public Static Classes
     **************************************************************************/
    public static class Item {
        /**
         * Set by each subclass constructor and returned by getItemViewType.
         */
        public int mViewType;
    }

    public static class EntryItem extends Item {
        /**
         * One of FILE_TYPE_WCXF or FILE_TYPE_VCF; it chooses which static list the row reads from.
         */
        public int mFileType;

        public EntryItem(int aFileType) {
            mViewType = VIEW_TYPE_ENTRY;
            mFileType = aFileType;
        }
    }

    public static class SectionItem extends Item {
        /**
         * Header text, read from string resources in putItems.
         */
        public String mText;

        public SectionItem(String aText) {
            mViewType = VIEW_TYPE_SECTION;
            mText = aText;
        }
    }

    /**************************************************************************
     * Internal Classes
     **************************************************************************/
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * One holder class serves both layouts; views that a layout lacks come back null from
         * findViewById. onBindViewHolder sets listeners on mContainer for every row, so both
         * layouts need frameLayout_Container.
         */
        public final FrameLayout mContainer, mFrameLayoutRemoveButton;
        public final TextView mTextViewFileName, mTextViewFileInfo, mTextViewTitle;

        public ViewHolder(View itemView) {
            super(itemView);

            mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            mFrameLayoutRemoveButton = (FrameLayout) itemView.findViewById(R.id.frameLayout_RemoveButton);
            mTextViewFileName = (TextView) itemView.findViewById(R.id.textView_FileName);
            // The info text view is looked up by the textView_FileSize id and shows either a
            // record count or a size.
            mTextViewFileInfo = (TextView) itemView.findViewById(R.id.textView_FileSize);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textView_Title);
        }
    }

    /**
     * Deletes one cloud entry off the main thread. The single parameter is the adapter position,
     * and the result is true only when the cloud call reported success.
     */
    public class DeleteFileTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both of which run on the main
         * thread.
         */
        ProgressDialog mProgressDialog = null;
        /**
         * Volatile so the polling loop sees values written by the listener, which may run on
         * another thread.
         */
        volatile boolean mIsSuccessful, mIsDeletingFile;
        /**
         * Saved in doInBackground for onPostExecute, which receives only the Boolean result.
         */
        int mPosition, mTypePosition;

        public DeleteFileTask() {
            // Success starts as true and is cleared only on a failed callback status, when the
            // deletion could not start or when not logged in.
            mIsSuccessful = true;
            mIsDeletingFile = false;
        }

        /** Before starting background thread Show Progress Bar Dialog. */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be dismissed by back or outside taps, so the list stays covered
            // until onPostExecute closes it.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Get information
            int position = params[0];
            // params[0] is the position passed to executeOnExecutor from the Delete button.
            mPosition = position;
            // The type position is captured once, before the deletion. onPostExecute uses it after
            // the deletion has returned.
            mTypePosition = positionToTypePosition(position);
            CloudEntry cloudEntry = new CloudEntry();

            // The entry is resolved with the same WCXF/vCard boundary rule that onBindViewHolder
            // uses.
            switch (((EntryItem) mItems.get(position)).mFileType) {
                case FILE_TYPE_WCXF:
                    // Get file
                    cloudEntry = ImportActivity.mCloudWCXFList.get(positionToTypePosition(position));
                    break;
                case FILE_TYPE_VCF:
                    // Get file
                    cloudEntry = ImportActivity.mCloudVCFList.get(positionToTypePosition(position)
                            - ImportActivity.mCloudWCXFList.size());

                    break;
                default:
                    break;
            }

            // When not logged in, no cloud call is made and the task fails straight away.
            if (CloudStorageManager.getInstance().isLoggedIn(mContext)) {
                // The flag is set before the call. The wait loop below runs only while it is true,
                // and the callback, or a call that could not start, sets it back to false.
                mIsDeletingFile = true;
                // A false return means the deletion never started, so the listener will not clear
                // the flag and both flags are reset here.
                if (!CloudStorageManager.getInstance().deleteFile(mContext, cloudEntry, 0,
                        new CloudListener() {
                            @Override
                            public void onReturn(int aRef, int aStatusCode, String aErrMsg, Object aObject) {
                                // Status 0 is treated as success. The shared cloud list and the
                                // row are then updated together in onPostExecute.
                                if (aStatusCode != 0) {
                                    mIsSuccessful = false;
                                }

                                mIsDeletingFile = false;
                            }

                            @Override
                            public void onProgress(int aRef, long aBytesTransferred, long aTotalBytes) {

                            }
                        })) {
                    mIsSuccessful = false;
                    mIsDeletingFile = false;
                }

                // Wait until the deletion callback returns
                while (mIsDeletingFile) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException aException) {
                        // An interrupt is only printed; the loop keeps waiting while the flag is
                        // still set.
                        aException.printStackTrace();
                    }
                }
            } else {
                mIsSuccessful = false;
            }

            // True only if the user was logged in, the call started and the listener returned
            // status 0.
            return mIsSuccessful;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after deleting
         **/
        protected void onPostExecute(Boolean aIsSuccessful) {
            // Dismiss the progress dialog after deleting
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                // Dismissed before any result handling, on success or failure.
                mProgressDialog.dismiss();
            }

            // On failure the static list and rows are left untouched and only a toast is shown.
            if (aIsSuccessful) {
                // The shared cloud list and the row are updated and the list refreshed here on the
                // main thread, after the background work has finished. This uses the same
                // WCXF/vCard boundary rule as the local delete. The WCXF size is read before the
                // removal.
                if (mTypePosition < (ImportActivity.mCloudWCXFList.size())) {
                    ImportActivity.mCloudWCXFList.remove(mTypePosition);
                } else {
                    ImportActivity.mCloudVCFList.remove(mTypePosition -
                            ImportActivity.mCloudWCXFList.size());
                }
                // The row is removed at the position saved before deletion, matching the list
                // entry removed just above.
                mItems.remove(mPosition);
                // A full refresh, so remaining rows rebind with new positions and their captured
                // listeners are replaced.
                notifyDataSetChanged();

                Toast.makeText(mContext, R.string.Tip_DeleteFileFinished,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.Tip_DeleteFileFailed,
                        Toast.LENGTH_SHORT).show();
            }

            // Calls the base implementation after the list and toast updates.
            super.onPostExecute(aIsSuccessful);
        }
    }
}
