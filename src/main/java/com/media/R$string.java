/*
 * String resource ids for the app name and the recorder's button and time texts.
 */
package com.media;

public final class R$string {
  private R$string() {
  }

  public static final int app_name = 2131623986;

  public static final int video_record_rec_button = 2131624283;

  public static final int video_record_rec_time_less = 2131624284;
}
