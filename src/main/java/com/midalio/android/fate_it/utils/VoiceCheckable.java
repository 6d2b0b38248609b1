/*
 * One boolean query; a false answer carries no reason for the caller.
 */
package com.midalio.android.fate_it.utils;

/** A screen that decides whether voice recording may start (permission, VIP, balance). */
public interface VoiceCheckable {
    boolean canRecordVoice();
}
