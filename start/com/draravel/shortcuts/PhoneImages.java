/*
 * Shadows MediaStore.Images.Media.getBitmap so it decodes whatever stream the resolver opens for
 * the uri.
 */
package com.draravel.shortcuts;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: Robolectric's own MediaStore.Images.Media.getBitmap ignores the Uri and returns a blank
 * bitmap. This shadow does what the phone does: it decodes the image behind the Uri, or gives null
 * for what is no image.
 */
@Implements(MediaStore.Images.Media.class)
public class PhoneImages {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
		// The stream is closed after decoding; an unopenable uri surfaces as the resolver's
		// IOException, and data BitmapFactory cannot read gives null.
		try (InputStream in = resolver.openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
