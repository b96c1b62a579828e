// Stand-in for Aria 3.x's DownloadTarget (com.arialyy.aria, not served by any registry): one URL to
// one file; start() downloads it on a new worker thread.
package com.arialyy.aria.core.download;

public class DownloadTarget {
  private final DownloadReceiver receiver;
  private final String url;
  private String filePath;

  DownloadTarget(DownloadReceiver receiver, String url) {
    this.receiver = receiver;
    this.url = url;
  }

  public DownloadTarget setFilePath(String filePath) {
    this.filePath = filePath;
    return this;
  }

  public void start() {
    DownloadTask task = new DownloadTask(receiver, url, filePath);
    new Thread(task::download, "Download " + url).start();
  }
}
