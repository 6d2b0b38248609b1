/*
 * Holds the layout resource id of the video capture screen.
 */
package com.media;

public final class R$layout {
  private R$layout() {
  }

  public static final int activity_video_capture = 2131492932;
}
