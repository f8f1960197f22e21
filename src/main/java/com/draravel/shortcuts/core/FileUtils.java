package com.draravel.shortcuts.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.draravel.shortcuts.R;

import java.io.File;
import java.text.MessageFormat;

/**
 * The File Utilities.
 * 
 */
public class FileUtils {
	private static final String FM_PKG = "com.draravel.fm";

	/**
	 * Get the file name from its full path.
	 * 
	 * @param filePath
	 *            The full path.
	 * @return The file name portion.
	 */
	public static String getFileName(String filePath) {
		// Returns null for a null path.
		return filePath == null ? null : new File(filePath).getName();
	}

	/**
	 * Return the file icon based on its file type.
	 * 
	 * @param path
	 *            The file path.
	 * @return The icon
	 */
	public static int getFileIconRes(String path) {
		// The path must not be null, because new File(null) throws. Unknown or missing extensions
		// get the text icon.
		int iconRes;

		File file = new File(path);
		if (file.isDirectory()) {
			iconRes = R.drawable.tag_folder;
		} else {
			// detect the MIME type
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(FileUtils.getFileName(path)));
			if (mime != null) {
				// Matching is by MIME prefix, so any "audio/" or "video/" type gets the recording
				// icon.
				if (mime.startsWith("audio") || mime.startsWith("video")) {
					iconRes = R.drawable.tag_recording;
				} else if (mime.startsWith("image")) {
					iconRes = R.drawable.tag_gallery;
				} else {
					iconRes = R.drawable.tag_text;
				}
			} else {
				iconRes = R.drawable.tag_text;
			}
		}

		return iconRes;
	}

	/**
	 * Open a file with the File Manager.
	 * 
	 * @param activity
	 *            The caller activity;
	 * @param path
	 *            The file's path.
	 */
	public static void launchFile(final Activity activity, String path) {

		// file manager is required
		if (checkFMStatus(activity, false)) {
			File f = new File(path);
			// A missing file shows a toast with its name, and no activity is started.
			if (f.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://com.draravel.fm/view?path=" + Uri.encode(path, "/")));
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, MessageFormat.format(activity.getString(R.string.fileNotExist), f.getName()), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, R.string.fmNotFound, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the lowercased text after the last dot, or "" when there is none. "a.TAR.GZ" gives
	 * "gz", and "dir.d/file" gives "d/file".
	 */
	public static String getFileExtension(String path) {
		String ext = "";
		if (path != null) {
			int index = path.lastIndexOf(".");
			if (index >= 0) {
				ext = path.substring(index + 1).toLowerCase();
			}
		}

		return ext;
	}

	/**
	 * Check whether the FM module is valid and return false if it does not exist or out of date.
	 */
	public static boolean checkFMStatus(final Activity activity, boolean showDlg) {

		boolean result = true;
		// -1 means no error was found.
		int errorRes = -1;

		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(FM_PKG, 0);
			if (info.versionCode == 1) {
				errorRes = R.string.fmVersion;
			}
		} catch (PackageManager.NameNotFoundException e) {
			errorRes = R.string.fmModule;
		}

		if (errorRes != -1) {
			if (showDlg) {
				View v = LayoutInflater.from(activity).inflate(R.layout.fm_required, null, false);
				TextView text = (TextView) v.findViewById(R.id.error);
				text.setText(errorRes);

				new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.fmRequired).setView(v)
						.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri.parse("market://search?q=pname:" + FM_PKG);
								intent.setData(uri);

								activity.startActivity(intent);
								activity.finish();

							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).create().show();
			}

			result = false;
		}

		return result;
	}
}
