/*
 * View ids for the capture screen's buttons, icons, preview surface, title bar and progress text,
 * as constants for view lookups; the private constructor leaves the class a pure namespace.
 */
package com.media;

public final class R$id {
  private R$id() {
  }

  public static final int btn_cancel = 2131296358;

  public static final int btn_ok = 2131296378;

  /**
   * 开始录制
   */
  public static final int btn_rec = 2131296394;

  public static final int iv_close = 2131296814;

  public static final int iv_recorder_flash = 2131296852;

  public static final int iv_recorder_switch_camera = 2131296853;

  public static final int rl_play_page = 2131297195;

  public static final int rl_video_record_titlebar = 2131297199;

  public static final int surfaceview = 2131297296;

  public static final int tv_progress = 2131297554;
}
