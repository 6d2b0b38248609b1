/*
 * Only the URL differs from WebActivity; it is built from the app server, not taken from an extra.
 */
package com.midalio.android.fate_it.ui;

/** The skills hall (技能馆) opened from the chat screen: the server's page of chat skills. */
public class SkilledActivity extends WebActivity {

    @Override
    protected String getUrl() {
        return serverPage("web/skilled");
    }
}
