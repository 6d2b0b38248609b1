/*
 * Holds the last PhotoView passed to setView; each later call replaces it.
 */
package com.midalio.android.fate_it.v;

/**
 * Photo upload helper of the photo wall; holds the screen that shows the upload's state.
 */
public class PhotoApi {

    private PhotoView view;

    public void setView(PhotoView view) {
        this.view = view;
    }
}
