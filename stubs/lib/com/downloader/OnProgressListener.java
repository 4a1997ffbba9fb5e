// Stand-in for PRDownloader (com.downloader), written from the app's calls.
package com.downloader;

/** Called as bytes arrive, on the main thread. */
public interface OnProgressListener {

    void onProgress(Progress progress);
}
