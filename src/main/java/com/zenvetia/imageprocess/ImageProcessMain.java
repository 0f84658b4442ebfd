/*
 * Loads the image named first in the ImageProcessPref path list, lets the user turn it and adjust
 * a crop frame in a CropView, and writes the result as JPEG to the second path. onCreate checks
 * the paths and decodes the image before any layout is set, so a bad request finishes at once.
 * Rotate replaces the CropView's bitmap and Done calls save. Every exit except Cancel goes through
 * finishWith, which answers RESULT_OK with the judge code and process type.
 */
package com.zenvetia.imageprocess;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.outlook365.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops and turns an image: the card face (mode 0, written back over itself) or a profile photo
 * cut from a picture (mode 1, written to the destination). Started with an ImageProcessPref under
 * "ImageProcessPref"; answers RESULT_OK with JUDGE_CODE_ID 0 (written, IMAGE_PROCESS_TYPE 0
 * unchanged, 2 cropped, 3 turned), 1 (source missing), 2 (no paths), 5 (source is no image) or
 * 4 (writing failed); RESULT_CANCELED when the user backs out.
 */
public class ImageProcessMain extends Activity {
    /**
     * Decoding halves the image until its longer side is at most this many pixels.
     */
    private static final int MAX_SIDE = 2048;

    private ImageProcessPref mPref;
    private CropView mCropView;
    /**
     * Total turn modulo 360; it only decides whether type 3 is reported.
     */
    private int mDegree = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPref = (ImageProcessPref) getIntent().getSerializableExtra("ImageProcessPref");
        // Both a source and a destination path are needed, hence at least two entries.
        if (mPref == null || mPref.mPath == null || mPref.mPath.size() < 2) {
            finishWith(2, 0);
            return;
        }
        String source = mPref.mPath.get(0);
        if (source == null || !new File(source).isFile()) {
            finishWith(1, 0);
            return;
        }
        // Decoding before setContentView lets an undecodable file finish without ever showing the
        // screen.
        Bitmap bitmap = decode(source);
        if (bitmap == null) {
            finishWith(5, 0);
            return;
        }
        setContentView(R.layout.image_process_main);
        mCropView = new CropView(this);
        // In mode 1 the frame starts as the centred square.
        mCropView.setBitmap(bitmap, mPref.mMode == 1);
        ((FrameLayout) findViewById(R.id.frameLayout_Crop)).addView(mCropView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.button_Rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap current = mCropView.getBitmap();
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Builds a new bitmap turned 90 degrees with width and height swapped; setBitmap
                // then resets the frame, so any earlier crop adjustment is discarded.
                mCropView.setBitmap(Bitmap.createBitmap(current, 0, 0, current.getWidth(), current.getHeight(), matrix, true),
                        mPref.mMode == 1);
                // Four turns bring the count back to 0, and the result is then reported as not
                // turned.
                mDegree = (mDegree + 90) % 360;
            }
        });
        findViewById(R.id.button_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.button_Done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        Bitmap bitmap = mCropView.getBitmap();
        Rect crop = mCropView.getCropRect();
        // The clipped frame is compared with the full bitmap; a frame of (0, 0, w, h) counts as
        // uncropped, and the bitmap is written unchanged.
        boolean cropped = crop.left > 0 || crop.top > 0 || crop.width() < bitmap.getWidth() || crop.height() < bitmap.getHeight();
        if (cropped) {
            bitmap = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        }
        File destination = new File(mPref.mPath.get(1));
        if (destination.getParentFile() != null) {
            // If the directories cannot be made, opening the stream throws an IOException and the
            // result is code 4.
            destination.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(destination)) {
            // JPEG at quality 90; compress returning false is reported as code 4, like an
            // IOException.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                finishWith(4, 0);
                return;
            }
        } catch (IOException e) {
            finishWith(4, 0);
            return;
        }
        // A turn outranks a crop: a turned and cropped image reports 3, a crop alone reports 2,
        // and neither reports 0.
        finishWith(0, mDegree != 0 ? 3 : (cropped ? 2 : 0));
    }

    private void finishWith(int aJudgeCode, int aProcessType) {
        Intent intent = new Intent();
        intent.putExtra("JUDGE_CODE_ID", aJudgeCode);
        intent.putExtra("IMAGE_PROCESS_TYPE", aProcessType);
        setResult(RESULT_OK, intent);
        finish();
    }

    private static Bitmap decode(String aPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(aPath, options);
        // The bounds-only pass reads just the header, and a file that does not decode as an image
        // leaves these sizes non-positive.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Power-of-two sample size: a 5000x3000 image gives 2500 at sample 2, still above 2048,
        // and 1250 at sample 4, so sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // A fresh Options object, so inJustDecodeBounds is off and real pixels are decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(aPath, options);
    }
}
