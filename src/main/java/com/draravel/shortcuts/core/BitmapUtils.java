/*
 * Moves icons between their three in-memory forms (a drawable resource name String, a Bitmap, or a
 * Drawable) and the places they are shown: ImageViews, dialogs and launcher shortcut intents. It
 * also encodes bitmaps to PNG bytes and back for storage. It loads images from content URIs or zip
 * entries, scaling anything oversized to a square of about 48 density-independent pixels. Resource
 * names are always resolved through RDrawableUtils. An unsupported icon type is logged by the
 * decorate methods but thrown by getIconDrawable.
 */
package com.draravel.shortcuts.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.draravel.shortcuts.R;
import com.draravel.shortcuts.dialog.AssignTagsDialog;
import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.Tag;
import com.draravel.shortcuts.model.TagWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BitmapUtils {

	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		byte[] data = null;

		try {
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();

			// PNG is lossless, so the quality argument 0 does not reduce fidelity. If compress
			// throws, for example on a null bitmap, the method returns null.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, outstr);

			data = outstr.toByteArray();
		} catch (Throwable e) {
			Log.e(Constants.TAG, "Error when convert bitmap to byte array", e);
		}

		return data;
	}

	public static Bitmap getBitmapFromByteArray(byte[] data) {
		Bitmap bitmap = null;
		if (data != null) {
			try {
				// Returns null for null input or bytes that do not decode.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Throwable e) {
				Log.e(Constants.TAG, "Error when decore bitmap byte array", e);
			}
		}

		return bitmap;
	}

	public static void decorateImageView(ImageView v, Tag<?> tag) {
		decorateImageView(v, tag.name, tag.icon);
	}

	public static void decorateImageView(ImageView v, AssignTagsDialog.TagItem tag) {
		decorateImageView(v, tag.name, tag.icon);
	}

	public static void decorateImageView(ImageView v, TagWrapper tag) {
		decorateImageView(v, tag.name, tag.icon);
	}

	public static void decorateShortcutIntent(Intent intent, Context ctx, Object icon, String tagName, float density) {
		if (icon instanceof String) {
			// icon resource
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(ctx,
					RDrawableUtils.getDrawableResourceId((String) icon)));
		} else if (icon instanceof Bitmap) {
			// actual icon
			Bitmap b = (Bitmap) icon;
			// The limit is 48 scaled by density and rounded. For density 1.5, 72 + 0.5 truncates
			// to 72. Bitmaps within the limit are passed through unscaled.
			int maxSize = (int) ((48 * density) + 0.5);
			if (b.getWidth() > maxSize || b.getHeight() > maxSize) {
				b = getScaledImage(b, maxSize);
			}
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, b);
		} else {
			Log.e(Constants.TAG, "Can not find icon for desired tag: " + tagName);
		}
	}

	public static Bitmap getImageFromUri(Context context, Uri uriImage, float density) throws Exception {

		Bitmap bitmap = null;

		if (uriImage != null) {
			// Exceptions from loading propagate to the caller. A null URI returns null without any
			// loading.
			bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uriImage);
			int maxSize = (int) ((48 * density) + 0.5);
			if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
				bitmap = getScaledImage(bitmap, maxSize);
			}
		}

		return bitmap;
	}

	public static void decorateImageView(ImageView v, String tagName, Object icon) {

		// Unlike decorateShortcutIntent, this also accepts a Drawable.
		if (icon instanceof String) {
			// icon resource
			int iconRes = RDrawableUtils.getDrawableResourceId((String) icon);
			v.setImageResource(iconRes);
		} else if (icon instanceof Bitmap) {
			// actual icon
			v.setImageBitmap((Bitmap) icon);
		} else if (icon instanceof Drawable) {
			v.setImageDrawable((Drawable) icon);
		} else {
			Log.e(Constants.TAG, "Can not find icon for desired tag: " + tagName);
		}
	}

	public static Drawable getIconDrawable(Context context, Object icon) {
		Drawable drawable = null;
		if (icon instanceof Drawable) {
			drawable = (Drawable) icon;
		} else if (icon instanceof String) {
			drawable = context.getResources().getDrawable(RDrawableUtils.getDrawableResourceId((String) icon));
		} else if (icon instanceof Bitmap) {
			drawable = new BitmapDrawable((Bitmap) icon);
		} else {
			// A null icon or any other type throws here instead of being logged.
			throw new IllegalStateException("Unsupported icon type: " + (icon == null ? null : icon.getClass().getName()));
		}

		return drawable;
	}

	public static void decorateDialogIcon(AlertDialog dialog, Tag<?> tag) {
		if (tag.icon instanceof String) {
			// icon resource
			int iconRes = RDrawableUtils.getDrawableResourceId((String) tag.icon);
			dialog.setIcon(iconRes);
		} else if (tag.icon instanceof Bitmap) {
			// actual icon
			Drawable drawable = new BitmapDrawable((Bitmap) tag.icon);
			dialog.setIcon(drawable);
		} else if (tag.icon instanceof Drawable) {
			dialog.setIcon((Drawable) tag.icon);
		} else {
			Log.e(Constants.TAG, "Can not find icon for desired tag: " + tag.name);
		}
	}

	public static Bitmap getScaledImage(Bitmap bitmapOrg, int maxSize) {

		// Aspect ratio is not kept: a 200x100 bitmap with maxSize 72 becomes 72x72.
		int width = maxSize;
		int height = maxSize;

		// resize the Bitmap to desired height
		return Bitmap.createScaledBitmap(bitmapOrg, width, height, false);
	}

	public static Bitmap isAssetImage(ZipFile zip, ZipEntry entry, float density) {
		String name = entry.getName().toLowerCase();

		Bitmap bitmap = null;

		int maxSize = 0;

		// Here maxSize is a minimum size, not a target. Images narrower or shorter than 45 px at
		// density up to 1, or 64 px above it, are rejected.
		if (density <= 1) {
			maxSize = 45;
		} else if (density > 1) {
			maxSize = 64;
		} else {
			maxSize = (int) (45 * density);
		}

		// The name is lowercased, so the extension and "test_ad" checks ignore case. Other entries
		// return null without being read.
		if (!name.contains("test_ad") && (name.endsWith(".png") || name.endsWith(".jpg"))) {
			InputStream inputStream = null;
			try {
				inputStream = zip.getInputStream(entry);
				byte[] buffer = readStream(inputStream);
				bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

				if (bitmap != null && bitmap.getHeight() >= maxSize && bitmap.getWidth() >= maxSize) {
					// scale the image to a square image
					maxSize = (int) ((48 * density) + 0.5);
					if (bitmap.getHeight() > maxSize && bitmap.getWidth() > maxSize) {
						// this is a memory consuming place, may be out of memory
						Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, maxSize, maxSize, false);
						// The original is recycled only after the scaled copy exists, which frees
						// its pixel memory.
						bitmap.recycle();
						bitmap = newBitmap;
					}
				} else {
					bitmap = null;
				}
			} catch (Exception e) {
				bitmap = null;
			} catch (OutOfMemoryError me) {
				System.gc();
				// Any exception or out-of-memory error makes the entry count as "no image" instead
				// of failing the caller.
				bitmap = null;
			} finally {
				// The entry stream is closed on every path, and close errors are ignored.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}

		}

		return bitmap;
	}

	private static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = 0;
		// Copies in 4096-byte chunks until end of stream. It does not close inStream; the caller
		// owns it.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		return outStream.toByteArray();
	}

	public static Drawable getAppIcon(Context context, AppInfo info) {
		Drawable drawable = null;

		// A preloaded icon on the AppInfo wins. Otherwise the icon is looked up from the component
		// parsed out of the identifier.
		if (info.icon != null) {
			drawable = info.icon;
		} else {
			try {
				drawable = context.getPackageManager().getActivityIcon(AppUtils.fromAppIdentifier(info.identifier));
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(Constants.TAG, "Can not load image for activity: " + info.identifier, e);
				// An uninstalled or renamed activity falls back to the tag_manager drawable, so
				// the result is never null on this path.
				drawable = context.getResources().getDrawable(R.drawable.tag_manager);
			}
		}

		return drawable;
	}
}
