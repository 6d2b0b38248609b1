/*
 * Chat list adapter that registers a right-side and a left-side text delegate, each given the same
 * message list the adapter holds.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Context;

import com.midalio.android.fate_it.adapter.recycler.ItemListeners;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.delegate.ChatLeftTextDelegate;
import com.midalio.android.fate_it.delegate.ChatRightTextDelegate;

import java.util.List;

public class ChatMessageAdapter extends ItemListeners<ChatMessage> {

    public ChatMessageAdapter(Context context, List<ChatMessage> objects) {
        super(context, objects);
        this.addItemViewDelegate(new ChatRightTextDelegate(objects));
        this.addItemViewDelegate(new ChatLeftTextDelegate(objects));
    }
}
