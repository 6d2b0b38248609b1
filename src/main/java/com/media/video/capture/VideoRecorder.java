/*
 * Records camera output to an MP4 file on top of the preview: startRecording hands the unlocked
 * camera to a MediaRecorder set up from the best camcorder profile, and stopRecording stops it and
 * locks the camera back. A VideoFile from setOutputPath supplies the path, start time and limit
 * and must hold a directory before recording. The recording flag keeps stopRecording from running
 * twice, and reaching the limit goes to the info callback.
 */
package com.media.video.capture;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;

import com.media.video.output.VideoFile;

import java.io.File;

public class VideoRecorder extends CameraPreview
    implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
  private final static String TAG = VideoRecorder.class.getSimpleName();

  private VideoFile videoFile;

  private boolean recording = false;
  private MediaRecorder recorder;

  @Override
  public void onError(MediaRecorder mediaRecorder, int what, int extra) {

  }

  /**
   * Picks the first available time-lapse profile: 1080P, then 720P, then 480P, else the high
   * quality profile, which every camera has.
   */
  private CamcorderProfile selectProfile() {
    int[] qualities =
        new int[] { CamcorderProfile.QUALITY_TIME_LAPSE_1080P, CamcorderProfile.QUALITY_TIME_LAPSE_720P,
            CamcorderProfile.QUALITY_TIME_LAPSE_480P, CamcorderProfile.QUALITY_HIGH };
    CamcorderProfile profile = null;
    for (int q : qualities) {
      profile = getProfile(q);
      if (profile != null) {
        break;
      }
    }

    return profile;
  }

  public void setOutputPath(String outputPath) {
    if (videoFile == null) {
      videoFile = new VideoFile(outputPath);
    } else {
      videoFile.setDir(outputPath);
    }
  }

  public void setMaxDuration(int maxDuration) {
    if (videoFile == null) {
      videoFile = new VideoFile();
    }
    videoFile.setMaxDuration(maxDuration);
  }

  @Override
  public void stop() {
    // A take still running is stopped while the camera and recorder are still there.
    stopRecording();
    super.stop();
    if (recorder != null) {
      try {
        recorder.release();
      } catch (IllegalStateException ise) {
        Log.w(TAG, "stopRecord", ise);
      } catch (Exception e) {
        Log.w(TAG, "stopRecord", e);
      }
      recorder.setOnInfoListener(null);
      recorder.setOnErrorListener(null);
    }
    recorder = null;
  }

  public String getOutputPath() {
    return videoFile == null ? null : videoFile.getPath();
  }

  /**
   * Milliseconds since the last start; it keeps growing after stopRecording, since only the start
   * time is stored.
   */
  public long getRecordedTime() {
    if (videoFile == null) {
      return 0;
    }
    return System.currentTimeMillis() - videoFile.getStartTime();
  }

  public boolean isRecording() {
    return recording;
  }

  public VideoFile startRecording() {
    // The recorder is reused across takes; reset returns it to the idle state for new settings.
    if (recorder == null) {
      recorder = new MediaRecorder();
      recorder.setOnErrorListener(this);
    } else {
      recorder.reset();
    }

    if (camera != null) {
      // The camera must be unlocked before the recorder can use it; stopRecording locks it back.
      camera.unlock();
      recorder.setCamera(camera);
    } else {
      camera = Camera.open();
      camera.unlock();
      recorder.setCamera(camera);
    }

    // Needs the preview's surface, so holder must be set by the time recording starts.
    recorder.setPreviewDisplay(holder.getSurface());
    recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

    // Sources come before the output format, encoders and sizes after it, the order MediaRecorder
    // requires.
    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    CamcorderProfile profile = selectProfile();
    recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
    recorder.setAudioEncodingBitRate(44100);
    int videoBitRate = profile.videoBitRate;
    // Caps the bitrate at 1024*2*1024 = 2,097,152 bits per second; a profile rate of 17,000,000 is
    // lowered to that, while 1,500,000 stays.
    if (videoBitRate > 1024 * 2 * 1024) {
      videoBitRate = 1024 * 2 * 1024;
    }
    recorder.setVideoEncodingBitRate(videoBitRate);
    recorder.setVideoFrameRate(profile.videoFrameRate);

    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

    boolean front = getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT;
    // Front camera gets 270 degrees, any other 90, stored in the file as a rotation hint for
    // players.
    recorder.setOrientationHint(front ? 270 : 90);
    // Set before getPath, because a file name not yet cached is built from this start time.
    videoFile.setStartTime(System.currentTimeMillis());
    String path = videoFile.getPath();

    File outFile = new File(path);
    File outDir = outFile.getParentFile();
    if (!outDir.exists()) {
      outDir.mkdirs();
    }

    recorder.setOutputFile(path);
    // The stored limit is multiplied by 1000 into milliseconds; the 10*1000 default from
    // VideoFile(String) becomes 10,000,000 ms.
    recorder.setMaxDuration(videoFile.getMaxDuration() * 1000);
    recorder.setOnInfoListener(this);

    try {
      recorder.prepare();
      recorder.start();

      setRecording(true);
    } catch (Exception e) {
      // The recorder lets go of the camera, which goes back to this process; no file is returned.
      recorder.reset();
      camera.lock();
      return null;
    }
    return videoFile;
  }

  /**
   * stop recording
   */
  public void stopRecording() {
    if (!isRecording()) {
      return;
    }
    setRecording(false);

    if (recorder != null) {
      recorder.setOnErrorListener(null);
      recorder.setPreviewDisplay(null);

      try {
        // stop throws when too little was captured; that is ignored and the camera is still locked
        // back below.
        recorder.stop();
      } catch (Exception e) {
        // ignore
      }
    }
    camera.lock();

    videoFile.setTimestamp(System.currentTimeMillis());
  }

  @Override
  public void onInfo(MediaRecorder mr, int what, int extra) {
    // Only the duration limit is forwarded, with extra 0; the recording flag stays true until
    // stopRecording is called.
    if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
      if (infoCallback != null) {
        infoCallback.onInfo(this, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
      }
    }
  }

  private void setRecording(boolean recording) {
    this.recording = recording;
  }

  /**
   * Unsupported qualities throw, which becomes null so selectProfile moves on to the next one.
   */
  private CamcorderProfile getProfile(int quality) {

    try {
      return CamcorderProfile.get(getCameraId(), quality);
    } catch (Exception e) {
      // ignore
    }

    return null;
  }
}
