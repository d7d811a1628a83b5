/*
 * Runs DownService end to end for .mpk files served over local HTTP, each file split into three
 * ranges fetched on separate threads across the mirror list. The first test checks saved end
 * positions, byte-exact files and resuming from saved positions. The second checks that a range
 * cut short mid-body is fetched again. A dynamic proxy implements the stats listener to record
 * finish and verify events from the service threads. Each test polls those records under a
 * 60-second limit.
 */
package com.welrerio.download.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.war.lol.server.GeServer;
import com.welrerio.ge.b.DownloadGroup;
import com.welrerio.ge.b.DownloadItem;
import com.welrerio.ge.d.CancelChecker;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

  @Test
  public void mpkDownloadsInThreeRangesSavesPositionsAndResumes() throws Exception
  {
    File dir = Files.createTempDirectory("served").toFile();
    // A fixed seed gives the same 1,200,000 bytes every run; both served files share them.
    byte[] data = new byte[1200000];
    new Random(1).nextBytes(data);
    Files.write(new File(dir, "big.mpk").toPath(), data);
    Files.write(new File(dir, "part.mpk").toPath(), data);
    HttpServer server = GeServer.start(0, dir);
    String host = "http://localhost:" + server.getAddress().getPort();
    DownService service = Robolectric.buildService(DownService.class).create().get();
    // The code matches a URL by "http://" + host, without the port, and gives each thread a URL
    // on one of the mirrors: a thread on the first one (port 80) fails and is restarted.
    service.mpkHosts = new String[] { "http://localhost", host };
    File save = new File(service.getFilesDir(), "download");
    save.mkdirs();

    // part.mpk was stopped part-way: each of its 3 threads saved 1000 bytes, still zeros here.
    long[] stops = { 1000, 401001, 801001 };
    // The partial file is 801,001 zero bytes, just long enough to reach the third thread's saved
    // position.
    Files.write(new File(save, "part.mpk").toPath(), new byte[801001]);
    // queryPositions creates the zeroed position row for this id under type "2", so the updates
    // below have a row to change.
    service.downloadDb.queryPositions("part.mpk", "2");
    CancelChecker thread = new CancelChecker(service, null, true, 0, null, null, 0, 0, 0);
    for (int i = 0; i < 3; i++) {
      // Thread i saves its position in slot i; the ranges start at 0, 400001 and 800001, so each
      // stop is 1000 bytes into its range.
      service.downloadDb.updatePosition(stops[i], "part.mpk", "2", i, thread);
    }

    Map<String, long[]> positions = new ConcurrentHashMap<String, long[]>();
    Map<String, Boolean> verified = new ConcurrentHashMap<String, Boolean>();
    service.statsListener = (DownloadStatsListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { DownloadStatsListener.class }, (proxy, method, args) -> {
          DownloadItem item = ((DownloadGroup) args[0]).getItem();
          if (method.getName().equals("onDownloadFinished")) {
            positions.put(item.getId(), service.downloadDb.queryPositions(item.getId(), item.getType()));
          } else if (method.getName().equals("onVerified")) {
            verified.put(item.getId(), true);
          }
          return null;
        });
    service.addTask(new DownloadItem(host + "/big.mpk", save.getPath()));
    service.addTask(new DownloadItem(host + "/part.mpk", save.getPath()));
    service.startTasks(2);
    long deadline = System.currentTimeMillis() + 60000;
    while (verified.size() < 2) {
      assertTrue(System.currentTimeMillis() < deadline);
      Thread.sleep(100);
    }
    server.stop(0);

    // Slots 0 to 2 end at each range's end (400001, 800001, 1200000), slots 3 to 9 stay unused and
    // slot 10 holds the finish flag 2.
    long[] ends = { 400001, 800001, 1200000, 0, 0, 0, 0, 0, 0, 0, 2 };
    assertArrayEquals(ends, positions.get("big.mpk"));
    assertArrayEquals(ends, positions.get("part.mpk"));
    assertArrayEquals(data, Files.readAllBytes(new File(save, "big.mpk").toPath()));
    for (int i = 0; i < 3; i++) {
      // The 1000 bytes before each stop were counted as done and never fetched, so they stay zero
      // in part.mpk: 0 to 1000, 400001 to 401001 and 800001 to 801001, end excluded; all other
      // bytes match.
      Arrays.fill(data, (int) stops[i] - 1000, (int) stops[i], (byte) 0);
    }
    assertArrayEquals(data, Files.readAllBytes(new File(save, "part.mpk").toPath()));
  }

  @Test
  public void rangeCutShortIsFetchedAgainFromItsSavedPosition() throws Exception
  {
    File dir = Files.createTempDirectory("served").toFile();
    byte[] data = new byte[1200000];
    new Random(2).nextBytes(data);
    Files.write(new File(dir, "cut.mpk").toPath(), data);
    HttpServer server = GeServer.start(0, dir);
    // A mirror whose first answer sends the range's full Content-Length but closes after half of
    // the body; then it answers normally.
    AtomicBoolean first = new AtomicBoolean(true);
    HttpServer cut = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    cut.createContext("/", exchange -> {
      // "bytes=from-to" splits into "bytes", from and to; the end is clamped to the last byte of
      // the data.
      String[] range = exchange.getRequestHeaders().getFirst("Range").split("[=-]");
      int from = Integer.parseInt(range[1]);
      int to = Math.min(Integer.parseInt(range[2]), data.length - 1);
      exchange.sendResponseHeaders(206, to - from + 1);
      // Only the first request is cut: its header promises the whole range, but about half the
      // body is written before closing.
      exchange.getResponseBody().write(data, from, first.getAndSet(false) ? (to - from) / 2 : to - from + 1);
      exchange.close();
    });
    cut.start();
    String host = "http://localhost:" + server.getAddress().getPort();
    DownService service = Robolectric.buildService(DownService.class).create().get();
    // The first two entries act as in the other test; the third is the server that cuts its first
    // answer.
    service.mpkHosts = new String[] { "http://localhost", host, "http://localhost:" + cut.getAddress().getPort() };
    File save = new File(service.getFilesDir(), "download");

    Map<String, Boolean> verified = new ConcurrentHashMap<String, Boolean>();
    service.statsListener = (DownloadStatsListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { DownloadStatsListener.class }, (proxy, method, args) -> {
          if (method.getName().equals("onVerified")) {
            verified.put("cut.mpk", true);
          }
          return null;
        });
    service.addTask(new DownloadItem(host + "/cut.mpk", save.getPath()));
    service.startTasks(1);
    long deadline = System.currentTimeMillis() + 60000;
    while (verified.isEmpty()) {
      assertTrue(System.currentTimeMillis() < deadline);
      Thread.sleep(100);
    }
    server.stop(0);
    cut.stop(0);

    // The whole file must match, so the bytes missing from the cut range were fetched again from
    // that thread's saved position.
    assertArrayEquals(data, Files.readAllBytes(new File(save, "cut.mpk").toPath()));
  }
}
