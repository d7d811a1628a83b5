package com.welrerio.download.service;

import com.welrerio.ge.b.DownloadGroup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Marks a down-host request as timed out, once, and ends its timer.
 */
final class TimeoutTimerTask extends TimerTask
{
  private final DownloadTask task;
  private final Timer timer;

  TimeoutTimerTask(DownloadTask task, DownloadGroup group, Timer timer)
  {
    this.task = task;
    this.timer = timer;
  }

  @Override
  public void run()
  {
    DownloadTask.updateFinished(this.task, true);
    // Cancelling the timer discards its tasks and ends its thread, so this fires at most once.
    this.timer.cancel();
  }
}
