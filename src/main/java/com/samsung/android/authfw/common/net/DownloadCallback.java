/*
 * Declares download callbacks: a result string, progress reports that pair a Progress code with a
 * percentage, and a finish signal. Progress codes run from ERROR (-1) to
 * PROCESS_INPUT_STREAM_BROKEN (4).
 */
package com.samsung.android.authfw.common.net;

public interface DownloadCallback
{
    interface Progress
    {
        int ERROR = -1;
        int CONNECT_SUCCESS = 0;
        int GET_INPUT_STREAM_SUCCESS = 1;
        int PROCESS_INPUT_STREAM_IN_PROGRESS = 2;
        int PROCESS_INPUT_STREAM_SUCCESS = 3;
        int PROCESS_INPUT_STREAM_BROKEN = 4;
    }

    // Delivers the download result
    void updateFromDownload(java.lang.String result);

    // Reports the download progress
    void onProgressUpdate(int progressCode, int percentComplete);

    // Finish download
    void finishDownloading();
}
