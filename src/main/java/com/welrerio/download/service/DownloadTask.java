/*
 * Downloads the current item of one DownloadGroup and reports the outcome to the service's
 * listeners. run() checks whether the group is stopped, then handleResult() calls
 * attemptDownload() and retries it, waits, verifies or fails according to the returned code.
 * attemptDownload() picks a host from the service's host lists, probes the final URL and length,
 * reuses or resets the local file, splits the file into byte ranges for CancelChecker workers on
 * service.executor, then polls them once a second to track progress and speed and to restart
 * stalled or slow ranges through adjustThreads(). Server md5 values collected in serverMd5s are
 * checked by verifyMd5() once the file is complete.
 */
package com.welrerio.download.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welrerio.ge.b.DownloadBlock;
import com.welrerio.ge.b.DownloadGroup;
import com.welrerio.ge.b.DownloadItem;
import com.welrerio.ge.d.CancelChecker;
import com.welrerio.ge.d.FileMd5;
import com.welrerio.ge.d.HttpHelper;
import com.welrerio.ge.d.NetworkUtil;
import com.welrerio.ge.down.MainActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONObject;

final class DownloadTask implements Runnable
{
  private int retryCount = 0; //重试次数，在网络状态良好情况下。会连续下载几次同一链接，出错的话
  /**
   * Counts 3-second waits made by handleResult while the network is down; at 10 the item is marked
   * failed. Like retryCount it is never reset, so the counts add up across recursive calls.
   */
  private int waitCount = 0;
  private int minSpeedBytes = 2048;//最小下载速度
  /**
   * A block may be restarted this many times in one attempt; the 11th restart throws, which ends
   * the attempt with code 2.
   */
  private int maxErrorCount = 10;
  final DownService service;
  int threadCount = 5;
  /**
   * Probe connection, used only to read the final URL, content length and headers, and
   * disconnected before the range workers start.
   */
  HttpURLConnection connection = null;
  private DownloadGroup job = null;
  /**
   * Read and written only through the synchronized setFinished(). The down-host branch reads it
   * right after its request, and a true value there turns the attempt into code 7.
   */
  private boolean finished = false;
  private boolean supportsRanges = false;//判断是否支持分段下载
  private Map serverMd5s = new HashMap();
  private Map pendingIds = new HashMap();
  private Map fallbackUrls = new HashMap();
  /**
   * Per-second byte counts for averageSpeed(), kept under the keys "0" to "4" so only the last
   * five ticks count; cleared after a 20-tick stall.
   */
  private Map speedSamples = new HashMap();
  private int timeoutSeconds = 15;
  /**
   * Holds one key, "url": the source of the fastest block as picked by adjustThreads(). Restarted
   * blocks prefer this URL over the next mirror.
   */
  private Map urlOverrides = new HashMap();
  /**
   * Delay of the one-shot timer set in scheduleTimeout(), and also the limit under which a failed
   * down-host request sleeps one more second before returning 7.
   */
  private long timeoutMillis = 5000L;
  /**
   * When serverHost and baseUrl are both non-empty, classifyTask() uses its first set of codes (1,
   * 3, 0 or 5), and baseUrl is the path appended to backup host prefixes.
   */
  private String serverHost = null;
  private String baseUrl = null; //传过来的url

  /**
   * Leaves serverHost and baseUrl null, so classifyTask() starts out on its second set of codes
   * (2, 4, 0 or 5).
   */
  public DownloadTask(DownService downService, DownloadGroup downloadGroup)
  {
    this.service = downService;
    this.job = downloadGroup;
  }

  /**
   * Takes a known serverHost and baseUrl, so the first attempt can go straight to backup hosts
   * built from baseUrl.
   */
  public DownloadTask(DownService downService, DownloadGroup downloadGroup, String baseUrl, String serverHost) {
    this.service = downService;
    this.job = downloadGroup;
    this.baseUrl = baseUrl;
    this.serverHost = serverHost;
  }

  /**
   * Runs one attempt with retryCount as the error count and acts on its code. Retries happen by
   * recursion: while online, retryCount goes 0 to 4 over five attempts and the fifth failure gives
   * up, and the attempt made with 4 switches to apke hosts. While offline, each pass sleeps 3 s,
   * and waitCount allows ten passes.
   */
  private void handleResult()
  {
    DownService.log(this.service, this.job.getIndex() + " 号下载空间，下载开始下载，重复次数为：" + this.retryCount);
    int result = attemptDownload(this.retryCount);
    DownloadItem downloadItem = this.job.getItem();
    switch (result)
    {
    case 1: // 下载完成
      DownService.log(this.service, this.job.getIndex() + " 号下载空间，下载元素：" + downloadItem.getId() + " 完成,正在进行md5验证...");

      if (this.service.downloadListener != null) {
        this.service.downloadListener.onVerifying(downloadItem);
      }

      if (this.service.statsListener != null) {
        this.service.statsListener.onDownloadFinished(this.job);
      }
      // Also reached right after a full download, so the md5 may still be missing if the
      // asynchronous requestMd5() has not finished; verifyMd5() then falls back to an apk parse or
      // accepts .mpk.
      if (verifyMd5(downloadItem, downloadItem.getFile()))
      {
        DownService.log(this.service, this.job.getIndex() + " 号下载空间，下载元素：" + downloadItem.getId() + " 完成，验证成功");
        // The stored block positions for this item are removed after success and after a failed
        // check alike, so a later run starts the file from zero.
        this.service.downloadDb
          .delete(downloadItem.getId(), downloadItem.getType());
        this.job.setRunning(false);
        if (this.service.downloadListener != null) {
          this.service.downloadListener.onDownloadComplete(downloadItem);
        }
        if (this.service.statsListener != null) {
          this.service.statsListener.onVerified(this.job);
        }
        this.job.setItem(null);
        this.job.setState(0);
      }
      else {
        this.service.downloadDb
          .delete(downloadItem.getId(), downloadItem.getType());
        DownService.log(this.service, this.job.getIndex() + " 号下载空间，下载元素：" + downloadItem.getId() + " 完成，md5验证失败");
        this.job.setItem(null);
        this.job.setState(0);
        this.job.setRunning(false);
        this.job.setFailed(true);
        if (this.service.downloadListener != null) {
          // Error type 2 marks an md5 mismatch, unlike 1 (404) and 4 (bad suffix), which are set
          // during the attempt.
          downloadItem.setErrorType(2);
          this.service.downloadListener.onDownloadFailed(downloadItem, downloadItem.getErrorType());
        }
      }
      break;
    case 4: // 下载停止，需要返回状态
      this.job.setRunning(false);
      if (this.service.downloadListener != null) {
        this.service.downloadListener.onGroupSpaceFull(this.job, 7);
      }

      if (this.service.statsListener != null) {
        this.service.statsListener.onStopped(this.job);
      }
      this.job.setItem(null);
      this.job.setState(0);
      break;
    // Code 2 from attemptDownload and any unlisted code end up here. Whether to retry or to wait
    // is decided by connectivity at this moment, not by the cause of the error.
    case 0:
    default:
      if (NetworkUtil.isConnected(this.service)) {
        this.retryCount += 1;
        String eStr = "下载错误类为：" + this.job.getItem().getErrorType() + " 重复下载次数为: " + this.retryCount + "  资源id： " + this.job.getItem().getId();
        DownService.log(this.service, eStr);
        // Example: the fifth consecutive failure raises retryCount to 5, so the recursion stops
        // and the item is reported failed with its last error type.
        if (this.retryCount < 5) {
          handleResult();
          return;
        }
        this.job.setItem(null);
        this.job.setState(0);
        this.job.setRunning(false);
        this.job.setFailed(true);
        if (this.service.downloadListener != null) {
          this.service.downloadListener.onDownloadFailed(downloadItem, downloadItem.getErrorType());
        }
        DownService.log(this.service, eStr);
      }
      else {
        this.waitCount += 1;
        try {
          Thread.sleep(3000L);
        }
        catch (InterruptedException e)
        {
        }
        if (this.waitCount < 10) {
          handleResult();
          return;
        }
        this.job.setItem(null);
        this.job.setState(0);
        this.job.setRunning(false);
        this.job.setFailed(true);
        if (this.service.downloadListener != null) {
          this.service.downloadListener.onDownloadFailed(downloadItem, downloadItem.getErrorType());
        }
      }

      break;
    // A local file that already matched is reported the same way as a verified download. Both
    // onDownloadFinished and onVerified fire here because the case-1 path that normally sends them
    // is skipped.
    case 6:
      this.service.downloadDb
        .delete(downloadItem.getId(), downloadItem.getType());
      DownService.log(this.service, this.job.getIndex() + " 号下载空间，下载元素：" + downloadItem.getId() + " 完成，验证成功");
      this.job.setRunning(false);

      if (this.service.downloadListener != null) {
        this.service.downloadListener.onDownloadComplete(downloadItem);
      }
      if (this.service.statsListener != null) {
        this.service.statsListener.onDownloadFinished(this.job);
        this.service.statsListener.onVerified(this.job);
      }
      this.job.setItem(null);
      this.job.setState(0);
      break;
    // Only logs: the job's item, state and running flag are left unchanged, and the caller's run()
    // then clears the running flag.
    case 7:
      DownService.log(this.service, this.job.getIndex() + " 号下载空间，下载元素：" + (downloadItem != null ? downloadItem.getId() : null) + " 下载请求down超时");
    }
  }

  /**
   *
   * @param times 错误次数
   * @return 下载结果：
   * 1 下载完成
   * 2 下载失败
   * 4 下载停止
   * 6 本地文件验证成功
   * 7 请求down超时
   */
  private int attemptDownload(int times)
  {
    // Stays 0 only if the code falls through without a branch setting it. Every normal exit sets
    // 1, 2 or 4, exceptions give 2, and the early returns give 6 or 7.
    int retCode = 0;
    DownloadItem downloadItem = this.job.getItem();
    downloadItem.setSpeed(0);
    DownloadBlock[] blocks = null;
    this.connection = null;

    this.pendingIds.put(downloadItem.getId(), null);

    String[] urlItems = null;
    try {
      if (this.service.statsListener != null) {
        this.service.statsListener.onConnectStart(this.job);
      }
      // The classification decides where the probe request goes: the item URL itself (2, 4, 5, 0)
      // or a backup host plus baseUrl (1, 3).
      int urlType = classifyTask(downloadItem);

      DownService.log(this.service, "下载状态类型为： " + urlType);

      switch (urlType) {
      case 2:
      case 5:
        if (this.service.statsListener != null) {
          this.service.statsListener.onRedirectStart(this.job);
        }
        if (times == 4)
        {
          // rotateUrls() puts the matching entry first or else keeps the list order, so on the
          // fourth error an apk-host URL is moved to the same path on apkeHosts[0].
          if (hostMatches(this.service.apkHosts, downloadItem.getUrl())) {
            String[] monitorItems = rotateUrls(this.service.apkeHosts, downloadItem.getUrl());
            if ((monitorItems != null) && (monitorItems.length > 0) && (monitorItems[0] != null) && (monitorItems[0].length() > 0)) {
              downloadItem.setUrl(monitorItems[0]);
            }
          }

          DownService.log(this.service, "错误次数为：" + times + "引用的下载地址为：" + downloadItem.getUrl());
        }

        this.connection = openConnection(downloadItem, 2);
        // These branches learn serverHost and baseUrl from the item, so later attempts take the
        // backup-host branches 1 and 3.
        this.serverHost = downloadItem.getServerHost();
        this.baseUrl = downloadItem.getBaseUrl();
        if ((this.service.statsListener != null) && (this.connection != null)) {
          this.service.statsListener.onRedirectSuccess(this.job);
        }
        break;
      case 4:
        if (this.service.statsListener != null) {
          this.service.statsListener.onRedirectStart(this.job);
        }
        this.connection = openConnection(downloadItem, 4);
        this.serverHost = downloadItem.getServerHost();
        this.baseUrl = downloadItem.getBaseUrl();
        if ((this.service.statsListener != null) && (this.connection != null)) {
          this.service.statsListener.onRedirectSuccess(this.job);
        }
        break;
      case 3:
        // Always uses the first mpk host; there is no rotation by error count here.
        downloadItem.setUrl(this.service.mpkHosts[0] + this.baseUrl);
        DownService.log(this.service, "mpk备用地址下载→ 正常资源：" + downloadItem.getUrl());

        if (this.service.statsListener != null) {
          this.service.statsListener.onBackupRequestStart(this.job);
        }
        this.connection = openConnection(downloadItem, 3);

        if ((this.service.statsListener != null) && (this.connection != null)) {
          DownService.log(this.service, downloadItem.getId() + " " + this.baseUrl + " 请求备用地址成功");
        }
        break;
      case 0:
        // The contains check stops the suffix from being appended again on retries. Example: a URL
        // ending "/f" with urlSuffix "s" becomes ".../f-s" once and stays that way.
        if ((downloadItem.getUrl() != null) && (this.service.urlSuffix != null) && (
          (!downloadItem.getUrl()
          .contains(this.service.urlSuffix))))
        {
          downloadItem.setUrl(new StringBuilder().append(downloadItem.getUrl()).append("-").append(this.service.urlSuffix).toString());
        }

        // The timer runs on its own thread, and the finished flag is read after the blocking
        // request returns.
        scheduleTimeout(this.job);

        if (this.service.statsListener != null) {
          this.service.statsListener.onDownRequestStart(this.job);
        }

        long connectStart = System.currentTimeMillis();
        this.connection = openConnection(downloadItem, 0);
        if ((!setFinished(null)) && (this.connection != null)) {
          if ((this.service.statsListener != null) && (this.connection != null)) {
            DownService.log(this.service, downloadItem.getId() + " " + this.baseUrl + " 请求down成功");
            this.service.statsListener.onDownRequestSuccess(this.job);
          }
          break;
        }
        if (this.service.statsListener != null) {
          this.service.statsListener.onDownRequestFailed(this.job);
        }
        // A failure that came back within timeoutMillis waits one more second before returning 7,
        // which keeps fast failures from looping at once.
        if (System.currentTimeMillis() - connectStart <= this.timeoutMillis) {
          Thread.sleep(1000L);
        }
        return 7;
      case 1:
        if (times == 4)
        {
          if (!downloadItem.isGoldenEgg()) {//下载的不是金蛋地址
            // Example: with times 4 and three apke hosts, the host is apkeHosts[1]. Golden-egg
            // items keep their current URL on this pass.
            downloadItem.setUrl(this.service.apkeHosts[(times % this.service.apkeHosts.length)] + this.baseUrl);
            DownService.log(this.service, "apke备用地址下载：错误次数→" + times + ": " + downloadItem.getUrl());
          } else {
            DownService.log(this.service, "apk备用地址下载→ 金蛋 ,错误次数→" + times + "：" + downloadItem.getUrl());
          }
        }
        else {
          if (downloadItem.isGoldenEgg()) {
            downloadItem.setUrl(this.service.eggHosts[(times % this.service.eggHosts.length)] + this.baseUrl);
            DownService.log(this.service, "apk备用地址下载→ 金蛋：" + downloadItem.getUrl());
          } else {
            downloadItem.setUrl(this.service.apkHosts[(times % this.service.apkHosts.length)] + this.baseUrl);
            DownService.log(this.service, "apk备用地址下载→ 正常资源：" + downloadItem.getUrl());
          }

        }

        if (this.service.statsListener != null) {
          this.service.statsListener.onBackupRequestStart(this.job);
        }
        this.connection = openConnection(downloadItem, 1);

        if ((this.service.statsListener != null) && (this.connection != null)) {
          DownService.log(this.service, downloadItem.getId() + " " + this.baseUrl + " 请求备用地址成功");
          this.service.statsListener.onBackupRequestSuccess(this.job);
        }
      }

      // If the probe failed, connection is null and the next line throws, which the catch turns
      // into code 2.
      if (!this.job.isStopped()) {
        // getURL() gives the address after any redirects the connection followed, so destUrl is
        // the long address that the workers use.
        URL url = this.connection.getURL();
        int size = this.connection.getContentLength();
        downloadItem.setSize(size);
        File file = new File(downloadItem.getSaveDir());
        file.mkdirs();

        String destUrl = url.toString();

        String tempPath = url.getPath();

        downloadItem.setUrl(destUrl);
        downloadItem.setServerHost(this.serverHost);
        downloadItem.setBaseUrl(this.baseUrl);
        downloadItem.setLongUrl(destUrl);//获取到的长地址

        // Must run before disconnect(), because it reads the probe's response headers.
        this.supportsRanges = supportsRange(this.connection, downloadItem);//判断是否支持断点续传
        this.connection.disconnect();

        DownService.log(this.service, downloadItem.getId() + " " + this.baseUrl + " " + "得到的长地址路径：" + tempPath);
        DownService.log(this.service, downloadItem.getId() + " " + this.baseUrl + " " + "得到的长地址: " + destUrl);
        DownService.log(this.service, downloadItem.getId() + " " + this.baseUrl + " " + "得到的数据大小：" + size);

        // The suffix is checked on the final redirected path, so a redirect to an error page is
        // rejected here. A path containing 404.html is recorded as error type 1 and any other
        // mismatch as 4.
        if (!this.service.hasValidSuffix(tempPath))
        {
          String poolKey = (String)this.fallbackUrls.get(downloadItem.getId());
          if ((poolKey != null) && (!poolKey.equals(""))) {
            this.service.hasValidSuffix(poolKey);
          }

          if ((tempPath != null) && (tempPath.contains("404.html")))
            downloadItem.setErrorType(1);
          else
            downloadItem.setErrorType(4);
          throw new Exception(downloadItem.getId() + "   " + "错误类型：后缀不匹配\n" + "请求地址：" + downloadItem.getUrl() + "\n" + "返回的长地址为：" + destUrl);
        }

        String finalUrl = "http://" + url.getHost();
        // Only reports to statistics when the final host equals the apke host chosen for this
        // error count; the download itself is unaffected.
        if ((this.service.apkeHosts[(times % this.service.apkeHosts.length)].equals(finalUrl)) && 
          (this.service.statsListener != null)) {
          this.service.statsListener.onApkeHostUsed(this.job);
        }
        File downloadFile = new File(file, downloadItem.getName());

        DownService.log(this.service, downloadItem.getId() + "   " + "存储文件地址：" + downloadFile.getAbsolutePath());
        // Creates an empty file only when none exists, so an earlier partial file keeps its bytes
        // and its length can be compared with the server size.
        downloadFile.createNewFile();
        downloadItem.setFile(downloadFile);

        long fileSize = downloadFile.length();
        // The local file is checked against the server length. Equal and non-empty means it is
        // verified and possibly reused. Longer means it is discarded and restarted. Empty means
        // its saved positions are dropped. Shorter keeps the file so saved positions can resume
        // it.
        if ((size == fileSize) && (fileSize > 0L)) {
          DownService.log(this.service, downloadItem.getId() + "   " + "本地已经存在，该文件：" + downloadFile.getAbsolutePath() + "\n,正在进行md5验证");

          if (this.service.downloadListener != null) {
            this.service.downloadListener.onVerifying(downloadItem);
          }
          if (fetchServerMd5(downloadItem, destUrl))
          {
            if (verifyMd5(downloadItem, downloadFile)) {
              return 6;
            }

            this.service.downloadDb
              .delete(downloadItem.getId(), downloadItem.getType());
            downloadFile.delete();
            downloadFile.createNewFile();
            downloadItem.setFile(downloadFile);

            DownService.log(this.service, "本地缓存数据文件已经损坏,清楚缓存，重新开始下载");
            if (this.service.statsListener != null)
              this.service.statsListener.onCacheCorrupted(this.job);
          }
          else if ((downloadItem.getSuffix().equals(".apk")) && (verifyApk(downloadFile))) {
            DownService.log(this.service, downloadItem.getId() + "   " + "该文件：" + downloadFile.getAbsolutePath() + "\n,无法获取服务端，md5值仅做简单 apk验证");
            return 6;
          }
        } else if (fileSize > size) {
          this.service.downloadDb
            .delete(downloadItem.getId(), downloadItem.getType());
          downloadFile.delete();
          downloadFile.createNewFile();
          downloadItem.setFile(downloadFile);
        } else if (fileSize == 0L) {
          this.service.downloadDb
            .delete(downloadItem.getId(), downloadItem.getType());
        }

        // Without a known serverHost and baseUrl, the md5 is fetched in the background while the
        // download runs, and verifyMd5() later reads whatever has arrived.
        if ((this.serverHost == null) || (this.baseUrl == null) || (this.serverHost.length() <= 0) || (this.baseUrl.length() <= 0)) {
          requestMd5(downloadItem, destUrl);
        } else {
          this.serverMd5s.put(downloadItem.getId(), this.serverHost);
        }
        urlItems = buildUrlList(destUrl);

        // Saved resume offsets, one per block index. The loop below reads threads[i] for each
        // block, so it needs at least threadCount entries.
        long[] threads = this.service.downloadDb
          .queryPositions(downloadItem.getId(), downloadItem.getType());
        //判断是否支持分段下载，判断是否启用多线程下载
        int threadCount = this.supportsRanges ? chooseThreadCount(destUrl, size) : 1;


        DownService.log(this.service, "本次任务为：" + threadCount + " 线程," + urlItems.length + " 点下载");

        // Ceiling division so the blocks cover every byte. Example: size 10 with 3 threads gives
        // blockSize 4, and the ranges become 0-4, 5-8 and 9-10, the last block always ending at
        // size.
        int blockSize = size % threadCount == 0 ? size / threadCount : size / threadCount + 1;
        blocks = new DownloadBlock[threadCount];
        for (int i = 0; i < threadCount; i++) {
          long tem_startPosition = i == 0 ? 0L : i * blockSize + 1;
          long startPosition = i == 0 ? 0L : i * blockSize + 1;

          // A saved offset at or beyond the block's nominal start means bytes are already written,
          // so that block resumes from the saved offset.
          if (threads[i] >= startPosition) {
            startPosition = threads[i];
          }

          long stopPosition = (i + 1) * blockSize > size ? size : (i + 1) * blockSize;

          stopPosition = i == threadCount - 1 ? size : stopPosition;

          DownService.log(this.service, downloadItem.getId() + "   " + i + " 号，线程" + "下载到的数据大小为 -> " + (startPosition - tem_startPosition) + "  tem_startPosition = " + tem_startPosition + "  startPosition =  " + startPosition + "    endPosition = " + stopPosition);

          // Adding times to i shifts the mirror each block uses from one retry to the next, so a
          // retry does not start every block on the same source.
          String baseUrlEntry = urlItems[((i + times) % urlItems.length)];

          CancelChecker checker = new CancelChecker(this.service, downloadItem, this.supportsRanges, i, new URL(baseUrlEntry), downloadFile, startPosition, stopPosition, startPosition);

          blocks[i] = new DownloadBlock(i, 0, checker);

          // A block whose saved offset already reached its end is marked finished without a worker
          // being started.
          if (stopPosition > startPosition) {
            blocks[i].setCheckedSize(startPosition);
            this.service.executor.execute(blocks[i].getWorker());
          } else {
            blocks[i].getWorker().setFinished(true);
          }

          DownService.log(this.service, downloadItem.getId() + "   " + i + "号线程，数据源  \n-> " + baseUrlEntry + "\n");
        }

        boolean downloadComplete = false;
        // 已经过的秒数
        int flag = 0;
        // Progress starts from size % threadCount. Each block then adds its position minus the
        // previous block's end, and when every block sits at its end these terms telescope to
        // size.
        int remainder = size % threadCount;
        long preReadLength = 0L;
        boolean networkOk = NetworkUtil.isConnected(this.service);

        long lCount = 0L;

        // One pass per second. The loop also ends when connectivity is lost, because networkOk is
        // refreshed at the top of each pass.
        while ((!downloadComplete) && (!this.job.isStopped()) && (networkOk))
        {
          this.job.setRunning(true);

          networkOk = NetworkUtil.isConnected(this.service);

          long readLength = remainder;
          flag++;

          for (int i = 0; i < blocks.length; i++) {
            if (i == 0)
            {
              CancelChecker firstChecker = blocks[i].getWorker();
              readLength += firstChecker.getCurrentPosition() - 0L;
              blocks[i].setDownloadedSize(firstChecker.getCurrentPosition());
            }
            else {
              readLength += blocks[i].getWorker().getCurrentPosition() - blocks[(i - 1)].getWorker().getEndPosition();
              blocks[i].setDownloadedSize(blocks[i].getWorker().getCurrentPosition());
            }

            // 线程已停止但未完成分配的数据，重新开启
            if ((this.job.isStopped()) || (!NetworkUtil.isConnected(this.service)) || (!blocks[i].getWorker().isStopped()) || (blocks[i].getWorker().isFinished()))
            {
              continue;
            }
            // Offsets are reread from the store so a restarted block resumes where its last worker
            // left off.
            long[] endPoints = this.service.downloadDb
              .queryPositions(downloadItem.getId(), downloadItem.getType());

            int errorThreadNum = blocks[i].getWorker().getIndex();

            blocks[errorThreadNum].setErrorCount(blocks[errorThreadNum].getErrorCount() + 1);

            if (blocks[errorThreadNum].getErrorCount() > this.maxErrorCount)
            {
              throw new Exception(new StringBuilder().append(downloadItem.getId()).append("   ").append(errorThreadNum).append(" 号线程，错误次数太多了，算了吧，放弃！！等待下轮下载吧!\n引用的下载地址：").append(blocks[errorThreadNum].getWorker().getUrl().toString()).toString());
            }

            long startPosition = errorThreadNum == 0 ? 0 : errorThreadNum * blockSize + 1;
            if (endPoints[errorThreadNum] >= startPosition) {
              startPosition = endPoints[errorThreadNum];
            }
            // This cap gives the same end as the first launch, since threadCount * blockSize is
            // never below size and the last block is therefore capped at size.
            long stopPosition = (errorThreadNum + 1) * blockSize > size ? size : (errorThreadNum + 1) * blockSize;

            if (startPosition < stopPosition) {
              DownService.log(this.service, new StringBuilder().append(downloadItem.getId()).append("   ").append(errorThreadNum).append("号线程，错误次数： ").append(blocks[errorThreadNum].getErrorCount()).append(" 未完成分配的下载任务提前停止，现重新开启，继续下载..\n").toString());
            }
            else {
              blocks[i].getWorker().setFinished(true);
              continue;
            }

            String largeUrl = blocks[errorThreadNum].getWorker().getUrl().toString();

            // indexOfUrl() returns 0 for an unknown URL, so the next mirror is index 1 mod the
            // list length, and with one URL the block restarts on the same source.
            String rUrl = urlItems[((indexOfUrl(largeUrl, urlItems) + 1) % urlItems.length)];

            String tempUrl = (String)this.urlOverrides.get("url");
            // The fastest URL from adjustThreads() is used unless it is the very source this block
            // just failed on.
            if ((tempUrl == null) || (tempUrl.length() <= 0) || (largeUrl.equals(tempUrl)))
            {
              tempUrl = rUrl;
            } else {
              String logStr = new StringBuilder().append(errorThreadNum).append("号线程，使用高速地址...\n").toString();
              DownService.log(this.service, logStr);
            }
            DownService.log(this.service, new StringBuilder().append(downloadItem.getId()).append("   ").append(errorThreadNum).append("号线程，数据源 \n-> ").append(tempUrl).append("\n").toString());

            CancelChecker checker = new CancelChecker(this.service, downloadItem, this.supportsRanges, errorThreadNum, new URL(tempUrl), downloadFile, startPosition, stopPosition, startPosition);

            // Resetting checkedSize and tickCount starts a new measuring window for
            // adjustThreads().
            blocks[errorThreadNum].setCheckedSize(startPosition);
            blocks[errorThreadNum].setWorker(checker);
            blocks[errorThreadNum].setTickCount(0);
            this.service.executor.execute(blocks[errorThreadNum].getWorker());
            // Spaces out restarts by half a second each.
            Thread.sleep(500L);
          }

          for (int i = 0; i < blocks.length; i++) {
            // True only when every worker reports finished; an unfinished block ends the scan
            // early.
            if (!blocks[i].getWorker().isFinished()) {
              downloadComplete = false;
              break;
            }
            downloadComplete = true;
          }

          if (downloadComplete) {
            this.service.downloadDb
              .updateLoadFinish(2, downloadItem.getId(), downloadItem.getType());
            downloadItem.setDownloadState(1);
            break;
          }

          // Bytes gained since the last pass. On the first pass there is no previous total, so the
          // delta is 0.
          int currentReadLength = (int)(readLength - (flag == 1 ? readLength : preReadLength));

          if (currentReadLength < 0) {
            currentReadLength = 0;
          }

          int speed = averageSpeed(flag, currentReadLength, this.speedSamples);
          adjustThreads(blocks, this.urlOverrides);

          DownService.log(this.service, downloadItem.getId() + " 下载速度：  " + MainActivity.formatSize(speed));

          // lCount counts consecutive passes with no new bytes. At 20, about 20 seconds, every
          // worker is stopped and cancelled, and the restart branch on the next pass relaunches
          // them, which also raises each block's error count.
          if (currentReadLength != 0) {
            lCount = 0L;
          } else {
            lCount += 1L;
            if (lCount >= 20L) {
              for (int i = 0; i < blocks.length; i++) {
                Thread.sleep(100L);
                if (blocks[i] != null) {
                  blocks[i].getWorker().setCancelled(true);
                  blocks[i].getWorker().setStopped(true);
                  blocks[i].setTickCount(0);
                }
              }
              lCount = 0L;
              this.speedSamples.clear();
              this.urlOverrides.clear();
              String msg = new StringBuilder().append(downloadItem.getId()).append(": 等了 20秒了，还是没有数据，暂停之前的下载，重新开启").toString();

              DownService.log(this.service, msg);
            }
          }

          downloadItem.setDownloadedSize(readLength);
          downloadItem.setSpeed(speed);

          if (this.service.downloadListener != null) {
            this.service.downloadListener.onProgress(downloadItem, size, 
              (int)readLength, speed);
          }

          Thread.sleep(1000L);
          preReadLength = readLength;
        }

        String msg = new StringBuilder().append(downloadItem.getId()).append(": 消耗了：").append(flag).append("秒").toString();

        DownService.log(this.service, msg);

        // Order matters: completion gives 1, a stopped job gives 4, and loss of network gives 2,
        // which handleResult routes to its offline wait.
        if (downloadItem.getDownloadState() == 1) {
          retCode = 1;

          if (this.service.downloadListener != null) {
            this.service.downloadListener.onProgress(downloadItem, size, size, 0);
          }
        }
        else if (this.job.isStopped())
        {
          retCode = 4;

          for (int i = 0; i < blocks.length; i++) {
            CancelChecker checker = blocks[i].getWorker();
            checker.setCancelled(true);
            checker.setStopped(true);
          }
        }
        else if (networkOk) {
          retCode = 4;
          for (int i = 0; i < blocks.length; i++) {
            CancelChecker checker = blocks[i].getWorker();

            checker.setCancelled(true);
            checker.setStopped(true);
          }
        }
        else {
          retCode = 2;
          for (int i = 0; i < blocks.length; i++) {
            CancelChecker checker = blocks[i].getWorker();

            checker.setCancelled(true);
            checker.setStopped(true);
          }
        }
      } else {
        // The job was stopped before any data transfer began, so no workers exist to cancel.
        retCode = 4;
      }

    }
    catch (Exception e)
    {
      DownService.logError(this.service, e);

      // Workers already launched keep running on the executor unless cancelled here, so any
      // exception stops them before code 2 is returned.
      if (blocks != null) {
        for (int i = 0; i < blocks.length; i++) {
          CancelChecker checker = blocks[i].getWorker();

          checker.setCancelled(true);
          checker.setStopped(true);
        }
      }

      retCode = 2;
    }

    return retCode;
  }

  // 以最近几秒的下载量求平均速度
  private synchronized int averageSpeed(int times, int readLength, Map samples)
  {
    // Stores this tick's bytes in slot times % 5 and averages the filled slots. Example: ticks 1
    // to 3 with 1000, 2000 and 3000 bytes fill slots 1 to 3, and the result is 6000 / 3 = 2000.
    // After five ticks all five slots are averaged.
    int average = 0;
    long key = 0L;
    try {
      samples.put(String.valueOf(times % 5), readLength);
      int size = samples.size();
      int count = 0;
      int total = 0;
      // Walks keys size % 5 down to 1 (or 0 when size is 5), which are the slots filled so far
      // because times starts at 1. count cannot exceed five, since the map never holds more than
      // five keys.
      for (; (size > 0) && (count < 10); count++, size--) {
        key = size % 5;
        Integer value = (Integer)samples.get(String.valueOf(key));
        int sample;
        if (value == null) {
          DownService.log(this.service, "************  ahahaahahahahahahah  ****i=" + size + "** times = " + times + "**********" + key);
          sample = 0;
        } else {
          sample = value;
        }
        total += sample;
      }
      average = total / (count == 0 ? 1 : count);
    } catch (Exception e) {
      DownService.log(this.service, "出错的key = " + key);
      DownService.logError(this.service, e);
    }
    return average;
  }

  private int classifyTask(DownloadItem item)
  {
    // Host checks come before the item type, so a URL on a known host is classified by its host
    // even when the type says otherwise. The codes returned with a known serverHost and baseUrl
    // differ from those returned without them.
    if ((this.serverHost != null) && (this.baseUrl != null) && (this.serverHost.length() > 0) && (this.baseUrl.length() > 0))
    {
      if ((hostMatches(this.service.apkHosts, item.getUrl())) || (hostMatches(this.service.apkeHosts, item.getUrl())) || (hostMatches(this.service.eggHosts, item.getUrl())))
      {
        return 1;
      }
      if (hostMatches(this.service.mpkHosts, item.getUrl())) {
        return 3;
      }
      if (item.getType().equals("1")) {
        return 1;
      }
      if (item.getType().equals("2")) {
        return 3;
      }
      if (hostMatches(this.service.downHosts, item.getUrl())) {
        return 0;
      }
      return 5;
    }

    if ((hostMatches(this.service.apkHosts, item.getUrl())) || (hostMatches(this.service.apkeHosts, item.getUrl())) || (hostMatches(this.service.eggHosts, item.getUrl())))
    {
      return 2;
    }
    if (hostMatches(this.service.mpkHosts, item.getUrl())) {
      return 4;
    }
    if (hostMatches(this.service.downHosts, item.getUrl())) {
      return 0;
    }
    return 5;
  }

  private int chooseThreadCount(String url, int size)
  {
    // Only golden-egg, apk and mpk URLs get several threads. The size is in whole MiB by integer
    // division, so 8.9 MiB counts as 8 and gets 3 threads, 9 MiB and up gets 5, and under 1 MiB
    // gets 1.
    switch (urlType(url)) {
    case 1:
    case 3:
    case 5:
      int mb = size / 1024 / 1024;
      if ((mb >= 1) && (mb < 9)) {
        return 3;
      }
      if (mb >= 9) {
        return 5;
      }
      return 1;
    }
    return 1;
  }

  private int indexOfUrl(String url, String[] urls)
  {
    // Returns the last matching position, or 0 when the URL is not in the list.
    int index = 0;
    for (int i = 0; i < urls.length; i++)
      if (url.equals(urls[i]))
        index = i;
    return index;
  }

  private HttpURLConnection openConnection(DownloadItem item, int error)
  {
    HttpURLConnection connection = null;
    try
    {
      DownService.log(this.service, new StringBuilder().append(item.getId()).append("    ").append(this.baseUrl).append("  请求下载地址：").append(item.getUrl()).toString());
      // getResponseCode() below is what sends the request. A response is accepted only with status
      // 200, a positive length and a valid suffix on the final path.
      connection = NetworkUtil.openConnection(item.getUrl());
      DownService.log(this.service, "666666666666666666666");
      int responseCode = connection.getResponseCode();
      DownService.log(this.service, new StringBuilder().append(item.getId()).append("   ").append(this.baseUrl).append("   服务器放回状态码：").append(responseCode).toString());

      if ((responseCode != HttpURLConnection.HTTP_OK) || (connection.getContentLength() <= 0) || (!this.service.hasValidSuffix(connection.getURL().getPath())))
      {
        if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
          item.setErrorType(1);
        }
        throw new Exception(new StringBuilder().append(item.getId()).append(": 请求地址：").append(item.getUrl()).append("\n").append("返回状态码：").append(responseCode).append("数据长度：").append(connection.getContentLength()).toString());
      }
    }
    catch (Exception e)
    {
      // Any failure disconnects and returns null. The error argument only picks which statistics
      // callback fires: 0 for down, 1 and 3 for backup, 2 and 4 for redirect.
      if (connection != null)
        connection.disconnect();
      connection = null;
      DownService.logError(this.service, e);
      if (this.service.statsListener != null) {
        switch (error) {
        case 0:
          this.service.statsListener.onDownRequestError(item);
          break;
        case 1:
        case 3:
          this.service.statsListener.onBackupRequestError(item);
          break;
        case 2:
        case 4:
          this.service.statsListener.onRedirectError(item);
        }
      }
    }

    return connection;
  }

  private void requestMd5(DownloadItem downloadItem, String largeUrl)
  {
    String md5 = (String)this.serverMd5s.get(downloadItem.getId());
    DownService.log(this.service, downloadItem.getId() + ":  获取服务端md5");
    // An empty or missing cached md5 starts a FetchMd5Task on the shared executor, and the
    // download does not wait for it.
    if ((md5 == null) || (md5.equals(""))) {
      FetchMd5Task runnable = new FetchMd5Task(this, downloadItem, largeUrl);
      this.service.executor.execute(runnable);
    } else {
      DownService.log(this.service, "md5 已经有了,别在找阿强了");
    }
  }

  private void scheduleTimeout(DownloadGroup downloadGroup) {
    // Each call creates a new Timer, and that timer is handed to the task.
    Timer timer = new Timer();
    timer.schedule(new TimeoutTimerTask(this, downloadGroup, timer), this.timeoutMillis);
  }

  private void adjustThreads(DownloadBlock[] blocks, Map overrides)
  {
    long[] fastest = null;
    // Counts one tick per pass for each unfinished block and judges a block once every 10 of its
    // ticks. downTime holds the count from before this pass, so the first check comes on the pass
    // after the tenth tick.
    for (int i = 0; i < blocks.length; i++) {
      int downTime = blocks[i].getTickCount();
      if (!blocks[i].getWorker().isFinished()) {
        blocks[i].setTickCount(blocks[i].getTickCount() + 1);
      }
      if ((downTime == 0) || (downTime % 10 != 0))
        continue;
      long downSize = blocks[i].getDownloadedSize();
      long tempDownSize = downSize - blocks[i].getCheckedSize();
      DownService.log(this.service, new StringBuilder().append(i).append(" 号，下载时间已到 检测的时间  tempDownSize = ").append(tempDownSize).toString());
      // Fewer than minSpeedBytes bytes since the last checkpoint means the block is stopped. The
      // main loop then restarts it, preferably on the fastest source recorded here.
      if (tempDownSize < this.minSpeedBytes)
      {
        DownService.log(this.service, new StringBuilder().append(i).append(" 号，下载速度不及格,未达到最小数据要求，暂停 → 来自每10秒的速度检测").toString());
        blocks[i].getWorker().setStopped(true);
        blocks[i].getWorker().setCancelled(true);
        blocks[i].setTickCount(0);
        fastest = averageSpeeds(blocks);
        int index = (int)fastest[1];
        String fastUrl = blocks[index].getWorker().getUrl().toString();
        DownService.log(this.service, new StringBuilder().append(index).append(" 号下载最快，下载数据为：").append(fastest[0]).append("  数据源：").append(fastUrl).toString());
        overrides.put("url", fastUrl);
      } else {
        fastest = averageSpeeds(blocks);
        int index = (int)fastest[1];
        long size = fastest[0];
        String fastUrl = blocks[index].getWorker().getUrl().toString();
        DownService.log(this.service, new StringBuilder().append(index).append(" 号下载最快，下载数据为：").append(fastest[0]).append("  数据源：").append(fastUrl).toString());
        overrides.put("url", fastUrl);
        if (i == index) {
          blocks[i].setCheckedSize(downSize);
        } else {
          String myUrl = blocks[i].getWorker().getUrl().toString();
          // average is bytes since the checkpoint divided by all ticks since the block's reset,
          // and aimSize is 60% of the fastest block's bytes per tick. Example: fastest 100000
          // gives aim 60000, so a block at 50000 on another URL is stopped.
          int average = (int)(tempDownSize / downTime);
          int aimSize = (int)(size * 0.6D);
          DownService.log(this.service, new StringBuilder().append("size * 0.6 = ").append(aimSize).append("     ").append(average).toString());
          if ((aimSize > average) && (aimSize > this.minSpeedBytes) && (!fastUrl.equals(myUrl)))
          {
            DownService.log(this.service, new StringBuilder().append(i).append(" 号，下载速度不及格,平均速度小于最快线程的60%，暂停 → 来自每10秒的速度检测").toString());
            blocks[i].getWorker().setStopped(true);
            blocks[i].getWorker().setCancelled(true);
            // The decrement cancels out the increment the restart branch adds, so a rebalance does
            // not count toward maxErrorCount.
            blocks[i].setErrorCount(blocks[i].getErrorCount() - 1);
            blocks[i].setTickCount(0);
          } else {
            if (fastUrl.equals(myUrl))
            {
              DownService.log(this.service, new StringBuilder().append(i).append(" 号，下载速度不及格,平均速度小于最快线程的60%，但是已经使用了最快的地址，无需暂停 → 来自每10秒的速度检测").toString());
              blocks[i].setCheckedSize(downSize);
            }
            else if (this.minSpeedBytes > aimSize)
            {
              DownService.log(this.service, new StringBuilder().append(i).append(" 号，下载速度不及格,平均速度小于最快线程的60%，但是大家下载其实都很慢，算了吧，继续下载").toString());
              blocks[i].setCheckedSize(downSize);
            } else {
              // Every branch that keeps the block running moves the checkpoint to its current
              // size, so the next check measures only new bytes.
              blocks[i].setCheckedSize(downSize);
            }
          }
        }
      }
    }
  }

  private boolean verifyMd5(DownloadItem downloadItem, File file) {
    boolean verified = false;
    String serverMd5 = (String)this.serverMd5s.get(downloadItem.getId());
    String srcPath = file.getAbsolutePath();
    String fileMd5 = FileMd5.getMd5(srcPath);

    downloadItem.setFileMd5(fileMd5);
    downloadItem.setServerMd5(serverMd5);
    DownService.log(this.service, new StringBuilder().append(downloadItem.getId()).append(": serverMd5 = ").append(serverMd5).append("\n").append("fileMd5 = ").append(fileMd5).append("\n 旧版服务器传过来是 大小的就错了").toString());

    // The comparison ignores case. A server md5 that is present but different always fails. With
    // no server md5, an .apk must parse as a package, an .mpk is accepted, and any other suffix
    // fails.
    if ((serverMd5 != null) && (fileMd5 != null) && (fileMd5.toLowerCase().equals(serverMd5.toLowerCase()))) {
      verified = true;
    } else {
      DownService.log(this.service, "该文件：" + srcPath + "\n,无法获取服务端，md5值仅做简单 apk验证");
      if ((serverMd5 == null) && (downloadItem.getSuffix().equals(".apk"))) {
        verified = verifyApk(file);
      }

      if ((serverMd5 == null) && (downloadItem.getSuffix().equals(".mpk"))) {
        verified = true;
      }

    }

    return verified;
  }

  /**
   * Static bridges that let other classes in the package call the private fetchServerMd5() and
   * setFinished() on a given task.
   */
  static boolean requestServerMd5(DownloadTask task, DownloadItem downloadItem, String url) {
    return task.fetchServerMd5(downloadItem, url);
  }

  static boolean updateFinished(DownloadTask task, Boolean completed) {
    return task.setFinished(completed);
  }

  private boolean verifyApk(File file)
  {
    try
    {
      // getPackageArchiveInfo returns null when the file cannot be parsed as an APK, so a
      // truncated or corrupt download yields false.
      PackageInfo packageInfo = this.service.getPackageManager().getPackageArchiveInfo(file
        .getAbsolutePath(), PackageManager.GET_ACTIVITIES);

      if (packageInfo != null)
        return true;
    }
    catch (Exception e)
    {
      DownService.logError(this.service, e);
    }
    return false;
  }

  private synchronized boolean setFinished(Boolean completed)
  {
    // A null argument only reads the flag. Synchronization keeps the timer thread and the download
    // thread consistent.
    if (completed != null)
      this.finished = completed.booleanValue();
    return this.finished;
  }

  private boolean supportsRange(URLConnection connection, DownloadItem item)
  {
    // Returns true as soon as any header value list contains the text "bytes", for example
    // Accept-Ranges: bytes.
    Set<Map.Entry<String, List<String>>> headers = connection.getHeaderFields().entrySet();

    String headerName;
    List<String> headerValue;
    for (Map.Entry<String, List<String>> header : headers) {
      headerName = header.getKey();
      headerValue = header.getValue();
      DownService.log(this.service, new StringBuilder().append(item.getId()).append(": ").append(headerName).append(" = ").append(headerValue).toString());

      if ((headerValue != null) && (headerValue.toString().contains("bytes"))) {
        DownService.log(this.service, new StringBuilder().append(item.getId()).append(": ").append(item.getUrl()).append("  支持分断数据包下载").toString());
        return true;
      }
    }

    return false;
  }

  private long[] maxIndex(long[] values) {
    // Returns {largest value, its index}. Ties keep the first index, and when no value is above 0
    // the result is {0, 0}, so block 0 is treated as fastest.
    long[] max = new long[2];
    for (int i = 0; i < values.length; i++) {
      if (max[0] < values[i]) {
        max[0] = values[i];
        max[1] = i;
      }

    }

    return max;
  }

  private long[] averageSpeeds(DownloadBlock[] blocks) {
    long[] speeds = new long[blocks.length];
    for (int i = 0; i < blocks.length; i++) {
      // Bytes per tick since each worker's own start. Blocks with zero ticks stay at 0 so the
      // division never runs on them.
      long tempDownSize = blocks[i].getWorker().getCurrentPosition() - blocks[i].getWorker().getStartPosition();
      int downTime = blocks[i].getTickCount();
      if (downTime == 0) {
        continue;
      }

      speeds[i] = (tempDownSize / downTime);
    }

    return maxIndex(speeds);
  }

  private String[] buildUrlList(String url)
  {
    String[] urlList;
    // apk and mpk host URLs expand into one URL per mirror with the current URL first. Every other
    // type downloads from the single given URL.
    switch (urlType(url)) {
    case 3:
      urlList = rotateUrls(this.service.apkHosts, url);
      break;
    case 1:
    case 2:
      urlList = new String[] { url };
      break;
    case 4:
      urlList = new String[] { url };
      break;
    case 5:
      urlList = rotateUrls(this.service.mpkHosts, url);
      break;
    default:
      urlList = new String[] { url };
    }

    return urlList;
  }

  private String[] rotateUrls(String[] hosts, String url)
  {
    String[] result = new String[hosts.length];
    String path = url.substring(url.indexOf("/", 10), url.length());

    int index = 0;
    for (int i = 0; i < result.length; i++)
    {
      result[i] = new StringBuilder().append(hosts[i].toString().trim()).append(path).toString();

      // The entry equal to the original URL is swapped to the front; with no match the host order
      // is kept.
      if (result[i].equals(url)) {
        index = i;
      }

    }

    if (index != 0) {
      String temUrl = result[index];
      result[index] = result[0];
      result[0] = temUrl;
    }

    return result;
  }

  private int urlType(String url)
  {
    int type = 0;
    if (url.indexOf("apkegg") == 7) {
      DownService.log(this.service, "下载地址类型为 （金蛋）： " + url);
      type = 1;
    } else if (url.indexOf("apke") == 7) {
      DownService.log(this.service, "下载地址类型为 （apke）： " + url);
      type = 2;
    } else if (hostMatches(this.service.apkHosts, url)) {
      DownService.log(this.service, "下载地址类型为 （正常 apk ）： " + url);
      type = 3;
    } else if (hostMatches(this.service.mpkHosts, url)) {
      DownService.log(this.service, "下载地址类型为 （正常 Mpk ）： " + url);
      type = 5;
    } else {
      DownService.log(this.service, "下载地址类型为 （未知）： " + url);
      type = 4;
    }
    return type;
  }

  private boolean fetchServerMd5(DownloadItem downloadItem, String url) {
    boolean result = true;

    int i = 0;

    // 仅在请求出错时重试，最多 5 次
    while (i < 5) {
      try {
        String[] keys = { "id", "appid", "url" };
        String[] keyValues = { downloadItem.getId(), downloadItem.getAppId(), url };
        String response = HttpHelper.getInstance().request("http://md5.download.example/md5.php", keys, keyValues);

        DownService.log(this.service, new StringBuilder().append(downloadItem.getId()).append(": appid → ").append(downloadItem.getAppId()).append("   获取服务端md5,结果：").append(response).toString());

        JSONObject jsonObject = new JSONObject(response);
        boolean flag = jsonObject.getInt("status") == 1;
        if (flag) {
          jsonObject = jsonObject.getJSONObject("data");
          String md5 = jsonObject.getString("md5");

          this.serverMd5s.put(downloadItem.getId(), md5);
        } else {
          this.serverMd5s.put(downloadItem.getId(), null);
          result = false;
        }
      } catch (Exception e) {
        DownService.logError(this.service, e);
        i++;
        continue;
      }
      return result;
    }

    return false;
  }

  private boolean hostMatches(String[] addresses, String host)
  {
    boolean matches = false;
    try {
      host = new URL(host).getHost();
      host = "http://" + host;
      for (String address : addresses) {
        DownService.log(this.service, "host = " + host + "  address = " + address);
        if (address.equals(host)) {
          matches = true;
          break;
        }
      }
    } catch (Exception e) {
      DownService.logError(this.service, e);
    }

    return matches;
  }

  @Override
  public void run() {
    try {
      DownloadItem downloadItem = this.job.getItem();

      // onTaskStart fires only when downloadDb has no entry for the item.
      if ((this.service.statsListener != null) && 
        (downloadItem != null) && 
        (!this.service.downloadDb
        .exists(downloadItem.getId(), downloadItem.getType()))) {
        this.service.statsListener.onTaskStart(this.job);
      }
      // A non-zero start flag reports the group start before the stopped check. In both branches a
      // stopped job is reported and reset without any download attempt.
      if (downloadItem.getStartFlag() != 0) {
        if (this.service.downloadListener != null) {
          this.service.downloadListener.onGroupStarted(this.job);
        }
        if (this.job.isStopped()) {
          if (this.service.downloadListener != null) {
            this.service.downloadListener.onGroupSpaceFull(this.job, 7);
          }
          this.job.setRunning(false);
          this.job.setItem(null);
          this.job.setState(0);
          return;
        }

      } else if (this.job.isStopped()) {
        if (this.service.downloadListener != null) {
          this.service.downloadListener.onGroupSpaceFull(this.job, 7);
        }
        this.job.setRunning(false);
        this.job.setItem(null);
        this.job.setState(0);
        return;
      }

      handleResult();

      // Cleared after every handleResult() outcome, including code 7, which does not clear the
      // flag itself.
      this.job.setRunning(false);
    } catch (Exception e) {
      DownService.logError(this.service, e);
    }
  }
}
