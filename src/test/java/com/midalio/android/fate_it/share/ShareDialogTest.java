/*
 * Logs in and opens ShareToMakeMoneyActivity and MainActivity. From each screen it clicks a share
 * control, picks an item in the latest AlertDialog, and checks that the chooser intent that
 * follows carries the invitation text with the user's ID. One loop covers both screens, with each
 * pair holding a button id and the dialog item index to click.
 */
package com.midalio.android.fate_it.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.ui.MainActivity;
import com.midalio.android.fate_it.ui.mine.ShareToMakeMoneyActivity;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /** From the main screen and from ShareToMakeMoneyActivity: the platform picked gets the invitation with the user's ID. */
    @Test
    public void sharesTheInvitationWithTheUsersId() {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        String uid = TestSupport.login("1").getUid();
        Activity invite = Robolectric.buildActivity(ShareToMakeMoneyActivity.class).setup().get();
        assertEquals("我的ID：" + uid, ((TextView) invite.findViewById(R.id.share_uid)).getText().toString());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 2 after the main screen's ml control and item 0 after the invite screen's
        // share_button; both must lead to the same chooser text.
        int[][] buttons = {{R.id.ml, 2}, {R.id.share_button, 0}};
        for (int[] b : buttons) {
            // Picks the screen that owns the button, since findViewById only searches that
            // activity's views.
            Activity a = b[0] == R.id.ml ? main : invite;
            a.findViewById(b[0]).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(b[1]);
            // The chooser is recorded as started by the activity that showed the dialog, so it is
            // read from that activity's shadow.
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("快来和我聊天吧，我的ID：" + uid,
                    ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
