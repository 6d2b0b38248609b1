/*
 * Adds a photo to the user's photo wall through the gallery and opens it in the viewer. A
 * FileProvider, mounted external storage and storage permissions are set up first, so the screen
 * can reach files under Robolectric. The first grid cell opens the source dialog, and a generated
 * JPEG answers the chooser, after which the grid grows to two cells. A new UserPhotoAct then
 * reloads the wall from the server, and tapping the photo starts PhotoViewListAct with the extras
 * the test checks.
 */
package com.midalio.android.fate_it.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.GridView;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.UserPhoto;
import com.midalio.android.fate_it.ui.PhotoViewListAct;
import com.ralrarix.xl.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserPhotoActTest {

    @Test
    public void photoFromGalleryIsUploadedAndOpensInTheViewer() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The FileProvider is registered under the app's authority so getUriForFile calls for it
        // resolve in the test.
        ProviderInfo files = new ProviderInfo();
        files.authority = "com.ralrarix.xl.fileprovider";
        files.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(files);
        // Robolectric starts with storage unmounted and no directory, so both are set here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        TestSupport.login("2");
        UserPhotoAct a = Robolectric.buildActivity(UserPhotoAct.class).setup().get();
        // Granted after setup but before the gallery option is chosen.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = a.findViewById(R.id.ob);
        // Before any upload the wall has a single cell.
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        // j5 picks the gallery; its chooser is answered with the file below.
        ShadowDialog.getLatestDialog().findViewById(R.id.j5).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File file = File.createTempFile("wall", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The new cell appears only after the upload completes, hence the wait.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);

        // the wall loads it again from the server
        UserPhotoAct again = Robolectric.buildActivity(UserPhotoAct.class).setup().get();
        GridView wall = again.findViewById(R.id.ob);
        TestSupport.waitFor(() -> wall.getAdapter().getCount() == 2);
        // Worked index: grid position 1 is the uploaded photo, which the viewer gets as position 0
        // of a one-item list, so the extra cell is left out.
        wall.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(again).getNextStartedActivity();
        assertEquals(PhotoViewListAct.class, shadowOf(viewer).getIntentClass());
        // The default of true makes a missing extra fail the check.
        assertFalse(viewer.getBooleanExtra("isOther", true));
        assertEquals(0, viewer.getIntExtra("position", -1));
        assertEquals(1, ((List<UserPhoto>) viewer.getSerializableExtra("pics")).size());
    }
}
