/*
 * Downloads the file named by a started intent's "url" extra into the app's download folder, using
 * the MD5 of the URL as the file name. Data is written to a ".temp" file that is renamed without
 * the suffix on success. Progress is broadcast as a percentage tagged with the same MD5, so
 * receivers can tell downloads apart. All downloads share one HttpUtils made in onCreate.
 */
package com.miverex.mood.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.miverex.mood.dynamic.AppConstant;
import com.miverex.mood.utils.FolderUtils;
import com.miverex.mood.utils.MD5Util;
import com.miverex.mood.utils.StringUtils;

import java.io.File;

public class DownloadService extends Service {
    HttpUtils httpUtils;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        String url = intent == null ? null : intent.getStringExtra("url");
        // A missing or blank url starts nothing.
        if (!StringUtils.isBlankOrNull(url)) {
            download(url);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        httpUtils = new HttpUtils();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("###download service###", "onDestroy");
    }

    private void download(final String url) {
        final File rootFile = FolderUtils.getDownloadFile(this);
        if (!rootFile.exists()) {
            // mkdir makes only the last folder, so its parent must already exist.
            rootFile.mkdir();
        }
        // The same URL always maps to the same temp path, so two requests for it write to one
        // file.
        final String fileUrl = rootFile.getAbsolutePath() + "/" + MD5Util.MD5(url) + ".temp";

        httpUtils.download(url, fileUrl, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // A file under the bare hash name is a finished download.
                String renameFile = rootFile.getAbsolutePath() + "/" + MD5Util.MD5(url);
                new File(fileUrl).renameTo(new File(renameFile));
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.e("#####download service#", current + "");
                Intent intent = new Intent(AppConstant.DOWNLOAD_PROGRESS);
                // Example: a total of 2,000,000 and a current of 500,000 give 100 * 500,000 /
                // 2,000,000 = 25. Multiplying first in long keeps integer division from rounding
                // to 0, and a total of 0 or less gives 0.
                long progress = total > 0 ? 100L * current / total : 0;
                intent.putExtra("progress", progress);
                intent.putExtra("md5code", MD5Util.MD5(url));
                sendBroadcast(intent);
                super.onLoading(total, current, isUploading);
            }
        });

    }
}
