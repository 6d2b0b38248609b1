/*
 * Connects a PhotoUploadView to ApiClient. The constructor wires itself into the view and starts
 * it, and from then on loadPhotos and submitUpload each send one request and route its answer back
 * to the view. Upload failures reach the view with code and message; load failures are only
 * toasted.
 */
package com.midalio.android.fate_it.ui.mine;

import android.content.Context;

import com.midalio.android.fate_it.bean.UserPhoto;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.custom.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Photo wall requests. Creating it hands it to the view before the view builds itself, because
 * the view's initView already asks for the photos.
 */
public class PhotoPresenterImpl implements PhotoPresenter {

    private final PhotoUploadView view;

    /**
     * context is neither kept nor used.
     */
    public PhotoPresenterImpl(PhotoUploadView view, Context context) {
        this.view = view;
        view.setPresenter(this);
        view.initView();
    }

    @Override
    public void loadPhotos(HashMap<String, String> params) {
        ApiClient.getPhotos(params, new ListCallback<UserPhoto>() {
            @Override
            public void onResponse(List<UserPhoto> photos) {
                // The whole list is handed over at once; the view decides how to show it.
                view.onPhotosLoaded(photos);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // A failed load leaves the view untouched; only the message is shown.
                ToastUtil.show(errorMessage);
            }
        });
    }

    @Override
    public void submitUpload(HashMap<String, String> params) {
        // The view hears onUploadStart before the request is sent; the answer then comes back as
        // addPhoto with the server's photo on success, or as onUploadFailed with its code and
        // message.
        view.onUploadStart();
        ApiClient.uploadPhoto(params, new ResponseCallback<UserPhoto>() {
            @Override
            public void onResponse(UserPhoto photo) {
                view.addPhoto(photo);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                view.onUploadFailed(errorCode, errorMessage);
            }
        });
    }
}
