/*
 * Forwards download task events from the Aria scheduler to a DownloadActivity, calling one
 * activity method per callback. Some callbacks are forwarded under different names, such as
 * onTaskRunning to running. setListener must be called before any event arrives, since every
 * callback dereferences the stored activity.
 */
package com.belsavex.weifeng.activity;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.inf.AbsNormalEntity;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

/**
 * 下载监听器代理，代理类的名字为：JTarget名 + $$ + DownloadListenerProxy
 */
public final class DownloadActivity$$DownloadListenerProxy extends AbsSchedulerListener<DownloadTask, AbsNormalEntity> {

  /**
   * 当前需要注入的target
   */
  private DownloadActivity obj;

  @Override public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override public void onTaskResume(DownloadTask task) {
    obj.taskResume(task);
  }

  @Override public void onNoSupportBreakPoint(DownloadTask task) {
          obj.onNoSupportBreakPoint(task);
  }

  @Override public void onTaskStop(DownloadTask task) {
    obj.taskStop(task);
  }

  @Override public void onTaskStart(DownloadTask task) {
    obj.taskStart(task);
  }

  @Override public void onWait(DownloadTask task) {
             obj.onWait(task);
  }

  @Override public void onPre(DownloadTask task) {
         obj.onPre(task);
  }

  @Override public void onTaskCancel(DownloadTask task) {
    obj.taskCancel(task);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    obj.running(task);
  }

  /**
   * The failure exception is passed through unchanged, so the activity gets both the task and its
   * cause.
   */
  @Override public void onTaskFail(DownloadTask task, Exception e) {
    obj.taskFail(task, e);
  }

  /**
   * 设置观察者
   */
  @Override public void setListener(Object listener) {
    // Throws ClassCastException if the observer is not a DownloadActivity.
    this.obj = (DownloadActivity) listener;
  }

}
