// Stand-in for Aria 3.x's DownloadReceiver (com.arialyy.aria, not served by any registry): registers
// a target's generated listener proxy and starts downloads whose callbacks go to it, on the main
// thread.
package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.inf.AbsNormalEntity;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.util.IdentityHashMap;
import java.util.Map;

public class DownloadReceiver {
  private static final Map<Object, AbsSchedulerListener<DownloadTask, AbsNormalEntity>> LISTENERS =
      new IdentityHashMap<Object, AbsSchedulerListener<DownloadTask, AbsNormalEntity>>();
  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  private final Object target;

  public DownloadReceiver(Object target) {
    this.target = target;
  }

  /** Instantiates `<target class>$$DownloadListenerProxy` and hands it the target. */
  @SuppressWarnings("unchecked")
  public void register() {
    String name = target.getClass().getName() + "$$DownloadListenerProxy";
    try {
      AbsSchedulerListener<DownloadTask, AbsNormalEntity> proxy = (AbsSchedulerListener<DownloadTask, AbsNormalEntity>)
          Class.forName(name, true, target.getClass().getClassLoader()).getDeclaredConstructor().newInstance();
      proxy.setListener(target);
      LISTENERS.put(target, proxy);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("No download listener " + name, e);
    }
  }

  /** Callbacks still on their way to an unregistered target are dropped. */
  public void unRegister() {
    LISTENERS.remove(target);
  }

  public DownloadTarget load(String url) {
    return new DownloadTarget(this, url);
  }

  interface Event {
    void on(AbsSchedulerListener<DownloadTask, AbsNormalEntity> listener);
  }

  /** Runs the event on the main thread with the target's listener, if it is registered then. */
  void dispatch(Event event) {
    MAIN.post(() -> {
      AbsSchedulerListener<DownloadTask, AbsNormalEntity> listener = LISTENERS.get(target);
      if (listener != null) {
        event.on(listener);
      }
    });
  }
}
