/*
 * Static helpers for file work on Android: existence and size checks, whole-file read, write and
 * copy, recursive delete, zip and unzip, a copy-or-resize step for images, and a storage search
 * for files by extension. Many helpers report failure by returning false, null or 0 after logging
 * rather than throwing, while writeBytesToFile lets IOException out to its caller. The two
 * zipFiles methods share two static byte counters that drive progress messages to a Handler, so
 * the public one must set them before the private recursive one reads them. The file search runs
 * from the public listFilesByLastModifiedTime through its private overloads into the recursive
 * listFiles, then sorts the matches newest first with FileComparatorByLMT.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.cardviewer.CommonUtility;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File Utility Class
 */
public class FileUtil {
	private static final String TAG = "FileUtil";
	
	public static boolean isReadableFile(String aPath) {
		// A null path makes the File constructor throw NullPointerException here, since the path
		// is not checked before wrapping.
		return isReadableFile(new File(aPath));
	}
	
	/**
	 * Creates the directory and its parents first if missing, so StatFs is given a path that
	 * exists, then returns the free bytes available to the app as block count times block size,
	 * e.g. 1000 available blocks of 4096 bytes give 4,096,000.
	 */
	public static long getAvailableStorageSpace(String dir) {
		if (!isFileExists(dir)) {
			File root = new File(dir);
			root.mkdirs();
		}
		
		StatFs statFs = new StatFs(dir);
		long blockSize = -1L;
		long availableBlocks = -1L;
		// Below API 18 only the int getters exist; from API 18 on the long getters are used so
		// counts on large volumes do not overflow int.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = statFs.getBlockSize();
		    availableBlocks = statFs.getAvailableBlocks();
		} else {
			blockSize = statFs.getBlockSizeLong();
			availableBlocks = statFs.getAvailableBlocksLong();
		}
		
		return availableBlocks * blockSize;
	}

	public static boolean isFileExists(String filePath) {
		// Null and empty strings are rejected before a File is built, so both count as not
		// existing.
		return filePath != null && filePath.length() > 0
				&& isFileExists(new File(filePath));
	}

	public static boolean isFileExists(File file) {
		return file != null && file.exists();
	}

	public static void renameFile(String srcPath, String dstPath) {
		File srcFile = new File(srcPath);
		File dstFile = new File(dstPath);
		// Does nothing when the source is missing, and the boolean from renameTo is dropped, so
		// callers get no report of success.
		if (srcFile.exists()) {
			srcFile.renameTo(dstFile);
		}
	}

	/**
	 * Copies only when the source exists and the destination does not; an existing destination is
	 * logged, left untouched, and gives false. Any exception from the copy is logged and also
	 * gives false.
	 */
	public static boolean copyFile(String srcPath, String dstPath) {
		if (srcPath == null || dstPath == null)
			return false;

		File fromFile = new File(srcPath);
		File toFile = new File(dstPath);
		
		if (FileUtil.isFileExists(dstPath)) {
			PPLog.debugLog("DevDebug20190801", "目的檔案 " + dstPath + " 已經存在, 不需要複製?");
		}

		try {
			if (FileUtil.isFileExists(fromFile)
					&& !FileUtil.isFileExists(dstPath)) {
				return copyFile(fromFile, toFile);
			}
		} catch (Exception ex) {
			PPLog.debugLog("DevDebug20190801", ex.getMessage(), ex);
		}

		return false;
	}

	/**
	 * Reads the whole source into memory through readBytesFromFile, then writes it in one call, so
	 * the file must fit on the heap. Returns false if the read gives null or if opening or writing
	 * the destination throws; the stream is closed in finally either way. An empty source gives a
	 * zero-length array, an empty destination and true.
	 */
	public static boolean copyFile(File source, File destination) {
		boolean result = false;
		FileOutputStream fout = null;
		byte[] data = null;

		try {
			data = readBytesFromFile(source);
			if (data == null) return false;
			fout = new FileOutputStream(destination);
			
			fout.write(data);
			result = true;

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.d(TAG, "FileNotFoundException: " + e1.getMessage());

		} catch (IOException e2) {
			e2.printStackTrace();
			Log.d(TAG, "IOException: " + e2.getMessage());

		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.d(TAG, "IOException: " + e.getMessage());

				}
			}
		}

		return result;
	}
	
	/**
	 * Sizes the buffer from file.length() and loops because read may return fewer bytes than
	 * asked. If the stream ends early, e.g. the file shrank from 100 to 60 bytes between length()
	 * and reading, offset stops at 60, the check below throws, and the catch turns that into null.
	 */
	public static byte[] readBytesFromFile(File file) {
		if (!isReadableFile(file)) return null;
		
		byte[] bytes = null;

		try {
			int len = (int) file.length();
			bytes = new byte[len];
			int offset = 0;
			int numRead = 0;
			InputStream is = new FileInputStream(file);
			try {
			while (offset < bytes.length
					&& ((numRead = is.read(bytes, offset, bytes.length
							- offset)) >= 0)) {
				offset += numRead;
			}

			} finally {
				is.close();
			}

			if (offset != bytes.length) {
				throw new IOException("Could not completely read file "
						+ file.getName());
			}

			return bytes;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d("FileUtils", "FileNotFoundException: " + e.getMessage());

		} catch (IOException e) {
			e.printStackTrace();
			Log.d("FileUtils", "IOException: " + e.getMessage());

		}

		return null;
	}

	/**
	 * Returns false, after a debug log, when aFile is null or does not exist; directories pass as
	 * well as plain files.
	 */
	public static boolean isReadableFile(File aFile) {
		if (!isFileExists(aFile)) {
			PPLog.debugLog("DevDebug20190801", "檔案 " + aFile + " 不存在");
			return false;
		}
		
		try {
			long is2gb = aFile.length();
			if (is2gb > Long.MAX_VALUE) {
				throw new IOException("Could not completely read file "
						+ aFile.getName() + " as it is too long (" + is2gb
						+ " bytes, max supported " + Long.MAX_VALUE + ").");
			} else {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "IOException: " + e.getMessage());
		}

		return false;
	}

	/**
	 * Chooses between a plain copy and a native resize from the image bounds given by
	 * BitmapUtil.getSizeOptions and the sample scale computeSampleSize returns against 1600x1200.
	 * In the copy branch the result comes from CommonUtility.copyFile.
	 */
	public static boolean copyFileForResize(String originPath, String savePath) {
		boolean isResized = false;

		BitmapFactory.Options opts = BitmapUtil.getSizeOptions(originPath);
		int scale = BitmapUtil.computeSampleSize(opts.outWidth, opts.outHeight,
				1600, 1200);

		// Small enough images are copied as they are, larger ones are resized
		if (scale <= 1 && (opts.outWidth * opts.outHeight) <= 2000000) {
			// A 1600x1200 image has 1,920,000 pixels, under the 2,000,000 limit, so at scale 1 it
			// is copied byte for byte; a 2000x1500 image (3,000,000 pixels) goes to the native
			// branch even at scale 1.
			FileInputStream fIn = null;
			FileOutputStream fOut = null;
			try {
				fIn = new FileInputStream(originPath);
				// Opened without append mode, so an existing file at savePath is overwritten.
				fOut = new FileOutputStream(savePath);
				isResized = CommonUtility.copyFile(fIn, fOut);
				if (!isResized) {
					fOut.close();
					fIn.close();
				} else {
					fOut.close();
					fIn.close();
					isResized = true;
				}
			} catch (FileNotFoundException e) {
				try {
					if (fIn != null) fIn.close();
					if (fOut != null) fOut.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					isResized = true;
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (fIn != null) fIn.close();
					if (fOut != null) fOut.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			// Reported as true before the native call, whatever that call does; both paths go over
			// as bytes in the platform default charset, along with the computed scale and 1600.
			isResized = true;
			JNISDK.JpegFileResize(originPath.getBytes(), scale,
					1600, savePath.getBytes());

		}

		return isResized;
	}

	/**
	 * Deletes depth first, removing a directory's children before the directory itself, since
	 * File.delete fails on a non-empty directory. The result is that of the top-level delete only,
	 * and false when the file does not exist.
	 */
	public static boolean deleteFile(File file) {
		if (isFileExists(file)) {
			if (file.isDirectory() && file.listFiles() != null) {
				for (File subFile : file.listFiles()) {
					deleteFile(subFile);
				}
			}

			return file.delete();
		}

		return false;
	}

	public static boolean deleteFile(String aFilePath) {
		return deleteFile(new File(aFilePath));
	}

	public static byte[] readBytesFromFile(String aFilePath) {
		return readBytesFromFile(new File(aFilePath));
	}

	public static boolean writeBytesToFile(String aFilePath, byte[] aBytes)
			throws IOException {
		return writeBytesToFile(new File(aFilePath), aBytes);
	}

	/**
	 * Failures while opening or writing propagate as IOException; failures while flushing or
	 * closing are logged and swallowed, and true is returned in that case too. An existing file is
	 * overwritten.
	 */
	public static boolean writeBytesToFile(File aFile, byte[] aBytes)
			throws IOException {
		BufferedOutputStream bos = null;
		
		try {
			FileOutputStream fos = new FileOutputStream(aFile);
            bos = new BufferedOutputStream(fos);
            bos.write(aBytes);
		} finally {
			if (bos != null) {
				try {
		            //flush and close the BufferedOutputStream
		            bos.flush();
		            bos.close();
		        } catch(Exception e) {
		        	e.printStackTrace();
		        	Log.d("FileUtils", "Exception: " + e.getMessage());
		        }
			}
		}
		
		return true;
	}

	public static boolean unzipFile(String aZipFilePath, String aDstDir) {
		return unzipFile(new File(aZipFilePath), aDstDir);
	}
	
	/**
	 * Creates the target directory first; mkdirs returns false when it already exists, so the
	 * existence check below, not that flag, decides whether to go on. Entries are streamed one at
	 * a time through an 8 KB buffer, with directories created both for directory entries and for
	 * the parents of file entries.
	 */
	public static boolean unzipFile(File aZipFilePath, String aDstDir) {
		boolean isUnzipped = false;
		
		File folder = new File(aDstDir);
		boolean isDirectoryCreated = folder.mkdirs();
		Log.d(TAG, "Return true if the directory was created, false if the directory already existed: " + isDirectoryCreated);

		if (isFileExists(aZipFilePath) && isFileExists(aDstDir)) {
			ZipInputStream zis = null;
			try {
				ZipEntry ze = null;
				int count = 0;
				int buffersize = 8192;
				byte[] buffer = new byte[buffersize];

				zis = new ZipInputStream(
						new BufferedInputStream(new FileInputStream(aZipFilePath)));
				
				ze = zis.getNextEntry();

				while (ze != null) {
					File newDir = new File(aDstDir, ze.getName());

					// Reject entries that would be written outside the target directory
					String dstCanonicalPath = folder.getCanonicalPath();
					String entryCanonicalPath = newDir.getCanonicalPath();
					// Compares canonical paths, which resolve .. and symbolic links. With target
					// /data/out, entry ../x resolves to /data/x and is rejected; the added
					// separator also rejects ../outer/x, which resolves to /data/outer/x and
					// merely shares the text prefix.
					if (!entryCanonicalPath.equals(dstCanonicalPath)
							&& !entryCanonicalPath.startsWith(dstCanonicalPath + File.separator)) {
						// Caught below, so the method returns false; entries written before this
						// one stay on disk.
						throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
					}

					File dir = ze.isDirectory() ? newDir : newDir
							.getParentFile();
					if (!dir.isDirectory() && !dir.mkdirs()) {
						throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
					}

					// Directory entries carry no data, so the loop advances without opening an
					// output file.
					if (ze.isDirectory()) {
						ze = zis.getNextEntry();
						continue;
					}

					FileOutputStream fout = new FileOutputStream(newDir);
					
					try {
						while ((count = zis.read(buffer)) != -1)
							fout.write(buffer, 0, count);

						// Fetched before fout is closed; getNextEntry also closes the current
						// entry in the zip stream.
						ze = zis.getNextEntry();

					} finally {
						fout.close();
					}
				}

				// Reached only after every entry has been processed, so any exception leaves the
				// result false.
				isUnzipped = true;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.d(TAG, "FileNotFoundException: " + e.getMessage());

				isUnzipped = false;

			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "IOException: " + e.getMessage());

				isUnzipped = false;

			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "Exception: " + e.getMessage());

				isUnzipped = false;

			} finally {
				if (zis != null) {
					try {
						zis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return isUnzipped;
	}

	/**
	 * Sums the lengths of plain files recursively; a path that lists as null, such as a plain file
	 * or an unreadable directory, adds 0.
	 */
	public static long getFolderSize(File dir) {
		long size = 0;
		
		File[] subFileList = dir.listFiles();
		
		if (subFileList != null) {
			for (File file : dir.listFiles()) {
				if (file.isFile()) {
					size += file.length();
				} else {
					size += getFolderSize(file);
				}
			}
		}
		
		return size;
	}

	/**
	 * Writes aDstDir/aZipFileName, overwriting any file of that name. With a Handler it first sums
	 * the sizes of all sources into the shared counter and sends a 0 progress message; a missing
	 * source then returns false before the archive is opened. Without a Handler, missing sources
	 * are caught by the private zipFiles after the archive file exists.
	 */
	public static boolean zipFiles(ArrayList<String> aSrcPathList, String aDstDir, String aZipFileName, Handler aHandler) {

		File folder = new File(aDstDir);
		boolean isDirectoryCreated = folder.mkdirs();
		Log.d(TAG, "Return true if the directory was created, false if the directory already existed: " + isDirectoryCreated);
		
		OutputStream os = null;
		ZipOutputStream zip = null;

		if (aHandler != null) {
			mSizeBeforeCompressing = 0;
			mSizeOfCompressed = 0;
			
			for (String path : aSrcPathList) {
				if (isFileExists(path)) {
					long size = getFolderSize(new File(path));
					mSizeBeforeCompressing += size;
				} else {
					mSizeBeforeCompressing = 0;
					return false;
				}
			}
		
			Message msg = new Message();
			msg.arg1 = 0;
			aHandler.sendMessage(msg);
		}

		try {
			os = new FileOutputStream(aDstDir + File.separator + aZipFileName);
			zip = new ZipOutputStream(os);
			boolean isCompressed = zipFiles(aSrcPathList, zip, "", aHandler);

			// Closing the ZipOutputStream writes the archive's central directory and also closes
			// os.
			zip.close();

			return isCompressed;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "FileNotFoundException: " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "IOException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception: " + e.getMessage());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	/**
	 * Checks that every path at this level exists before writing any entry, returning false on the
	 * first missing one. Files become entries named aParentDir plus the file name; directories
	 * recurse with the prefix extended, e.g. folder cards holding a.jpg yields entry cards/a.jpg,
	 * and an empty folder yields a lone cards/ entry. I/O failures are logged and give false.
	 */
	private static boolean zipFiles(ArrayList<String> aSrcPathList, ZipOutputStream aZipOutputStream, String aParentDir, Handler aHandler) {
		ArrayList<File> srcFiles = new ArrayList<File>(aSrcPathList.size());

		for (String srcPath : aSrcPathList) {
			Log.d(TAG, "srcPath = " + srcPath);
			if (isFileExists(srcPath)) {
				Log.d(TAG, "isFileExists = true");
				srcFiles.add(new File(srcPath));
			} else {
				Log.d(TAG, "isFileExists = false");
				return false;
			}
		}

		try {
			int len = 0;
			byte buffer[] = new byte[1024];

			for (File file : srcFiles) {
				if (file.isFile()) {
					// Is a file coming?
					aZipOutputStream.putNextEntry(new ZipEntry(aParentDir + file.getName()));
					FileInputStream fin = new FileInputStream(file);
					try {
					
					while ((len = fin.read(buffer)) > 0) {
						aZipOutputStream.write(buffer, 0, len);
						if (aHandler != null) {
							mSizeOfCompressed += len;
							Message msg = new Message();
							// Sends the percentage of bytes written so far against the total set
							// by the public zipFiles, one message per 1024-byte chunk, e.g. 512 of
							// 2048 bytes gives arg1 = 25.
							msg.arg1 = (int) (mSizeOfCompressed * 100 / mSizeBeforeCompressing);
							aHandler.sendMessage(msg);
						}
					}
					
					} finally {
						fin.close();
					}
					aZipOutputStream.closeEntry();

				} else {
					// Maybe this is a directory?
					String[] subFiles = file.list();
					
					if (subFiles.length > 0) {
						ArrayList<String> files = new ArrayList<String>(subFiles.length);

						for (String subFile : subFiles) {
							files.add(file + File.separator + subFile);
						}

						// A failure anywhere below ends the whole walk, leaving the entries
						// written so far in the stream.
						if (!zipFiles(files, aZipOutputStream, aParentDir + file.getName() + File.separator, aHandler)) {
							return false;
						}

					} else {
						aZipOutputStream.putNextEntry(new ZipEntry(aParentDir + file.getName() + File.separator));
						aZipOutputStream.closeEntry();
					}
				}
			}

			return true;

		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "IOException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception: " + e.getMessage());
		}

		return false;
	}

	/**
	 * Static progress counters, common to every zip run in the process and reset only by the
	 * public zipFiles when a Handler is given.
	 */
	private static long mSizeOfCompressed;
	private static long mSizeBeforeCompressing;

	/**
	 * Returns 0 both for a missing file and for an empty one, so the result cannot tell them
	 * apart.
	 */
	public static long getFileSize(File aFile) {
		long size = 0;

		if (isReadableFile(aFile)) {
			size = aFile.length();
		}

		return size;
	}
	
	public static long getFileSize(String aPath) {
		long size = 0;
		File file = new File(aPath);

		if (isReadableFile(file)) {
			size = file.length();
		}

		return size;
	}
	
	/**
	 * Keeps only the given folder paths that exist; when none remain it falls back to findSDCards,
	 * and when that finds nothing, to the parent of the primary external storage directory.
	 * Extensions may be given with or without a leading dot: jpg and .jpg both match names ending
	 * in .jpg.
	 */
	public static File[] listFilesByLastModifiedTime(String[] targetFolderPaths, String[] extName) {
		ArrayList<File> targetFolderFileList = new ArrayList<File>();
		
		if (targetFolderPaths != null) {
			for (String path : targetFolderPaths) {
				if (isReadableFile(path)) {
					targetFolderFileList.add(new File(path));
				}
			}
		}
		
		File[] targetFolders = null;
		if (targetFolderFileList.size() > 0) {
			targetFolders = targetFolderFileList.toArray(new File[targetFolderFileList.size()]);
		}
		else {
			targetFolders = findSDCards();
		}
		
		if (targetFolders.length == 0) {
			return listFilesByLastModifiedTime(new File(Environment.getExternalStorageDirectory().getParent()), extName);
		}
		else {
			return listFilesByLastModifiedTime(targetFolders, extName);
		}
	}
	
	/**
	 * Returns only locations that exist and are writable, and none at all unless primary external
	 * storage is mounted. Below API 19 the mount table is read and its paths are used only when
	 * more than one is found; otherwise, and on API 19 and later, only the primary storage
	 * directory is checked.
	 */
	public static File[] findSDCards() {
		Vector<File> sdCardList = new Vector<File>();

		boolean isSDPresent = android.os.Environment.MEDIA_MOUNTED
				.equals(android.os.Environment.getExternalStorageState());
		if (isSDPresent) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				ArrayList<String> sdCardPaths = FileUtil.findExternalSDCards();
				if (sdCardPaths != null && sdCardPaths.size() > 1) {
					for (String path : sdCardPaths) {
						File tempFile = new File(path);
						if (tempFile.exists() && tempFile.canWrite()) {
							sdCardList.add(tempFile);
						}
					}
				} else {
					String path = Environment.getExternalStorageDirectory().getAbsolutePath();
					File tempFile = new File(path);
					if (tempFile.exists() && tempFile.canWrite()) {
						sdCardList.add(tempFile);
					}
				}
			} else {
				// Only the primary external storage is used here.
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();

				File tempFile = new File(path);
				if (tempFile.exists() && tempFile.canWrite()) {
					sdCardList.add(tempFile);
				}
			}
		}

		return sdCardList.toArray(new File[sdCardList.size()]);
	}
	
	/**
	 * Reads the mount table line by line, keeping lines longer than 16 characters that start with
	 * dev_mount and mention sdcard, and takes the third field as the mount path, e.g. dev_mount
	 * sdcard /mnt/sdcard auto gives /mnt/sdcard. The split is on single whitespace characters, so
	 * fields must be one space apart for that index to land on the path. The primary storage path
	 * is left out, and a missing table gives an empty list.
	 */
	public static ArrayList<String> findExternalSDCards() {

		ArrayList<String> lResult = new ArrayList<String>();
		File f = new File("/system/etc/vold.fstab");
		try {
			FileReader fr = new FileReader(f);
			BufferedReader br = null;
			try {
				br = new BufferedReader(fr);
				String s = br.readLine();
				
				while (s != null) {
					if (s.length() > 16) {
						String lower = s.toLowerCase();
						if (lower.contains("sdcard") && lower.startsWith("dev_mount")) {
							String[] fields = s.split("\\s");
							String tempSdPath = fields[2];
							if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(tempSdPath)) {
								lResult.add(tempSdPath);
							}
						}
					}
					s = br.readLine();
				}
				
				fr.close();
				br.close();
				
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					fr.close();
					if (br != null) br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return lResult;
	}

	private static File[] listFilesByLastModifiedTime(File targetFolder, String[] extName) {
		return listFilesByLastModifiedTime(new File[] {targetFolder}, extName);
	}
	
	/**
	 * Builds one suffix filter per extension, searches each folder with no depth limit, merges the
	 * matches and sorts them newest first. Matching is case sensitive, so Card.JPG does not match
	 * jpg.
	 */
	private static File[] listFilesByLastModifiedTime(File[] targetFolders, final String[] extName) {
		FilenameFilter[] filters = new FilenameFilter[extName.length];
		int number = 0;
		for (final String exName : extName) {
			filters[number] = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// All dots are stripped from the extension before a single leading dot is
					// added back.
					return name.endsWith("." + exName.replace(".", ""));
				}
			};
			number++;
		}
		
		Vector<File> matchedFiles = new Vector<File>();
		File[] temp = null;
		for (File targetFolder : targetFolders) {
			temp = listFilesToArray(targetFolder, filters, -1);
			
			if (temp.length > 0) {
				Collections.addAll(matchedFiles, temp);
			}
		}
		
		File[] matchedFilesArray = matchedFiles.toArray(new File[matchedFiles.size()]);
		Arrays.sort(matchedFilesArray, FileComparatorByLMT);
		
		return matchedFilesArray;
	}

	/**
	 * @param root
	 *            Search by root directory
	 * @param filter
	 *            Search by file filter.
	 * @param deep
	 *            Search in other directory, a negative number for no depth limit
	 * @return a File array
	 */
	private static File[] listFilesToArray(File root, FilenameFilter[] filter, int deep) {
		Collection<File> files = listFiles(root, filter, deep);
		return files.toArray(new File[files.size()]); 
	}
	
	/**
	 * @param root
	 *            Search by root directory
	 * @param filter
	 *            Search by file filter.
	 * @param deep
	 *            Search in other directory, a negative number for no depth limit
	 * @return a Collection
	 */
	private static Collection<File> listFiles(File root, FilenameFilter[] filter, int deep) {
		Vector<File> files = new Vector<File>();
		File[] entries = root.listFiles();

		if (entries != null) {
			for (File entry : entries) {
				// Each entry is tested against every filter and added once per filter that accepts
				// it, so overlapping extensions can list the same file twice.
				for (FilenameFilter f : filter) {
					if (f.accept(root, entry.getName()))
						files.add(entry);
				}
				
				// A negative deep recurses into every entry, and plain files list as null and add
				// nothing; a positive deep recurses into directories with one level less, restored
				// after the call so later siblings see the same limit, and 0 stops recursion.
				if ((deep <= -1) || (deep > 0 && entry.isDirectory())) {
					deep--;
					files.addAll(listFiles(entry, filter, deep));
					deep++;
				}
			}
		}

		return files;
	}

	private static Comparator<? super File> FileComparatorByName = new Comparator<File>() {
		@Override
		public int compare(File aFile1, File aFile2) {
			return String.valueOf(aFile1.getName()).compareTo(aFile2.getName());
		}
	};
	
	//The newest file comes first
	private static Comparator<? super File> FileComparatorByLMT = new Comparator<File>() {
		@Override
		public int compare(File aFile1, File aFile2) {
			// Returns the sign of the difference instead of casting the long to int, which could
			// lose the sign; e.g. times 2000 and 1000 give diff 1000, so the newer first file
			// sorts ahead.
			long diff = aFile1.lastModified() - aFile2.lastModified();
			if (diff > 0)
				return -1;
			else if (diff == 0)
				return 0;
			else
				return 1;
		}
	};
}
