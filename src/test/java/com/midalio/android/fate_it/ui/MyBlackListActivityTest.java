/*
 * Drives the blacklist screen against the test server. Two users are blocked through the API, and
 * the activity pages them in. A drag past the end then loads an empty page, and a long press
 * removes one entry from both the adapter and the server. blocked() asks the server directly for
 * the list size, so the last check does not depend on the screen.
 */
package com.midalio.android.fate_it.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.BlackListBean;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MyBlackListActivityTest {

    /**
     * Gets the server's blacklist size for this user by polling until the callback stores it. -1
     * means "no answer yet", so an empty list (0) still ends the wait. onFailure leaves -1 in
     * place, so a failing call keeps waitFor polling.
     */
    private static int blocked(UserBean me) {
        AtomicInteger size = new AtomicInteger(-1);
        ApiClient.getBlackList(Collections.singletonMap("uid", me.getUid()), new ListCallback<BlackListBean>() {
            public void onResponse(List<BlackListBean> list) {
                size.set(list.size());
            }

            public void onFailure(String code, String msg) {
            }
        });
        TestSupport.waitFor(() -> size.get() >= 0);
        return size.get();
    }

    @Test
    public void pagedListEndsAndLongPressUnblocks() {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        UserBean me = TestSupport.login("1");
        // Two passes, each blocking a newly registered user; the item-count wait below expects
        // exactly two rows.
        for (int i = 0; i < 2; i++) {
            // no screen of the app blocks a user: the server is told directly
            MineFragmentTest.call(ApiClient::setBlackList, "uid", me.getUid(), "otheruid", TestSupport.register("2").getUid(), "type", "true");
        }
        // Only create() runs here, so the scroll below happens before start and resume; the
        // controller is kept to advance the lifecycle afterwards.
        ActivityController<MyBlackListActivity> a = Robolectric.buildActivity(MyBlackListActivity.class).create();
        RecyclerView list = a.get().findViewById(R.id.bm);
        // a scroll that stops while the first page loads does not ask for it again
        list.smoothScrollBy(0, 100);
        list.stopScroll();
        a.start().resume().visible();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // dragged at the end: the next page is empty
        long t = SystemClock.uptimeMillis();
        // The finger goes from y=300 to 100 in three events 100 ms apart, moving the content up
        // past the last row so the next page is requested.
        int[] ys = {300, 200, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, actions[i], 50, ys[i], 0));
        TestSupport.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        // The empty page must leave the two loaded rows in place.
        assertEquals(2, list.getAdapter().getItemCount());

        // A long press on the first row opens a dialog, and its d0 view is clicked. The adapter
        // drops the row at once; the server side is checked separately below.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.d0).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // the server's list holds one user now
        TestSupport.waitFor(() -> blocked(me) == 1);
    }
}
