// Stand-in for PRDownloader (com.downloader), written from the app's calls.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download. start() fetches the URL on a background thread into dirPath/fileName (written
 * to a .temp file first, renamed when complete) and calls the listeners on the main thread.
 */
public class DownloadRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Map<String, String> headers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    /**
     * The pause and cancel listeners are only stored in this stub and never called, since it has
     * no way to pause or cancel a download, unlike PRDownloader, where pausing or cancelling a
     * download fires them.
     */
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private int downloadId;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
        this.headers = new LinkedHashMap<>(builder.headers);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public int getDownloadId() {
        return downloadId;
    }

    /** Starts the download and returns its id. */
    public int start(final OnDownloadListener listener) {
        // The id here is a running counter, so starting the same URL, folder and file again gives
        // a new id, unlike PRDownloader, which derives the id from the URL, folder and file name.
        downloadId = NEXT_ID.getAndIncrement();
        if (onStartOrResumeListener != null) {
            mainHandler.post(() -> onStartOrResumeListener.onStartOrResume());
        }
        EXECUTOR.execute(() -> {
            final Error error = run();
            mainHandler.post(() -> {
                if (listener == null) return;
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            });
        });
        return downloadId;
    }

    /** Does the transfer; null when the file is complete. */
    private Error run() {
        PRDownloaderConfig config = PRDownloader.getConfig();
        HttpURLConnection connection = null;
        File target = new File(dirPath, fileName);
        File temp = new File(dirPath, fileName + ".temp");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            connection.setInstanceFollowRedirects(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return new Error(true, code, connection.getResponseMessage(), null);
            }
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs() && !dir.exists()) {
                throw new IOException("Cannot create folder " + dirPath);
            }
            long total = connection.getContentLengthLong();
            long received = 0;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    received += read;
                    long now = System.currentTimeMillis();
                    if (onProgressListener != null && now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        final Progress progress = new Progress(received, total);
                        mainHandler.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (target.exists() && !target.delete()) throw new IOException("Cannot replace " + target);
            if (!temp.renameTo(target)) throw new IOException("Cannot write " + target);
            if (onProgressListener != null) {
                final Progress progress = new Progress(received, total < 0 ? received : total);
                mainHandler.post(() -> onProgressListener.onProgress(progress));
            }
            return null;
        } catch (IOException | RuntimeException e) {
            temp.delete();
            return new Error(false, 0, e.getMessage(), e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
