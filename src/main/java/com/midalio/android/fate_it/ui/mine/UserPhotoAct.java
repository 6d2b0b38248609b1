/*
 * Runs the user's photo wall: a grid whose first cell is an add tile and whose other cells are the
 * user's photos, loaded and uploaded through a PhotoPresenter. Tapping the add tile leads through
 * a storage permission check, a camera-or-gallery dialog, the chosen picker and a circular crop
 * via CropHelper and CropResultHandler. The flow ends in onCropSuccess, which builds the upload
 * request. Tapping any other cell opens PhotoViewListAct at the matching photo. gridItems holds a
 * blank placeholder followed by the same entries as photos, so grid position p maps to photos
 * index p-1, and each method that changes one list changes the other.
 */
package com.midalio.android.fate_it.ui.mine;

import android.Manifest;
import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.Bind;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.adapter.UserPhotoAdapter;
import com.midalio.android.fate_it.bean.UserPhoto;
import com.midalio.android.fate_it.crop.CropHelper;
import com.midalio.android.fate_it.crop.CropHost;
import com.midalio.android.fate_it.crop.CropResultHandler;
import com.midalio.android.fate_it.ui.PhotoViewListAct;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.Base64Util;
import com.midalio.android.fate_it.utils.FileProviderHelper;
import com.midalio.android.fate_it.utils.PathUtils;
import com.midalio.android.fate_it.utils.PermissionUtils;
import com.midalio.android.fate_it.v.PhotoApi;
import com.midalio.android.fate_it.v.PhotoView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 照片墙
 */
public class UserPhotoAct extends BaseActivity implements PhotoUploadView,
                                                             CropHost,
                                                             PhotoView {
	
	/**
	 * 128 and 129 pick out camera and gallery results in onActivityResult; 101 tags the
	 * read-storage permission request.
	 */
	public static final int CAMERA_REQUEST_CODE = 128; //打开照相机请求码;
    public static final int IMAGE_REQUEST_CODE = 129; //打开图库请求码
    public static final int REQUEST_STORAGE_PERMISSION = 101;
    private me.drakeet.materialdialog.MaterialDialog dialog;
    /**
     * Where the camera is told to write its picture; kept in a field because onActivityResult
     * needs it after the camera returns, when it becomes the crop output.
     */
    private Uri captureUri;

	@Bind(R.id.ob) GridView gridPhoto;

	/**
	 * Grid backing list: the placeholder at index 0, then the photos.
	 */
	private List<UserPhoto> gridItems = new ArrayList<>();
	/**
	 * Photos alone, passed whole to the viewer so that viewer index pos-1 matches grid position
	 * pos.
	 */
	private List<UserPhoto> photos = new ArrayList<>();

	private UserPhotoAdapter photoAdapter;

	/**
	 * Crop settings handed to the crop code through getCropHelper; null until initView runs.
	 */
	private CropHelper cropOptions;
	private PhotoPresenter presenter;

	/**
	 * Static and reassigned on every initView, so it points at the most recently created screen;
	 * cleared when a screen is destroyed, so that screen can be reclaimed.
	 */
	public static  PhotoApi photoHelper;
	@Override
	protected int setContentViewLayoutId() {
		return R.layout.hx;
	}

	@Override
	protected void onViewCreate(Bundle savedInstanceState) {
		new PhotoPresenterImpl(this,mContext);
	}

	@Override
	public void initView() {
		// Replaces the static helper with one bound to this screen.
		photoHelper = new PhotoApi();
		photoHelper.setView(this);
		cropOptions = new CropHelper(mContext);
		// Fixed-shape circular crop rather than a free rectangle.
		cropOptions.freeCrop = false;
		cropOptions.circleCrop = true;

		// This blank entry at index 0 is the add tile; photos loaded later follow it.
		UserPhoto userPhoto = new UserPhoto();
		gridItems.add(userPhoto);
		photoAdapter = new UserPhotoAdapter();
		photoAdapter.setData(gridItems);
		gridPhoto.setAdapter(photoAdapter);

		gridPhoto.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Position 0 is the add tile; tapping position 3, for example, opens the viewer at
                // photos index 2.
                if (pos==0){
					
					checkStoragePermission();
				} else{
					Intent intent = new Intent(mContext, PhotoViewListAct.class);
					intent.putExtra("isOther", false);
					intent.putExtra("pics", (Serializable) photos);
					intent.putExtra("position", pos-1);
					startActivity(intent);
				}
			}
		});

		HashMap<String,String> extraParams = new HashMap<>();
		extraParams.put("uid", UserManager.getInstance().getUser().getUid());
		// The presenter must already be set through setPresenter, since it is used here.
		presenter.loadPhotos(extraParams);
	}


	@Override
	public CropHelper getCropHelper() {
		return cropOptions;
	}

	/**
	 * 创建一条图片地址uri,用于保存拍照后的照片
	 * @return 图片的uri
	 */
	public Uri createImageUri() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			// Output folder PhotoCropper at the external storage root; mkdir creates only that
			// last level.
			String file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoCropper/";
			File outDir = new File(file);
			if (!outDir.exists()) {
				outDir.mkdir();
			}
			// The file name is the current time in milliseconds plus .jpg; the file itself is not
			// created here, only a URI for it.
			file += System.currentTimeMillis() + ".jpg";
			File outFile = new File(file);
            Log.d("tag",outDir.getAbsolutePath());
            return FileProviderHelper.getUriForFile(this, null, outFile);
		} else {
			Toast.makeText(UserPhotoAct.this, "sdcard不可用", Toast.LENGTH_LONG).show();
			// Callers get null when storage is not mounted; on the camera path captureUri is then
			// null and onActivityResult skips cropping.
			return null;
		}
	}

	// 检测统存储方法权限
	private void checkStoragePermission() {
		// READ_EXTERNAL_STORAGE exists from API 16 (JELLY_BEAN); older devices go straight to the
		// dialog.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			if (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Returns without showing the dialog; onRequestPermissionsResult acts only on code
				// 102, so after granting the user taps the add tile again.
				requestPermission(permission.READ_EXTERNAL_STORAGE, getString(R.string.dd), REQUEST_STORAGE_PERMISSION);
				return;
			}
		}
		showPickDialog();
	}

	/**
	 * 请求权限
	 */
	private void requestPermission(final String permission, String rationale, final int requestCode) {
		// When the platform asks for a rationale, the request is sent only after a tap on the
		// positive button, and the negative button just closes the dialog.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.dc)
					.setMessage(rationale)
					.setPositiveButton(R.string.db, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(UserPhotoAct.this, new String[]{permission}, requestCode);
						}
					})
					.setNegativeButton(R.string.da, null)
					.create().show();

		} else {
			ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
		}
	}


	private void showPickDialog() {
		View inflate = View.inflate(this, R.layout.h5, null);
		Button cameraButton = inflate.findViewById(R.id.j9);
		Button galleryButton = inflate.findViewById(R.id.j5);
		// Both buttons dismiss the stored dialog before launching; the field is assigned below
		// before show, so it is set by the time a button can be pressed.
		cameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog!=null) {
					dialog.dismiss();
				}
				takePhotoWithCamera();
			}
		});
		galleryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog!=null) {
					dialog.dismiss();
				}
				pickFromGallery();
			}
		});
		// 实例化对话框
		dialog = new me.drakeet.materialdialog.MaterialDialog(this);
		dialog.setTitle("选择照片");
		dialog.setContentView(inflate);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhotoWithCamera() {
		// Camera and storage-write permissions are requested together under code 102; the callback
		// stores the new URI in captureUri before the camera starts, so the result handler can
		// find the picture.
		mPermissionHelper.requestPermissions(new String[]{permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE}, 102, () -> {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureUri = createImageUri();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
		});

	}

	/**
	 * 选择图片裁剪
	 */
	private void pickFromGallery() {
		// With write permission, opens a chooser of apps offering openable images; the pick
		// returns under code 129.
		if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择头像"), IMAGE_REQUEST_CODE);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Asks for write permission under code 9, which onRequestPermissionsResult does
				// not act on, so the user picks again after granting.
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
			// A gallery image gets a fresh file as its crop output.
			cropOptions.outputUri = createImageUri();
			CropResultHandler.handleResult(this, requestCode, resultCode, data);
		} else if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
			if (captureUri != null) {
				// For camera shots, the captured file itself becomes the crop output.
				cropOptions.outputUri = captureUri;
				CropResultHandler.handleResult(this, requestCode, resultCode, data);
			}
		} else {
			// Cancelled picks and all other request codes go to the base class unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 102) {
			// grantResults follow the requested order: index 0 is camera, index 1 is storage
			// write.
			// An interrupted request gives no results, and counts as refused.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				ToastUtil.show("没有调用摄像头的权限，无法拍照");
				return;
			} else if (grantResults.length > 0 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
				ToastUtil.show("没有SD卡写入权限，无法拍照");
				return;
			}
			// With both permissions granted, repeats the capture launch that takePhotoWithCamera
			// performs.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureUri = createImageUri();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
		}
	}


	@Override
	public void onCropSuccess(Uri croppedUri) {
		// Resolves the cropped URI to a file path, since the upload is built from a path.
		String path = PathUtils.getPath(this, croppedUri);
		// No file behind the crop: there is nothing to upload.
		if (TextUtils.isEmpty(path)) {
			ToastUtil.show("图片上传失败");
			return;
		}
		HashMap<String,String> extraParams = new HashMap<>();
		extraParams.put("uid",UserManager.getInstance().getUser().getUid());
		// These values are the same for every upload, whatever the cropped image's real size.
		extraParams.put("fileType", "1");
		extraParams.put("height", "100");
		extraParams.put("width","100");
		extraParams.put("size","5000");
		extraParams.put("type","2");
		// content carries Base64Util.encode applied to the resolved path.
		extraParams.put("content",Base64Util.encode(path));
		presenter.submitUpload(extraParams);
	}

	@Override
	public void onUploadStart() {

	}

	@Override
	public void onUploadSuccess(Uri uri) {

	}

	@Override
	public void onUploadFailed(String errCode, String errMsg) {

	}

	@Override
	public void onUploadError(String errMsg) {

	}

	@Override
	public void onPhotosLoaded(List<UserPhoto> photos) {
		// Replaces rather than appends: both lists are emptied and rebuilt with a fresh
		// placeholder first, so a reload does not duplicate photos.
		this.photos.clear();
		gridItems.clear();
		this.photos.addAll(photos);
		UserPhoto userPhoto = new UserPhoto();
		gridItems.add(userPhoto);
		gridItems.addAll(photos);
		photoAdapter.setData(gridItems);
	}

	@Override
	public void appendPhotos(List<UserPhoto> photos) {
		// Adds to both lists in the same order to keep grid position p aligned with photos index
		// p-1.
		this.photos.addAll(photos);
		gridItems.addAll(photos);
		photoAdapter.setData(gridItems);
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	public void setPresenter(PhotoPresenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * Public route for other objects to start an activity whose result lands in onActivityResult.
	 */
	public void launchIntentForResult(Intent intent, int requestCode) {
		startActivityForResult(intent,requestCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		photoHelper = null;
	}

	@Override
	public void addPhoto(UserPhoto photo) {
		// Appended at the end of both lists, so after the add the new photo's grid position equals
		// photos.size().
		this.gridItems.add(photo);
		this.photos.add(photo);
		photoAdapter.setData(gridItems);
	}
}
