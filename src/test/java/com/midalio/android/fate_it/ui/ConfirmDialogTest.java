/*
 * Checks ConfirmDialog: a Builder sets the message, the buttons and the close view, and show()
 * puts its layout on screen. Clicks are observed in two ways. The first test records the which
 * value each listener receives. The second relies on the behaviour when no listener is set and
 * watches isShowing.
 */
package com.midalio.android.fate_it.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralrarix.xl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    /**
     * JUnit creates a new instance for each test, so every test hosts its dialog in a freshly
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showsItsLayoutAndReportsWhichButton() {
        // Collects the which argument of every click in click order, so the assertion below can
        // tell which listener fired and with what value.
        List<Integer> which = new ArrayList<>();
        ConfirmDialog dialog = new ConfirmDialog.Builder(activity)
                .setMessage("是否将此人从黑名单移除？")
                .setConfirmButton("确定", (d, w) -> which.add(w))
                .setCancelButton("取消", (d, w) -> which.add(w))
                .build();
        dialog.show();

        assertEquals("是否将此人从黑名单移除？", ((TextView) dialog.findViewById(R.id.a71)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.oj).getVisibility());
        dialog.findViewById(R.id.d0).performClick();
        dialog.findViewById(R.id.ch).performClick();
        // Confirm was clicked first and reported 1, then cancel reported 0, which gives the list
        // [1, 0].
        assertEquals(List.of(1, 0), which);
        // Both listeners replace the default dismissal.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cancelWithoutListenerAndCloseViewDismiss() {
        // No cancel listener is set here, so the click on ch below takes the default path, and
        // that path dismisses the dialog.
        ConfirmDialog dialog = new ConfirmDialog.Builder(activity).setShowCloseButton(true).build();
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.oj).getVisibility());
        dialog.findViewById(R.id.ch).performClick();
        assertFalse(dialog.isShowing());

        // The same dialog is shown again so the close view is clicked on a live dialog; its click
        // must dismiss as well.
        dialog.show();
        dialog.findViewById(R.id.oj).performClick();
        assertFalse(dialog.isShowing());
    }
}
