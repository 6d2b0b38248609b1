/*
 * Runs the camera preview on a surface, opening it only once start() has been called and the
 * surface exists, in whichever order those happen. surfaceCreated stores the holder and calls
 * startPreview, which reopens the camera, wires the display, sets focus, orientation and frame
 * buffers, and reports failures through the error callback. The started, surfaceReady and opening
 * flags gate each attempt, and stop or surface loss clears them and releases the camera.
 */
package com.media.video.capture;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.media.CaptureBase;
import com.media.util.SdkVersion;

import java.io.IOException;
import java.util.List;

public abstract class CameraPreview extends CaptureBase
    implements SurfaceHolder.Callback, Camera.PreviewCallback {
  private boolean surfaceReady;

  /**
   * Set when an open attempt begins and cleared only by releaseCamera or setCameraId, so once a
   * preview is up, further startPreview calls return at once.
   */
  private boolean opening;

  private boolean started;

  protected Camera camera;

  private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

  protected SurfaceHolder holder;

  public void bindHolder(SurfaceHolder holder) {
    if (holder != null) {
      holder.addCallback(this);

      if (!SdkVersion.hasHoneycomb()) {
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      }
    }
  }

  /**
   * Without a surface yet, the preview waits until surfaceCreated sees the started flag.
   */
  public void start() {
    started = true;
    if (surfaceReady) {
      startPreview();
    }
  }

  public void stop() {
    holder = null;
    surfaceReady = false;
    started = false;

    releaseCamera();
  }

  public void startPreview() {
    // Returns quietly while an open is in progress or done, with no surface, or before start().
    if (opening || holder == null || !started) {
      return;
    }

    opening = true;
    try {
      if (camera != null) {
        camera.stopPreview();
        camera.release();
        camera = null;
      }
      // The no-argument open picks the first back camera; any other value is used as a camera
      // index.
      if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
        camera = Camera.open();
      } else {
        camera = Camera.open(cameraId);
      }
      try {
        camera.setPreviewDisplay(holder);
      } catch (IOException e) {
        // 1: preview display could not be set
        if (errorCallback != null) {
          errorCallback.onError(this, 1, 0);
        }
        Log.e(" ", "setPreviewDisplay fail " + e.getMessage());
      }

      Camera.Parameters parameters = camera.getParameters();

      configureParameters(parameters);
      setupCallbackBuffers(parameters);

      camera.setParameters(parameters);
      camera.startPreview();
    } catch (Exception e) {
      e.printStackTrace();
      // 2: camera could not be opened or started
      if (errorCallback != null) {
        errorCallback.onError(this, 2, 0);
      }
      Log.e(" ", "startPreview fail :" + e.getMessage());
    }
  }

  /**
   * release Camera instance
   */
  public void releaseCamera() {
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
    opening = false;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    this.holder = holder;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    this.holder = holder;
    surfaceReady = true;
    if (started && !opening) {
      startPreview();
    }
  }

  /**
   * Clears started as well, so a new surface does not reopen the camera until start() is called
   * again.
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    stop();
  }

  @Override
  public void onPreviewFrame(byte[] bytes, Camera camera) {
    // ignore
  }

  private void setupCallbackBuffers(Camera.Parameters parameters) {
    Camera.Size size = parameters.getPreviewSize();
    if (size != null) {
      PixelFormat pixelFormat = new PixelFormat();
      int format = parameters.getPreviewFormat();
      PixelFormat.getPixelFormatInfo(format, pixelFormat);

      // Bytes per frame from bits per pixel: a 640x480 NV21 preview at 12 bits gives 640*480*12/8
      // = 460800.
      int bufSize = size.width * size.height * pixelFormat.bitsPerPixel / 8;
      try {
        // Three buffers are queued; running out of memory is logged and leaves no frame callback
        // set.
        camera.addCallbackBuffer(new byte[bufSize]);
        camera.addCallbackBuffer(new byte[bufSize]);
        camera.addCallbackBuffer(new byte[bufSize]);
        camera.setPreviewCallbackWithBuffer(this);
      } catch (OutOfMemoryError e) {
        Log.e(" ", "startPreview...setPreviewCallback...", e);
      }
    } else {
      camera.setPreviewCallback(this);
    }
  }

  /**
   * Clearing opening lets startPreview close the current camera and open the new one at once, when
   * started with a surface.
   */
  public void setCameraId(int cameraId) {
    this.cameraId = cameraId;
    opening = false;
    startPreview();
  }

  public int getCameraId() {
    return cameraId;
  }

  public void setTorch(boolean on) {
    if (camera != null) {
      try {
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
      } catch (Exception e) {
        // ignore
      }
    }
  }

  private void configureParameters(Camera.Parameters parameters) {
    List<String> modes = parameters.getSupportedFocusModes();
    if (modes != null) {
      for (String mode : modes) {
        if (mode.contains("continuous-video")) {
          // Continuous focus for recording
          parameters.setFocusMode("continuous-video");
          break;
        }
      }
    }
    camera.setParameters(parameters);
    camera.setDisplayOrientation(90);
  }
}
