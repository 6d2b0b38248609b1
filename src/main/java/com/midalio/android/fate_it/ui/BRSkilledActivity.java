package com.midalio.android.fate_it.ui;

/**
 * The case hall (案例馆) opened from the chat screen's unlock and case buttons and from the binding
 * tile of Mine: the server's page of earning cases and how to bind a bank card and identity.
 */
public class BRSkilledActivity extends WebActivity {

    @Override
    protected String getUrl() {
        return serverPage("web/cases");
    }
}
