/*
 * Drives the update check on SettingActivity against the stub server twice. With no build
 * published it waits for the up-to-date toast. With version 2 published it waits for the
 * AlertDialog, confirms it, and follows the DownloadService start until the installer intent
 * appears. The last check compares the downloaded file with the published bytes, so the path from
 * the settings click through download to install is covered end to end.
 */
package com.midalio.android.fate_it.dialog;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.download.DownloadManager;
import com.midalio.android.fate_it.download.DownloadService;
import com.midalio.android.fate_it.ui.SettingActivity;
import com.ralrarix.xl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @After
    public void withdrawTheBuild() {
        // Resets the published build to version 0 with no name, notes or file, so tests that run
        // later against the same StubServer find no newer build.
        StubServer.publishVersion(0, null, null, null);
    }

    @Test
    public void settingsFindNoUpdateThenANewerBuildThatDownloadsAndOpensTheInstaller() throws Exception {
        TestSupport.startServer();
        TestSupport.login("1");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View update = activity.findViewById(R.id.a_1);
        update.performClick();
        waitFor(() -> "已经是最新版了".equals(ShadowToast.getTextOfLatestToast()));

        byte[] apk = "新版本安装包".getBytes(StandardCharsets.UTF_8);
        // Publishes version code 2 under the name 1.1 with release notes and the APK bytes; the
        // dialog title is expected to carry the name 1.1.
        StubServer.publishVersion(2, "1.1", "修复问题", apk);
        update.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued tasks so the positive button's work, including the service
        // start, finishes before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        String url = start.getStringExtra("appUrl");
        // Robolectric records started services but does not run them, so the service is built by
        // hand from the recorded intent; startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file saved under the path DownloadManager derives from the appUrl extra must hold
        // exactly the published APK bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(DownloadManager.getInstance().getFilePath(url)).toPath()));
    }
}
