/*
 * Read-only answer pairing the stored ChatMessage with the Y coins the send cost; they are null
 * and 0 when absent.
 */
package com.midalio.android.fate_it.bean;

/** The server's answer to a sent message: the stored message and the Y coins it cost. */
public class ChatMessageResponse {
    private ChatMessage chatMessage;
    private int yCoin;

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public int getYCoin() {
        return yCoin;
    }
}
