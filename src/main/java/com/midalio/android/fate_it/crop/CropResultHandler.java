/*
 * Turns a picker or camera result into a cropped file. handleResult picks the source, crop decodes
 * it, cuts it as freeCrop and circleCrop say and compresses it to the output, and the host hears
 * of each step. All work runs on the calling thread. The helper's source and output are cleared
 * only after a crop was written.
 */
package com.midalio.android.fate_it.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture of a picker or camera result as the host's CropHelper says and hands the
 * written file to the host.
 */
public final class CropResultHandler {

    private CropResultHandler() {
    }

    public static void handleResult(CropHost host, int requestCode, int resultCode, Intent data) {
        // A cancelled picker or camera gives no callback at all, not even an error.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropHelper helper = host.getCropHelper();
        host.onCropActivityResult(data, requestCode);
        // The intent's own picture wins, then the helper's sourceUri, then outputUri. Source and
        // output may therefore be the same uri, which crop allows.
        Uri source = data != null && data.getData() != null ? data.getData()
                : helper.sourceUri != null ? helper.sourceUri : helper.outputUri;
        if (source == null) {
            host.onCropError(new IllegalStateException("no picture to crop"), requestCode);
            return;
        }
        host.onCropFileSelected(source.toString());
        try {
            // With no output set, a new cache file named crop_ plus the current milliseconds is
            // used, so each crop gets its own file.
            Uri output = helper.outputUri != null ? helper.outputUri : Uri.fromFile(
                    new File(helper.context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
            crop(helper, source, output);
            // Progress is reported once, at 100, and only after the file is complete.
            host.onCropProgress(output, 100);
            host.onCropSaved(output);
            // Cleared before onCropSuccess, so the host sees an empty helper and the next crop
            // doesn't reuse these files. On an error they keep their values.
            helper.sourceUri = null;
            helper.outputUri = null;
            host.onCropReset();
            host.onCropSuccess(output);
        } catch (Exception e) {
            // Catches any failure in decoding, cropping or writing, and also an exception thrown
            // by the host callbacks called inside the try.
            host.onCropError(e, requestCode);
        }
    }

    /**
     * Reads the whole picture into memory, then writes it out. The input stream is closed before
     * the output opens, so source and output may be the same uri.
     */
    private static void crop(CropHelper helper, Uri source, Uri output) throws Exception {
        Context context = helper.context;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            // decodeStream gives null for data that is not a picture; that null is turned into an
            // exception below.
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("not a picture: " + source);
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (!helper.freeCrop) {
            // Takes a square of the shorter side, centred: a 4000x3000 picture gives side 3000, x
            // offset 500 and y offset 0.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
            if (helper.circleCrop) {
                // ARGB_8888 keeps the alpha that the transparent corners need; JPEG would drop it,
                // hence the switch to PNG below.
                Bitmap circle = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(circle);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Draws an opaque disc first. SRC_IN then keeps the picture's pixels only inside
                // the disc, so everything outside stays transparent.
                canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, 0, 0, paint);
                bitmap = circle;
                format = Bitmap.CompressFormat.PNG;
            }
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            // Quality 90 matters for JPEG only; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
        }
    }
}
