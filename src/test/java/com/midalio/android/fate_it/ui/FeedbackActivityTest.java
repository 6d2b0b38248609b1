/*
 * Exercises FeedbackActivity and then AboutActivity. An entry of only whitespace must be refused
 * with a toast and leave the screen open. A real text is posted to the server, after which the
 * screen finishes with a confirmation toast. The About screen's name and version labels are
 * compared as fixed strings.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.midalio.android.fate_it.TestSupport;
import com.ralrarix.xl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** Blank feedback is refused; a text is sent to the server, and About shows the app's name and version. */
    @Test
    public void sendsFeedbackButNotABlankOneAndAboutShowsTheApp() {
        TestSupport.startServer();
        TestSupport.login("1");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = a.findViewById(R.id.feedback_text);
        // Only spaces, so the send check has to treat trimmed-empty text as empty, not just a
        // zero-length string.
        text.setText("   ");
        a.findViewById(R.id.feedback_send).performClick();
        assertEquals(a.getString(R.string.mine_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        text.setText("希望增加夜间模式");
        a.findViewById(R.id.feedback_send).performClick();
        // Finishing follows the server's answer, so the test polls isFinishing rather than
        // asserting right after the click.
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.mine_feedback_sent), ShadowToast.getTextOfLatestToast());

        // Built on its own after the feedback flow; only its two label texts are checked,
        // verbatim.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("缘来", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
