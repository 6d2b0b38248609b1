/*
 * Crops and uploads a new avatar from the Mine tab. MineFragment is hosted in a plain
 * FragmentActivity and handed a 300x200 picked image, after which it must start ICropActivity. The
 * host is stopped while the crop screen is created, brought back, and the crop screen destroyed,
 * and the upload toast is awaited. The test then fetches the user from the server and opens the
 * avatar URL to check that the stored image is 200x200.
 */
package com.steelkiwi.cropiwa;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.MineFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ICropActivityTest {

    /** The avatar change on the Mine tab: a picked image is cropped, and the crop comes back to be uploaded. */
    @Test
    public void croppedImageReachesMineFragmentAndIsUploaded() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        UserBean me = TestSupport.login("1");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        MineFragment mine = new MineFragment();
        // commitNow attaches the fragment at once, so onActivityResult below reaches a fragment
        // that is already added.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        File picked = new File(host.get().getCacheDir(), "picked.png");
        // Written with ImageIO on the JVM, so the file is a real PNG on disk for the fragment to
        // read.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picked);

        // The picked-image result goes straight to the fragment with request code 1101; it answers
        // by starting the crop screen.
        mine.onActivityResult(1101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ICropActivity.class.getName(), crop.getComponent().getClassName());
        // the crop screen covers the Mine tab, finishes, and the tab is in front again when it goes
        host.pause().stop();
        // Only created, never resumed, matching a screen briefly in front of the stopped host.
        ActivityController<ICropActivity> screen = Robolectric.buildActivity(ICropActivity.class, crop).create();
        host.restart().resume();
        screen.destroy();
        // The toast is awaited only after the crop screen is gone and the host resumed.
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        HashMap<String, String> p = new HashMap<>();
        p.put("uid", me.getUid());
        AtomicReference<UserBean> saved = new AtomicReference<>();
        ApiClient.getUserInfo(p, new ResponseCallback<UserBean>() {
            @Override
            public void onResponse(UserBean user) {
                saved.set(user);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        waitFor(() -> saved.get() != null);
        // The avatar is downloaded from the stub server with plain java.net, separate from the
        // app's own image loading.
        try (InputStream in = new URL(saved.get().getAvatar()).openStream()) {
            BufferedImage avatar = ImageIO.read(in);
            // Worked size: the 300x200 source comes back 200x200, a square whose side is the
            // source's shorter side.
            assertEquals(200, avatar.getWidth());
            assertEquals(200, avatar.getHeight());
        }
    }
}
