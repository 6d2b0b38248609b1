/*
 * Checks that WebActivity loads the URL from its "url" extra and copies the page title into its
 * title view. It also checks that SkilledActivity and BRSkilledActivity load fixed paths under the
 * api_base string. The shadow WebView records the last loaded URL and does not render pages, so
 * the title is delivered by calling the chrome client's callback by hand.
 */
package com.midalio.android.fate_it.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrarix.xl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** WebActivity loads its "url" and shows the page's title; the skills and case halls load the server's pages. */
    @Test
    public void loadsItsPage() {
        String url = "http://127.0.0.1:18765/files/notice.html";
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // No page actually loads under the shadow, so the title callback is called directly with a
        // sample title.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "公告");
        assertEquals("公告", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
        String base = web.getString(R.string.api_base);
        // Each screen's URL is the api_base resource followed by its own path, so a change to
        // api_base moves both.
        assertEquals(base + "web/skilled", loaded(SkilledActivity.class));
        assertEquals(base + "web/cases", loaded(BRSkilledActivity.class));
    }

    private static String loaded(Class<? extends Activity> screen) {
        // Each screen is built with no extras, so its URL comes from its own code and not from an
        // intent.
        Activity a = Robolectric.buildActivity(screen).setup().get();
        return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
