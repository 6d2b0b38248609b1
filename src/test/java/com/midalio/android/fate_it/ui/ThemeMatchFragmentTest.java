/*
 * Drives ChatRoomThemeActivity against the test server through a whole theme match. A tap without
 * VIP gets the upgrade dialog. Two VIP users asking for the same theme are paired, a message goes
 * through the opened room, and a second match works the same way. The screen's own requests run
 * inside the app, while the partner's requests come from join(), which calls ApiClient directly
 * and retries on 407 until it gets a RoomInfo. tap() and vipDialog() keep the test in step with
 * the asynchronous UI.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static com.midalio.android.fate_it.ui.VideoChatViewActivityTest.buy;
import static com.midalio.android.fate_it.ui.VideoChatViewActivityTest.p;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.RoomInfo;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ThemeMatchFragmentTest {

    @Before
    public void setUp() {
        // The server must be up and Picasso's content provider registered before any activity is
        // built in the test.
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void aTileAsksForVipOrMatchesARoomWithAnotherUser() {
        UserBean m = TestSupport.login("1");
        ChatRoomThemeActivity screen = Robolectric.buildActivity(ChatRoomThemeActivity.class).setup().get();
        RecyclerView tiles = screen.findViewById(R.id.ze);
        // The tiles arrive from the server asynchronously; all three must be bound before any
        // position is tapped.
        waitFor(() -> tiles.getAdapter().getItemCount() == 3);

        // Without VIP the server answers 408: the upgrade dialog, whose buttons dismiss or upgrade.
        tap(tiles, 0);
        Dialog vip = vipDialog();
        // This first button only dismisses, so the tile is tapped again below to get a dialog for
        // the second button.
        vip.findViewById(R.id.ch).performClick();
        assertFalse(vip.isShowing());
        tap(tiles, 0);
        vip = vipDialog();
        // The second button dismisses as well and starts MyYCoinActivity with the boolean extra
        // "from" set to true.
        vip.findViewById(R.id.d0).performClick();
        assertFalse(vip.isShowing());
        Intent upgrade = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyYCoinActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getBooleanExtra("from", false));

        // A VIP waits (407, asked again) until another VIP asks for the same theme.
        buy(m.getUid(), "1");
        // f is registered and made a VIP as well, so both sides of the match pass the VIP check.
        UserBean f = TestSupport.register("2");
        buy(f.getUid(), "1");
        tap(tiles, 2);
        AtomicInteger turns = new AtomicInteger();
        // The condition has no test of its own and only counts, so waitFor runs 21 times while m's
        // screen asks, gets 407 and asks again with no partner waiting.
        waitFor(() -> turns.incrementAndGet() > 20);
        // f asks for the same theme as the tapped tile, and the server pairs f with the waiting m,
        // so f's RoomInfo names m as the other user.
        RoomInfo theirs = join(f.getUid(), 3);
        assertEquals(m.getUid(), theirs.getOtheruid());
        // m's screen learns of the match only on a later ask, so the test waits for the started
        // activity rather than checking it at once.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent room = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(f.getUid(), ((RoomInfo) room.getSerializableExtra("roomInfo")).getOtheruid());

        buy(m.getUid(), "3");
        // The room is built from the exact intent m's screen started, so it carries the RoomInfo
        // that names f.
        ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class, room).setup().get();
        ((EditText) chat.findViewById(R.id.chat_room_input)).setText("你好");
        chat.findViewById(R.id.chat_room_send).performClick();
        ListView lines = chat.findViewById(R.id.chat_room_messages);
        // Sending and showing the message are asynchronous, so the test waits until the list holds
        // one line.
        waitFor(() -> lines.getAdapter().getCount() == 1);
        assertTrue(lines.getAdapter().getItem(0).toString().endsWith("你好"));

        // After a match, the next one waits (407) and is asked again too.
        tap(tiles, 1);
        // The counter is reset so that this wait again polls a fixed number of times, 51 here,
        // while the screen keeps getting 407.
        turns.set(0);
        waitFor(() -> turns.incrementAndGet() > 50);
        // f asks for theme 2; the final wait only checks that m's screen starts another activity
        // once the match is made.
        join(f.getUid(), 2);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    private static void tap(RecyclerView tiles, int position) {
        // findViewHolderForAdapterPosition returns only holders that are already bound, so the
        // list goes through layout before the lookup; an unbound position would give null here.
        CallListFragmentTest.layout(tiles);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Dialog vipDialog() {
        // Both conditions are required: after the first dialog is dismissed, the latest dialog is
        // still that ConfirmDialog, and the wait holds until a dialog is showing again.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The other user asks for the theme as its own app would, until it is matched. */
    private static RoomInfo join(String uid, int themeId) {
        // Holds either the RoomInfo or the failure code; null means no answer has come back yet
        // for the current round.
        AtomicReference<Object> result = new AtomicReference<>();
        while (!(result.get() instanceof RoomInfo)) {
            // Each round is cleared first, so the wait below blocks until this round's own answer
            // arrives and not the previous 407.
            result.set(null);
            ApiClient.joinRoom(p("uid", uid, "themeId", String.valueOf(themeId)), new ResponseCallback<RoomInfo>() {
                @Override
                public void onResponse(RoomInfo response) {
                    result.set(response);
                }

                @Override
                public void onFailure(String code, String msg) {
                    // Only 407 (still waiting) is allowed; any other code fails the assertion
                    // inside the callback.
                    assertEquals("407", code);
                    result.set(code);
                }
            });
            waitFor(() -> result.get() != null);
        }
        // The loop ends only once a RoomInfo is held, so this cast cannot meet a code string.
        return (RoomInfo) result.get();
    }
}
