package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Collects the app's log (logcat) and mails it as a file for the feedback job.
 */
public class LogCollector {
	private final Context mContext;
	private final ArrayList<String> mLines = new ArrayList<String>();

	public LogCollector(Context aContext) {
		mContext = aContext;
	}

	/** Reads the current log; false when nothing could be read. */
	public boolean collect() {
		mLines.clear();
		try {
			Process lProcess = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
			BufferedReader lReader = new BufferedReader(new InputStreamReader(lProcess.getInputStream()));
			String lLine;
			while ((lLine = lReader.readLine()) != null) {
				mLines.add(lLine);
			}
			lReader.close();
		} catch (IOException e) {
			return false;
		}
		return !mLines.isEmpty();
	}

	/**
	 * Writes aPreface and the collected log to aFileName and opens a mail to aTo with aSubject,
	 * aBody and the file (and the picture at aDumpPath when it exists) attached. False when there
	 * is no log or the file cannot be written or no mail app takes it.
	 */
	public boolean sendLogFile(String aTo, String aSubject, String aBody, String aPreface, String aFileName, String aDumpPath) {
		if (mLines.isEmpty()) {
			return false;
		}
		File lFile = new File(aFileName);
		FileWriter lWriter = null;
		try {
			lWriter = new FileWriter(lFile);
			lWriter.write(aPreface + "\n");
			for (String lLine : mLines) {
				lWriter.write(lLine + "\n");
			}
			lWriter.close();
		} catch (IOException e) {
			if (lWriter != null) {
				try {
					lWriter.close();
				} catch (IOException e2) {
				}
			}
			return false;
		}

		ArrayList<Uri> lUris = new ArrayList<Uri>();
		lUris.add(Uri.fromFile(lFile));
		if (aDumpPath != null && new File(aDumpPath).exists()) {
			lUris.add(Uri.fromFile(new File(aDumpPath)));
		}
		Intent lIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		lIntent.setType("text/plain");
		lIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { aTo });
		lIntent.putExtra(Intent.EXTRA_SUBJECT, aSubject);
		lIntent.putExtra(Intent.EXTRA_TEXT, aBody);
		lIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, lUris);
		Intent lChooser = Intent.createChooser(lIntent, null);
		lChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(lChooser);
		} catch (android.content.ActivityNotFoundException e) {
			return false;
		}
		return true;
	}
}
