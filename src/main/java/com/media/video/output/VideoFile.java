/*
 * Describes one output video: a directory, a start time, a duration limit, and a name and path
 * built lazily from them. The name and path are cached on first read, so later changes to the
 * directory or start time leave them as they were.
 */
package com.media.video.output;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoFile {
  private String dir;

  private long startTime;

  private int maxDuration;

  private String name;

  private String path;

  public VideoFile() {
  }

  public int getMaxDuration() {
    return maxDuration;
  }

  public void setTimestamp(long stopTime) {
    // Nothing is updated when recording stops.
  }

  public String getFileName() {
    if (TextUtils.isEmpty(name)) {
      long time = startTime > 0 ? startTime : System.currentTimeMillis();
      name = formatFileName(time);
    }

    return name;
  }

  public String getPath() {
    if (TextUtils.isEmpty(path)) {
      String dirPath = dir;
      // dir must be set here; a trailing slash is dropped before joining, so "out/" and "out" both
      // give out/VID_<stamp>.mp4.
      if (dirPath.endsWith("/")) {
        dirPath = dirPath.substring(0, dirPath.length() - 1);
      }
      path = dirPath + File.separator + getFileName() + ".mp4";
    }

    return path;
  }

  public long getStartTime() {
    return startTime;
  }

  public VideoFile(String dir) {
    this(dir, 10 * 1000);
  }

  public void setMaxDuration(int maxDuration) {
    this.maxDuration = maxDuration;
  }

  public VideoFile(String dir, int maxDuration) {
    setDir(dir);
    setMaxDuration(maxDuration);
  }

  public void setDir(String outputDir) {
    if (!TextUtils.isEmpty(outputDir)) {
      dir = outputDir;
    }
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  private static String formatFileName(long timestamp) {
    // Gives VID_ plus yyyyMMdd_HHmmss in the default time zone, to the second, so two files
    // started in one second get the same name.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
    return "VID_" + format.format(new Date(timestamp));
  }
}
