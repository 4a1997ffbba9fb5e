// Stand-in for PRDownloader (com.downloader), written from the app's calls.
package com.downloader;

import java.util.LinkedHashMap;
import java.util.Map;

/** The URL, target file and request headers of a download. */
public class DownloadRequestBuilder {

    final String url;
    final String dirPath;
    final String fileName;
    final Map<String, String> headers = new LinkedHashMap<>();

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequestBuilder setHeader(String name, String value) {
        if (name != null && value != null) headers.put(name, value);
        return this;
    }

    public DownloadRequest build() {
        return new DownloadRequest(this);
    }
}
