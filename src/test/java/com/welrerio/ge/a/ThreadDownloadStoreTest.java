/*
 * Checks the per-file position store: rows keyed by id and type, created zeroed on first query,
 * with eleven slots where 0 to 9 take thread positions and slot 10 the finish flag.
 */
package com.welrerio.ge.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrerio.ge.d.CancelChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreadDownloadStoreTest {

	@Test
	public void positionsByThreadResetAndFinishFlag() {
		ThreadDownloadStore store = new ThreadDownloadStore(RuntimeEnvironment.getApplication());
		store.openDatabase();
		assertFalse(store.exists("a.apk", "1"));
		// Eleven zeros, and the query itself creates the row, as the next exists shows.
		assertArrayEquals(new long[11], store.queryPositions("a.apk", "1"));
		assertTrue(store.exists("a.apk", "1"));
		store.queryPositions("a.apk", "2");
		CancelChecker thread = new CancelChecker(null, null, true, 0, null, null, 0, 0, 0);
		assertTrue(store.updatePosition(5, "a.apk", "1", 0, thread));
		assertTrue(store.updatePosition(9, "a.apk", "1", 2, thread));
		assertTrue(store.updatePosition(7, "a.apk", "2", 9, thread));
		// updatePosition refuses slot 10; only updateLoadFinish writes it.
		assertFalse(store.updatePosition(8, "a.apk", "1", 10, thread));
		assertTrue(store.updateLoadFinish(2, "a.apk", "1"));
		thread.setCancelled(true);
		// A cancelled thread's update returns false and leaves slot 0 at 5.
		assertFalse(store.updatePosition(6, "a.apk", "1", 0, thread));
		assertArrayEquals(new long[] { 5, 0, 9, 0, 0, 0, 0, 0, 0, 0, 2 }, store.queryPositions("a.apk", "1"));
		assertArrayEquals(new long[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0 }, store.queryPositions("a.apk", "2"));
		store.delete("a.apk", "1");
		// delete keeps the row and only zeroes it.
		assertTrue(store.exists("a.apk", "1"));
		assertArrayEquals(new long[11], store.queryPositions("a.apk", "1"));
		store.close();
		thread.setCancelled(false);
		// After close both writes return false.
		assertFalse(store.updateLoadFinish(1, "a.apk", "1"));
		assertFalse(store.updatePosition(1, "a.apk", "1", 0, thread));
	}
}
