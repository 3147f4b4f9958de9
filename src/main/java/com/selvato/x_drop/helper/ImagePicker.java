/*
 * Turns a gallery pick into a preview Bitmap in three steps: it reads the picture's size, chooses
 * a power-of-two sample that brings the longer side to 512 px or less, then decodes again with
 * that sample.
 */
package com.selvato.x_drop.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {
    private static final int MAX_SIDE = 512;

    /**
     * Decodes the picture a gallery pick returned (the result's data URI), sampled down for a
     * preview. Null when the pick was cancelled or the picture cannot be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        // A cancelled pick, or a result without a URI, returns null before any stream is opened.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Each pass opens its own stream, since the bounds-only pass has already read the
            // first one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // For a 3000x2000 picture, 3000/4 = 750 is still above 512 but 3000/8 = 375 is not, so
            // sample 8 gives about 375x250; unreadable bounds leave the sample at 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
