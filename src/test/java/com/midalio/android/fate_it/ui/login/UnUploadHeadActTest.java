/*
 * Runs the avatar re-upload screen against the stub server and checks both the local session and
 * the server afterwards. A logged-in user has the avatar audit set to 2, opens the screen and
 * picks an image through the ACTION_PICK intent. The test then answers that intent with a content
 * URI backed by the PNG bytes and waits for the screen to finish. Last, it reads the avatar audit
 * back through ApiClient to confirm the server holds the same URL the session now has, with the
 * audit flag at 1.
 */
package com.midalio.android.fate_it.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.AvatarAudit;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.ralrarix.xl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnUploadHeadActTest {
    /**
     * Bytes the shadow content resolver hands out for the picked URI; the screen reads them as the
     * chosen picture.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    @Test
    public void uploadsThePickedPictureAsTheNewAvatar() {
        TestSupport.startServer();
        UserBean user = TestSupport.login("2");
        String before = user.getAvatar();
        // Opened as MainActivity opens it when the avatar audit answers 2 or 3.
        StubServer.reviewAvatar(user.getUid(), 2);
        UnUploadHeadAct screen = Robolectric.buildActivity(UnUploadHeadAct.class).setup().get();
        screen.findViewById(R.id.head_pick).performClick();
        // The pick must be started for a result, and this returned intent is what receiveResult
        // below matches to route the answer back.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The supplier has to be registered before the result is delivered, because the URI is
        // opened when the screen handles that result.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(PNG));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload finishes off the main thread, so the test polls until the screen closes
        // rather than asserting right after the result.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // Reading the avatar from the session, not the server, checks that the screen also wrote
        // the new URL into the local user.
        String avatar = SessionManager.UserManager.getInstance().getUser().getAvatar();
        assertNotEquals(before, avatar);

        // The server holds the new avatar, waiting for review again.
        HashMap<String, String> p = new HashMap<>();
        p.put("uid", user.getUid());
        AtomicReference<AvatarAudit> audit = new AtomicReference<>();
        // The callback may run on another thread, hence the AtomicReference; onFailure leaves it
        // null, so the wait below does not end on a failed call.
        ApiClient.getAvatarAudit(p, new ResponseCallback<AvatarAudit>() {
            @Override
            public void onResponse(AvatarAudit a) {
                audit.set(a);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        TestSupport.waitFor(() -> audit.get() != null);
        assertEquals(avatar, audit.get().getAvatar());
        // The flag goes from the 2 set before opening the screen to 1 once a new picture is
        // stored.
        assertEquals(1, audit.get().getIsAuditAvatar());
        // The URL points at the local stub server, so the image was uploaded there and not kept as
        // a device path.
        assertTrue(avatar.startsWith("http://127.0.0.1:"));
    }
}
