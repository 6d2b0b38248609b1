package com.midalio.android.fate_it.ui.mine;

import java.util.HashMap;

/**
 * Loads the user's photo wall and uploads new photos to it.
 */
public interface PhotoPresenter {

    /**
     * @param params uid
     */
    void loadPhotos(HashMap<String, String> params);

    /**
     * @param params uid, fileType, height, width, size, type and content (the Base64 image)
     */
    void submitUpload(HashMap<String, String> params);
}
