/*
 * Starts VideoListActivity with five videos in its intent and checks that the grid's adapter
 * counts all five rather than stopping at four. The stub server and a logged-in user are set up
 * first. Picasso's content provider is registered because the screen loads images through Picasso.
 */
package com.midalio.android.fate_it.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.VideoBean;
import com.midalio.android.fate_it.ui.VideoListActivity;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoGridAdapterTest {

    @Test
    public void theVideoListShowsEveryVideoNotTheFourOfThePreview() {
        TestSupport.startServer();
        TestSupport.login("1");
        Robolectric.setupContentProvider(PicassoProvider.class);
        VideoBean[] videos = new Gson().fromJson("[{\"video\":\"1.mp4\"},{\"video\":\"2.mp4\"},{\"video\":\"3.mp4\"},"
                + "{\"video\":\"4.mp4\"},{\"video\":\"5.mp4\"}]", VideoBean[].class);
        // The videos travel as an ArrayList extra under the key videoList, with the name under the
        // key name; the activity must read these same keys.
        Intent intent = new Intent().putExtra("name", "小美").putExtra("videoList", new ArrayList<>(Arrays.asList(videos)));
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        assertEquals(5, ((RecyclerView) a.findViewById(R.id.video_list_grid)).getAdapter().getItemCount());
    }
}
