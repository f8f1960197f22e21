/*
 * Shows the images found inside one installed package's archive as a grid and returns the one the
 * user taps. onCreate resolves the "package" extra to the package's publicSourceDir, shows a
 * spinner and starts a worker thread that opens the archive as a zip and decodes its image entries
 * into bitmaps. The worker then posts MSG_FINISHED to handler, which dismisses the spinner and
 * binds the grid on the main thread. A tap converts the chosen bitmap to bytes and finishes with
 * them as the "icon_bitmap" extra.
 */
package com.draravel.shortcuts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.draravel.shortcuts.core.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class IconPackGallery extends Activity {
	private static final int MSG_FINISHED = 1;

	private String dir;
	/**
	 * Starts empty and is replaced by the worker's list only when the archive opens and decodes;
	 * after a zip or I/O error the grid is bound to this empty list.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private GridView grid;
	private ProgressDialog progressDialog;
	/**
	 * Created during construction on the main thread, so its messages are handled there and it may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_FINISHED:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (grid != null)
						grid.setAdapter(new IconGridAdapter(IconPackGallery.this, bitmaps));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery);

		grid = (GridView) findViewById(R.id.iconGrid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bitmap bitmap = (Bitmap) parent.getAdapter().getItem(position);
				byte[] bytes = BitmapUtils.getBitmapAsByteArray(bitmap);
				// The bytes go on the intent that started this activity, which is handed back as
				// the result data.
				getIntent().putExtra("icon_bitmap", bytes);
				IconPackGallery.this.setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		String pkgName = getIntent().getStringExtra("package");

		PackageInfo pkg;
		try {
			pkg = getPackageManager().getPackageInfo(pkgName, 0);
			// If the package is not found, dir stays null, nothing is loaded and the grid never
			// gets an adapter.
			dir = pkg.applicationInfo.publicSourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("com.draravel.shortcuts", "Can not find icon pack with package name: " + pkgName);
		}

		if (dir != null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.iconPack);
			progressDialog.setMessage(getResources().getText(R.string.loadingIconPack));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the spinner stays until MSG_FINISHED arrives.
			progressDialog.setCancelable(false);
			progressDialog.show();

			new Thread() {
				public void run() {
					ZipFile z = null;
					try {
						z = new ZipFile(dir);
						bitmaps = filterImages(z);
					} catch (ZipException ex) {
					} catch (IOException ex) {
					} finally {
						if (z != null) {
							try {
								z.close();
							} catch (IOException e) {
							}
						}
					}

					Message msg = new Message();
					msg.what = MSG_FINISHED;
					// Sent after both success and zip or I/O failure, so the spinner is dismissed
					// once loading ends either way.
					handler.sendMessage(msg);
				}

			}.start();
		}

	}

	/**
	 * Decodes the image entries of the zip file into bitmaps.
	 */
	private List<Bitmap> filterImages(ZipFile z) {
		// Entries keep the archive's enumeration order; the display density is passed to
		// isAssetImage for each entry, and entries it returns null for are left out.
		List<Bitmap> images = new ArrayList<Bitmap>();

		Enumeration<? extends ZipEntry> entries = z.entries();
		float density = getResources().getDisplayMetrics().density;

		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			Bitmap bitmap = BitmapUtils.isAssetImage(z, entry, density);
			if (bitmap != null) {
				images.add(bitmap);
			}
		}

		return images;
	}

	/**
	 * getItem returns the Bitmap that the grid's click listener casts and converts to bytes.
	 */
	public class IconGridAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Bitmap> icons;

		public IconGridAdapter(Context context, List<Bitmap> icons) {
			this.icons = icons;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView i;

			// Reuses a recycled view when the grid offers one instead of inflating a new one.
			if (convertView == null) {
				i = (ImageView) mInflater.inflate(R.layout.image, parent, false);
			} else {
				i = (ImageView) convertView;
			}

			Bitmap icon = getItem(position);
			i.setImageBitmap(icon);

			return i;
		}

		public final int getCount() {
			return icons.size();
		}

		public final Bitmap getItem(int position) {
			return icons.get(position);
		}

		public final long getItemId(int position) {
			// Positions serve as ids.
			return position;
		}
	}

}
