/*
 * Shows an incoming voice or video chat invite full screen, even over the lock screen, plays a
 * ringtone, and lets the user hang up or answer. onCreate binds the views and calls initData,
 * which reads the EventInvite from the "msg" extra, loads its pictures, starts the ring and wires
 * both buttons. Answering goes through requestCall to the server, and the response goes to
 * checkAndStartCall, which loads the account and either opens VideoChatViewActivity or shows a
 * top-up dialog. The app status is set to 6 while this screen is up and back to 0 in onDestroy.
 */
package com.midalio.android.fate_it.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chatservice.android.push.CallType;
import com.ralrarix.xl.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.bean.Acount;
import com.midalio.android.fate_it.bean.EventInvite;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.custom.RoundedCornersTransformation;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.AccountCallback;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.LoadingHelper;

import java.util.HashMap;

public class InviteActivity extends Activity {
    @Bind(R.id.k7)
    ImageView imgBg;
    @Bind(R.id.la)
    ImageView imgHead;
    @Bind(R.id.a73)
    TextView tvName;
    @Bind(R.id.a_0)
    TextView tvType;//语音或视频
    @Bind(R.id.a__)
    TextView tvWait;
    @Bind(R.id.l8)
    ImageView imgHangUp;
    @Bind(R.id.k5)
    ImageView imgAns;
    /**
     * Null when the intent carries no "msg" extra; the picture and text setup and the answer
     * button all check for that.
     */
    private EventInvite eventInvite;
    private MediaPlayer mediaPlayer;
    /**
     * Counts replays of the ring; the completion listener restarts playback only while this is 0,
     * so the ring plays at most twice.
     */
    private int playCount;
    /**
     * Both this and rules are filled in by checkAndStartCall from the loaded account, so the fee
     * getters can only be used after that.
     */
    private int coinBalance;
    private Acount.Rules rules;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Hides the status bar so the invite covers the whole screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 锁屏时也显示邀请界面，并点亮屏幕、保持常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.aj);
        ButterKnife.bind(this);
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the status 6 set in initData.
        App.getInstance().setStatus(0);
        ButterKnife.unbind(this);
        // Releases the ringtone player, which may still be playing if the screen closes another
        // way.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Back is ignored, so the screen closes only through hang up, answer, or a started call.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onPause(){
        // Hides the progress dialog from requestCall so it does not stay over whatever screen
        // comes next.
        LoadingHelper.getInstance().dismiss();
        super.onPause();
    }

    /**
     * Hides the progress dialog first; the pay and cancel callbacks do nothing, so the invite
     * screen stays open behind the dialog.
     */
    private void showInsufficientCoinDialog() {
        LoadingHelper.getInstance().dismiss();
        ChargeDialog dialog = new ChargeDialog(this,this,"Y币不足(聊天，送礼物等都需要Y币奥)");
        dialog.setListener(new ChargeDialog.ChargeListener() {
            @Override
            public void onPay(int coin,String googleId) {

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    protected void initData(Bundle savedInstanceState) {
        App.getInstance().setStatus(6);
        eventInvite = (EventInvite) getIntent().getSerializableExtra("msg");
        if (eventInvite != null) {
            RequestCreator requestCreator = Picasso.get()
                    .load(eventInvite.getPhoto());
            // Skips both reading from and writing to Picasso's memory cache, and decodes at 2
            // bytes per pixel, to keep the full-screen photo out of memory.
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            requestCreator.config(Bitmap.Config.RGB_565);
            requestCreator.into(imgBg);
            RequestCreator rc = Picasso.get()
                    .load(eventInvite.getAvatar());
            rc.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            // Rounds the avatar's corners with a radius of 20.
            rc.transform(new RoundedCornersTransformation(20));
            rc.config(Bitmap.Config.RGB_565);
            rc.into(imgHead);
            tvName.setText(eventInvite.getName());
            // A msgType of 13 shows the video text, and any other value shows the voice text.
            tvType.setText(eventInvite.getMsgType() == 13 ? "邀请你视频聊天" : "邀请你语音聊天");
        }
        // MediaPlayer.create returns a prepared player, so start can follow it directly; an
        // IllegalStateException is only logged.
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(this, R.raw.ring);
                mediaPlayer.start();
            } else {
                mediaPlayer.reset();
                mediaPlayer  = MediaPlayer.create(this, R.raw.ring);
                mediaPlayer.start();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // First completion: playCount is 0, so the ring restarts and playCount becomes 1. Second
        // completion: nothing happens and the ring stays silent.
        mediaPlayer.setOnCompletionListener(mp -> {
            try {
                if(playCount ==0) {
                    mediaPlayer.start();
                    playCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Stops the ring with reset only if it is playing, then closes; the player itself is
        // released in onDestroy.
        imgHangUp.setOnClickListener(v ->{
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                     mediaPlayer.reset();
                }
            }
            InviteActivity.this.finish();
        });
        // A video invite (13) maps to call type 1 and anything else to 0, matching the starType
        // branches in checkAndStartCall; the server is asked with the invite's own type (voice
        // 12). Without an invite there is nothing to answer, so the screen closes.
        imgAns.setOnClickListener(v -> {

            // Silences the ring before the server request starts.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                }
            }
            if (eventInvite == null) {
                finish();
            } else if (eventInvite.getMsgType() == 13) {
                requestCall(1, 13, eventInvite.getUid());
            } else {
                requestCall(0, 12, eventInvite.getUid());
            }
        });
    }

    /**
     * Reads the voice call price from rules, which is null until checkAndStartCall has loaded the
     * account.
     */
    private int getVoiceCallFee(){
        return rules.subYNumber(CallType.VOICE_CALL);
    }

    /**
     * Shows a progress dialog and asks the server to start a call from the current user to
     * otherUid. On success, the response string and the same callType go to checkAndStartCall. On
     * failure, the dialog is hidden and the server's message is shown.
     */
    private void requestCall(int callType, int msgType, String otherUid) {
        LoadingHelper.getInstance().show(this,"正在启动通话······");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("otheruid", otherUid);
        params.put("type", "" + msgType);
        ApiClient.startCall(params, new ResponseCallback<String>() {
            @Override
            public void onAsyncResponse(String response) {

            }

            @Override
            public void onResponse(String response) {
                checkAndStartCall(callType,otherUid,response);
            }

            @Override
            public void onFailure(String code, String message) {
                LoadingHelper.getInstance().dismiss();
                ToastUtil.show(message);
            }
        });
    }

    /**
     * Reloads the account for uid and checks the balance against the fee rules before opening the
     * chat screen. The response from requestCall is passed on as the "call" extra. getYcoin must
     * hold a decimal integer, because Integer.parseInt throws on anything else.
     */
    public void checkAndStartCall(int starType, String uid, String call) {
        UserManager mgr = UserManager.getInstance();
        mgr.loadAccount(new AccountCallback() {
            @Override
            public void onSuccess(Acount acount) {
                coinBalance = Integer.parseInt(acount.getYcoin());
                rules = acount.getFeeRulers();
                // Voice: with a balance of 10 and a fee of 20, the top-up dialog shows and this
                // screen stays open. With enough coins, the chat screen opens with type 3.
                if (starType == 0) {
                    if (coinBalance < getVoiceCallFee()) {
                        showInsufficientCoinDialog();
                        return;
                    } else {
                        Intent gIntent = new Intent(InviteActivity.this, VideoChatViewActivity.class);
                        gIntent.putExtra("uid", uid);//主叫是要被叫方的uid
                        gIntent.putExtra("name",eventInvite.getName());
                        gIntent.putExtra("call", call);
                        gIntent.putExtra("type", 3);
                        InviteActivity.this.startActivity(gIntent);
                    }
                } else if (starType == 1){
                    // Video is refused only when the balance is below the fee and the user has no
                    // free video. For example, a balance of 0 with getFreeVideo() equal to 1 still
                    // starts the call, with type 4.
                    if (coinBalance < getVideoCallFee()&&mgr.getUser().getFreeVideo() == 0) {
                        showInsufficientCoinDialog();
                        return;
                    } else {
                        Intent gIntent = new Intent(InviteActivity.this, VideoChatViewActivity.class);
                        gIntent.putExtra("uid", uid);//主叫是要被叫方的uid
                        gIntent.putExtra("name",eventInvite.getName());
                        gIntent.putExtra("call", call);
                        gIntent.putExtra("type", 4);
                        InviteActivity.this.startActivity(gIntent);
                    }
                }
                // Reached only after a call screen was started; the refused branches return
                // earlier and keep the invite open.
                InviteActivity.this.finish();
            }

            @Override
            public void onFailure(String code, String message) {
                // An account load failure only hides the progress dialog, with no message, and the
                // invite stays open.
                LoadingHelper.getInstance().dismiss();
            }
        }, uid);
    }

    /**
     * Reads the video call price from the same rules as the voice fee.
     */
    private int getVideoCallFee(){
        return rules.subYNumber(CallType.VIDEO_CALL);
    }
}
