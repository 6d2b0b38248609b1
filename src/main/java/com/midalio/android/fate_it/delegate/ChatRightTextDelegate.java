/*
 * Reuses the received-message row's binding, including the five-minute time rule over the same
 * list, but with the right-hand layout and only for messages the user sent.
 */
package com.midalio.android.fate_it.delegate;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.bean.ChatMessage;

import java.util.List;

/**
 * Chat row of a sent message: the received row's text and time, on the right.
 */
public class ChatRightTextDelegate extends ChatLeftTextDelegate {

    /** messages is the adapter's list. */
    public ChatRightTextDelegate(List<ChatMessage> messages) {
        super(messages);
    }

    /**
     * The inherited convert looks up chat_time, chat_text and chat_image, so this layout must
     * contain the same ids.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_chat_right;
    }

    @Override
    public boolean isForViewType(ChatMessage item, int position) {
        return item.isSend();
    }
}
