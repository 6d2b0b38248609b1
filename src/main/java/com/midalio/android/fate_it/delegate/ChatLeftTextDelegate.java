/*
 * Binds one received chat message into a row with its text and time label; the multi-type adapter
 * uses isForViewType to pick this delegate. The time label compares each message with the previous
 * entry of the list passed in, so that list must be the one the adapter's positions refer to.
 */
package com.midalio.android.fate_it.delegate;

import android.view.View;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.adapter.recycler.ItemListeners;
import com.midalio.android.fate_it.adapter.recycler.ViewHolder;
import com.midalio.android.fate_it.bean.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Chat row of a received message, showing its text and, after a gap, its time.
 */
public class ChatLeftTextDelegate implements ItemListeners.ItemViewDelegate<ChatMessage> {

    private final List<ChatMessage> messages;
    /**
     * Two-digit month and day, then 24-hour time.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    /** messages is the adapter's list. */
    public ChatLeftTextDelegate(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_chat_left;
    }

    @Override
    public boolean isForViewType(ChatMessage item, int position) {
        return !item.isSend();
    }

    @Override
    public void convert(ViewHolder holder, ChatMessage item, int position) {
        // The time shows only when five minutes or more passed since the message before.
        boolean showTime = position == 0
                || item.getSendTime() - messages.get(position - 1).getSendTime() >= 300;
        // The text is always set and only its visibility changes. Seconds are multiplied by 1000
        // as a long because Date takes milliseconds.
        holder.setText(R.id.chat_time, timeFormat.format(new Date(item.getSendTime() * 1000L)));
        holder.getView(R.id.chat_time).setVisibility(showTime ? View.VISIBLE : View.GONE);
        holder.setText(R.id.chat_text, item.getContent());
        // The layout's image view is hidden; a text row shows only the text.
        holder.getView(R.id.chat_image).setVisibility(View.GONE);
    }
}
