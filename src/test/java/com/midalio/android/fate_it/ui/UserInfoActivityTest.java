/*
 * Checks UserInfoActivity against data that the test first writes to the server for another user:
 * a nickname, one photo, one video and one gift received. It then checks that follow and unfollow
 * go through the server, and that the chat and video buttons start the right screens with the
 * right extras. All setup goes through RedBoxRecordActTest.call, which blocks until each ApiClient
 * answer arrives. open() builds the screen with a card nickname that differs from the server's, so
 * waiting for the server's nickname shows that the server's value replaces the one passed in.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static com.midalio.android.fate_it.ui.RedBoxRecordActTest.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.VideoBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /** The other user's details, photo, video and gift from the server; follow is kept by the server; chat and videos open. */
    @Test
    public void showsTheOtherUserAndFollowsThem() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The uid is appended to the nickname, so the expected name is unique to this run's user.
        String other = TestSupport.register("2").getUid(), me = TestSupport.login("1").getUid(), nick = "小美" + other;
        call(ApiClient::updateProfile, "uid", other, "nickname", nick);
        call(ApiClient::uploadPhoto, "uid", other, "type", "2", "content", "iVBORw0KGgo=");
        call(ApiClient::uploadVideo, "uid", other, "url", "http://127.0.0.1:18765/files/v.mp4");
        // The paid order of type 3 gives me the coins that the sendGift call below needs.
        StubServer.markPaid(new JSONObject(call(ApiClient::createOrder, "uid", me, "type", "3")).getString("orderid"));
        call(ApiClient::sendGift, "uid", me, "otheruid", other, "giftId", "1");

        UserInfoActivity a = open(other);
        TextView name = a.findViewById(R.id.user_info_name), follow = a.findViewById(R.id.user_info_follow);
        TextView videos = a.findViewById(R.id.user_info_videos);
        // Name, video label and gift list fill in asynchronously and separately, so one wait
        // covers all three before any count is asserted.
        waitFor(() -> name.getText().toString().equals(nick) && videos.getVisibility() == View.VISIBLE
                && ((RecyclerView) a.findViewById(R.id.user_info_gifts)).getAdapter().getItemCount() == 1);
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.user_info_photos)).getChildCount());
        // The label counts the single uploaded video, so it reads "视频(1)".
        assertEquals("视频(1)", videos.getText().toString());
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The label switches to "已关注" only after the server answers the follow request.
        waitFor(() -> follow.getText().toString().equals("已关注"));
        // A second, separate instance reads the follow state again from the server, which shows
        // that the state was stored there and not only in the first screen.
        TextView again = open(other).findViewById(R.id.user_info_follow);
        waitFor(() -> again.getText().toString().equals("已关注"));
        // Clicking again on the first screen unfollows, and its label goes back to "关注".
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("关注"));

        a.findViewById(R.id.user_info_chat).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // open() puts the uid as a String, but ChatActivity receives it as a long extra, so the
        // test compares it with the parsed uid.
        assertEquals(Long.parseLong(other), chat.getLongExtra("uid", 0));
        videos.performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        // The video list receives the server's nickname as "name" and the video beans as a
        // serializable "videoList"; its first entry is the uploaded URL.
        assertEquals(nick, list.getStringExtra("name"));
        assertEquals("http://127.0.0.1:18765/files/v.mp4", ((List<VideoBean>) list.getSerializableExtra("videoList")).get(0).getVideo());
    }

    private static UserInfoActivity open(String uid) {
        // The card nickname is never the expected one, so a test that sees nick knows the screen
        // loaded the profile from the server.
        Intent intent = new Intent().putExtra("uid", uid).putExtra("nickname", "卡片上的名字");
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }
}
