/*
 * Downloads one HTTPS resource on an AsyncTask into the app cache directory and reports to a
 * DownloadCallback. start() cancels any running task and launches a new DownloadTask.
 * doInBackground opens the connection, downloadUrl checks the status and length, and
 * copyStreamToFile writes the body while publishing progress codes. Progress reaches the callback
 * on the UI thread through onProgressUpdate. onPostExecute then hands over the saved file path, or
 * null on failure, and calls finishDownloading.
 */
package com.samsung.android.authfw.common.net;

import android.os.AsyncTask;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsDownload {
  private static final String TAG = "HttpsDownload";
  /**
   * Receives progress codes and the final path; when null, every callback step is skipped.
   */
  private DownloadCallback mCallback;
  /**
   * Task currently running, or null after cancel(); at most one is kept per instance.
   */
  private DownloadTask mDownloadTask;

  public HttpsDownload(DownloadCallback callback) {
    this.mCallback = callback;
  }

  public void cancel() {
    if (mDownloadTask != null) {
      // Interrupts the worker if it is blocked; AsyncTask then delivers onCancelled instead of
      // onPostExecute, so the callback gets no finishDownloading.
      mDownloadTask.cancel(true);
      mDownloadTask = null;
    }
  }

  public void start(String url) {
    // Cancelling first means a second start() abandons the earlier download instead of running two
    // tasks through the same callback.
    cancel();
    mDownloadTask = new DownloadTask();
    mDownloadTask.execute(url);
  }

  private class DownloadTask extends AsyncTask<String, Integer, DownloadTask.Result> {

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      if (mCallback != null) {
        // values[0] is a Progress code and values[1] a percentage, which is 0 for every code
        // except PROCESS_INPUT_STREAM_IN_PROGRESS.
        mCallback.onProgressUpdate(values[0], values[1]);
      }
    }

    @Override
    protected Result doInBackground(String... urls) {
      Result result = null;
      if (isCancelled()) {
        CommonLog.v(TAG, "Download is cancelled");
        publishProgress(DownloadCallback.Progress.ERROR, 0);
        return result;
      }
      if (urls == null || urls.length <= 0) {
        CommonLog.w(TAG,"not starting doInBackground()");
        publishProgress(DownloadCallback.Progress.ERROR, 0);
        return result;
      }

      // Only the first URL is used; extra arguments are ignored.
      String urlString = urls[0];

      try {
        URL url = new URL(urlString);
        String resultString = downloadUrl(url);
        if (resultString != null) {
          result = new Result(resultString);
        } else {
          CommonLog.e(TAG, "failed to downloadUrl(): no response");
          publishProgress(DownloadCallback.Progress.ERROR, 0);
          // The exception is caught just below, so a null download still ends as a Result carrying
          // an exception.
          throw new IOException("No response received.");
        }
      } catch (Exception e) {
        CommonLog.e(TAG, "failed to downloadUrl(): " + e.getMessage());
        publishProgress(DownloadCallback.Progress.ERROR, 0);
        // Any failure, including a malformed URL or a non-200 status, becomes a Result with an
        // exception, so onPostExecute reports null to the callback.
        result = new Result(e);
      }

      return result;
    }

    private String downloadUrl(URL url) throws IOException {
      HttpsURLConnection connection = null;
      String resultString = null;
      InputStream in = null;
      try {
        connection = (HttpsURLConnection) url.openConnection();
        // Both timeouts are 3000 ms, so a stalled server fails the download within about three
        // seconds per phase.
        connection.setReadTimeout(3000);
        connection.setConnectTimeout(3000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.connect();
        publishProgress(DownloadCallback.Progress.CONNECT_SUCCESS, 0);

        int responseCode = connection.getResponseCode();
        if (responseCode != HttpsURLConnection.HTTP_OK) {
          String message = "HTTP error code: " + responseCode;
          CommonLog.e(TAG, message);
          throw new IOException(message);
        }
        // A response without a Content-Length header gives -1 and is refused, because the length
        // is needed both for the percentage and for the completeness check in copyStreamToFile.
        int contextSize = connection.getContentLength();
        if (contextSize < 0) {
          String message = "failed to getContextSize()";
          CommonLog.e(TAG, message);
          throw new IOException(message);
        }
        in = connection.getInputStream();
        publishProgress(DownloadCallback.Progress.GET_INPUT_STREAM_SUCCESS, 0);
        if (in != null) {
          // The file is named after the last path segment of the URL, so two URLs ending in the
          // same name share one cache file.
          resultString = copyStreamToFile(in, contextSize, FileUtil.basename(url.getFile()));
          if (resultString != null) {
            publishProgress(DownloadCallback.Progress.PROCESS_INPUT_STREAM_SUCCESS, 0);
          } else {
            publishProgress(DownloadCallback.Progress.PROCESS_INPUT_STREAM_BROKEN, 0);
          }
        }
      } finally {
        // Closing in finally releases the stream and connection even when a status or length check
        // throws.
        if (in != null) {
          in.close();
        }
        if (connection != null) {
          connection.disconnect();
        }
      }

      return resultString;
    }

    private String copyStreamToFile(InputStream inputStream, int contextSize, String fileName)
        throws IOException {
      int progress = 0;
      BufferedInputStream bis = new BufferedInputStream(inputStream);
      File storageDir = AuthFwApp.getAppContext().getCacheDir();

      if (storageDir == null) {
        CommonLog.e(TAG, "failed to getCacheDir()");
        return null;
      }

      String newFileName = storageDir.getAbsolutePath() + "/" + fileName;
      File newFile = new File(newFileName);
      // FileOutputStream truncates an existing file of that name before writing.
      FileOutputStream fos = new FileOutputStream(newFile);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      byte[] data = new byte[1024];
      int count = 0;
      int total = 0;

      // read returns -1 at end of stream; the isCancelled check lets cancel() stop the copy
      // between chunks.
      while ((count = bis.read(data)) > -1 && !isCancelled()) {
        total += count;
        // Percent of the declared length: with contextSize 2048, the first full 1024-byte chunk
        // gives 1024*100/2048 = 50.
        progress = total * 100 / contextSize;
        publishProgress(DownloadCallback.Progress.PROCESS_INPUT_STREAM_IN_PROGRESS, progress);
        bos.write(data, 0, count);
      }

      bos.close();
      fos.close();
      bis.close();

      // A cancelled or short copy leaves total below contextSize, so the partial file is deleted
      // and null makes downloadUrl publish PROCESS_INPUT_STREAM_BROKEN.
      if (total != contextSize) {
        CommonLog.w(TAG, "copy-size mismatches");
        if (!newFile.delete()) {
          CommonLog.w(TAG, "could not remove the downloaded file");
        }
        return null;
      }

      return newFileName;
    }

    @Override
    protected void onCancelled(Result result) {
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Result result) {
      if (result == null || mCallback == null) {
        return;
      }
      // An exception takes precedence over a value; either way finishDownloading follows.
      if (result.mException != null) {
        mCallback.updateFromDownload(null);
      } else if (result.mResultValue != null) {
        mCallback.updateFromDownload(result.mResultValue);
      }
      mCallback.finishDownloading();
    }

    /**
     * Holds exactly one of a saved file path or the exception that ended the download.
     */
    class Result {
      String mResultValue;
      Exception mException;

      public Result(String resultValue) {
        mResultValue = resultValue;
      }

      public Result(Exception exception) {
        mException = exception;
      }
    }
  }
}
