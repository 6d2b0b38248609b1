/*
 * Declares the calls PhotoPresenterImpl makes: setPresenter and then initView during its
 * construction, onPhotosLoaded with a whole list, and addPhoto for each uploaded photo.
 */
package com.midalio.android.fate_it.ui.mine;

import com.midalio.android.fate_it.bean.UserPhoto;
import com.midalio.android.fate_it.v.PhotoView;

import java.util.List;

/**
 * The photo wall as its presenter sees it: the loaded photos and each newly uploaded photo, on
 * top of the upload states of PhotoView.
 */
public interface PhotoUploadView extends PhotoView {

    void setPresenter(PhotoPresenter presenter);

    void initView();

    void onPhotosLoaded(List<UserPhoto> photos);

    void appendPhotos(List<UserPhoto> photos);

    void addPhoto(UserPhoto photo);
}
