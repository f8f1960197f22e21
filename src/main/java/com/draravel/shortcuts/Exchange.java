/*
 * Backs up and restores the shortcuts database as XML files in a folder on external storage. The
 * import and export buttons open managed dialogs: onCreateDialog builds each dialog once, and
 * onPrepareDialog refreshes it before every showing with the file list or a timestamp name. Import
 * needs a file picked from the list and then a confirmation before it runs. Both jobs run on a
 * background thread that posts MSG_FINISHED or MSG_ERROR to handler; on the UI thread, handler
 * dismisses the spinner and shows a toast. The database helper is opened in onCreate and closed in
 * onDestroy.
 */
package com.draravel.shortcuts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draravel.shortcuts.db.ShortcutsDBHelper;
import com.draravel.shortcuts.exchange.XMLExport;
import com.draravel.shortcuts.exchange.XMLImport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class Exchange extends Activity {
	/**
	 * Ids passed to showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_IMPORT = 0;
	private static final int DIALOG_EXPORT = 1;
	private static final int DIALOG_IMPORT_WARNING = 2;

	/**
	 * Codes for worker-thread messages. handler treats both alike, showing whichever text is in
	 * obj.
	 */
	private static final int MSG_FINISHED = 1;
	private static final int MSG_ERROR = 2;

	private SQLiteOpenHelper helper;
	/**
	 * Set by a tap in the import list and read later by the import thread.
	 */
	private String importFile;
	private ArrayAdapter<String> backupFilesAdapter;
	/**
	 * Kept so handler can dismiss it once a worker reports back.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set to a timestamp name in onPrepareDialog and replaced on every edit of the name field; the
	 * export thread reads it.
	 */
	private String exportFile;
	/**
	 * Null until the export dialog is first built.
	 */
	private EditText fileNameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exchange);

		helper = new ShortcutsDBHelper(this);

		Button btn = (Button) findViewById(R.id.import_button);

		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(DIALOG_IMPORT);
			}
		});

		btn = (Button) findViewById(R.id.export_button);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(DIALOG_EXPORT);
			}
		});

		TextView versionText = (TextView) findViewById(R.id.versionText);

		try {
			// If the package is not found, the failure is logged and the version label keeps its
			// layout text.
			PackageInfo info = getPackageManager().getPackageInfo("com.draravel.shortcuts", 0);
			versionText.setText("Version: " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("com.draravel.shortcuts", "package not found", e);
		}

	}

	private void showProgressDialog(int title, int msg) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(title);
		progressDialog.setMessage(getResources().getText(msg));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner cannot be cancelled by the user and goes away only when handler gets a
		// result.
		progressDialog.setCancelable(false);

		progressDialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// An unknown id returns null.
		AlertDialog dlg = null;
		View dlgContainer;

		switch (id) {
			case DIALOG_IMPORT:

				dlgContainer = LayoutInflater.from(this).inflate(R.layout.entrylist, null, false);
				ListView backupFilesList = (ListView) dlgContainer.findViewById(R.id.entryList);

				backupFilesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				backupFilesAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice,
						android.R.id.text1);
				// Auto-notify is off so the clear, add and sort steps in onPrepareDialog cause one
				// refresh, at the end.
				backupFilesAdapter.setNotifyOnChange(false);

				TextView empty = (TextView) dlgContainer.findViewById(R.id.empty);
				empty.setText(R.string.noImportFile);

				backupFilesList.setEmptyView(empty);
				backupFilesList.setAdapter(backupFilesAdapter);

				dlg = new AlertDialog.Builder(this).setTitle(R.string.chooseImport).setView(dlgContainer)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// OK leads to a confirmation dialog rather than starting the
								// import.
								showDialog(DIALOG_IMPORT_WARNING);
							}

						}).setNegativeButton(R.string.cancel, null).create();

				final AlertDialog importDlg = dlg;

				backupFilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						importFile = (String) parent.getItemAtPosition(position);
						// OK is enabled only after a file is tapped; onPrepareDialog disables it
						// each time the dialog is shown.
						importDlg.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					}
				});

			break;

			case DIALOG_EXPORT:
				dlgContainer = LayoutInflater.from(this).inflate(R.layout.new_backup, null, false);
				fileNameText = (EditText) dlgContainer.findViewById(R.id.name);

				final AlertDialog exportDlg = new AlertDialog.Builder(this).setTitle(R.string.exportFileName)
						.setView(dlgContainer).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								showProgressDialog(R.string.exportProgress, R.string.exporting);
								new Thread() {
									@Override
									public void run() {

										// Folder plus the typed name with no extension added, so
										// typing "mybackup" writes a file named mybackup.
										File to = new File(getExchangePath() + exportFile);

										try {
											if (!to.exists()) {
												to.createNewFile();
											}

											new XMLExport(helper).exportFile(to);
											Message msg = new Message();
											msg.what = MSG_FINISHED;
											msg.obj = getResources().getString(R.string.exportFinish);
											handler.sendMessage(msg);

										} catch (Exception e) {

											String message = getResources().getString(R.string.exportError);
											Log.e("com.draravel.shortcuts", message, e);

											// send error notification
											Message msg = new Message();
											msg.what = MSG_ERROR;
											msg.obj = message;
											handler.sendMessage(msg);
										}
									}
								}.start();
							}
						}).setNegativeButton(R.string.cancel, null).create();

				// The OK button is live only while the name is non-empty, no file with that name
				// exists, and storage is mounted. Example: typing a name already in the folder
				// disables it.
				fileNameText.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void afterTextChanged(Editable s) {
						exportFile = s.toString();

						// getExchangePath also creates the folder if it is missing.
						File toFile = new File(getExchangePath() + exportFile);
						String sdcardState = Environment.getExternalStorageState();

						if (exportFile.length() == 0 || toFile.exists()
								|| !Environment.MEDIA_MOUNTED.equals(sdcardState)) {
							exportDlg.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						} else {
							exportDlg.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
						}
					}
				});

				dlg = exportDlg;

			break;
			case DIALOG_IMPORT_WARNING:
				dlg = new AlertDialog.Builder(this).setTitle(R.string.importConfirm)
						.setMessage(R.string.importConfirmDesc)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								showProgressDialog(R.string.importProgress, R.string.importing);

								new Thread() {
									@Override
									public void run() {
										// importFile was set by the last list click. The import
										// runs only if that file still exists; else the error is
										// shown.
										File from = new File(getExchangePath() + importFile);

										// A file that has vanished since it was picked gets the
										// same importError toast as a failed import.
										if (from.exists()) {

											try {

												new XMLImport(helper).importFile(from);

												Message msg = new Message();
												msg.what = MSG_FINISHED;
												msg.obj = getResources().getString(R.string.importFinish);
												handler.sendMessage(msg);

											} catch (Exception e) {

												String message = getResources().getString(R.string.importError);
												Log.e("com.draravel.shortcuts", message, e);

												// send error notification
												Message msg = new Message();
												msg.what = MSG_ERROR;
												msg.obj = message;
												handler.sendMessage(msg);
											}
										} else {
											Message msg = new Message();
											msg.what = MSG_ERROR;
											msg.obj = getResources().getString(R.string.importError);
											handler.sendMessage(msg);
										}
									}
								}.start();
							}

						}).setNegativeButton(R.string.cancel, null).create();

			break;

			default:
			break;
		}

		return dlg;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_IMPORT:

				String folderPath = getExchangePath();

				File f = new File(folderPath);
				// The list is rebuilt from the folder each time the dialog opens.
				backupFilesAdapter.clear();

				if (f.exists()) {

					File[] files;
					// A SecurityException is treated as an empty folder, and a null result adds
					// nothing.
					try {
						files = f.listFiles();
					} catch (SecurityException e) {
						files = new File[0];
					}

					if (files != null) {
						for (File file : files) {
							String name = file.getName();
							backupFilesAdapter.add(name);
						}
					}
				}

				// Plain string order. Default export names are fixed-width digit timestamps, so
				// they list oldest first.
				backupFilesAdapter.sort(new Comparator<String>() {
					public int compare(String object1, String object2) {
						// Any null name is treated as equal.
						if (object1 == null || object2 == null) {
							return 0;
						}
						return object1.compareTo(object2);
					}
				});

				backupFilesAdapter.notifyDataSetChanged();
				((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
			break;

			case DIALOG_EXPORT:

				// The default name has minute precision, so a second export in the same minute
				// gets an existing name and its OK button is disabled.
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmm");
				exportFile = fmt.format(new Date()) + ".xml";

				if (fileNameText != null) {
					// setText also fires afterTextChanged, which checks the name again.
					fileNameText.setText(exportFile);
				}

				File toFile = new File(getExchangePath() + exportFile);
				String sdcardState = Environment.getExternalStorageState();

				// The empty-name test is left out because the timestamp name is never empty.
				if (toFile.exists() || !Environment.MEDIA_MOUNTED.equals(sdcardState)) {
					((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
				} else {
					((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
				}

			break;

			default:
			break;
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Built with the activity on the UI thread, so dialogs and toasts in handleMessage run on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ERROR:
				case MSG_FINISHED:
					// Dismissing can throw if the window is gone; that is ignored, and the
					// reference is cleared only on success.
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
							progressDialog = null;
						} catch (Throwable t) {
							// do nothing
						}
					}
					if (msg.obj instanceof String) {
						showToast((String) msg.obj);
					}
				break;

				default:
				break;
			}
		}
	};

	/**
	 * Creates the backup folder under the external storage root when it is missing, ignoring the
	 * mkdirs result. The returned path ends in a slash so callers can append a file name.
	 */
	public static String getExchangePath() {
		File file = Environment.getExternalStorageDirectory();
		String path = file.getPath() + "/SmartShortcuts/backup/";

		file = new File(path);

		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the database opened in onCreate.
		if (helper != null) {
			helper.close();
		}
	}

}
