// Stand-in for Aria 3.x's entry point (com.arialyy.aria, not served by any registry). The chain:
//   Aria.download(this).register();            // in onCreate: finds <class>$$DownloadListenerProxy
//   Aria.download(this).load(url).setFilePath(path).start();
//   Aria.download(this).unRegister();          // in onDestroy
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;

public class Aria {

  public static DownloadReceiver download(Object obj) {
    return new DownloadReceiver(obj);
  }
}
