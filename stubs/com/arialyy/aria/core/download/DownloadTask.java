// Stand-in for Aria 3.x's DownloadTask (com.arialyy.aria, not served by any registry): a plain HTTP
// GET (HttpURLConnection) of the URL into the file, reporting onPre, onTaskStart, onTaskRunning (each
// time the percent changes), then onTaskComplete, or onTaskFail on a non-2xx answer or an I/O error
// (a partly written file is deleted).
package com.arialyy.aria.core.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
  private final DownloadReceiver receiver;
  private final String key;
  private final String filePath;
  private volatile long fileSize = -1;
  private volatile long currentProgress;

  DownloadTask(DownloadReceiver receiver, String url, String filePath) {
    this.receiver = receiver;
    this.key = url;
    this.filePath = filePath;
  }


  public String getFilePath() {
    return filePath;
  }

  /** 0..100; 0 while the server has not said how long the file is, 100 once complete. */
  public int getPercent() {
    long size = fileSize;
    return size > 0 ? (int) (currentProgress * 100 / size) : 0;
  }

  void download() {
    receiver.dispatch(listener -> listener.onPre(this));
    File file = new File(filePath);
    boolean writing = false;
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(key).openConnection();
      int code = connection.getResponseCode();
      if (code / 100 != 2) {
        throw new IOException("HTTP " + code + " for " + key);
      }
      fileSize = connection.getContentLengthLong();
      receiver.dispatch(listener -> listener.onTaskStart(this));
      if (file.getParentFile() != null) {
        file.getParentFile().mkdirs();
      }
      writing = true;
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
        byte[] buffer = new byte[8192];
        int percent = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
          out.write(buffer, 0, n);
          currentProgress += n;
          if (getPercent() != percent) {
            percent = getPercent();
            receiver.dispatch(listener -> listener.onTaskRunning(this));
          }
        }
      }
      fileSize = currentProgress;
      receiver.dispatch(listener -> listener.onTaskComplete(this));
    } catch (IOException e) {
      if (writing) {
        file.delete();
      }
      receiver.dispatch(listener -> listener.onTaskFail(this, e));
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
