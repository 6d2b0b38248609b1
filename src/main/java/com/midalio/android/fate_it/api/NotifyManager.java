/*
 * notify returns early when message notifications are switched off. Otherwise it builds a
 * notification on the chat channel, with sound and vibration each added by its own switch and a
 * content intent to MainActivity. All notifications share PUSH_ID, so a new message replaces the
 * one already shown instead of stacking. getInstance creates the singleton lazily under a lock.
 */
package com.midalio.android.fate_it.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.manager.NotifySettings;
import com.midalio.android.fate_it.ui.MainActivity;

/**
 * System notifications for messages that arrive while the app is in the background, as the
 * notification switches allow. Tapping one opens the main screen with the push action, which
 * cancels it; refresh() clears them all when the main screen starts.
 */
public class NotifyManager {
    private static final String CHANNEL = "chat";
    /**
     * Used for both the notify id and the push_id extra, so refresh cancels the same notification
     * and each new one replaces the last.
     */
    private static final int PUSH_ID = 1;
    private static NotifyManager instance;

    public static synchronized NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager();
        }
        return instance;
    }

    public void notify(Context context, ChatMessage message) {
        if (NotifySettings.isMessageOff()) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on API 26 and later for every message; calling it again with the same id does
            // not create a second channel.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Defaults start empty: with sound on and vibration off, only DEFAULT_SOUND is set.
        int defaults = 0;
        if (!NotifySettings.isSoundOff()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (!NotifySettings.isVibrateOff()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        // SINGLE_TOP sends the push intent to a MainActivity already on top instead of stacking
        // another. NEW_TASK lets the activity start from a context that is not an activity.
        Intent intent = new Intent(context, MainActivity.class)
                .setAction("com.ralrarix.xl.action.push")
                .putExtra("push_msg_type", 1)
                .putExtra("push_id", PUSH_ID)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and updates its extras.
        // FLAG_IMMUTABLE stops others from changing the intent.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getNickName())
                .setContentText("收到一条新消息")
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(PUSH_ID, builder.build());
    }

    /** Clears the message notifications. */
    public void refresh() {
        ((NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(PUSH_ID);
    }
}
