// Stand-in for PRDownloader (com.downloader), written from the app's calls.
package com.downloader;

/** Why a download failed: the server answered with an error, or the connection or file failed. */
public class Error {

    private final boolean serverError;
    private final int responseCode;
    private final String message;
    private final Throwable cause;

    Error(boolean serverError, int responseCode, String message, Throwable cause) {
        this.serverError = serverError;
        this.responseCode = responseCode;
        this.message = message;
        this.cause = cause;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return !serverError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getServerErrorMessage() {
        return message;
    }

    public Throwable getConnectionException() {
        return cause;
    }
}
