/*
 * getView picks the left or right layout from the send flag, decides whether to show the time, and
 * resets the recycled row. It then fills the row by message type, from the parsed JSON content or
 * from the VideoMessage and GiftMessage parsers. Taps that need another screen go to the
 * ItemClickListener. Voice playback uses a single MediaPlayer kept in the adapter, which release
 * stops. The list given to setMessages is shared with the caller, and addMessage skips a message
 * the list already contains.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.chat.message.GiftMessage;
import com.midalio.android.fate_it.chat.message.VideoMessage;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of one conversation: text, image, voice, video and gift messages, sent ones on the right
 * and received ones on the left. Image, voice and video contents are JSON with "url" (images also
 * "secure", voice and video "duration", video "thumbnail"). A received secure image stays locked
 * and its tap goes to onPrivateImageClick; other images open in a viewer, videos go to
 * onVideoClick and voice messages play here. Received videos show a lock for users without VIP.
 */
public class ChatMessageAdapter2 extends BaseAdapter {

    /** Taps the chat screen handles. */
    public interface ItemClickListener {
        void onPrivateImageClick(View view, ChatMessage msg);

        void onOpenIntent(View view, ChatMessage msg, Intent intent);

        void onVideoClick(View view, ChatMessage msg, VideoMessage video);
    }

    /**
     * Codes compared with getMsgType; any other code shows the upgrade text.
     */
    private static final int TYPE_TEXT = 1, TYPE_IMAGE = 2, TYPE_VOICE = 3, TYPE_VIDEO = 4, TYPE_GIFT = 7;

    /**
     * Formats send times as month-day hour:minute. Send times are in seconds and are multiplied by
     * 1000 before formatting.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    private List<ChatMessage> messages = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * At most one player exists at a time; play replaces it and release clears it.
     */
    private MediaPlayer player;

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Shows this list itself; later changes to it show after notifyDataSetChanged. */
    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages != null ? messages : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addMessage(ChatMessage message) {
        // Duplicates are found with equals on ChatMessage; the list is refreshed either way.
        if (!messages.contains(message)) {
            messages.add(message);
        }
        notifyDataSetChanged();
    }

    /** Stops any voice message that is playing. */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two row kinds, received (0) and sent (1), match the two layouts, so a recycled
        // convertView always has the layout for the right side.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isSend() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage msg = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    msg.isSend() ? R.layout.item_chat_right : R.layout.item_chat_left, parent, false);
        }
        TextView timeView = convertView.findViewById(R.id.chat_time);
        TextView textView = convertView.findViewById(R.id.chat_text);
        ImageView imageView = convertView.findViewById(R.id.chat_image);
        // The time shows only when five minutes or more passed since the message before.
        boolean showTime = position == 0
                || msg.getSendTime() - getItem(position - 1).getSendTime() >= 300;
        // Times are in seconds: for sends at 1000 and 1200 the gap is 200 s, under 300, so the
        // second row hides its time.
        timeView.setText(timeFormat.format(new Date(msg.getSendTime() * 1000L)));
        timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
        // Visibility and listeners are reset because a recycled row may still carry the previous
        // message's image or click handler.
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        textView.setOnClickListener(null);
        imageView.setOnClickListener(null);

        // Malformed or null content gives an empty object, so the opt reads below fall back to
        // their defaults instead of throwing.
        JSONObject content = parse(msg.getContent());
        switch (msg.getMsgType()) {
            case TYPE_IMAGE:
                bindImage(msg, content, textView, imageView);
                break;
            case TYPE_VOICE:
                // Shows a play mark and the duration from the JSON: a duration of 12 shows as ▶
                // 12″.
                textView.setText("\u25B6 " + content.optInt("duration") + "\u2033");
                textView.setOnClickListener(v -> play(content.optString("url")));
                break;
            case TYPE_VIDEO:
                VideoMessage video = VideoMessage.parse(msg.getContent());
                // A video that cannot be parsed shows only a plain label, with no thumbnail and no
                // tap.
                if (video == null) {
                    textView.setText("[视频]");
                    break;
                }
                // A received video counts as locked when the VIP level is zero or below. This
                // changes only the label's mark; the tap still goes to onVideoClick with the
                // parsed message.
                boolean locked = !msg.isSend() && UserManager.getInstance().getVipLevel() <= 0;
                textView.setText((locked ? "\uD83D\uDD12 " : "\u25B6 ") + "视频 " + video.getDuration() + "\u2033");
                loadInto(imageView, video.getThumbnail());
                // The thumbnail and the label share one listener, so either of them opens the
                // video.
                View.OnClickListener open = v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onVideoClick(v, msg, video);
                    }
                };
                imageView.setOnClickListener(open);
                textView.setOnClickListener(open);
                break;
            case TYPE_GIFT:
                GiftMessage gift = GiftMessage.parse(msg.getContent());
                textView.setText(gift != null ? "[礼物] " + gift.getGift().getName() : "[礼物]");
                if (gift != null) {
                    loadInto(imageView, gift.getGift().getImg());
                }
                break;
            case TYPE_TEXT:
                textView.setText(msg.getContent());
                break;
            default:
                textView.setText("当前版本不支持此消息，请升级");
                break;
        }
        return convertView;
    }

    private void bindImage(ChatMessage msg, JSONObject content, TextView textView, ImageView imageView) {
        String url = content.optString("url");
        // Locked only for received messages; the sender sees their own secure image normally.
        if (!msg.isSend() && content.optBoolean("secure")) {
            textView.setText("私密照片，点击查看");
            imageView.setVisibility(View.VISIBLE);
            // A locked image shows a fixed drawable, and its url is not loaded.
            imageView.setImageResource(R.drawable.nv);
            View.OnClickListener unlock = v -> {
                if (itemClickListener != null) {
                    itemClickListener.onPrivateImageClick(v, msg);
                }
            };
            imageView.setOnClickListener(unlock);
            textView.setOnClickListener(unlock);
            return;
        }
        // Unlocked images show only the picture, with the text view hidden.
        textView.setVisibility(View.GONE);
        loadInto(imageView, url);
        imageView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The adapter builds the viewer intent, and the listener decides whether to start
                // it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "image/*");
                itemClickListener.onOpenIntent(v, msg, intent);
            }
        });
    }

    private static void loadInto(ImageView imageView, String url) {
        imageView.setVisibility(View.VISIBLE);
        // A null or empty url shows the same drawable that Picasso uses when a load fails.
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(R.drawable.t_);
            return;
        }
        // RGB_565 uses half the memory per pixel of ARGB_8888 and drops alpha.
        Picasso.get().load(url).config(Bitmap.Config.RGB_565).error(R.drawable.t_).into(imageView);
    }

    private static JSONObject parse(String content) {
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Plays one voice message, stopping the one before. */
    private void play(String url) {
        // Releasing first means starting a new voice message stops the one playing.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            // Playback starts once the asynchronous prepare finishes, and the player releases
            // itself on completion.
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> release());
            player.prepareAsync();
        } catch (Exception e) {
            // A bad data source releases the player, so nothing plays and no error is shown.
            release();
        }
    }
}
