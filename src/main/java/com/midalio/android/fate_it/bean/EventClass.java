/*
 * Serves only as a namespace for nested event types; a FreePhotoEvent is made with a position and
 * read back unchanged.
 */
package com.midalio.android.fate_it.bean;

/** EventBus events about photos. */
public class EventClass {

    /** Posted when the photo at {@code position} has been unlocked. */
    public static class FreePhotoEvent {
        /**
         * Final, so the position cannot change between posting and handling.
         */
        private final int position;

        public FreePhotoEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
