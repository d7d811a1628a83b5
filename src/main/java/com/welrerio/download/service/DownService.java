/*
 * Android service that queues download items and hands them to numbered download spaces, each run
 * by one pooled thread at a time. addTask rejects an item whose id is already running or queued,
 * startTasks grows the space list and calls fillSpaces, and each finished task calls fillSpaces
 * again, so the queue drains without further calls. The queue and space list are guarded by the
 * service's lock, and listener callbacks run while that lock is held.
 */
package com.welrerio.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welrerio.ge.a.ThreadDownloadStore;
import com.welrerio.ge.b.DownloadGroup;
import com.welrerio.ge.b.DownloadItem;
import com.welrerio.ge.c.DownloadListener;
import com.welrerio.ge.d.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps a queue of downloads and runs them in numbered download spaces, one item per space.
 */
public class DownService extends Service
{
  public DownloadListener downloadListener = null;
  public DownloadStatsListener statsListener = null;
  /**
   * Opened in onCreate and closed in onDestroy; download threads write their positions through it.
   */
  public ThreadDownloadStore downloadDb = null;
  public ExecutorService executor = Executors.newCachedThreadPool();
  // Mirror hosts of each kind, compared as "http://" + host; settings a test may set.
  public String[] apkHosts = { "http://apk.download.example" };
  public String[] apkeHosts = { "http://apke.download.example" };
  public String[] eggHosts = { "http://apkegg.download.example" };
  public String[] mpkHosts = { "http://mpk.download.example" };
  public String[] downHosts = { "http://down.download.example" };
  public String urlSuffix = null;
  private final Queue<DownloadItem> queue = new LinkedList<DownloadItem>();
  private final List<DownloadGroup> groups = new ArrayList<DownloadGroup>();

  static void log(DownService service, String msg)
  {
    LogUtil.log(service.getClass().toString(), msg);
  }

  static void logError(DownService service, Throwable e)
  {
    LogUtil.logException(service.getClass().toString(), e);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.downloadDb = new ThreadDownloadStore(this);
    this.downloadDb.openDatabase();
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return new DownloadBinder(this);
  }

  public boolean hasValidSuffix(String path)
  {
    // Case-sensitive, so a path ending in ".APK" does not pass.
    return path.endsWith(".apk") || path.endsWith(".mpk");
  }

  public void setDownloadListener(DownloadListener listener)
  {
    this.downloadListener = listener;
  }

  public synchronized int getRemainingTasks()
  {
    return this.queue.size();
  }

  public synchronized void addTask(DownloadItem item)
  {
    // Ids are the last URL path segment, so two URLs with the same file name count as one task.
    for (DownloadGroup group : this.groups) {
      DownloadItem running = group.getItem();
      if ((running != null) && (running.getId().equals(item.getId()))) {
        if (this.downloadListener != null) {
          this.downloadListener.onTaskAlreadyQueued(this.queue, item, 1);
        }
        return;
      }
    }
    for (DownloadItem queued : this.queue) {
      if (queued.getId().equals(item.getId())) {
        if (this.downloadListener != null) {
          this.downloadListener.onTaskAlreadyQueued(this.queue, item, 0);
        }
        return;
      }
    }
    this.queue.add(item);
    if (this.downloadListener != null) {
      // behaviour 1 with the new queue size as position: the first item added to an empty queue
      // reports 1.
      this.downloadListener.onTaskQueued(this.queue, this.queue.size(), item, 1);
    }
  }

  public synchronized void startTasks(int spaces)
  {
    // Spaces are only added: startTasks(3) after startTasks(2) adds space 3, while a smaller count
    // keeps the existing ones.
    while (this.groups.size() < spaces) {
      this.groups.add(new DownloadGroup(this.groups.size() + 1));
    }
    fillSpaces();
  }

  // Gives each free space the next queued item; a space is filled again when its task returns.
  synchronized void fillSpaces()
  {
    for (final DownloadGroup group : this.groups) {
      // A space holding an item is skipped, so it is reused only after its item is set back to
      // null.
      if ((group.getItem() != null) || (this.queue.isEmpty())) {
        continue;
      }
      DownloadItem item = this.queue.poll();
      group.setItem(item);
      if (this.downloadListener != null) {
        this.downloadListener.onTaskQueued(this.queue, group.getIndex(), item, 2);
        this.downloadListener.onGroupTaskStarted(this.queue, group);
      }
      this.executor.execute(new Runnable() {
        @Override
        public void run()
        {
          new DownloadTask(DownService.this, group).run();
          // Runs on the pool thread after the task returns, taking the service lock again to hand
          // this and other free spaces the next items.
          fillSpaces();
        }
      });
    }
  }

  @Override
  public synchronized void onDestroy()
  {
    for (DownloadGroup group : this.groups) {
      // Only flags each space as stopped; the pool is not shut down and running threads are not
      // interrupted here.
      group.setStopped(true);
    }
    this.downloadDb.close();
    super.onDestroy();
  }
}
