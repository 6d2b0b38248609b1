package io.agora.videoprp;

import android.content.Context;

/** Stand-in for Agora's video pre-processing (beautify) plugin: with no camera frames there is nothing to process. */
public class AgoraYuvEnhancer {
    public AgoraYuvEnhancer(Context context) {
    }

    /**
     * Does nothing here, whereas Agora's plugin starts processing the video frames before they are
     * sent.
     */
    public void StartPreProcess() {
    }

    public void StopPreProcess() {
    }
}
