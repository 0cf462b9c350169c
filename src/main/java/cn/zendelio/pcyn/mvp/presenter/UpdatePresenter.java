/*
 * Checks the server for a newer app version and downloads the APK on a worker thread. The
 * download's progress, success and failure are posted to the page through the main-thread handler,
 * and the page receives the finished file in InstallApk.
 */
package cn.zendelio.pcyn.mvp.presenter;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.zendelio.pcyn.mvp.ApiClient;
import cn.zendelio.pcyn.mvp.view.UpdateView;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import utils.LogCat;

/** Update check and APK download, shared by the start and manager pages. */
public class UpdatePresenter<V extends UpdateView> extends BasePresenter<V> {

    public UpdatePresenter(V view) {
        super(view);
    }

    public void CheckUpdate(String appCode, String versionName) {
        // Failures only go to the log, so the page is never told that the check failed.
        enqueue(api.CheckUpdate(body("AppCode", appCode, "Version", versionName)),
                view::CheckUpdateCallback, LogCat::e, null);
    }

    /** Saves url to fileName in the app's files, reporting percent, then InstallApk(file). */
    public void DownloadApk(Context context, String url, String fileName) {
        new Thread(() -> {
            File dir = context.getExternalFilesDir(null);
            // Falls back to internal files when external storage is unavailable. An existing file
            // with the same name is overwritten.
            File file = new File(dir != null ? dir : context.getFilesDir(), fileName);
            try (Response response = ApiClient.CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                // This is -1 when the server sends no length, so percent stays 0 until InstallApk.
                long total = body.contentLength();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n, last = -1;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // Example: with 1,000,000 bytes in total, 8,192 read so far gives 0 and
                        // 500,000 gives 50.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posting only when the value changes caps progress updates at 101,
                        // however many chunks arrive.
                        if (percent != last) {
                            last = percent;
                            main.post(() -> view.DownloadProgress(percent));
                        }
                    }
                }
                // Posted after the inner block has closed the file, so InstallApk sees it
                // complete.
                main.post(() -> view.InstallApk(file));
            } catch (Exception e) {
                LogCat.e("DownloadApk->" + e);
                main.post(() -> view.DownloadProgressFail("Tải gói cài đặt thất bại: " + e.getMessage()));
            }
        }).start();
    }
}
