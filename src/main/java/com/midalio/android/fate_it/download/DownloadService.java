/*
 * Runs an APK download on request. onStartCommand hands a non-empty appUrl to DownloadManager.
 * When the task completes, install opens the system package installer on the downloaded file
 * through a content uri. The service is started rather than bound and asks not to be restarted
 * after being killed.
 */
package com.midalio.android.fate_it.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.midalio.android.fate_it.utils.FileProviderHelper;

import java.io.File;

/**
 * Downloads the APK named by the "appUrl" extra through DownloadManager and opens the installer
 * when the file is complete. A start without a URL (as from DownloadProvider) only keeps the
 * service running.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an empty appUrl starts nothing.
        String url = intent == null ? null : intent.getStringExtra("appUrl");
        if (!TextUtils.isEmpty(url)) {
            DownloadManager.getInstance().download(url, new DownloadListener() {
                @Override
                public void onStatusChanged(DownloadTask task, int statusCode) {

                }

                @Override
                public void onProgress(DownloadTask task, double downloadedRatio) {

                }

                @Override
                public void onComplete(DownloadTask task) {
                    // Status and progress changes are ignored; only completion acts, on the file
                    // at the task's path.
                    install(new File(task.getPath()));
                }
            });
        }
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses a content uri from the file provider, since newer Android versions refuse to expose
        // file uris to other apps. The read grant below lets the installer open it.
        intent.setDataAndType(FileProviderHelper.getUriForFile(this, null, apk),
                "application/vnd.android.package-archive");
        // NEW_TASK is needed because a service has no activity task to start into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
