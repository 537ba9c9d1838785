/*
 * Appends formatted log lines to a file on external storage instead of Logcat. It reuses
 * ConsolePrinter's line formatting and overrides the two-argument printLog, which schedules
 * writeToFile on the RxJava io scheduler. The file is opened lazily on the first write, kept open
 * in writer and closed by release; logOpen tracks whether the open succeeded.
 */
package com.zalrerex.sdk.log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 日志写入本地文件
 */
public class DiskPrinter extends ConsolePrinter {

    private PrintWriter writer;

    private boolean logOpen = false;

    public DiskPrinter(LogConfig config) {
        super(config);
    }

    private synchronized void closeFileWriter() throws IOException {
        Log.i(sTag, "Closing the FileAppender");

        this.logOpen = false;
        if (this.writer != null) {
            this.writer.close();
        }
    }

    private synchronized void openFileWriter() throws IOException {
        // Starts as false, so an open that fails or is skipped leaves the next write to retry.
        this.logOpen = false;

        File targetFile = null;
        // Without mounted external storage, targetFile stays null and nothing is opened.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String folderPath;
            String filePath;

            if (logConfig != null) {
                folderPath = !TextUtils.isEmpty(logConfig.folderPath) ? logConfig.folderPath : Environment.getExternalStorageDirectory().getAbsolutePath();

                if (!TextUtils.isEmpty(logConfig.filePath)) {
                    filePath = logConfig.filePath;
                } else {
                    filePath = LogConfig.DEFAULT_FILE_PATH;
                }
            } else {
                // With logConfig null, as after release, the storage root and DEFAULT_FILE_PATH
                // are used.
                folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                filePath = LogConfig.DEFAULT_FILE_PATH;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(folderPath);
            // filePath is never empty here, because empty values fall back to DEFAULT_FILE_PATH;
            // e.g. folder "/sdcard/app" and "log/a.txt" join as "/sdcard/app/log/a.txt".
            if (filePath.charAt(0) != File.separatorChar) {
                sb.append(File.separator);
            }
            sb.append(filePath);
            File logFile = new File(sb.toString());
            // Rejects a filePath that resolves outside folderPath, such as "../x.txt".
            if (isInsideFolder(new File(folderPath), logFile)) {
                targetFile = logFile;
            } else {
                Log.e(sTag, "Log file path is outside the log folder");
            }
        }

        if (targetFile == null) {
            return;
        }

        if (!targetFile.exists()) {
            File parent = targetFile.getParentFile();
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    Log.e(sTag, "Unable to create new log file folder");
                    return;
                }
            }

            if (!targetFile.createNewFile()) {
                Log.e(sTag, "Unable to create new log file");
                return;
            }
        }

        // Passing true opens in append mode, so each open adds to earlier lines instead of
        // truncating them.
        FileOutputStream fos = new FileOutputStream(targetFile, true);

        this.writer = new PrintWriter(fos);
        this.logOpen = true;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve ".." and links; the trailing separator stops "/data/app2/x" from
        // matching the folder "/data/app".
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    final synchronized void writeToFile(String content) {
        // Each write retries the open until it succeeds; while writer is null the content is
        // dropped.
        if (!logOpen) {
            try {
                openFileWriter();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        if (this.writer != null) {
            this.writer.println(content);
            // Flushing after each line keeps the file current if the process dies.
            this.writer.flush();
        }
    }

    @Override
    protected synchronized void printLog(int level, @NonNull final String msg) {
        // The write runs on an io thread, and subscribe is given no callbacks; e.g. level 4 is
        // written as "level:4,log:" followed by the message.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Object> e) throws Exception {
                writeToFile(String.format("level:%d,log:%s", level, msg));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void release() {
        // logConfig is nulled first, so log stops accepting calls before the file closes.
        super.release();
        if (this.logOpen) {
            try {
                closeFileWriter();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
