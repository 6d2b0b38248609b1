/*
 * Tests the report screen. Submitting without a reason is refused with a toast. The add-image
 * button opens a picker for each of three images, and on the fourth tap it shows a toast instead
 * of starting one. A submit with a reason then ends with the activity finishing and the success
 * toast. A second test checks that leaving the deleted-account notice finishes it.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.midalio.android.fate_it.TestSupport;
import com.ralrarix.xl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    /** No reason is refused; up to three gallery pictures go with the report, which the server takes. */
    @Test
    public void sendsTheReportWithItsImages() throws Exception {
        TestSupport.startServer();
        String other = TestSupport.register("2").getUid();
        TestSupport.login("1");
        // A temporary PNG is written from the embedded base64 bytes, so the picker answer points
        // at a real file URI.
        File png = File.createTempFile("report", ".png");
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg=="));
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("otherUid", other)).setup().get();
        a.findViewById(R.id.report_submit).performClick();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        // The first three taps each get a result carrying the file's URI. The fourth must not
        // start any picker, so the result-request lookup returns null.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.report_add_image).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            if (i < 3) shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            else assertNull(pick);
        }
        assertEquals("最多3张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((GridView) a.findViewById(R.id.report_images)).getAdapter().getCount());
        ((RadioGroup) a.findViewById(R.id.report_reasons)).getChildAt(1).performClick();
        a.findViewById(R.id.report_submit).performClick();
        // Finishing happens only after the server answers, so the test polls.
        waitFor(a::isFinishing);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    /** The deleted-account notice: leaving it closes the app. */
    @Test
    public void reportedNoticeClosesTheApp() {
        // Needs no server: the notice only finishes itself.
        ReportedActivity a = Robolectric.buildActivity(ReportedActivity.class).setup().get();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.reported_exit).performClick();
        assertTrue(a.isFinishing());
    }
}
