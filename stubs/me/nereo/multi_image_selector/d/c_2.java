package me.nereo.multi_image_selector.d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the image selector's compressor (kept under its obfuscated names): it writes a
 * JPEG copy of each image, scaled down to the longest side allowed and re-encoded at lower quality
 * until it fits the size allowed (or quality reaches 10), into the temporary folder (the app's
 * cache on Android), then tells the listener.
 */
public class c_2 {
    private final a config;
    private final ArrayList<e_2> images;
    private final b_2 listener;

    public c_2(a config, ArrayList<e_2> images, b_2 listener) {
        this.config = config;
        this.images = images;
        this.listener = listener;
    }

    /** Compresses every image; the listener hears of success or of the first failure. */
    public void a() {
        try {
            for (e_2 image : images) {
                image.compressPath = compress(image.path);
            }
        } catch (IOException | RuntimeException e) {
            listener.a(images, String.valueOf(e.getMessage()));
            return;
        }
        listener.a(images);
    }

    private String compress(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            throw new IOException("not an image: " + path);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= config.maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > config.maxPixel) {
            float scale = (float) config.maxPixel / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > config.maxSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File out = File.createTempFile("compress_", ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bytes.writeTo(stream);
        }
        return out.getPath();
    }
}
