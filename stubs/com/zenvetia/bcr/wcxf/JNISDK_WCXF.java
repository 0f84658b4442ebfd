// Stand-in for the native WCXF reader/writer com.zenvetia.bcr.wcxf.JNISDK_WCXF (not available).
// Its own file format: a ZIP holding "header.json" (the WCXFModel header), "cards/<n>.json" (one
// card record each, as JSON) and "cards/<n>/<suffix>.jpg" (the card's front, back and photo images),
// so a file it exports imports again with the same cards and images. One file is open at a time.
package com.zenvetia.bcr.wcxf;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class JNISDK_WCXF {

    private static final String HEADER = "header.json";
    private static final String CARDS = "cards/";
    private static final Gson GSON = new Gson();

    private static ZipFile sReader;
    private static ZipOutputStream sWriter;
    private static WCXFModel.WCXFHeaderInfo sHeader;
    private static int sRecord;

    /** Opens aPath for reading (aMode 0) or writing (aMode 1). Returns 0, or -1 on failure. */
    public static int OpenWCXFFile(byte[] aPath, int aMode) {
        closeAll();
        String path = new String(aPath, StandardCharsets.UTF_8);
        try {
            if (aMode == 0) {
                sReader = new ZipFile(path);
                if (sReader.getEntry(HEADER) == null) {
                    closeAll();
                    return -1;
                }
            } else {
                sWriter = new ZipOutputStream(new FileOutputStream(path));
                sHeader = new WCXFModel.WCXFHeaderInfo();
            }
            sRecord = 0;
            return 0;
        } catch (IOException e) {
            closeAll();
            return -1;
        }
    }

    /** Reads the header of the open file into aModel. */
    public static int GetRootInfo(WCXFModel aModel) {
        if (sReader == null) {
            return -1;
        }
        try {
            aModel.mWCXFHeaderInfo = GSON.fromJson(readText(HEADER), WCXFModel.WCXFHeaderInfo.class);
            if (aModel.mWCXFHeaderInfo.mFileCreateTime == null) {
                aModel.mWCXFHeaderInfo.mFileCreateTime = new WCXFModel.WCXFDate();
            }
            return 0;
        } catch (IOException | JsonParseException e) {
            return -1;
        }
    }

    /**
     * Reads the next card of the open file into aModel.mWCCardRecord and writes its images to the
     * model's image folder under the stored card id. Returns 0, or -1 when there is no next card.
     */
    public static int ParseOneCardData(WCXFModel aModel) {
        if (sReader == null || sReader.getEntry(CARDS + sRecord + ".json") == null) {
            return -1;
        }
        try {
            WCXFModel.WCCardRecord record = GSON.fromJson(readText(CARDS + sRecord + ".json"), WCXFModel.WCCardRecord.class);
            if (record.mCreateTime == null) {
                record.mCreateTime = new WCXFModel.WCXFDate();
            }
            if (record.mModifiedTime == null) {
                record.mModifiedTime = new WCXFModel.WCXFDate();
            }
            if (record.mRecognizedTime == null) {
                record.mRecognizedTime = new WCXFModel.WCXFDate();
            }
            for (String suffix : new String[]{aModel.mFrontSuffix, aModel.mBackSuffix, aModel.mPhotoSuffix}) {
                ZipEntry image = sReader.getEntry(CARDS + sRecord + "/" + suffix + ".jpg");
                if (image != null) {
                    InputStream in = sReader.getInputStream(image);
                    OutputStream out = new FileOutputStream(aModel.mImagePath + record.mUniqueID + suffix + ".jpg");
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                }
            }
            aModel.mWCCardRecord = record;
            sRecord++;
            return 0;
        } catch (IOException | JsonParseException e) {
            return -1;
        }
    }

    /** Keeps the header of the file being written; it is stored when the file is closed. */
    public static int WriteRootInfo(WCXFModel aModel) {
        if (sWriter == null) {
            return -1;
        }
        sHeader = GSON.fromJson(GSON.toJson(aModel.mWCXFHeaderInfo), WCXFModel.WCXFHeaderInfo.class);
        return 1;
    }

    /** Adds aModel.mWCCardRecord and the card's images (those that exist) to the file. */
    public static int WriteOneRecord(WCXFModel aModel) {
        if (sWriter == null) {
            return -1;
        }
        try {
            WCXFModel.WCCardRecord record = aModel.mWCCardRecord;
            putText(CARDS + sRecord + ".json", GSON.toJson(record));
            for (String suffix : new String[]{aModel.mFrontSuffix, aModel.mBackSuffix, aModel.mPhotoSuffix}) {
                File image = new File(aModel.mImagePath + record.mUniqueID + suffix + ".jpg");
                if (image.isFile()) {
                    sWriter.putNextEntry(new ZipEntry(CARDS + sRecord + "/" + suffix + ".jpg"));
                    InputStream in = new FileInputStream(image);
                    try {
                        copy(in, sWriter);
                    } finally {
                        in.close();
                    }
                    sWriter.closeEntry();
                }
            }
            sRecord++;
            return 1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Closes the open file; a written file gets its header, with the count of cards written. */
    public static int CloseWCXFFile(int aMode) {
        int result = 0;
        if (sWriter != null) {
            try {
                sHeader.mCardCount = sRecord;
                putText(HEADER, GSON.toJson(sHeader));
            } catch (IOException e) {
                result = -1;
            }
        } else if (sReader == null) {
            result = -1;
        }
        if (closeAll() < 0) {
            result = -1;
        }
        return result;
    }

    private static int closeAll() {
        int result = 0;
        try {
            if (sReader != null) {
                sReader.close();
            }
            if (sWriter != null) {
                sWriter.close();
            }
        } catch (IOException e) {
            result = -1;
        }
        sReader = null;
        sWriter = null;
        sHeader = null;
        return result;
    }

    private static String readText(String aName) throws IOException {
        InputStream in = sReader.getInputStream(sReader.getEntry(aName));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void putText(String aName, String aText) throws IOException {
        sWriter.putNextEntry(new ZipEntry(aName));
        sWriter.write(aText.getBytes(StandardCharsets.UTF_8));
        sWriter.closeEntry();
    }

    private static void copy(InputStream aIn, OutputStream aOut) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = aIn.read(buffer)) > 0) {
            aOut.write(buffer, 0, read);
        }
    }
}
