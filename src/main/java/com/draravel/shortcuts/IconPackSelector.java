/*
 * Finds installed packages whose archives contain at least one image accepted by isAssetImage and
 * lists them by label as icon packs. onCreate shows a horizontal progress dialog sized to the
 * number of installed packages and starts a worker thread that scans each package, posting
 * MSG_INCREASE_PROGRESS per package and MSG_FINISHED at the end. handler runs on the main thread;
 * it sorts iconPacks and binds the list. Tapping a pack opens IconPackGallery for it, and
 * onActivityResult passes the returned "icon_bitmap" bytes back to this activity's caller.
 */
package com.draravel.shortcuts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.shortcuts.core.BitmapUtils;
import com.draravel.shortcuts.core.POJOListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IconPackSelector extends Activity {

	class AppInfo implements Comparable<AppInfo> {
		public String pkgName;
		public String label;

		public AppInfo(String pkgName, String label) {
			super();
			this.pkgName = pkgName;
			this.label = label;
		}

		@Override
		public int compareTo(AppInfo another) {
			// Orders by label ignoring case, so "alpha" sorts before "Beta".
			return label.toLowerCase().compareToIgnoreCase(another.label.toLowerCase());
		}
	}

	private static final int MSG_FINISHED = 1;
	private static final int MSG_INCREASE_PROGRESS = 2;
	/**
	 * Request code for the IconPackGallery launch, matched in onActivityResult.
	 */
	public static final int REQUEST_IMAGE_LOAD = 1;

	private ProgressDialog progressDialog;
	private ListView listView;
	/**
	 * Filled by the worker thread; the handler reads and sorts it only on MSG_FINISHED, which the
	 * worker sends after its last add.
	 */
	private List<AppInfo> iconPacks = new ArrayList<AppInfo>();
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_FINISHED:
					// A failure while dismissing the dialog is ignored so the list is still bound.
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					} catch (Throwable e) {

					}

					if (listView != null) {
						Collections.sort(iconPacks);
						listView.setAdapter(new POJOListAdapter<AppInfo>(IconPackSelector.this,
								R.layout.iconpack, iconPacks) {
							private PackageManager pm = getPackageManager();

							@Override
							protected View newView(ViewGroup parent, int position) {
								View view = super.newView(parent, position);
								ViewHolder holder = new ViewHolder();
								holder.titleText = (TextView) view.findViewById(R.id.titleTextView);
								holder.iconView = (ImageView) view.findViewById(R.id.icon);
								view.setTag(holder);
								return view;
							}

							@Override
							protected void bindView(View view, Context context, AppInfo obj) {
								ViewHolder holder = (ViewHolder) view.getTag();
								holder.titleText.setText(obj.label);
								// If the package cannot be found its icon is not set, though the
								// label is still shown.
								try {
									PackageInfo pi = pm.getPackageInfo(obj.pkgName, 0);
									Drawable drawable = pi.applicationInfo.loadIcon(pm);
									holder.iconView.setImageDrawable(drawable);
								} catch (PackageManager.NameNotFoundException e) {
								}
							}

							/** When using complex views, keep references to their components for quick access later */
							final class ViewHolder {
								ImageView iconView;
								TextView titleText;
							}
						});
					}
					break;
				case MSG_INCREASE_PROGRESS:
					// The bar's max is the installed package count, and every package sends one
					// message before the skip checks, so skipped packages also advance it: 120
					// packages fill the bar after 120 messages.
					progressDialog.setMessage(msg.obj.toString());
					progressDialog.incrementProgressBy(1);
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.iconpack_selector);

		listView = (ListView) findViewById(R.id.iconPackList);

		// set the empty view
		listView.setEmptyView(findViewById(R.id.empty));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppInfo info = (AppInfo) parent.getAdapter().getItem(position);

				Intent intent = new Intent();
				intent.setClass(IconPackSelector.this, IconPackGallery.class);
				intent.putExtra("package", info.pkgName);
				startActivityForResult(intent, REQUEST_IMAGE_LOAD);
			}
		});

		final List<PackageInfo> installedPackages = getPackageManager().getInstalledPackages(0);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.iconPack);
		progressDialog.setMessage(getResources().getText(R.string.loadingIconPack));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMax(installedPackages.size());
		progressDialog.show();

		new Thread() {

			public void run() {
				String currentPkgName = getPackageName();
				for (PackageInfo pkg : installedPackages) {
					String pkgName = pkg.packageName;

					String label = pkg.applicationInfo.loadLabel(getPackageManager()).toString();

					Message msg = new Message();
					msg.obj = label;
					msg.what = MSG_INCREASE_PROGRESS;
					handler.sendMessage(msg);

					// Ignore system packages
					if (pkg.applicationInfo.sourceDir.startsWith("/system/app")) {
						continue;
					}
					// ignore myself
					if (pkgName.equals(currentPkgName))
						continue;

					if (!pkg.applicationInfo.enabled)
						continue;

					// Reached only for enabled packages outside /system/app other than this app;
					// the rest are counted but never scanned.
					String dir = pkg.applicationInfo.publicSourceDir;
					ZipFile zipFile = null;
					// Any failure opening or reading an archive skips that package without listing
					// it.
					try {
						zipFile = new ZipFile(dir);
						Enumeration<? extends ZipEntry> entries = zipFile.entries();
						float density = getResources().getDisplayMetrics().density;

						while (entries.hasMoreElements()) {
							ZipEntry zipEntry = entries.nextElement();

							// The first accepted image is enough to list the package; the bitmap
							// is recycled at once because only its presence matters, and the scan
							// of this archive stops.
							Bitmap b = BitmapUtils.isAssetImage(zipFile, zipEntry, density);
							if (b != null) {
								b.recycle();
								iconPacks.add(new AppInfo(pkgName, label));
								break;
							}
						}
					} catch (Throwable ex) {
					} finally {
						if (zipFile != null)
							try {
								zipFile.close();
							} catch (IOException e) {
							}
					}
				}

				Message msg = new Message();
				msg.what = MSG_FINISHED;
				handler.sendMessage(msg);
			}
		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled gallery leaves this list open for another choice.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_IMAGE_LOAD:
					byte[] bytes = data.getByteArrayExtra("icon_bitmap");
					// Forwards the bytes unchanged on the intent that started this activity.
					getIntent().putExtra("icon_bitmap", bytes);
					setResult(RESULT_OK, getIntent());
					finish();
					break;
			}
		}
	}
}
