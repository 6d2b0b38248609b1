/*
 * Drives AuthenticaionActivity in the modes picked by its "code" extra: 1 is an empty form, 3
 * shows saved data read-only and 4 shows saved data for editing. The helpers open a mode, read a
 * text, tap with a looper idle, feed a generated JPEG as a gallery pick for a tile, and press the
 * submit label. The test fills mode 1 and checks the validation toasts in the order the form
 * raises them. It then adds three photos and submits, and reopens modes 3 and 4 to see the saved
 * values come back with the right enabled state.
 */
package com.midalio.android.fate_it.ui.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.ui.BankNameListActivity;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;

/** No screen of the app opens this one: it is started with each "code" as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticaionActivityTest {

    /**
     * setup runs create, start and resume, so any loading the screen begins on creation is already
     * under way when this returns.
     */
    private static AuthenticaionActivity open(int code) {
        return Robolectric.buildActivity(AuthenticaionActivity.class, new Intent().putExtra("code", code)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a view bound by ButterKnife, whose clicks stay off until the looper runs again. */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the posted re-enable, so a second tap right after this one is not swallowed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the tile's photo from the gallery; it goes through the compressor. */
    private static void photo(AuthenticaionActivity a, int tile) throws Exception {
        tap(a, tile);
        // Option j5 in the source dialog is the gallery, which starts the pick this helper
        // answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.j5).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File file = File.createTempFile("idcard", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // A real 60x40 JPEG gives the compressor an image it can decode.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void submit(AuthenticaionActivity a) {
        // The submit control is found by its label among a31's touchables; if no label matches,
        // nothing is clicked and the following toast asserts fail.
        for (View v : a.findViewById(R.id.a31).getTouchables()) {
            if (v instanceof TextView && "提交".equals(((TextView) v).getText().toString())) v.performClick();
        }
    }

    @Test
    public void formIsSubmittedThenShownViewOnlyOrForEditing() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestSupport.login("2");
        // nothing saved yet: the view-only form stays empty and its spinner goes
        open(3);
        // LoadingHelper is reached through getInstance, so this waits on the one spinner all
        // screens share.
        TestSupport.waitFor(() -> !LoadingHelper.getInstance().isShowing());
        AuthenticaionActivity a = open(1);
        // the gallery asks for the right it checks, and opens once it is granted
        tap(a, R.id.yj);
        ShadowDialog.getLatestDialog().findViewById(R.id.j5).performClick();
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The first gallery choice only asks for storage write access; no chooser starts yet.
        assertArrayEquals(write, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(write);
        // Robolectric does not answer the request itself, so the test grants the right and calls
        // the handler with request code 101 and a granted result; the chooser below starts only
        // from there.
        a.onRequestPermissionsResult(101, write, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        ((EditText) a.findViewById(R.id.h4)).setText("张三");
        ((EditText) a.findViewById(R.id.h5)).setText("6222020000000000");
        ((EditText) a.findViewById(R.id.h8)).setText("110105194912310021");
        tap(a, R.id.h2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date dialog's confirm fills h2 with text on both sides of a dash.
        assertTrue(text(a, R.id.h2).matches(".+-.+"));

        tap(a, R.id.a4h);
        ShadowActivity.IntentForResult banks = shadowOf(a).getNextStartedActivityForResult();
        // The bank list runs as a real activity on the started intent, and its own result code and
        // intent are passed back, so the round trip uses what the list actually returns.
        BankNameListActivity list = Robolectric.buildActivity(BankNameListActivity.class, banks.intent).setup().get();
        ListView names = list.findViewById(R.id.bank_name_list);
        names.performItemClick(null, 0, 0);
        shadowOf(a).receiveResult(banks.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(names.getItemAtPosition(0).toString(), text(a, R.id.a4h));

        submit(a);
        // Identity checks come before the photo check: the number ending in 1 fails the ID check,
        // the one ending in X passes and the photo toast appears.
        assertEquals("身份证号码校验错误", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.h8)).setText("11010519491231002X");
        submit(a);
        assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
        photo(a, R.id.yj);
        photo(a, R.id.yk);
        photo(a, R.id.yl);
        // Once all three tiles hold photos, view abc is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.abc).getVisibility());
        submit(a);
        TestSupport.waitFor(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // On success the screen finishes with result code 111 for its caller.
        assertEquals(111, shadowOf(a).getResultCode());

        AuthenticaionActivity view = open(3);
        TestSupport.waitFor(() -> text(view, R.id.h4).length() > 0);
        // Bank name and ID number are joined so one assertion compares both fields between the
        // form and the view-only screen.
        assertEquals(text(a, R.id.a4h) + text(a, R.id.h8), text(view, R.id.a4h) + text(view, R.id.h8));
        // In mode 3 both the name field and the photo tile are disabled.
        assertFalse(view.findViewById(R.id.h4).isEnabled() || view.findViewById(R.id.yj).isEnabled());
        AuthenticaionActivity edit = open(4);
        TestSupport.waitFor(() -> text(edit, R.id.h4).length() > 0);
        assertTrue(edit.findViewById(R.id.h4).isEnabled());
        // In edit mode the name field is enabled again and aba stays hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.aba).getVisibility());
    }
}
