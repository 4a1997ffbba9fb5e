// Stand-in for PRDownloader (com.downloader), written from the app's calls.
package com.downloader;

/** Called when the download is cancelled. */
public interface OnCancelListener {

    void onCancel();
}
