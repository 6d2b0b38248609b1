/*
 * Lets a WeakHandler pass each message to an object it holds only weakly.
 */
package com.midalio.android.fate_it.handler;

import android.os.Message;

/** Receives the messages of a WeakHandler. */
public interface MessageListener {
    void handleMessage(Message msg);
}
