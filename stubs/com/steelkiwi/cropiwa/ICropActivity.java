package com.steelkiwi.cropiwa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.steelkiwi.cropiwa.image.CropIwaResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for cropiwa's crop screen: it crops the picked image to its centre square, at most
 * {@link #MAX_SIDE} pixels a side, writes it as a JPEG to the cache folder and, once the screen
 * has closed, sends the copy's file Uri (or the failure) to the registered
 * {@link CropIwaResultReceiver}s.
 */
public class ICropActivity extends Activity {
    static final int MAX_SIDE = 1080;

    private Uri result;
    private Throwable error;

    /** The Intent that opens the crop screen on the image at uri. */
    public static Intent a(Context context, Uri uri) {
        return new Intent(context, ICropActivity.class).setData(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            result = Uri.fromFile(crop(getIntent().getData()));
        } catch (IOException | RuntimeException e) {
            error = e;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sent once the screen has gone, so the screen below is started again to take the result
        if (result != null) {
            CropIwaResultReceiver.onCropCompleted(this, result);
        } else if (error != null) {
            CropIwaResultReceiver.onCropFailed(this, error);
        }
    }

    private File crop(Uri source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        int side = Math.min(options.outWidth, options.outHeight);
        if (side <= 0) {
            throw new IOException("not an image: " + source);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap full = decode(source, options);
        if (full == null) {
            throw new IOException("not an image: " + source);
        }
        int square = Math.min(full.getWidth(), full.getHeight());
        Bitmap cropped = Bitmap.createBitmap(full, (full.getWidth() - square) / 2,
                (full.getHeight() - square) / 2, square, square);
        if (square > MAX_SIDE) {
            cropped = Bitmap.createScaledBitmap(cropped, MAX_SIDE, MAX_SIDE, true);
        }
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return out;
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
