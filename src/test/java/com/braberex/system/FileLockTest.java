package com.braberex.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileLockTest
{
	@Test
	public void secondTakerWaitsOrTimesOut(@TempDir Path dir) throws Exception
	{
		String file = dir.resolve("data.txt").toString();
		FileLock first = FileLock.getLock(file);
		assertTrue(new File(file + "lock").exists());

		// Open descriptors are counted through /proc/self/fd, so this check needs a Linux /proc
		// file system.
		int open = new File("/proc/self/fd").list().length;
		Error e = assertThrows(Error.class, () -> FileLock.getLock(file, 300));
		assertEquals("Timeout acquiring lock for file \"" + file + "\".", e.getMessage());
		// the failed attempts leave no file open
		assertEquals(open, new File("/proc/self/fd").list().length);

		// The second taker runs on another thread with a 10 s limit, and 400 ms later it must
		// still be waiting while the first lock is held.
		CompletableFuture<FileLock> second = CompletableFuture.supplyAsync(() -> FileLock.getLock(file, 10000));
		Thread.sleep(400);
		assertFalse(second.isDone());
		first.release();
		// Once released, the waiting taker must get the lock within 5 s.
		FileLock taken = second.get(5, TimeUnit.SECONDS);
		taken.release();
		assertFalse(new File(file + "lock").exists());
	}
}
