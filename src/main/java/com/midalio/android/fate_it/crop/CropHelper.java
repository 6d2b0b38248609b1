/*
 * Holds the mutable options of one crop: the screen sets them before starting a picker or camera,
 * and CropResultHandler reads them when the result arrives. The handler clears sourceUri and
 * outputUri after a crop is written, so they must be set again for each crop.
 */
package com.midalio.android.fate_it.crop;

import android.content.Context;
import android.net.Uri;

/**
 * Options of one crop, set by the screen that owns it (its CropHost): the picture to crop when
 * the result intent names none, where to write the crop, and its shape.
 */
public class CropHelper {

    /** true keeps the whole picture; false cuts the centred square. */
    public boolean freeCrop = true;
    /** Cuts a circle out of the square, leaving the corners transparent. */
    public boolean circleCrop;
    /** Picture to crop when the result intent carries none (a camera shot written to a file). */
    public Uri sourceUri;
    /** File the crop is written to; a new cache file when null. */
    public Uri outputUri;

    /**
     * Gives the handler its content resolver and cache directory for reading, writing and naming
     * the crop file.
     */
    final Context context;

    public CropHelper(Context context) {
        this.context = context;
    }
}
