/*
 * Carries a Class, not an Activity, so the event holds no reference to any screen; the field is
 * final and set once.
 */
package com.midalio.android.fate_it.bean;

/** EventBus event asking the screen of the given class to close. */
public class EventCloseActivity {
    private final Class<?> className;

    public EventCloseActivity(Class<?> className) {
        this.className = className;
    }

    public Class<?> getClassName() {
        return className;
    }
}
