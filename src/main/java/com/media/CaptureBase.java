/*
 * Base type for capture classes that holds one info and one error callback; each setter replaces
 * the previous listener, and subclasses skip the call while it is null.
 */
package com.media;

public class CaptureBase {
  protected InfoCallback infoCallback;

  protected ErrorCallback errorCallback;

  public void setErrorCallback(ErrorCallback callback) {
    errorCallback = callback;
  }

  public void setInfoCallback(InfoCallback listener) {
    infoCallback = listener;
  }

  public interface InfoCallback {
    void onInfo(CaptureBase source, int what, int extra);
  }

  public interface ErrorCallback {
    void onError(CaptureBase source, int what, int extra);
  }
}
