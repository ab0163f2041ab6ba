package cn.dorvemex.android.babyplan.Util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/*
	 * copyFile result codes, the file group of common.Constant: the callers (SoundDetail,
	 * ImageMessage) compare against these numbers.
	 */
	/** 复制成功 */
	private static final int FILE_SAVE_SUC = 1004;
	/** 目标文件已存在, 未覆盖 */
	private static final int FILE_SAVE_RE = 1005;
	/** 复制失败 */
	private static final int FILE_SAVE_FAIL = 1006;
	/** 源文件不存在(还没下载) */
	private static final int FILE_NO_CACHE = 1007;

	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Creates the folder and its parents when missing. Returns true if the folder exists
	 * afterwards.
	 */
	public static boolean createPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File folder = new File(path);
		if (folder.exists()) {
			return folder.isDirectory();
		}
		boolean made = folder.mkdirs();
		if (!made) {
			Log.e(TAG, "create path fail: " + path);
		}
		return made || folder.isDirectory();
	}

	/**
	 * Deletes a file, or a folder with everything in it, the folder itself included.
	 */
	public static void deleteTarget(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		deleteRecursively(new File(path));
	}

	private static void deleteRecursively(File target) {
		if (target.isDirectory()) {
			File[] children = target.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		if (target.exists() && !target.delete()) {
			Log.e(TAG, "delete fail: " + target.getAbsolutePath());
		}
	}

	/**
	 * Deletes one file. With updateMediaDb the media store is told too, so a picture that was in
	 * the gallery leaves it.
	 */
	public static void deleteFileWithPath(Context context, String path, boolean updateMediaDb) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.isFile() && !file.delete()) {
			Log.e(TAG, "delete file fail: " + path);
			return;
		}
		if (updateMediaDb) {
			scanFile(context, path);
		}
	}

	/**
	 * Deletes the file name in folder; see deleteFileWithPath.
	 */
	public static void deleteFile(Context context, String folder, String name, boolean updateMediaDb) {
		if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(name)) {
			return;
		}
		deleteFileWithPath(context, joinPath(folder, name), updateMediaDb);
	}

	public static boolean checkFilePathExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	/**
	 * Moves a file to a new path, replacing a file already there (the temporary avatar becomes
	 * the per-phone avatar). Falls back to copy and delete when rename fails.
	 */
	public static boolean reNamePath(String fromPath, String toPath) {
		if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
			return false;
		}
		File from = new File(fromPath);
		File to = new File(toPath);
		if (!from.isFile()) {
			return false;
		}
		if (from.getAbsolutePath().equals(to.getAbsolutePath())) {
			return true;
		}
		if (to.exists()) {
			to.delete();
		}
		File parent = to.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (from.renameTo(to)) {
			return true;
		}
		try {
			copy(from, to);
		} catch (IOException e) {
			e.printStackTrace();
			to.delete();
			return false;
		}
		from.delete();
		return true;
	}

	/**
	 * Copies srcPath to the file name in destFolder; see copyFile(Context, String, String,
	 * boolean, boolean).
	 */
	public static int copyFile(Context context, String srcPath, String destFolder, String name,
							   boolean needScanDb, boolean isCover) {
		if (TextUtils.isEmpty(destFolder) || TextUtils.isEmpty(name)) {
			return FILE_SAVE_FAIL;
		}
		return copyFile(context, srcPath, joinPath(destFolder, name), needScanDb, isCover);
	}

	/**
	 * Copies srcPath to destPath, creating its folder.
	 *
	 * @param needScanDb tell the media store about the copy (a file saved where the user sees it)
	 * @param isCover    replace a file already at destPath; otherwise that file is kept
	 * @return 1004 copied, 1005 destPath exists and isCover is false, 1006 copy failed,
	 * 1007 the source is missing or empty (not downloaded yet)
	 */
	public static int copyFile(Context context, String srcPath, String destPath,
							   boolean needScanDb, boolean isCover) {
		if (TextUtils.isEmpty(srcPath)) {
			return FILE_NO_CACHE;
		}
		File src = new File(srcPath);
		if (!src.isFile() || src.length() == 0) {
			return FILE_NO_CACHE;
		}
		if (TextUtils.isEmpty(destPath)) {
			return FILE_SAVE_FAIL;
		}
		File dest = new File(destPath);
		if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
			return isCover ? FILE_SAVE_SUC : FILE_SAVE_RE;
		}
		if (dest.exists() && !isCover) {
			return FILE_SAVE_RE;
		}
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return FILE_SAVE_FAIL;
		}
		try {
			copy(src, dest);
		} catch (IOException e) {
			e.printStackTrace();
			dest.delete();
			return FILE_SAVE_FAIL;
		}
		if (needScanDb) {
			scanFile(context, destPath);
		}
		return FILE_SAVE_SUC;
	}

	/**
	 * The file path of a picked or cropped picture. file:// Uris give their path; content://
	 * Uris are resolved through the documents and media providers. When a provider gives no
	 * readable path, the content is copied into the app's cache folder and that copy's path is
	 * returned. Null when nothing can be read.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (context == null || !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			return null;
		}
		String path = null;
		try {
			if (DocumentsContract.isDocumentUri(context, uri)) {
				path = getDocumentPath(context, uri);
			} else {
				path = queryDataColumn(context, uri, null, null);
			}
		} catch (Exception e) {
			Log.w(TAG, "resolve uri fail: " + uri, e);
		}
		if (path != null && new File(path).canRead()) {
			return path;
		}
		return copyToCache(context, uri);
	}

	private static String getDocumentPath(Context context, Uri uri) {
		String authority = uri.getAuthority();
		String docId = DocumentsContract.getDocumentId(uri);
		if ("com.android.externalstorage.documents".equals(authority)) {
			// "primary:DCIM/Camera/a.jpg"
			String[] split = docId.split(":", 2);
			if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
				return Environment.getExternalStorageDirectory() + File.separator + split[1];
			}
		} else if ("com.android.providers.downloads.documents".equals(authority)) {
			if (docId.startsWith("raw:")) {
				return docId.substring(4);
			}
			try {
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
				return queryDataColumn(context, contentUri, null, null);
			} catch (NumberFormatException e) {
				return null;
			}
		} else if ("com.android.providers.media.documents".equals(authority)) {
			// "image:1234"
			String[] split = docId.split(":", 2);
			if (split.length == 2) {
				Uri contentUri;
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
						new String[]{split[1]});
			}
		}
		return null;
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "query _data fail: " + uri, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		File dest = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File folder = context.getExternalCacheDir();
			if (folder == null) {
				folder = context.getCacheDir();
			}
			String extension = MimeTypeMap.getSingleton()
					.getExtensionFromMimeType(context.getContentResolver().getType(uri));
			dest = new File(folder, "pick_" + System.currentTimeMillis() + "."
					+ (TextUtils.isEmpty(extension) ? "jpg" : extension));
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return dest.getAbsolutePath();
		} catch (Exception e) {
			Log.w(TAG, "copy uri fail: " + uri, e);
			if (dest != null) {
				dest.delete();
			}
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void copy(File src, File dest) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** folder + name, with one separator between them whether folder ends with one or not. */
	static String joinPath(String folder, String name) {
		if (folder.endsWith(File.separator)) {
			return folder + name;
		}
		return folder + File.separator + name;
	}

	/** Asks the media scanner to (re)read path; a path that no longer exists leaves the store. */
	static void scanFile(Context context, String path) {
		if (context == null || TextUtils.isEmpty(path)) {
			return;
		}
		try {
			MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
		} catch (Exception e) {
			Log.w(TAG, "scan file fail: " + path, e);
		}
	}
}
