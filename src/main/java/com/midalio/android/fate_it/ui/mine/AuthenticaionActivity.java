/*
 * Runs a form that collects a person's name, ID number, bank, account location and card number,
 * plus three photos, and submits them to the server. The photo flow goes like this: a row click
 * records the target ImageView and hint, then a dialog picks the camera or the gallery. Camera
 * shots go through CropHelper and gallery picks go straight on, and both reach compressAndShow.
 * showSelectedPhoto then stores the resulting path in the slot that matches the recorded
 * ImageView. The title bar's right button runs validation, and a passing form is sent by
 * submitToServer. The intent's "code" extra picks the mode: 3 disables editing and loads saved
 * data, 4 loads saved data only, and other values leave the form empty.
 */
package com.midalio.android.fate_it.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.ralrarix.xl.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.steelkiwi.cropiwa.image.CropIwaResultReceiver;
import com.midalio.android.fate_it.bean.Citys;
import com.midalio.android.fate_it.bean.IdBankInfo;
import com.midalio.android.fate_it.crop.CropHelper;
import com.midalio.android.fate_it.crop.CropHost;
import com.midalio.android.fate_it.crop.CropResultHandler;
import com.midalio.android.fate_it.locationlv.Bank;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.BankNameListActivity;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.TitleBar;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.custom.picker.CityPicker;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.Base64Util;
import com.midalio.android.fate_it.utils.FileProviderHelper;
import com.midalio.android.fate_it.utils.IdCardUtils;
import com.midalio.android.fate_it.utils.JsonUtils;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.midalio.android.fate_it.utils.PathUtils;
import com.midalio.android.fate_it.utils.PermissionUtils;
import com.midalio.android.fate_it.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.drakeet.materialdialog.MaterialDialog;
import me.nereo.multi_image_selector.d.b_2;

/**
 * Several crop callbacks are required here, but only onCropSuccess does any work; the others are
 * empty.
 */
public class AuthenticaionActivity extends BaseActivity
        implements CropIwaResultReceiver.Listener, CropHost {
    /**
     * Both values are static, so a change applies to every later compression in the process.
     * maxFileSize is 1024 × 100 = 102400.
     */
    public static int maxImageWidth = 1080; //最宽宽
    public static int maxFileSize = 1024 * 100; //压缩后的大小

    @Bind(R.id.a31)
    TitleBar titleBar;
    @Bind(R.id.h4)
    EditText etName;
    @Bind(R.id.a4h)
    TextView tvBankName;
    @Bind(R.id.h2)
    TextView etCardAdd;
    @Bind(R.id.h8)
    EditText etIdCard;
    @Bind(R.id.h5)
    EditText etCardNum;
    @Bind(R.id.yj)
    RelativeLayout rlUploadFront;
    @Bind(R.id.yk)
    RelativeLayout rlUploadBack;
    @Bind(R.id.yl)
    RelativeLayout rlUploadHand;
    @Bind(R.id.aba)
    TextView tvUploadFront;
    @Bind(R.id.abb)
    TextView tvUploadBack;
    @Bind(R.id.abc)
    TextView tvUploadHand;
    @Bind(R.id.hy)
    ImageView imgFront;
    @Bind(R.id.b_)
    ImageView imgBack;
    @Bind(R.id.ij)
    ImageView imgHand;
    private Uri frontPhotoUri;
    private Uri backPhotoUri;
    private Uri handPhotoUri;
    /**
     * Set to the camera output Uri before capture starts. The code-128 result checks it and hands
     * it to the crop helper as the source. showSelectedPhoto later replaces it with a file Uri for
     * the compressed image.
     */
    private Uri currentPhotoUri;
    private MaterialDialog photoDialog;
    private CropHelper cropHelper;
    /**
     * Together with currentUploadHint, this names the slot for the next photo; onClick sets both
     * for the three upload rows. showSelectedPhoto relies on both having been set.
     */
    private ImageView currentImageView;


    private TextView currentUploadHint;

    /**
     * An empty string means no photo has been chosen in this session. validateAndSubmit refuses to
     * submit while any of the three is empty.
     */
    private String frontPath = "";


    private String backPath = "";
    private String handPath = "";
    /**
     * Comes from the bank list result; only its name is shown in tvBankName.
     */
    private Bank selectedBank;

    /**
     * A custom result code given to setResult after a successful submit, used in place of
     * RESULT_OK (which is -1).
     */
    private int resultCodeOk = 111;

    /**
     * Gives the builder maxFileSize and maxImageWidth, wraps the single path in a one-item list
     * and runs the job. Gallery picks and cropped camera shots both arrive here.
     */
    private void compressAndShow(String path) {
        me.nereo.multi_image_selector.d.a.a_2 builder = new me.nereo.multi_image_selector.d.a.a_2();
        builder.a(maxFileSize); //输出图片的大小0.1MB
        builder.b(maxImageWidth);
        me.nereo.multi_image_selector.d.a config = builder.a();
        ArrayList<me.nereo.multi_image_selector.d.e_2> arrayList = new ArrayList<>();
        arrayList.add(me.nereo.multi_image_selector.d.e_2.a(path));
        new me.nereo.multi_image_selector.d.c_2(config, arrayList, new b_2() {
            @Override
            public void a(ArrayList<me.nereo.multi_image_selector.d.e_2> arrayList) {
                // A null or empty result list is ignored. Only the first entry is used, since
                // exactly one path was sent in.
                if (arrayList != null && arrayList.size() != 0) {
                    showSelectedPhoto(arrayList.get(0).a());
                }

            }

            // This two-argument callback shows a retry message and dismisses the loading dialog;
            // the form is left unchanged.
            @Override
            public void a(ArrayList<me.nereo.multi_image_selector.d.e_2> arrayList, String msg) {
                ToastUtil.show("图片压缩失败，请重新选择相册图片");
                LoadingHelper.getInstance().dismiss();
            }
        }).a();
    }

    /**
     * Replaced with freshly parsed data each time showCityPicker runs.
     */
    private ArrayList<com.midalio.android.fate_it.bean.Citys> cities = new ArrayList<>();

    /**
     * 加载银行卡信息
     */
    private void loadBankInfo() {
        // Asks the server for this user's saved details. onResponse and onFailure each dismiss the
        // loading dialog on every path; onAsyncResponse does nothing.
        LoadingHelper.getInstance().show(AuthenticaionActivity.this, "努力加载中，请稍等...");
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", UserManager.getInstance().getUser().getUid());
        map.put("type", "2");

        ApiClient.getIdBankInfo(map, new ResponseCallback<IdBankInfo>() {
            @Override
            public void onAsyncResponse(IdBankInfo object) {

            }

            @Override
            public void onResponse(IdBankInfo idBankInfo) {
                // A null body leaves the form untouched and skips the steps below, but the loading
                // dialog goes.
                if (idBankInfo == null) {
                    LoadingHelper.getInstance().dismiss();
                    return;
                }
                // Text fields are filled at once, while Picasso loads the photos asynchronously.
                // The dismissal at the end therefore does not wait for the images.
                etName.setText(idBankInfo.getName());
                tvBankName.setText(idBankInfo.getBankName());
                etCardNum.setText(idBankInfo.getBankCardno());
                etCardAdd.setText(idBankInfo.getBankAddress());
                etIdCard.setText(idBankInfo.getCardno());
                // Remote photos are only displayed and are never written to frontPath, backPath or
                // handPath. Submitting after a load still requires all three photos to be picked
                // again. RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
                if (!TextUtils.isEmpty(idBankInfo.getPositivePhoto())) {
                    RequestCreator thumb = Picasso.get().load(idBankInfo.getPositivePhoto());
                    //节约内存
                    thumb.config(Bitmap.Config.RGB_565);
                    thumb.into(imgFront);
                }

                if (!TextUtils.isEmpty(idBankInfo.getReversePhoto())) {
                    RequestCreator thumb = Picasso.get().load(idBankInfo.getReversePhoto());
                    thumb.config(Bitmap.Config.RGB_565);
                    thumb.into(imgBack);
                }


                if (!TextUtils.isEmpty(idBankInfo.getHandheldPhoto())) {
                    RequestCreator thumb = Picasso.get().load(idBankInfo.getHandheldPhoto());
                    thumb.config(Bitmap.Config.RGB_565);
                    thumb.into(imgHand);
                }

                // All three hints are hidden even when a photo URL was empty.
                tvUploadFront.setVisibility(View.GONE);
                tvUploadBack.setVisibility(View.GONE);
                tvUploadHand.setVisibility(View.GONE);
                LoadingHelper.getInstance().dismiss();
            }

            // The form stays as it is, and no message is shown.
            @Override
            public void onFailure(String code, String msg) {
                LoadingHelper.getInstance().dismiss();
            }
        });
    }

    private void setupTitleBar() {
        titleBar.setRightBtText("提交");
        titleBar.setRightBtClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }

    /**
     * 禁用输入框
     */
    private void disableEditing() {
        // Used in view-only mode (code 3). A disabled view does not perform clicks, so the bank,
        // location and upload rows stop reaching onClick.
        etName.setEnabled(false);
        etIdCard.setEnabled(false);
        tvBankName.setEnabled(false);
        etCardAdd.setEnabled(false);
        etCardNum.setEnabled(false);

        rlUploadFront.setEnabled(false);
        rlUploadBack.setEnabled(false);
        rlUploadHand.setEnabled(false);
    }

    /**
     * 显示选择照片对话框
     */
    private void showPhotoSourceDialog() {

        // Both buttons close the dialog through photoDialog, which is assigned before show, and
        // then start their source.
        View view = View.inflate(this, R.layout.h5, null);
        Button btnTakePhoto = view.findViewById(R.id.j9);
        Button btnSelectPicture = view.findViewById(R.id.j5);

        btnTakePhoto.setOnClickListener(v -> {
            if (photoDialog != null) {
                photoDialog.dismiss();
            }
            takePhoto();
        });

        btnSelectPicture.setOnClickListener(v -> {
            if (photoDialog != null) {
                photoDialog.dismiss();
            }
            pickFromGallery();
        });

        MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("选择照片");
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        photoDialog = dialog;
        dialog.show();
    }

    private void takePhoto() {
        // Requests camera and storage access under code 102. The lambda makes a fresh output Uri
        // and starts capture with code 128. onRequestPermissionsResult repeats the same steps for
        // code 102.
        mPermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102, () -> {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // createPhotoUri returns null when storage is not mounted. In that case the code-128
            // result is ignored, because onActivityResult checks currentPhotoUri first.
            currentPhotoUri = createPhotoUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
            startActivityForResult(intent, 128);
        });
    }

    private void pickFromGallery() {
        // Opens a chooser for openable image content; the chosen item comes back under code 1101.
        if (PermissionUtils.hasPermission(AuthenticaionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"),
                    1101);
        } else {
            // Asks for the right checked above; onRequestPermissionsResult opens the gallery once
            // it is granted.
            requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.dd), 101);
        }
    }

    private void validateAndSubmit() {
        // Fields are read trimmed, so input made only of spaces counts as empty.
        String name = etName.getText().toString().trim();
        String bankName = tvBankName.getText().toString().trim();
        String cardNum = etCardNum.getText().toString().trim();
        String cardAdd = etCardAdd.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();

        // Checks run in a fixed order: name, card number, location, ID empty, ID validity, bank,
        // photos. The first check that fails shows its message and stops the submit.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(cardNum)) {
            ToastUtil.show("卡号不能为空");
            return;
        }
        if (TextUtils.isEmpty(cardAdd)) {
            ToastUtil.show("开户地不能为空");
            return;
        }

        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.show("身份证号不能为空");
            return;
        }

        // Any result other than an empty string is treated as an error message and shown as it is.
        if (!"".equals(IdCardUtils.validate(idCard))) {

            ToastUtil.show(IdCardUtils.validate(idCard));
            return;
        }


        if (TextUtils.isEmpty(bankName)) {
            ToastUtil.show("开户银行不能为空");
            return;
        }

        if ("".equals(frontPath) || "".equals(backPath) || "".equals(handPath)) {
            ToastUtil.show("照片不能为空");
            return;
        }

        //开始提交信息


        LoadingHelper.getInstance().show(AuthenticaionActivity.this, "正在提交，请稍等...");

        // The photo entries carry Base64Util.encode of each local path string. submitToServer
        // dismisses the loading dialog whether the request succeeds or fails.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", UserManager.getInstance().getUser().getUid());
        map.put("positivePhoto", Base64Util.encode(frontPath));
        map.put("reversePhoto", Base64Util.encode(backPath));
        map.put("handhelPhoto", Base64Util.encode(handPath));
        map.put("bankName", bankName);
        map.put("bankAddress", cardAdd);
        map.put("name", name);
        map.put("cardno", idCard);
        map.put("bankCardno", cardNum);

        map.put("type", "1");//1是添加 2是获得
        submitToServer(map);
    }

    /**
     * Holds the last index reported by the city listener. It is not reset when a new picker opens.
     */
    int selectedCityIndex;

    /**
     * 弹出城市
     */
    public void showCityPicker(String cardAddressProvince) {
        // The raw JSON is parsed again on every call. Choosing a province swaps in its city list.
        // On confirm, the text becomes "province-city": province "A" with cities [X, Y] and
        // selectedCityIndex 1 gives "A-Y".
        String json = ResourceUtils.readRawResource(mContext, R.raw.s);
        cities = JsonUtils.fromJson(json, new TypeToken<ArrayList<com.midalio.android.fate_it.bean.Citys>>() {
        }.getType());


        // The cast requires mContext to be an Activity.
        CityPicker<Citys> picker = new CityPicker<>((Activity) mContext, cities);
        picker.setCyclic(false);
        picker.setGravity(Gravity.CENTER);
        picker.setSelectedIndex(0);
        picker.setDefaultProvince(cardAddressProvince);

        picker.setItemHeight(18);

        picker.setShowDivider(true);
        picker.setOnProvinceSelectedListener((index, citys) -> picker.setCities(cities.get(index).getCities()));

        picker.setOnCityIndexListener((cityIndex, city) -> selectedCityIndex = cityIndex);

        picker.setOnPickConfirmListener((provinceIndex, citys) -> etCardAdd.setText(citys.getProvince() + "-" + citys.getCities().get(selectedCityIndex).getCity()));
        picker.show();
    }


    @Override
    protected int setContentViewLayoutId() {
        return R.layout.bj;
    }

    /**
     * This is the helper that getCropHelper returns. It must exist before any camera result
     * arrives, because onActivityResult writes its sourceUri.
     */
    public void initViews() {
        setupTitleBar();

        cropHelper = new CropHelper(mContext);
        cropHelper.freeCrop = true;
        cropHelper.circleCrop = false;
    }

    @Override
    public CropHelper getCropHelper() {
        return cropHelper;
    }

    //以当前时间生成文件的名称
    public Uri createPhotoUri() {
        // Builds <external storage>/tempHeap/<millis>.jpg; at millis 123456 the name is
        // 123456.jpg. Only the folder is created, not the file. When storage is not mounted it
        // shows a toast and returns null.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String filePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/tempHeap";
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdir(); // 创建文件夹
            }
            filePath += "/" + System.currentTimeMillis() + ".jpg";
            File file = new File(filePath);
            Log.d("tag", dir.getAbsolutePath());
            return FileProviderHelper.getUriForFile(this, null, file);
        } else {
            ToastUtil.show("sdcard不可用");
        }
        return null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1101 is a gallery pick: its content Uri is turned into a path and compressed.
        if (requestCode == 1101 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            compressAndShow(PathUtils.getPath(AuthenticaionActivity.this, uri));
        } else if (requestCode == 128 && resultCode == Activity.RESULT_OK) {
            if (currentPhotoUri != null) {
                cropHelper.sourceUri = currentPhotoUri;
                CropResultHandler.handleResult(this, requestCode, resultCode, data);
            }
        } else if (requestCode == 101) {
            if (data != null) {
                selectedBank = (Bank) data.getSerializableExtra("bankItem");
                tvBankName.setText(selectedBank.getName());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick({R.id.h2, R.id.a4h, R.id.yj, R.id.yk, R.id.yl})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.yj: //正面
                currentPhotoUri = frontPhotoUri;
                currentImageView = imgFront;
                currentUploadHint = tvUploadFront;
                showPhotoSourceDialog();
                break;

            case R.id.yk:
                currentPhotoUri = backPhotoUri;
                currentImageView = imgBack;
                currentUploadHint = tvUploadBack;
                showPhotoSourceDialog();
                break;

            case R.id.yl:
                currentPhotoUri = handPhotoUri;
                currentImageView = imgHand;
                currentUploadHint = tvUploadHand;
                showPhotoSourceDialog();
                break;

            case R.id.h2:
                showCityPicker("开户地");

                break;

            case R.id.a4h:
                Intent intent = new Intent();
                intent.setClass(mContext, BankNameListActivity.class);
                startActivityForResult(intent, 101);
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 102 matches the camera request. grantResults follows the request order, which is
        // camera first and storage second.
        if (requestCode == 102) {
            // An interrupted request gives no results, and counts as refused.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show("没有调用摄像头的权限，无法拍照");
                return;
            }
            if (grantResults.length > 0 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show("没有SD卡写入权限，无法拍照");
                return;
            }
            // Repeats takePhoto's launch steps once access is granted.
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            currentPhotoUri = createPhotoUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
            startActivityForResult(intent, 128);
        }
        // Code 101 comes from the gallery rationale request. A grant calls pickFromGallery again,
        // and this time its check passes.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickFromGallery();
        }
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        // initViews must run first, because loadBankInfo and the crop flow use what it sets up. A
        // missing "code" defaults to 0 and gets the same empty form as 1.
        initViews();
        Intent intent = getIntent();
        int type = intent.getIntExtra("code", 0);
        if (type == 1) { //添加银行卡
        } else if (type == 3) { //查看
            disableEditing();
            loadBankInfo();
        } else if (type == 4) {//修改
            loadBankInfo();
        }
    }

    @Override
    public void onCropSuccess(Uri croppedUri) {
        // A cropped camera shot is compressed the same way as a gallery pick.
        compressAndShow(PathUtils.getPath(AuthenticaionActivity.this, croppedUri));
    }

    /**
     * An empty path is ignored. The slot is chosen by comparing ImageView identity, and anything
     * other than front or back, null included, counts as the handheld slot.
     */
    private void showSelectedPhoto(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (currentImageView == imgFront) {
                frontPath = path;
            } else if (currentImageView == imgBack) {
                backPath = path;
            } else {
                handPath = path;
            }

            // MemoryPolicy skips reading from and writing to Picasso's memory cache, so each image
            // is decoded from its file. A failed load shows the error drawable.
            currentPhotoUri = Uri.fromFile(new File(path));
            //加载显示
            RequestCreator thumb = Picasso.get().load(currentPhotoUri);
            //节约内存
            thumb.config(Bitmap.Config.RGB_565);
            thumb.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            thumb.error(R.drawable.t_);
            thumb.into(currentImageView);
            currentUploadHint.setVisibility(View.GONE);
        }
    }


    /**
     * These callbacks do nothing; only onCropSuccess changes the form.
     */
    @Override
    public void onCropReset() {

    }

    @Override
    public void onCropSaved(Uri croppedUri) {

    }

    @Override
    public void onCropProgress(Uri uri, int scale) {

    }

    @Override
    public void onCropError(Throwable e, int requestCode) {

    }

    @Override
    public void onCropFileSelected(String filePath) {

    }

    @Override
    public void onCropActivityResult(Intent data, int requestCode) {

    }

    /**
     * When the system says a rationale should be shown, a dialog explains it. Its positive button
     * makes the request, and the negative button closes without asking. Otherwise the request is
     * made straight away. Either way, the answer arrives in onRequestPermissionsResult under
     * requestCode.
     */
    private void requestPermissionWithRationale(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dc)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.db, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(AuthenticaionActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.da, null)
                    .create().show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }


    /**
     * 提交
     */
    private void submitToServer(HashMap<String, String> map) {

        // Any response that is not a failure counts as success: it shows a message, dismisses the
        // loading dialog, sets result 111 and leaves through onBackPressed. A failure shows the
        // server's message and keeps the form open so it can be sent again.
        ApiClient.submitIdBankInfo(map, new ResponseCallback<String>() {
            @Override
            public void onAsyncResponse(String object) {

            }

            @Override
            public void onResponse(String s) {
                ToastUtil.show("提交成功");
                LoadingHelper.getInstance().dismiss();
                AuthenticaionActivity.this.setResult(resultCodeOk);
                AuthenticaionActivity.this.onBackPressed();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
                LoadingHelper.getInstance().dismiss();
            }
        });

    }


}
