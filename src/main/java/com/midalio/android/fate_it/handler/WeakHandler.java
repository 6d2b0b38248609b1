/*
 * Delivers messages on the main thread to a listener held through a weak reference. Once the
 * listener is collected, messages are dropped silently, so callers must keep their own strong
 * reference.
 */
package com.midalio.android.fate_it.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its target weakly, so pending messages do not keep a closed
 * screen alive; messages go to the target's handleMessage while it exists.
 */
public class WeakHandler<T extends MessageListener> extends Handler {
    private final WeakReference<T> target;

    public WeakHandler(T target) {
        // Bound to the main looper, so handleMessage runs on the main thread whichever thread
        // created the handler.
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        T listener = target.get();
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }
}
