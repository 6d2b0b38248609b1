/*
 * Records a take through VideoRecorder and hands it back to the caller. onCreate reads the limits
 * and camera choice from the intent and wires the controls. onStart and onStop start and stop the
 * recorder around the visible lifetime, and onPause drops a take that is still recording. A press
 * calls startRecording, which posts tick to refresh the elapsed-time label. A release, the
 * recorder's max-duration info or the pause path ends the take. stopRecording keeps the clamped
 * length in recordedMs, and deliver later returns it with the output path and a thumbnail.
 */
package com.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.media.video.capture.VideoRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The video capture screen of the action pjc.action.VIDEO_CAPTURE. Holding btn_rec records into
 * VIDEO_OUTPUT_DIR until the button is released or DURATION_LIMIT seconds have passed; a take
 * shorter than MIN_DURATION seconds is dropped. btn_ok returns RESULT_OK with the video's path as
 * data, VIDEO_DURATION (ms) and VIDEO_THUMBNAIL_PATH (a JPEG in VIDEO_THUMBNAIL_OUTPUT_DIR);
 * btn_cancel drops the take. Extra USE_CAMERA_FACING_FRONT starts with the front camera.
 */
public class VideoCaptureActivity extends Activity
        implements CaptureBase.InfoCallback, CaptureBase.ErrorCallback {
    /**
     * Runs tick on the main thread; its callbacks are removed whenever recording stops, so the
     * label stops updating.
     */
    private final Handler handler = new Handler();
    private VideoRecorder recorder;
    private TextView progressText;
    private View recButton, playPage, titleBar, flashButton;
    /**
     * Both are in seconds, from the MIN_DURATION and DURATION_LIMIT extras, with defaults of 1 and
     * 10.
     */
    private int minDuration, durationLimit;
    /**
     * Length in ms of the last kept take, capped at durationLimit seconds; deliver reads it.
     */
    private long recordedMs;
    /**
     * Mirrors the torch state so the flash button can toggle it; it is cleared whenever the camera
     * is switched.
     */
    private boolean torchOn;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Turns the recorder's ms into whole seconds and shows them as mm:ss: 75,400 ms gives
            // 75 s, shown as 01:15. It reposts itself every 200 ms until removeCallbacks stops it.
            long seconds = recorder.getRecordedTime() / 1000;
            progressText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.activity_video_capture);
        Intent in = getIntent();
        minDuration = in.getIntExtra("MIN_DURATION", 1);
        durationLimit = in.getIntExtra("DURATION_LIMIT", 10);
        boolean front = in.getBooleanExtra("USE_CAMERA_FACING_FRONT", false);
        recorder = new VideoRecorder();
        recorder.setOutputPath(in.getStringExtra("VIDEO_OUTPUT_DIR"));
        // The same limit in seconds bounds the recorder, whose max-duration info ends the take
        // through onInfo.
        recorder.setMaxDuration(durationLimit);
        recorder.setInfoCallback(this);
        recorder.setErrorCallback(this);
        if (front) {
            recorder.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        recorder.bindHolder(((SurfaceView) findViewById(R$id.surfaceview)).getHolder());

        progressText = findViewById(R$id.tv_progress);
        recButton = findViewById(R$id.btn_rec);
        playPage = findViewById(R$id.rl_play_page);
        titleBar = findViewById(R$id.rl_video_record_titlebar);
        flashButton = findViewById(R$id.iv_recorder_flash);
        // The torch is on the back camera only.
        flashButton.setEnabled(!front);
        playPage.setVisibility(View.GONE);
        // Recording lasts exactly as long as the press: down starts it, and up or cancel stops it.
        // Returning true keeps the rest of the gesture's events coming to this listener.
        recButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startRecording();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecording();
            }
            return true;
        });
        findViewById(R$id.btn_ok).setOnClickListener(v -> deliver());
        findViewById(R$id.btn_cancel).setOnClickListener(v -> discard());
        // Closes without setting a result, so the caller gets the default canceled result.
        findViewById(R$id.iv_close).setOnClickListener(v -> finish());
        flashButton.setOnClickListener(v -> {
            torchOn = !torchOn;
            recorder.setTorch(torchOn);
            v.setSelected(torchOn);
        });
        findViewById(R$id.iv_recorder_switch_camera).setOnClickListener(v -> {
            // Toggles between front and back. torchOn and the button's selection are cleared, so
            // the next flash tap turns the torch on, and the button is enabled only for the back
            // camera.
            boolean toFront = recorder.getCameraId() != Camera.CameraInfo.CAMERA_FACING_FRONT;
            recorder.setCameraId(toFront ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK);
            torchOn = false;
            flashButton.setSelected(false);
            flashButton.setEnabled(!toFront);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preview starts once the surface exists as well.
        recorder.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A take cut short by leaving the screen is dropped.
        if (recorder.isRecording()) {
            // Unlike stopRecording, there is no minimum-length check and no play page here:
            // discard deletes the partial file.
            handler.removeCallbacks(tick);
            recorder.stopRecording();
            discard();
        }
    }

    @Override
    protected void onStop() {
        // Stops the recorder each time the screen leaves view; onStart starts it again.
        recorder.stop();
        super.onStop();
    }

    private void startRecording() {
        // Ignored while already recording, or while a kept take waits on the play page for ok or
        // cancel, so a second press cannot overwrite that take.
        if (recorder.isRecording() || playPage.getVisibility() == View.VISIBLE) {
            return;
        }
        recorder.startRecording();
        // Checks again after the call, so a start that failed leaves the title bar and the timer
        // as they were.
        if (recorder.isRecording()) {
            titleBar.setVisibility(View.INVISIBLE);
            handler.post(tick);
        }
    }

    private void stopRecording() {
        // Guards against both the touch release and onInfo stopping the same take.
        if (!recorder.isRecording()) {
            return;
        }
        handler.removeCallbacks(tick);
        // Read before stopRecording and capped at the limit: with the default limit of 10, a
        // reading of 10,150 ms is kept as 10,000.
        recordedMs = Math.min(recorder.getRecordedTime(), durationLimit * 1000L);
        recorder.stopRecording();
        titleBar.setVisibility(View.VISIBLE);
        // With the default minimum of 1, a 700 ms take is under 1000 ms, so it is deleted with a
        // toast and the record button stays.
        if (recordedMs < minDuration * 1000L) {
            Toast.makeText(this, R$string.video_record_rec_time_less, Toast.LENGTH_SHORT).show();
            discard();
        } else {
            // A kept take swaps the record button for the play page, which holds ok and cancel.
            recButton.setVisibility(View.GONE);
            playPage.setVisibility(View.VISIBLE);
        }
    }

    /** Deletes the take and goes back to recording. */
    private void discard() {
        // The result of delete is ignored, so a file that is already gone changes nothing.
        new File(recorder.getOutputPath()).delete();
        playPage.setVisibility(View.GONE);
        recButton.setVisibility(View.VISIBLE);
        progressText.setText("");
    }

    private void deliver() {
        String path = recorder.getOutputPath();
        Intent data = new Intent();
        // The caller reads the data's string form as the file path.
        data.setData(Uri.parse(path));
        data.putExtra("VIDEO_DURATION", recordedMs);
        // Null when no frame could be saved.
        data.putExtra("VIDEO_THUMBNAIL_PATH", saveThumbnail(path));
        setResult(RESULT_OK, data);
        finish();
    }

    /** A frame of the video as a JPEG in VIDEO_THUMBNAIL_OUTPUT_DIR; null when none can be made. */
    private String saveThumbnail(String videoPath) {
        // MINI_KIND asks the platform for a reduced-size frame; a null result means no frame could
        // be taken from the file.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        // The JPEG keeps the video's file name with .mp4 replaced by .jpg, so a.mp4 becomes a.jpg
        // inside the directory from the VIDEO_THUMBNAIL_OUTPUT_DIR extra.
        File file = new File(getIntent().getStringExtra("VIDEO_THUMBNAIL_OUTPUT_DIR"),
                new File(videoPath).getName().replace(".mp4", ".jpg"));
        // Creates the directory if it is absent. The result is not checked; a failure shows up as
        // an IOException from the stream, which returns null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 80 out of 100; try-with-resources closes the stream on both the return
            // and the catch path.
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onInfo(CaptureBase source, int what, int extra) {
        // Only the max-duration info is handled, and it ends the take through the same
        // stopRecording as a release.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
        }
    }

    @Override
    public void onError(CaptureBase source, int what, int extra) {
        // 2: the camera could not be opened or started
        if (what == 2) {
            // Closes the screen, since nothing can be recorded without a camera.
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
