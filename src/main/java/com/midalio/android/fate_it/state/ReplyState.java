/*
 * Process-wide static flag, false until something sets it.
 */
package com.midalio.android.fate_it.state;

/** Whether the chat screen last opened was opened as a reply (its "isReply" extra). */
public class ReplyState {
    public static boolean isReply;
}
