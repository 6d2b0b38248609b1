/*
 * Generic event made of a type code from the constants and an untyped payload, so a subscriber
 * checks getType and then casts getObj to the type that code carries.
 */
package com.midalio.android.fate_it.bean;

/** A typed EventBus event carrying one object; the constants name the types. */
public class EventType {
    public static final int EVENT_NOTYFY_TYPE = 1;
    public static final int EVENT_SHOW_VIP_DIALOG = 2;
    public static final int GIFT_ANIMATION = 3;
    public static final int SEND_GIFT_DATA = 4;

    /**
     * Typed as Object, so the payload's real type is known only from type, and a wrong cast fails
     * at run time.
     */
    private final Object obj;
    private final int type;

    public EventType(Object obj, int type) {
        this.obj = obj;
        this.type = type;
    }

    public Object getObj() {
        return obj;
    }

    public int getType() {
        return type;
    }
}
