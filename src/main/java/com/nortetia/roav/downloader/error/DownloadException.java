/*
 * Checked exception that carries a download status code alongside its message and cause;
 * DownloaderImpl uses the failed code for connection, response-code and file errors.
 */
package com.nortetia.roav.downloader.error;

/**
 * 错误码：1536 暂停，1792 取消，2048 失败
 */
public class DownloadException extends Exception {

    private final int mErrorCode;

    public DownloadException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public DownloadException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public DownloadException(int errorCode, Throwable cause) {
        super(cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
