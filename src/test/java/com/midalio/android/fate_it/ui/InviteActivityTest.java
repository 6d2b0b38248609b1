/*
 * Tests InviteActivity, the screen for an incoming voice (msgType 12) or video (13) invitation.
 * setUp registers the ring resource with ShadowMediaPlayer and records every MediaPlayer created,
 * so the test can check that ringing starts and stops. The single test is an ordered sequence. It
 * rejects a voice invite, then fails a video answer for lack of coins. It buys coins and answers,
 * joins and leaves the resulting call in VideoChatViewActivity, and finally answers a new voice
 * invite. Server helpers such as buy, call and channelTotal come from VideoChatViewActivityTest.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static com.midalio.android.fate_it.ui.VideoChatViewActivityTest.buy;
import static com.midalio.android.fate_it.ui.VideoChatViewActivityTest.call;
import static com.midalio.android.fate_it.ui.VideoChatViewActivityTest.channelTotal;
import static com.midalio.android.fate_it.ui.VideoChatViewActivityTest.click;
import static com.midalio.android.fate_it.ui.VideoChatViewActivityTest.p;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.EventInvite;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    /**
     * Every MediaPlayer the app creates, in creation order; the last one is taken as the ring of
     * the screen just opened.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        VideoChatViewActivityTest.enableClicks();
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Gives the ring resource a 3000 ms media entry, so the shadow player has media info for
        // that data source when the screen plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ralrarix.xl/" + R.raw.ring),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Hooked before any activity is built, so the player created while an InviteActivity sets
        // up is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void hangUpOrAnswerWithTheCoinCheckOnTheInvitersChannel() {
        UserBean f = TestSupport.register("2");
        UserBean m = TestSupport.login("1");
        // The inviter's side opened the call when it sent the invitation.
        buy(f.getUid(), "3");
        // The inviter f was funded with pack 3 first, then placed a type 13 call to m. The reply
        // is kept as invitation, whose channel and price data the answering side must forward.
        String invitation = call(cb -> ApiClient.requestCall(p("uid", f.getUid(), "otheruid", m.getUid(), "type", "13"), cb));

        InviteActivity voice = open(f.getUid(), 12);
        assertEquals("小美", text(voice, R.id.a73));
        assertEquals("邀请你语音聊天", text(voice, R.id.a_0));
        // The ring is the newest player, created while this screen was set up.
        MediaPlayer ring = players.get(players.size() - 1);
        assertTrue(ring.isPlaying());
        voice.findViewById(R.id.l8).performClick();
        // Rejecting finishes at once, so no wait is needed, and the ring must stop together with
        // the screen.
        assertTrue(voice.isFinishing());
        assertFalse(ring.isPlaying());

        InviteActivity video = open(f.getUid(), 13);
        assertEquals("邀请你视频聊天", text(video, R.id.a_0));
        // No coins: answering keeps the screen and offers a recharge.
        video.findViewById(R.id.k5).performClick();
        // m has bought nothing yet, so the answer cannot pass the coin check: a ChargeDialog
        // appears and the screen stays open.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChargeDialog);
        assertFalse(video.isFinishing());

        // After m buys pack 3, the same click passes the check and hands off to
        // VideoChatViewActivity.
        buy(m.getUid(), "3");
        video.findViewById(R.id.k5).performClick();
        waitFor(video::isFinishing);
        Intent started = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoChatViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(f.getUid(), started.getStringExtra("uid"));
        // The call screen gets the inviter's uid, type 4 and the invitation text untouched as the
        // call extra, so it works on the inviter's channel instead of opening a new call.
        assertEquals(4, started.getIntExtra("type", 0));
        assertEquals(invitation, started.getStringExtra("call"));

        // Granted before setup, so the call screen can go on to join the channel that is counted
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        VideoChatViewActivity screen = Robolectric.buildActivity(VideoChatViewActivity.class, started).setup().get();
        String channel = JsonParser.parseString(invitation).getAsJsonObject().get("channel").getAsString();
        // One member in the invitation's channel shows the answering side joined it; after the
        // click on a5z the count must fall back to 0.
        waitFor(() -> channelTotal(channel) == 1);
        click(screen.findViewById(R.id.a5z));
        waitFor(() -> channelTotal(channel) == 0);

        // With that call ended, a voice invite is answered as a voice call at the voice price.
        InviteActivity again = open(f.getUid(), 12);
        again.findViewById(R.id.k5).performClick();
        waitFor(again::isFinishing);
        // The call data is read from the next started intent, and for this voice answer its yprice
        // must be 20.
        assertEquals(20, JsonParser.parseString(shadowOf(again).getNextStartedActivity().getStringExtra("call")).getAsJsonObject().get("yprice").getAsInt());
        // Built with no msg extra, so there is no invitation to answer and the click just finishes
        // the screen.
        InviteActivity none = Robolectric.buildActivity(InviteActivity.class).setup().get();
        none.findViewById(R.id.k5).performClick();
        assertTrue(none.isFinishing());
    }

    /**
     * Builds the invite with Gson from the same JSON fields a push carries, then starts
     * InviteActivity with it as the msg extra. msgType 12 gives the voice wording and 13 the video
     * wording.
     */
    private static InviteActivity open(String uid, int msgType) {
        EventInvite invite = new Gson().fromJson("{\"uid\":\"" + uid + "\",\"name\":\"小美\",\"msgType\":" + msgType + "}", EventInvite.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class).putExtra("msg", invite);
        return Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
    }

    /**
     * Reads a TextView's current text as a String, so it compares with plain literals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
