/*
 * End-to-end Robolectric test of a video take started from the chat screen. A chat click opens
 * VideoCaptureActivity, and the test fakes a front camera and the recorded file. It holds the
 * record button past one second, fires the recorder's max-duration event and confirms the take.
 * The result is then fed back so the chat sends a video message through the stub server. The last
 * part switches to the back camera and destroys the surface during a second take, with no asserts
 * after it.
 */
package com.media;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.media.video.capture.VideoRecorder;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.ui.ChatActivity;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureActivityTest {

    @Test
    public void recordsUntilTheLimitAndTheChatSendsTheVideo() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, because this test never answers a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two users on the stub server: the logged-in one with gender "2", and the chat partner
        // with gender "1", whose uid the chat intent carries.
        TestSupport.login("2");
        UserBean other = TestSupport.register("1");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("uid", Long.parseLong(other.getUid())).putExtra("nickname", "对方")).setup().get();
        // The click on sm must start, for a result, an intent that resolves to
        // VideoCaptureActivity. That same intent is reused to build the capture activity and as
        // the request passed to receiveResult.
        chat.findViewById(R.id.sm).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(VideoCaptureActivity.class.getName(),
                app.getPackageManager().resolveActivity(capture, 0).activityInfo.name);

        // the device: a front camera with a 480p profile
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 1 is registered as front-facing, and the opened-camera assert below expects id
        // 1.
        ShadowCamera.addCameraInfo(1, front);
        CamcorderProfile profile = ShadowCamcorderProfile.createProfile(10, 1, 2, 2, 30, 1000000, 640, 480, 3, 1, 64000, 44100);
        // The profile is registered only for camera 1 under QUALITY_TIME_LAPSE_480P; camera 0 gets
        // one later, under QUALITY_HIGH only.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_TIME_LAPSE_480P, profile);
        VideoCaptureActivity activity = Robolectric.buildActivity(VideoCaptureActivity.class, new Intent(capture)).setup().get();
        // Robolectric never creates the surface, so each callback registered on the fake holder is
        // told surfaceCreated by hand before the camera-open check.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R$id.surfaceview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // A lone ACTION_DOWN with no ACTION_UP starts the take and leaves it running, which the
        // STATE_RECORDING assert checks.
        activity.findViewById(R$id.btn_rec).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The activity's and the VideoRecorder's recorder objects are private fields, both read by
        // reflection under the name "recorder"; renaming either field breaks this test.
        VideoRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "recorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        // 10_000 ms is the limit the activity hands MediaRecorder, and the duration check further
        // down expects a take shorter than that.
        assertEquals(10_000, shadowRecorder.getMaxDuration());
        String path = shadowRecorder.getOutputPath();
        // The output file must lie under the capture intent's VIDEO_OUTPUT_DIR extra and end in
        // .mp4.
        assertTrue(path, path.startsWith(capture.getStringExtra("VIDEO_OUTPUT_DIR")) && path.endsWith(".mp4"));
        // what the device's recorder and decoder make of the take
        Files.write(Paths.get(path), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(path, 500_000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // the recorder times the take by the wall clock, and a take under MIN_DURATION (1 s) is dropped
        Thread.sleep(1000);
        // A real one-second sleep followed by 200 ms of main-looper time lets the progress text
        // reach at least 00:01. The pattern accepts anything from 00:01 to 00:09.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(((TextView) activity.findViewById(R$id.tv_progress)).getText().toString().matches("00:0[1-9]"));

        // the recorder reports the limit it was given
        shadowRecorder.getInfoListener().onInfo(mediaRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R$id.rl_play_page).getVisibility());
        // Confirming must give RESULT_OK with the file path as data, VIDEO_DURATION in ms from
        // 1000 to 9999, and a non-empty thumbnail file at VIDEO_THUMBNAIL_PATH.
        activity.findViewById(R$id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(path, result.getData().toString());
        long ms = result.getLongExtra("VIDEO_DURATION", 0);
        assertTrue(String.valueOf(ms), ms >= 1000 && ms < 10_000);
        assertTrue(new File(result.getStringExtra("VIDEO_THUMBNAIL_PATH")).length() > 0);

        // Hands the capture result to the chat. The upload and send that follow are asynchronous,
        // so the test waits until a TYPE_VIDEO message appears.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, result);
        waitFor(() -> {
            for (ChatMessage message : ChatManager.getInstance().getMessages()) {
                if (message.getMsgType() == ChatManager.TYPE_VIDEO) return true;
            }
            return false;
        });
        // If several video messages exist, the last one wins. Its content is JSON whose duration
        // is whole seconds by integer division; for example, 1500 ms gives 1.
        JSONObject sent = null;
        for (ChatMessage message : ChatManager.getInstance().getMessages()) {
            if (message.getMsgType() == ChatManager.TYPE_VIDEO) sent = new JSONObject(message.getContent());
        }
        assertEquals(ms / 1000, sent.getInt("duration"));
        // Both URLs must point at the stub server on loopback, which shows the file and the
        // thumbnail were uploaded there.
        assertTrue(sent.getString("url").startsWith("http://127.0.0.1:"));
        assertTrue(sent.getString("thumbnail").startsWith("http://127.0.0.1:"));

        // the back camera has no time-lapse profile; the surface goes while a take runs
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, profile);
        // Camera 0 has no QUALITY_TIME_LAPSE_480P profile, only QUALITY_HIGH. This part's only
        // check is that the switch and the calls after it complete without throwing.
        activity.findViewById(R$id.iv_recorder_switch_camera).performClick();
        recorder.startRecording();
        // surfaceDestroyed arrives while a take is running, and stopRecording follows on the same
        // recorder object.
        recorder.surfaceDestroyed(holder);
        recorder.stopRecording();
    }
}
