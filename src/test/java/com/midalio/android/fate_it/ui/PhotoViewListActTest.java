/*
 * Walks the paid-photo unlock flow. The owner uploads two photos, and the viewer opens them as
 * another user's profile would. For a user without VIP, the locked photo leads to MyYCoinActivity
 * with "from" true. Once VIP, it asks for coins and goes there with "from" false. After a coin
 * purchase, the photo unlocks, and the server then reports isAuth 1. Finally, a longer list given
 * to the adapter must get a page for the new photo.
 */
package com.midalio.android.fate_it.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.adapter.PhotoPagerAdapter;
import com.midalio.android.fate_it.bean.*;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewListActTest {

    /**
     * Drops the first three characters before parsing, e.g. "ok {...}" becomes "{...}". The raw
     * ResponseCallback cast lets the generic helper's callback reach getOtherDetail.
     */
    private static OtherDetail detail(UserBean me, UserBean owner) {
        String json = MineFragmentTest.call((p, cb) -> ApiClient.getOtherDetail(p, (ResponseCallback) cb),
                "uid", me.getUid(), "otheruid", owner.getUid());
        return new Gson().fromJson(json.substring(3), OtherDetail.class);
    }

    /** The unlock button of the locked page, or null when no page is locked. */
    private static View unlockButton(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.a08);
            if (b.getVisibility() == View.VISIBLE) return b;
        }
        return null;
    }

    /**
     * Searches depth-first and clicks the first TextView whose text matches exactly. It returns
     * the result of performClick, so a match without a click listener returns false and the search
     * stops there.
     */
    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps unlock and confirms the fee dialog it opens once the account has loaded. */
    private static void unlockWithCoins(ViewPager pager) {
        // The earlier dialog is remembered so the wait ends only when a new dialog opens, which
        // happens after the account loads.
        Dialog before = ShadowDialog.getLatestDialog();
        unlockButton(pager).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
    }

    @Test
    public void lockedPhotoAsksVipThenCoinsAndUnlocks() {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        UserBean owner = TestSupport.register("2");
        for (int i = 0; i < 2; i++) MineFragmentTest.call(ApiClient::uploadPhoto, "uid", owner.getUid(), "type", "2", "content", "AAAA");
        UserBean me = TestSupport.login("1");
        // as the other user's profile opens it
        Intent intent = new Intent().putExtra("pics", (Serializable) detail(me, owner).getPhotoList())
                .putExtra("position", 0).putExtra("isOther", true);
        PhotoViewListAct a = Robolectric.buildActivity(PhotoViewListAct.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.photo_view_pager);
        // the first photo is free, the second locked
        assertEquals(2, pager.getChildCount());
        assertNotNull(unlockButton(pager));

        // Without VIP, the dialog's d0 view leads to MyYCoinActivity with "from" true.
        unlockButton(pager).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.d0).performClick();
        Intent upgrade = shadowOf(a).getNextStartedActivity();
        assertEquals(MyYCoinActivity.class, shadowOf(upgrade).getIntentClass());
        assertTrue(upgrade.getBooleanExtra("from", false));

        // Order type 1 gives VIP. refresh() reloads the user, and the wait holds until the VIP
        // level arrives.
        MyGiftActivityTest.buy(me, "1");
        UserManager.getInstance().refresh();
        TestSupport.waitFor(() -> UserManager.getInstance().getVipLevel() > 0);
        // With VIP but no coins, confirming the fee sends the user to MyYCoinActivity with "from"
        // false.
        unlockWithCoins(pager);
        Intent recharge = shadowOf(a).getNextStartedActivity();
        assertEquals(MyYCoinActivity.class, shadowOf(recharge).getIntentClass());
        assertFalse(recharge.getBooleanExtra("from", true));

        // Coins are bought next. The old dialog is dismissed, but it stays the latest, so
        // unlockWithCoins still waits for a new one.
        MyGiftActivityTest.buy(me, "4");
        ShadowDialog.getLatestDialog().dismiss();
        unlockWithCoins(pager);
        TestSupport.waitFor(() -> unlockButton(pager) == null);
        // The server now marks the second photo (index 1) as unlocked.
        assertEquals(1, detail(me, owner).getPhotoList().get(1).getIsAuth());

        // a longer list given later gets pages for its new photos
        MineFragmentTest.call(ApiClient::uploadPhoto, "uid", owner.getUid(), "type", "2", "content", "AAAA");
        ((PhotoPagerAdapter) pager.getAdapter()).setPhotos(new ArrayList<>(detail(me, owner).getPhotoList()));
        pager.setCurrentItem(2);
        assertNotNull(unlockButton(pager));
    }
}
