/*
 * A Serializable pair of addresses, the video and its preview picture, so a video can be passed in
 * an Intent extra.
 */
package com.midalio.android.fate_it.bean;

import java.io.Serializable;

/** A user's video: its address and its preview picture. */
public class VideoBean implements Serializable {
    private String video;
    private String videoPic;

    public String getVideo() {
        return video;
    }

    public String getVideoPic() {
        return videoPic;
    }
}
