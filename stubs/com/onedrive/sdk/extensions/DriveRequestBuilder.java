/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): the drive of a client.
 * The stand-in drive keeps its files in a local folder (see LocalDrive); requests run at once on
 * the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.extensions;

public class DriveRequestBuilder {
    private final LocalDrive mDrive;

    DriveRequestBuilder(LocalDrive drive) {
        mDrive = drive;
    }

    public DriveRequest buildRequest() {
        return new DriveRequest(mDrive);
    }

    public ItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(mDrive, LocalDrive.ROOT_ID);
    }

    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(mDrive, id);
    }

    public static class DriveRequest {
        private final LocalDrive mDrive;

        DriveRequest(LocalDrive drive) {
            mDrive = drive;
        }

        public Drive get() {
            return mDrive.getDrive();
        }
    }
}
