/*
 * Drives a MediaRecorder from the button's touch stream. DOWN may start a recording, MOVE updates
 * the cancel flag and label, UP sends or discards depending on that flag, and CANCEL always
 * discards. The recorder field doubles as the recording-in-progress state, so every later step
 * does nothing when DOWN started no recording. Files go to a voice folder in the cache directory.
 */
package com.midalio.android.fate_it.ui.custom;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.midalio.android.fate_it.utils.VoiceCheckable;

import java.io.File;

/**
 * Hold-to-talk button. Pressing it asks the host screen (a VoiceCheckable) whether a voice
 * message may be recorded, then records with MediaRecorder to a new file; releasing it hands
 * the length and path to the AudioFinishListener. Sliding the finger up off the button and
 * releasing cancels; recordings under one second are dropped.
 */
public class AudioRecorderButton extends Button {

    /** Receives a finished recording. */
    public interface AudioFinishListener {
        void sendVoiceMessage(float seconds, String path);
    }

    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";
    private static final String TEXT_CANCEL = "松开手指，取消发送";

    private AudioFinishListener listener;
    private MediaRecorder recorder;
    private File outputFile;
    private long startTime;
    private boolean cancel;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(TEXT_NORMAL);
    }

    public void setAudioFinishRecorderListener(AudioFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Context host = getContext();
                // When the host is not a VoiceCheckable or refuses, no recorder is made; the event
                // is still consumed so the later MOVE and UP reach this view and are ignored.
                if (host instanceof VoiceCheckable && ((VoiceCheckable) host).canRecordVoice()) {
                    startRecording();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // Cancel zone is more than one button height above the top, or past either
                    // side. Example: with height 100, y = -150 cancels and y = -50 keeps
                    // recording. Moving back into range clears the flag.
                    cancel = event.getY() < -getHeight() || event.getX() < 0 || event.getX() > getWidth();
                    setText(cancel ? TEXT_CANCEL : TEXT_RECORDING);
                }
                return true;
            case MotionEvent.ACTION_UP:
                finishRecording(!cancel);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishRecording(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecording() {
        File dir = new File(getContext().getCacheDir(), "voice");
        dir.mkdirs();
        outputFile = new File(dir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On any setup failure the half-made recorder is freed and the empty file removed,
            // leaving recorder null so the rest of the gesture does nothing.
            release();
            outputFile.delete();
            ToastUtil.show("录音失败");
            return;
        }
        // startTime and cancel are reset only once recording has really started; they feed the
        // length check and the send decision.
        startTime = System.currentTimeMillis();
        cancel = false;
        setPressed(true);
        setText(TEXT_RECORDING);
    }

    /** Stops a running recording; it is sent when send is set and it lasted a second or more. */
    private void finishRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        // Length is taken from wall-clock time before stopping: 800 ms gives 0.8 and is dropped
        // with a toast, while 2500 ms gives 2.5 and is sent.
        float seconds = (System.currentTimeMillis() - startTime) / 1000f;
        release();
        setPressed(false);
        setText(TEXT_NORMAL);
        if (send && seconds < 1f) {
            ToastUtil.show("录音时间过短");
            send = false;
        }
        // A sent file is kept for the listener; with send set but no listener the file is also
        // kept; every unsent recording is deleted.
        if (send && listener != null) {
            listener.sendVoiceMessage(seconds, outputFile.getAbsolutePath());
        } else if (!send) {
            outputFile.delete();
        }
    }

    /** Stops and frees the recorder, if one is running. */
    public void release() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stop() throws when nothing was recorded yet; the file is then unusable anyway.
        }
        recorder.release();
        recorder = null;
    }
}
