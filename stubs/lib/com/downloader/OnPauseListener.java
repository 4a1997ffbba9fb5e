// Stand-in for PRDownloader (com.downloader), written from the app's calls.
package com.downloader;

/** Called when the download is paused. */
public interface OnPauseListener {

    void onPause();
}
