/*
 * Builds VideoListActivity from the extras that UserInfoActivity hands over, a name and a list of
 * VideoBean. It checks the title and that tapping the second tile starts PlayerActivity. The test
 * then builds that player from the started intent and reads the video view's shadow to confirm
 * that the tapped URL was set and playback started.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.VideoBean;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    /** The videos as UserInfoActivity hands them over; a tap plays the tapped one in PlayerActivity. */
    @Test
    public void tapPlaysTheVideo() {
        TestSupport.startServer();
        TestSupport.login("1");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Gson's fromJson on a string reads leniently, so unquoted keys and single quotes parse
        // into two beans.
        VideoBean[] videos = new Gson().fromJson("[{video:'http://h/1.mp4'},{video:'http://h/2.mp4'}]", VideoBean[].class);
        // The list is copied into an ArrayList so that it can go into the intent as a serializable
        // extra.
        Intent intent = new Intent().putExtra("name", "小美").putExtra("videoList", new ArrayList<>(Arrays.asList(videos)));
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        // The title is the passed name followed by "的视频".
        assertEquals("小美的视频", ((TextView) a.findViewById(R.id.video_list_title)).getText().toString());
        RecyclerView grid = a.findViewById(R.id.video_list_grid);
        // The grid binds its children asynchronously, so the test waits for both before clicking
        // the second one.
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        ShadowVideoView video = shadowOf((VideoView) Robolectric.buildActivity(PlayerActivity.class, play).setup().get()
                .findViewById(R.id.player_video));
        assertEquals("http://h/2.mp4", video.getVideoURIString());
        // START shows that the player started the video, not only that it was given the URI.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
