/*
 * Shows a user's photos in a ViewPager, handing back one prebuilt page view per index. When
 * isOwner is false, each page just loads the photo. When it is true, an unauthorized photo shows a
 * lock and a button, and the button leads through a VIP check, an account lookup via
 * PhotoCoinCallback, then unlockPhoto. A successful unlock marks the photo authorized and
 * refreshes, and since getItemPosition always answers POSITION_NONE, every page is rebuilt and
 * rebound.
 */
package com.midalio.android.fate_it.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.midalio.android.fate_it.bean.CommonConfig;
import com.midalio.android.fate_it.bean.EventClass;
import com.midalio.android.fate_it.bean.UserPhoto;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.ConfirmDialog;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.custom.ViewPagerFixed;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;
import com.midalio.android.fate_it.utils.JsonUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Pager over a user's photos. One page view is inflated per photo up front and reused by index;
 * setPhotos inflates more for a longer list.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private ArrayList<UserPhoto> photos;
    private RelativeLayout[] pageViews;
    /**
     * This is package-visible so PhotoCoinCallback can start activities from it.
     */
    Activity activity;
    private boolean isOwner;
    /**
     * Parsed from the stored common-config JSON at construction. bindPhoto falls back to a default
     * notice when it is null.
     */
    private CommonConfig config;

    public PhotoPagerAdapter(ArrayList<UserPhoto> photos, Activity context, boolean challenge) {
        activity = context;
        isOwner = challenge;
        this.photos = photos;
        int len = photos.size();
        pageViews = new RelativeLayout[len];
        for (int i = 0; i < len; i += 1) {
            pageViews[i] =
                    (RelativeLayout) context.getLayoutInflater().inflate(R.layout.e2, null);
        }
        String config1 = UserManager.getInstance().getCommonConfig();
        config = (CommonConfig) JsonUtils.fromJson(config1, (Type) CommonConfig.class);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. It stays in pageViews and is reattached the next time this
        // position is instantiated.
        container.removeView(pageViews[position]);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pageViews.length == 0) {
            return null;
        }
        // Any exception while attaching or binding is caught, and the page view is still returned.
        try {
            ((ViewPagerFixed) container).addView(pageViews[position], 0);
            RelativeLayout paged = pageViews[position];
            ImageView photo = paged.findViewById(R.id.pg);
            Button challenge = paged.findViewById(R.id.a08);
            ImageView lock = paged.findViewById(R.id.p4);

            UserPhoto pageInfo = photos.get(position);
            if (!isOwner) {
                challenge.setVisibility(View.GONE);
                lock.setVisibility(View.GONE);
                loadPhoto(pageInfo.getPhoto(),photo);

            }else {
                // In this mode the first photo is always marked authorized, so it shows without
                // the lock.
                if (position == 0) {
                    pageInfo.setIsAuth(1);
                }
                bindPhoto(pageInfo, challenge, lock, photo, position);
            }


        } catch (Exception e) {
        }

        // The page view itself is the key object, and isViewFromObject matches it with equals.
        return pageViews[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager re-create every page on notifyDataSetChanged, which is how
        // a new isAuth value reaches a page already on screen.
        return POSITION_NONE;
    }

    public void setPhotos(ArrayList<UserPhoto> photos) {
        this.photos = photos;
        int len = pageViews.length;
        // The view array only grows. With 3 views and 5 photos, copyOf pads to length 5 and
        // indices 3 and 4 are inflated; a shorter list keeps its extra views, but getCount follows
        // the list size.
        if (photos.size() > len) {
            pageViews = Arrays.copyOf(pageViews, photos.size());
            for (int i = len; i < pageViews.length; i += 1) {
                pageViews[i] =
                        (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.e2, null);
            }
        }
        notifyDataSetChanged();
    }

    private void bindPhoto(UserPhoto pageInfo,
            Button challenge, ImageView lock, ImageView photo,
            final int photoPosition) {
        challenge.setOnClickListener(v -> {
            int userLevel = UserManager.getInstance().getVipLevel();

            // A new dialog is made on each tap and passed to the callback, which fills and shows
            // it.
            MaterialDialog dialog = new MaterialDialog(v.getContext());



            // VIP level 0 gets an upgrade prompt instead of the fee dialog. Its confirm button
            // opens MyYCoinActivity with from set to true, and the return skips the account
            // lookup.
            if (userLevel == 0) {
                ConfirmDialog.Builder builder1 = new ConfirmDialog.Builder(activity);
                builder1.setCancelable(true);
                String su = config !=null? config.getVipnotice():"您还没有开通钻石VIP，不可以查看用户相册";
                builder1.setMessage(su);
                builder1.setCancelButton("继续转转",null);
                builder1.setConfirmButton("华丽升级",(dialog1, which) -> {
                    Intent intent1 = new Intent(activity, MyYCoinActivity.class);
                    intent1.putExtra("from",true);
                    activity.startActivity(intent1);
                    dialog1.dismiss();
                });
                builder1.build().show();
               return;
            }

            final PhotoCoinCallback callback =
                    new PhotoCoinCallback(this, dialog, pageInfo, photoPosition);
            UserManager.getInstance().loadAccount(callback, "");
        });

        // With an empty file name nothing below runs, so the views keep whatever state they had.
        if (!TextUtils.isEmpty(pageInfo.getFileName())) {
            if (pageInfo.getIsAuth() == 1) {
                lock.setVisibility(View.GONE);
                challenge.setVisibility(View.GONE);
                Picasso.get().load(pageInfo.getFileName())
                        .config(Bitmap.Config.RGB_565)
                        .error(R.drawable.pg)
                        .into(photo);
            } else {
                // For an unauthorized photo, the lock icon and button are shown and the photo
                // still loads underneath, with a different error drawable.
                lock.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.nv)
                        .config(Bitmap.Config.RGB_565)
                        .resizeDimen(R.dimen.fx, R.dimen.fx)
                        .into(lock);
                challenge.setVisibility(View.VISIBLE);
                Picasso.get().load(pageInfo.getFileName())
                        .config(Bitmap.Config.RGB_565)
                        .error(R.drawable.t_)
                        .into(photo);
            }
        }
    }
    /**
     * Sends the viewer's uid, the owner's uid, type 1 and the photo id. On success it posts a
     * FreePhotoEvent with the position, marks the photo authorized and refreshes, so the page
     * rebinds unlocked; on failure the server's reason is shown as a toast.
     */
    void unlockPhoto(UserPhoto pageInfo, int position) {
        HashMap<String, String> para = new HashMap<>();
        String myUid = UserManager.getInstance().getUser().getUid();
        String otherUid = pageInfo.getUid();

        para.put("uid", myUid);
        para.put("otheruid", otherUid);
        para.put("type", "1");
        para.put("pid", pageInfo.getId());

        ApiClient.unlockPhoto(para, new ResponseCallback<String>() {
            @Override
            public void onAsyncResponse(String response) {
                // empty function
            }

            @Override
            public void onResponse(String response) {
                EventBus.getDefault().post(new EventClass.FreePhotoEvent(position));
                pageInfo.setIsAuth(1);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String when, String why) {
                ToastUtil.show(why);
            }
        });
    }
    private static void loadPhoto(String path, ImageView imageView){
        if(TextUtils.isEmpty(path)){return;}
        // A path starting with http, including https, is loaded as a URL, and anything else is
        // read as a local file. An empty path leaves the view unchanged.
        if(path.startsWith("http")){
            Picasso.get().load(path)
                    .config(Bitmap.Config.RGB_565)
                    .error(R.drawable.t_)
                    .into(imageView);
        }else{
            Picasso.get().load(new File(path))
                    .config(Bitmap.Config.RGB_565)
                    .error(R.drawable.t_)
                    .into(imageView);
        }
    }
}
