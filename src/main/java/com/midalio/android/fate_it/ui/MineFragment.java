/*
 * Shows the signed-in user's profile page: a ListView whose first row is a header of profile
 * figures and privilege panels, followed by menu rows built from a string array. lazyLoad, and
 * onActivityResult on result code 111, call loadMineInfo, which stores the server's Mine in the
 * mine field, fills the header and only then calls loadBindInfo, which reads mine to insert or
 * update the wallet, invite, video and Y-coin rows. When gender is "2", an extra layout shows busy
 * status and call totals, and status mirrors the server's busy flag. The avatar path runs from the
 * header click through a storage permission check, a chooser dialog, the camera or gallery and
 * startCrop, and ends in a(Uri, int), which previews and uploads the image.
 */
package com.midalio.android.fate_it.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;
import com.steelkiwi.cropiwa.ICropActivity;
import com.steelkiwi.cropiwa.image.CropIwaResultReceiver;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.adapter.MineMenuAdapter;
import com.midalio.android.fate_it.bean.Avatar;
import com.midalio.android.fate_it.bean.BRBindInf;
import com.midalio.android.fate_it.bean.Mine;
import com.midalio.android.fate_it.bean.MineFragmentItem;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.bean.VideoTotal;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.pay.VipUpdateCallback;
import com.midalio.android.fate_it.ui.base.BaseLazyFragment;
import com.midalio.android.fate_it.ui.custom.PrivilegeLinearLayout;
import com.midalio.android.fate_it.ui.custom.RoundedCornersTransformation;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.MyConcernAct;
import com.midalio.android.fate_it.ui.mine.MyDiamondsActivity;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;
import com.midalio.android.fate_it.ui.mine.ShareToMakeMoneyActivity;
import com.midalio.android.fate_it.ui.mine.UserDetailAct;
import com.midalio.android.fate_it.ui.mine.UserPhotoAct;
import com.midalio.android.fate_it.utils.DensityUtils;
import com.midalio.android.fate_it.utils.Base64Util;
import com.midalio.android.fate_it.utils.FileProviderHelper;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.midalio.android.fate_it.utils.PathUtils;
import com.midalio.android.fate_it.utils.PermissionUtils;
import com.midalio.android.fate_it.utils.PrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 个人中心
 */
public class MineFragment extends BaseLazyFragment implements CropIwaResultReceiver.a {
  private ListView listView;
  private MineMenuAdapter adapter;
  /**
   * Only liveTimeView is filled by loadMineInfo; the three count views are filled by
   * loadVideoTotal, which runs only for gender "2".
   */
  private TextView dialCountView, connectCountView, connectRateView, liveTimeView;
  private ProgressBar levelProgressBar;
  //header views
  private ImageView avatarView, vipIcon;
  private TextView uidView, nicknameView, tagsView;

  private CropIwaResultReceiver cropResultReceiver;

  private MaterialDialog photoDialog;
  /**
   * A fresh URI is set just before each camera launch, and the result for request 11 is read from
   * this field rather than from the returned intent.
   */
  private Uri cameraImageUri;

  /**
   * Stays null until the first successful loadMineInfo; item clicks other than settings refuse
   * while it is null, and loadBindInfo reads it without a check.
   */
  private Mine mine;
  //header views ends

  private boolean visible = true;//this indicate the fragment is visible
  /**
   * Set from the server only for gender "2"; updateStatus skips a request equal to it and flips it
   * after a successful response.
   */
  private int status = 0;//0:空闲；1：忙碌

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Request 1101 is the gallery chooser from pickPhotoFromGallery and 11 is the camera launched
    // after permission request 102; both results go through startCrop.
    if (requestCode == 1101 && resultCode == Activity.RESULT_OK) {
      Uri uri = intent.getData();
      startCrop(uri);
    } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
      // createCaptureUri returns null when external storage is not mounted, so there is then no
      // photo to crop.
      if (cameraImageUri != null) {
        startCrop(cameraImageUri);
      }
    } else if (resultCode == 111) { // a binding was submitted: the header and rows show its state
      loadMineInfo();
    } else {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.hp, null);
    // initViews must finish before the view is returned, because it finds the list, adds the
    // header and sets the adapter on this view.
    initViews(view);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // initViews makes the same b call on any earlier receiver before replacing it, so here only
    // the last receiver created gets it.
    cropResultReceiver.b(getActivity());
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 102) {
      // The indexes follow the order of the array requested in capturePhoto: [0] is CAMERA and [1]
      // is WRITE_EXTERNAL_STORAGE. Only request 102 is acted on here.
      // An interrupted request gives no results, and counts as refused.
      if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        ToastUtil.show("没有调用摄像头的权限，无法拍照");
      } else if (grantResults.length > 0 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
        ToastUtil.show("没有SD卡写入权限，无法拍照");
      } else {
        // These are the same steps as the granted branch in capturePhoto: a new timestamped URI
        // each time, with the result returning as request 11.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraImageUri = createCaptureUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, 11);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // visible stays true from onResume until onStop, so it is still true while the fragment is
    // merely paused; a(Uri, int) ignores crop results when it is false.
    visible = true;
  }

  @Override
  public void onStop() {
    super.onStop();
    visible = false;
  }

  private List<MineFragmentItem> menuItems;

  /**
   * 初始化我的菜单
   */
  private List<MineFragmentItem> buildMenuItems() {
    // Rebuilds the list from scratch on each call; the four names skipped below are the rows that
    // loadBindInfo inserts later, once its conditions hold.
    menuItems = new ArrayList<MineFragmentItem>();
    // Indexed by the position i in the string array, including skipped names, so its order must
    // match R.array.v entry for entry, and it needs at least as many entries (twelve) as the array
    // has.
    int[] iconIds = {R.drawable.u_,
        R.drawable.ru, R.drawable.ts, R.drawable.t0, R.drawable.tz,
        R.drawable.rj, R.drawable.yd, R.drawable.tn,
        R.drawable.qy, R.drawable.tm, R.drawable.to, R.drawable.st};
    String[] order = getResources().getStringArray(R.array.v);
    for (int i = 0; i < order.length; i++) {
      MineFragmentItem item = new MineFragmentItem();
      String name = order[i];
      if ("我的钱包".equals(name)) {
        continue;
      }
      if ("邀请好友得收益".equals(name)) {
        continue;
      }
      if ("我的视频".equals(name)) {
        continue;
      }

      if ("我的Y币".equals(name)) {
        continue;
      }
      item.setIcon(iconIds[i]);
      item.setName(order[i]);
      // Only these five names get the bottom-line flag; all other rows keep the item's default.
      if (name.equals("谁关注我") || name.equals("最近来访") || name.equals("我的相册") || name
          .equals("设置中心") || name.equals("个性标签")) {
        item.setBottomLine(true);
      }
      menuItems.add(item);
    }
    return menuItems;
  }

  private PrivilegeLinearLayout vipLayout;
  private PrivilegeLinearLayout yCoinLayout;
  private PrivilegeLinearLayout bindLayout;

  private View normalInfoLayout;
  private View anchorInfoLayout;

  /**
   * 初始化我的页面listview头部信息
   */
  private void initHeaderView() {
    // Reads gender and adds itself to listView, so initViews must set both before calling this.
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.hq, null, false);
    // Hidden only when gender is "1", and shown for any other value, including null.
    view.findViewById(R.id.ri).setVisibility("1".equals(gender) ? View.GONE : View.VISIBLE);
    uidView = view.findViewById(R.id.aas);
    vipIcon = view.findViewById(R.id.n5);
    nicknameView = view.findViewById(R.id.aax);
    ImageView levelIcon = view.findViewById(R.id.n4);
    dialCountView = view.findViewById(R.id.a4l);
    connectCountView = view.findViewById(R.id.a4j);
    connectRateView = view.findViewById(R.id.a4k);
    liveTimeView = view.findViewById(R.id.a9t);
    levelProgressBar = view.findViewById(R.id.wa);
    normalInfoLayout = view.findViewById(R.id.rd);
    anchorInfoLayout = view.findViewById(R.id.sk);
    // Shown from the cached VIP level before the server replies; loadMineInfo later sets it again
    // from mine.getLevel.
    if (UserManager.getInstance().getVipLevel() != 0) {
      vipIcon.setVisibility(View.VISIBLE);
    }
    tagsView = view.findViewById(R.id.ew);
    vipLayout = view.findViewById(R.id.qs);
    vipLayout.showNormal();
    yCoinLayout = view.findViewById(R.id.qq);
    // A placeholder until loadBindInfo sets the title from mine.getMyYcoin.
    yCoinLayout.setTitle("0Y");
    yCoinLayout.showNormal();
    yCoinLayout.setEnabled(true);
    // Both this panel and the VIP panel open MyYCoinActivity; only the "from" extra differs, false
    // here and true for VIP.
    yCoinLayout.setOnClickListener((v) -> {
      Intent intent = new Intent(getActivity(), MyYCoinActivity.class);
      intent.putExtra("from", false);
      startActivity(intent);
    });
    vipLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), MyYCoinActivity.class);
        intent.putExtra("from", true);
        startActivity(intent);
      }
    });
    bindLayout = view.findViewById(R.id.qr);
    bindLayout.showNormal();
    bindLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), BRSkilledActivity.class);
        // Started with request code 111; onActivityResult reloads profile data when it sees result
        // code 111.
        startActivityForResult(intent, 111);
      }
    });
    // On older platforms a header must be added before setAdapter, which initViews calls
    // afterwards; this one header is why item clicks subtract 1 from the position.
    listView.addHeaderView(view);
    //avatar
    avatarView = view.findViewById(R.id.n3);
    avatarView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Starts the avatar chain: a permission check first, then the chooser dialog.
        checkReadStoragePermission();
      }
    });
  }

  /**
   * 加载我的页面信息
   */
  private void loadMineInfo() {
    // The uid comes from the session user; the response is dropped when the fragment is detached
    // or the body is null.
    HashMap<String, String> params = new HashMap<>();
    params.put("uid", UserManager.getInstance().getUser().getUid());
    ApiClient.getMineInfo(params, new ResponseCallback<Mine>() {

      @Override
      public void onAsyncResponse(Mine mine) {
      }

      @Override
      public void onResponse(Mine mine) {
        if (isDetached() || mine == null) {
          return;
        }
        MineFragment.this.mine = mine;
        // avatarState is cached before the avatar fields are checked; a pending value of 2 blanks
        // the cached avatar, but a non-empty avatar below writes it back, so the final cached
        // value is then the new URL.
        PrefsUtil.getInstance().putInt("avatarState", mine.getAvatarPending());
        if ("2".equals(gender)) {
          status = mine.getIsBusy();
          normalInfoLayout.setVisibility(View.GONE);
          anchorInfoLayout.setVisibility(View.VISIBLE);
          // The live time is formatted into the string resource and then parsed as HTML, so markup
          // in that resource is rendered.
          liveTimeView.setText(Html.fromHtml(String.format(getResources().getString(R.string.h5), mine.getLivetime())));
          // The rate is scaled to a percentage and truncated by the cast: 0.456 gives 45.
          levelProgressBar.setProgress((int) (mine.getLiverate() * 100));
          // statusIcon and statusView are only found in initViews for gender "2", which matches
          // this branch.
          statusIcon.setImageResource(status == 0 ? R.drawable.ns : R.drawable.nq);
          statusView.setText(status == 0 ? "空闲" : "忙碌");
        } else {
          normalInfoLayout.setVisibility(View.VISIBLE);
          anchorInfoLayout.setVisibility(View.GONE);
        }
        if (mine.getAvatarPending() == 2) {
          PrefsUtil.getInstance().putString("avatar", "");
        }
        nicknameView.setText(mine.getNickname());
        UserBean user = App.getInstance().getCurrentUser();
        if (!TextUtils.isEmpty(mine.getAvatar())) {
          PrefsUtil.getInstance().putString("avatar", mine.getAvatar());
          if (user != null) {
            user.setAvatar(mine.getAvatar());
          }
          // RGB_565 stores two bytes per pixel instead of four, and the corner radius comes from
          // an integer resource.
          RequestCreator creator = Picasso.get().load(mine.getAvatar());
          creator.config(Bitmap.Config.RGB_565);
          creator.transform(new RoundedCornersTransformation(getResources().getInteger(R.integer.i)));
          creator.error(R.drawable.t_);
          creator.into(avatarView);
        }
        tagsView.setText(mine.getTagList());
        uidView.setText("ID: " + mine.getUid());
        // An empty level counts as 0; a non-numeric level throws NumberFormatException from
        // parseInt.
        int vip = Integer.parseInt(TextUtils.isEmpty(mine.getLevel()) ? "0" : mine.getLevel());
        // A non-VIP user keeps the panel clickable; a VIP gets it disabled and marked completed,
        // and the cached VIP info is refreshed with callbacks that do nothing.
        if (vip == 0) {
          vipIcon.setVisibility(View.INVISIBLE);
          vipLayout.setEnabled(true);
          vipLayout.showNormal();
        } else {
          vipIcon.setVisibility(View.VISIBLE);
          vipLayout.setEnabled(false);
          vipLayout.showCompleted();
          UserManager.getInstance().updateVipInfo(new VipUpdateCallback() {

            @Override
            public void onSucess() {
            }

            @Override
            public void onError() {
            }
          });
        }
        // Called only after mine is assigned, because loadBindInfo reads mine's Y-coin and money
        // figures.
        loadBindInfo();
      }

      @Override
      public void onFailure(String code, String msg) {

      }
    });
  }

  /**
   * Runs for gender "2" only, from both initViews and lazyLoad.
   */
  private void loadVideoTotal() {
    HashMap<String, String> params = new HashMap<>();
    params.put("uid", UserManager.getInstance().getUser().getUid());
    ApiClient.getVideoTotal(params, new ResponseCallback<VideoTotal>() {

      @Override
      public void onAsyncResponse(VideoTotal videoTotal) {

      }

      @Override
      public void onResponse(VideoTotal videoTotal) {
        // Each figure is followed by a newline and its label, so the label shows on a second line.
        dialCountView.setText(videoTotal.getBoda() + "\n拨打次数");
        connectCountView.setText(videoTotal.getJietong() + "\n通话次数");
        // The rate is scaled by 100 and concatenated without rounding or formatting.
        connectRateView.setText(videoTotal.getRate() * 100 + "%\n接通率");
      }

      @Override
      public void onFailure(String code, String msg) {
        ToastUtil.show(msg);
      }
    });
  }

  /**
   * 检查照片读取权限
   */
  private void checkReadStoragePermission() {
    // READ_EXTERNAL_STORAGE exists from API 16 (Jelly Bean), so older devices skip the check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      if (android.support.v4.content.ContextCompat
          .checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        // Returns without opening the chooser; only a tap made while the permission is already
        // held reaches showAvatarChooser.
        requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R
            .string.dd), 101);
        return;
      }
    }
    showAvatarChooser();
  }

  private void showStatusDialog() {
    View view = View.inflate(getActivity(), R.layout.h6, null);
    Button idle = view.findViewById(R.id.c7);
    Button busy = view.findViewById(R.id.c1);
    Button cancel = view.findViewById(R.id.c2);
    final Dialog dialog = new Dialog(getActivity(), R.style.ed);
    dialog.setContentView(view);
    cancel.setOnClickListener((v) -> {
      dialog.dismiss();
    });
    idle.setOnClickListener((v) -> {
      // updateStatus ignores a choice equal to the current status, so picking the current state
      // only closes the dialog.
      updateStatus(0);
      dialog.dismiss();
    });
    busy.setOnClickListener((v) -> {
      updateStatus(1);
      dialog.dismiss();
    });

    // The cast relies on setContentView having already attached the view to a parent that gives
    // margin-capable params, so it must stay after that call.
    ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    // Fills the screen width minus 16dp: a 1080px-wide screen at density 3 gives 1080 - 48 =
    // 1032px, shown 8dp above the bottom.
    vlp.width = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(getActivity(), 16);
    vlp.bottomMargin = DensityUtils.dp2px(getActivity(), 8);
    dialog.setCanceledOnTouchOutside(true);
    view.setLayoutParams(vlp);
    dialog.getWindow().setGravity(Gravity.BOTTOM);
    dialog.getWindow().setWindowAnimations(R.style.ee);
    dialog.show();
  }

  /**
   * 用户点击头像时，展示头像选择器
   */
  private void showAvatarChooser() {
    // Both buttons close the dialog through the photoDialog field before launching, so that field
    // must be set before show.
    View view = View.inflate(getActivity(), R.layout.h5, null);
    Button takePhoto = view.findViewById(R.id.j9);
    Button pickPhoto = view.findViewById(R.id.j5);
    takePhoto.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (photoDialog != null) {
          photoDialog.dismiss();
        }
        capturePhoto();
      }
    });
    pickPhoto.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (photoDialog != null) {
          photoDialog.dismiss();
        }
        pickPhotoFromGallery();
      }
    });
    MaterialDialog dialog = new MaterialDialog(getActivity());
    dialog.setTitle("选择照片");
    dialog.setContentView(view);
    dialog.setCanceledOnTouchOutside(true);
    photoDialog = dialog;
    dialog.show();
  }

  /**
   * 用户选择自定义头像按钮时，调用系统相机拍摄头像
   */
  private void capturePhoto() {
    // Asks for camera and storage write under request 102, the code onRequestPermissionsResult
    // handles with the same camera-launch steps.
    PermissionRequester.request(
        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
        102,
        () -> {
          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          cameraImageUri = createCaptureUri();
          intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
          startActivityForResult(intent, 11);
        });
  }

  /**
   * 用户选择自定义头像按钮时，从系统选择图片
   */
  private void pickPhotoFromGallery() {
    if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("image/*");
      startActivityForResult(Intent.createChooser(intent, "选择头像"), 1101);
    } else {
      // onRequestPermissionsResult acts only on request 102, so after a grant under code 9 the
      // user must tap again to open the gallery.
      requestPermissions(
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
          9
      );
    }
  }

  @Override
  protected void onInvisible() {
  }

  @Override
  protected void lazyLoad() {
    // Reloads the profile on each call; for gender "2" it also reloads call totals, which
    // initViews already requested once.
    loadMineInfo();
    if ("2".equals(gender)) {
      loadVideoTotal();
    }
  }

  /**
   * Names the file after the current milliseconds inside a tempHeap folder on external storage,
   * which makes each capture unique; the file itself is left for the camera to write.
   */
  public Uri createCaptureUri() {
    String SDState = Environment.getExternalStorageState();
    if (SDState.equals(Environment.MEDIA_MOUNTED)) {
      File SDCard = Environment.getExternalStorageDirectory();
      File cropFullPath = new File(SDCard.getAbsolutePath() + "/tempHeap");
      if (!cropFullPath.exists()) {
        cropFullPath.mkdir();
      }
      File cropped = new File(cropFullPath.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
      Log.d("tag", cropFullPath.getAbsolutePath());
      return FileProviderHelper.getUriForFile(getActivity(), null, cropped);
    } else {
      // The caller still starts the camera with a null output URI, and the result step then skips
      // cropping.
      Toast.makeText(getActivity(), "sdcard不可用", Toast.LENGTH_LONG).show();
      return null;
    }
  }

  private View statusLayout;
  private ImageView statusIcon;
  private TextView statusView;

  /**
   * Each stays null until loadBindInfo inserts it, and a non-null value stops it from being
   * inserted twice on later loads.
   */
  private MineFragmentItem walletItem;
  private MineFragmentItem inviteItem;
  private MineFragmentItem videoItem;
  private MineFragmentItem yCoinItem;
  private boolean bindedAll = false;

  public void loadBindInfo() {
    // The catch covers only what is thrown while this method runs, such as getCurrentUser
    // returning null.
    try {
      HashMap<String, String> params = new HashMap<>();
      params.put("uid", App.getInstance().getCurrentUser().getUid());
      ApiClient.getBindInfo(params, new ResponseCallback<BRBindInf>() {
        @Override
        public void onAsyncResponse(BRBindInf bind) {
        }

        @Override
        public void onResponse(BRBindInf bind) {
          if (isDetached() || bind == null) {
            return;
          }
          bindedAll = bind.bindedAll();
          // mine is assigned by loadMineInfo before it calls this method, so the title uses the
          // latest Y-coin balance.
          yCoinLayout.setTitle("Y币：" + mine.getMyYcoin());
          yCoinLayout.showNormal();
          List<MineFragmentItem> mItems = adapter.getItems();
          // Income rows appear only when every binding is done and incomeSwitch is 1; otherwise
          // only the Y-coin row may be added.
          if (bindedAll && ApiClient.incomeSwitch == 1) {
            //我有钱
            if (walletItem == null) {
              walletItem = new MineFragmentItem();
              walletItem.setIcon(R.drawable.ts);
              walletItem.setName("我的钱包");
              walletItem.setNumber(mine.getMymoney() + "");
              // Indexes count menu rows only, not the list header, because they apply to the
              // adapter's item list.
              mItems.add(2, walletItem);
            }
            //邀请好友挣钱
            if (inviteItem == null && ApiClient.incomeSwitch == 1) {
              inviteItem = new MineFragmentItem();
              inviteItem.setIcon(R.drawable.t0);
              inviteItem.setName("邀请好友得收益");
              mItems.add(3, inviteItem);
            }
            //我的视频
            if (videoItem == null) {
              videoItem = new MineFragmentItem();
              videoItem.setIcon(R.drawable.to);
              videoItem.setName("我的视频");
              // Inserted after wallet and invite, so index 9 already counts them; the Y-coin
              // insert at 3 then shifts video to 10.
              mItems.add(9, videoItem);
            }
            //我的Y币
            if (yCoinItem == null) {
              yCoinItem = new MineFragmentItem();
              yCoinItem.setIcon(R.drawable.tz);
              yCoinItem.setName("我的Y币");
              // This must run after the wallet and invite inserts: adding at index 3 pushes the
              // invite item to 4, so yCoin ends at 3 and wallet at 2. Example: [a,b,c,d] becomes
              // [a,b,wallet,yCoin,invite,c,d]. Later calls find wallet through get(2).
              yCoinItem.setNumber(mine.getMyYcoin() + "");
              mItems.add(3, yCoinItem);
            } else {
              // An item added while unbound sits after the invite item, so it is set by itself.
              yCoinItem.setNumber(mine.getMyYcoin() + "");
            }
            mItems.get(2).setNumber(mine.getMymoney() + "");
          } else {
            //判断我的Y币是否存在
            if (yCoinItem == null && ApiClient.incomeSwitch == 1) {
              yCoinItem = new MineFragmentItem();
              yCoinItem.setIcon(R.drawable.tz);
              yCoinItem.setName("我的Y币");
              yCoinItem.setNumber(mine.getMyYcoin() + "");
              // When not all bound, Y-coin goes at 2, where wallet would later go; the existing
              // item is then only updated.
              mItems.add(2, yCoinItem);
            } else if (yCoinItem != null) {
              yCoinItem.setNumber(mine.getMyYcoin() + "");
            }
          }
          // Needed so the ListView shows the inserted rows and changed numbers.
          adapter.notifyDataSetChanged();
          // Reset to normal first, then set by the binding state: completed when all are bound,
          // normal when none are, partial otherwise.
          bindLayout.showNormal();
          if (bind.bindedAll()) {
            bindLayout.showCompleted();
          } else if (bind.notBindAll()) {
            bindLayout.showNormal();
          } else {
            bindLayout.showPartial();
          }
        }

        @Override
        public void onFailure(String code, String msg) {
          ToastUtil.show(msg);
          // Also dismisses any loading dialog, such as one left open by the avatar upload.
          LoadingHelper.getInstance().dismiss();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private String gender;

  private void initViews(View view) {
    // A view made again replaces the receiver registered for the last one.
    if (cropResultReceiver != null) {
      cropResultReceiver.b(getActivity());
    }
    cropResultReceiver = new CropIwaResultReceiver();
    // The 1 passed here is the value that a(Uri, int) checks before it acts.
    cropResultReceiver.a(this, 1);
    cropResultReceiver.a(getActivity());

    listView = view.findViewById(R.id.rc);
    adapter = new MineMenuAdapter();

    // Must be read before initHeaderView, which uses gender to hide a header view.
    gender = UserManager.getInstance().getUser().getGenderId();
    //初始化listview头部信息
    initHeaderView();
    if ("2".equals(gender)) {
      statusView = view.findViewById(R.id.a9m);
      statusIcon = view.findViewById(R.id.mv);
      statusLayout = view.findViewById(R.id.sg);
      statusLayout.setVisibility(View.VISIBLE);
      statusLayout.setOnClickListener((v) -> {
        showStatusDialog();
      });
      loadVideoTotal();
    }

    listView.setAdapter(adapter);
    // A tap on the header gives position 0, which becomes -1 and is ignored; the first menu row
    // gives 1, which becomes 0.
    listView.setOnItemClickListener((adapterView, view1, position, l) -> {
      final int headerCount = 1;
      position -= headerCount;//列表节点
      if (position < 0) {
        return;
      }
      String tag = adapter.getItem(position).getName();
      // Settings opens even before the profile loads; every other row needs mine.
      if (tag.equals("设置中心")) {
        startActivity(new Intent(getActivity(), SettingActivity.class));
        return;
      }
      if (mine == null) {
        ToastUtil.show("网络异常，请稍后重试");
        return;
      }
      if (tag.equals("个性标签")) {
        Intent intent = new Intent();
        intent.putExtra("tagIds", mine.getTagIds());
        intent.setClass(getActivity(), TagActivity.class);
        startActivity(intent);
      } else if (tag.equals("抢夺记录")) {

      } else if (tag.equals("我的钱包")) {
        startActivity(new Intent(getActivity(), RedBoxRecordAct.class));
      } else if (tag.equals("邀请好友得收益")) {
        startActivity(new Intent(getActivity(), ShareToMakeMoneyActivity.class));
      } else if (tag.equals("我的礼物")) {
        startActivity(new Intent(getActivity(), MyGiftActivity.class));
      } else if (tag.equals("最近来访")) {
        Intent intent = new Intent(getActivity(), RecentVisitorActivity1.class);
        intent.putExtra("from", 2);
        startActivity(intent);
      } else if (tag.equals("谁关注我")) {
        startActivity(new Intent(getActivity(), MyConcernAct.class));
      } else if (tag.equals("我的Y币")) {
        Intent intent = new Intent(getActivity(), MyYCoinActivity.class);
        intent.putExtra("from", false);
        startActivity(intent);
      } else if (tag.equals("我的钻石")) {
        startActivity(new Intent(getActivity(), MyDiamondsActivity.class));
      } else if (tag.equals("个人资料")) {
        startActivity(new Intent(getActivity(), UserDetailAct.class));
      } else if (tag.equals("黑名单")) {
        startActivity(new Intent(getActivity(), MyBlackListActivity.class));
      }  else if (tag.equals("我的相册")) {
        startActivity(new Intent(getActivity(), UserPhotoAct.class));
      }else if (tag.equals("我的视频")) {
        startActivity(new Intent(getActivity(), MyVideoListActivity.class));
      }
    });
    // Runs after setAdapter; the adapter receives the list that buildMenuItems stores in
    // menuItems.
    buildMenuItems();
    adapter.setData(menuItems);
  }

  private void startCrop(@NonNull Uri uri) {
    // Started with startActivity rather than for a result, so onActivityResult receives nothing
    // from the crop screen.
    Intent intent = ICropActivity.a(getContext(), uri);
    startActivity(intent);
  }

  private void requestPermissionWithRationale(
      final String permission,
      final String rationale,
      final int requestCode) {
    // When a rationale is due, it shows the dialog and requests only if the positive button is
    // pressed; the negative button just closes it. Results go to the activity's callback, because
    // the request is made through the activity.
    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
      new AlertDialog.Builder(getActivity())
          .setTitle(R.string.dc)
          .setMessage(rationale)
          .setPositiveButton(R.string.db, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              ActivityCompat
                  .requestPermissions(
                      getActivity(),
                      new String[]{permission},
                      requestCode
                  );
            }
          })
          .setNegativeButton(R.string.da, null)
          .create()
          .show();
    } else {
      ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
    }
  }

  @Override
  public void a(Uri uri, int width) {
    // Acts only when the second argument equals 1, the value given with this fragment in
    // initViews, and only while visible is true.
    if (width == 1) {
      if (visible) {
        // An empty path means there is no file to send, so the upload is cancelled after the
        // toast.
        String croppedPath = PathUtils.getPath(getActivity(), uri);
        if (!TextUtils.isEmpty(croppedPath)) {
          RequestCreator creator = Picasso.get().load(uri);
          creator.config(Bitmap.Config.RGB_565);
          // NO_CACHE and NO_STORE make Picasso skip the memory cache and keep nothing in it, so a
          // preview is never served stale from that cache.
          creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
          creator.error(R.drawable.t_);
          creator.into(avatarView);
        } else {
          // No file behind the crop: there is nothing to upload.
          ToastUtil.show("头像上传失败");
          return;
        }
        // The loading dialog is dismissed in both onResponse and onFailure.
        LoadingHelper.getInstance().show(getActivity(), "正在上传头像，请稍等...");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("fileType", "1");
        params.put("height", "100");
        params.put("width", "100");
        params.put("size", "5000");
        // content carries Base64Util.encode applied to the cropped file's path.
        params.put("content", Base64Util.encode(croppedPath));
        params.put("type", "1");
        ApiClient.uploadAvatar(params, new ResponseCallback<Avatar>() {

          @Override
          public void onAsyncResponse(Avatar avatar) {

          }

          @Override
          public void onResponse(Avatar avatar) {
            // Writes the same "avatar" key that loadMineInfo sets, so the new URL is cached before
            // the next profile load.
            PrefsUtil.getInstance().putString("avatar", avatar.getAvatar());
            ToastUtil.show("头像上传成功");
            LoadingHelper.getInstance().dismiss();
          }

          @Override
          public void onFailure(String code, String msg) {
            ToastUtil.show("头像上传失败");
            LoadingHelper.getInstance().dismiss();
          }
        });
      }
    }
  }

  private void updateStatus(int targetStatus) {
    HashMap<String, String> params = new HashMap<>();
    params.put("uid", App.getInstance().getCurrentUser().getUid());
    // Returns before any request when nothing would change; the params map built above is then
    // unused.
    if (targetStatus == status) {
      return;
    }
    params.put("status", targetStatus + "");
    ApiClient.updateBusyStatus(params, new ResponseCallback<String>() {

      @Override
      public void onAsyncResponse(String response) {

      }

      @Override
      public void onResponse(String response) {
        // Flips rather than assigning targetStatus; with only 0 and 1 in use and the target
        // unequal to status, the flip lands on the target: 0 with target 1 gives 1.
        status = status == 0 ? 1 : 0;
        statusIcon.setImageResource(status == 0 ? R.drawable.ns : R.drawable.nq);
        statusView.setText(status == 0 ? "空闲" : "忙碌");
      }

      @Override
      public void onFailure(String code, String msg) {
        ToastUtil.show(msg);
      }
    });
  }

  /**
   * Empty: a failure delivered here leaves the avatar unchanged and shows no message.
   */
  @Override
  public void a(Throwable throwable, int i) {

  }
}
