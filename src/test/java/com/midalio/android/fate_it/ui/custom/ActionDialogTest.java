/*
 * Builds an ActionDialog on a plain activity, passing a callback that opens a profile through
 * ProfileNavigator. The test clicks the dialog's first item and checks that UserInfoActivity is
 * started with the uid passed as a String extra.
 */
package com.midalio.android.fate_it.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.midalio.android.fate_it.api.ProfileNavigator;
import com.midalio.android.fate_it.ui.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionDialogTest {

    /** As the chat shows it to men: "查看资料" opens the profile through ProfileNavigator. */
    @Test
    public void viewProfileOpensUserInfo() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback passed in is what the first item runs; here it opens the profile for uid
        // "100005".
        new ActionDialog(chat, () -> ProfileNavigator.getInstance().openProfile(chat, "100005")).showDialog();
        // The first item of the latest AlertDialog is the one that runs the callback.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("100005", profile.getStringExtra("uid"));
    }
}
