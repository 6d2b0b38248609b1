/*
 * Content provider over one SQLite table, "downloads", with url, path and status columns, stored
 * in downloads.db. Creating the provider and every insert start DownloadService. query accepts
 * only the "my_downloads" path under the "downloads" authority and registers the returned cursor
 * for change notification on that URI. delete and insert act on the table whatever URI they
 * receive.
 */
package com.midalio.android.fate_it.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DownloadProvider extends ContentProvider {

    /**
     * NO_MATCH makes any URI that was not registered match as -1, which query rejects.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
    private static final int MY_DOWNLOADS = 1;
    private static final String AUTHORITY = "downloads";
    
    static{
    	MATCHER.addURI(AUTHORITY, "my_downloads", MY_DOWNLOADS);
    }
    
	private SQLiteOpenHelper dbHelper = null;
    
    @Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		// The match result is not kept, so the delete below runs for any URI.
		MATCHER.match(uri);
		count = db.delete("downloads", selection, selectionArgs);
		
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		rowId  = db.insert("downloads", null, values);
		
		final Context context = getContext();
		final Intent serviceIntent = new Intent(context, DownloadService.class);
		context.startService(serviceIntent);
		
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert yields a URI ending in
		// -1 rather than an exception.
		return ContentUris.withAppendedId(MyDownloads.CONTENT_URI, rowId);
	}

	@Override
	public boolean onCreate() {
		// The helper opens no database here; the file is created on the first getReadableDatabase
		// or getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		
		final Context context = getContext();
		final Intent serviceIntent = new Intent(context, DownloadService.class);
		context.startService(serviceIntent);
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor ret = null;
		final int code = MATCHER.match(uri);
		
		switch(code){
		
		case MY_DOWNLOADS:
			ret = db.query("downloads", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		default:
			// Any URI other than my_downloads fails here, before a cursor exists.
			throw new IllegalArgumentException("Unknown URI: " + uri);
			
		}
		
		if( ret != null ){
			// Observers of the same URI are told when it changes, so a cursor held by the UI can
			// refresh.
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
    
    /**
     * Schema version 1. onCreate routes through onUpgrade(0, 1) so table creation lives only in
     * upgradeFrom, which switches on the new version alone and ignores the old one; a version with
     * no case does nothing.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper( final Context context) {
            super(context, "downloads.db", null, 1);
        }

        private void upgradeFrom( SQLiteDatabase db, final int newVersion) {
            switch (newVersion) {
  
            case 1:
                createTable(db);
                createIndex(db);
                return;
            }
        }

        @Override
        public void onCreate( SQLiteDatabase db) {
            onUpgrade(db, 0, 1);
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, final int oldV, final int newV) {
            upgradeFrom(db, newV);
        }
        
        private void createTable(SQLiteDatabase db){
            // _id is the row id that insert appends to the returned URI.
            db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, path TEXT, status INTEGER)");
        }
        
        private void createIndex(SQLiteDatabase db){
        }
    }
}
