/*
 * Lets a screen take part in CropResultHandler's crop. The handler reads the options from
 * getCropHelper and reports each step in this order: result, file selected, progress, saved,
 * reset, success. A failure replaces the remaining steps with onCropError. Only getCropHelper and
 * onCropSuccess must be implemented.
 */
package com.midalio.android.fate_it.crop;

import android.content.Intent;
import android.net.Uri;

/**
 * A screen that crops pictures through CropResultHandler: it gives the crop options and gets the
 * cropped picture back in onCropSuccess. The other steps are reported to hosts that want them.
 */
public interface CropHost {

    /**
     * Read once per result, and the handler writes back into the returned helper when it clears
     * the source and output.
     */
    CropHelper getCropHelper();

    /** The cropped picture, written to the helper's outputUri or a new cache file. */
    void onCropSuccess(Uri croppedUri);

    /** A picker or camera result reached the handler. */
    default void onCropActivityResult(Intent data, int requestCode) {
    }

    /** The picture that will be cropped. */
    default void onCropFileSelected(String filePath) {
    }

    /** Cropping uri has reached scale percent. */
    default void onCropProgress(Uri uri, int scale) {
    }

    /** The crop file was written. */
    default void onCropSaved(Uri croppedUri) {
    }

    /** Cropping failed; the options are left as they were. */
    default void onCropError(Throwable e, int requestCode) {
    }

    /** The helper's source and output were cleared for the next crop. */
    default void onCropReset() {
    }
}
