/*
 * Exercises DownloadProvider through the ContentResolver. Creating the provider, and each insert
 * after it, must start DownloadService exactly once. Insert, a query by url and a delete by url
 * must agree on the same rows. Two rows are inserted so that deleting one leaves a count of 1.
 */
package com.midalio.android.fate_it.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {

    @Test
    public void insertQueryDeleteAndTheServiceStartsOnCreateAndEachInsert() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DownloadProvider.class);
        assertServiceStarted(app);

        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("url", "http://127.0.0.1/app.apk");
        Uri row = resolver.insert(MyDownloads.CONTENT_URI, values);
        assertServiceStarted(app);
        values.put("url", "http://127.0.0.1/other.apk");
        resolver.insert(MyDownloads.CONTENT_URI, values);
        assertServiceStarted(app);

        // The url is passed as a selection argument, and only one of the two inserted rows must
        // match.
        try (Cursor c = resolver.query(MyDownloads.CONTENT_URI, new String[]{"_id", "url"}, "url=?",
                new String[]{"http://127.0.0.1/app.apk"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The id at the end of the Uri returned by insert must equal the row's _id column.
            assertEquals(ContentUris.parseId(row), c.getLong(0));
        }
        assertEquals(1, resolver.delete(MyDownloads.CONTENT_URI, "url=?", new String[]{"http://127.0.0.1/app.apk"}));
        try (Cursor c = resolver.query(MyDownloads.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * Takes the next recorded service start and checks it names DownloadService, then checks no
     * further start is waiting, so each step must start the service exactly once.
     */
    private static void assertServiceStarted(Application app) {
        assertEquals(DownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
