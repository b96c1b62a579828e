// Stand-in for Aria 3.x's AbsSchedulerListener (com.arialyy.aria, not served by any registry): the
// callbacks a `<target>$$DownloadListenerProxy` overrides. This stand-in's downloads call onPre,
// onTaskStart, onTaskRunning and then onTaskComplete or onTaskFail; it has no queue, pause, resume,
// cancel or ranged download, so onWait, onTaskResume, onTaskStop, onTaskCancel and
// onNoSupportBreakPoint are never called.
package com.arialyy.aria.core.scheduler;

import com.arialyy.aria.core.inf.AbsNormalEntity;

public abstract class AbsSchedulerListener<TASK, ENTITY extends AbsNormalEntity> {

  public void onWait(TASK task) {
  }

  public void onPre(TASK task) {
  }

  public void onTaskStart(TASK task) {
  }

  public void onTaskResume(TASK task) {
  }

  public void onTaskRunning(TASK task) {
  }

  public void onTaskStop(TASK task) {
  }

  public void onTaskCancel(TASK task) {
  }

  public void onTaskFail(TASK task, Exception e) {
  }

  public void onTaskComplete(TASK task) {
  }

  public void onNoSupportBreakPoint(TASK task) {
  }

  /** Called once with the registered target, before any other callback. */
  public abstract void setListener(Object listener);
}
