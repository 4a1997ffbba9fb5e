// Stand-in for PRDownloader (com.downloader), written from the app's calls.
package com.downloader;

/** Called when the download starts. */
public interface OnStartOrResumeListener {

    void onStartOrResume();
}
