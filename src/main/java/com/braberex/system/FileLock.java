/*
 * Serializes access to a file through a companion lock file named by appending "lock" to the path,
 * so "data.xml" uses "data.xmllock". getLock opens that file and takes an exclusive lock on its
 * channel. While the lock is already held inside this JVM, it sleeps briefly and retries until a
 * time budget runs out. release then frees the lock, closes the channel and deletes the lock file.
 * Other failures while acquiring surface as an Error.
 */
package com.braberex.system;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;

public class FileLock
{
	private java.nio.channels.FileLock fl;
	private FileChannel c;
	private String filename;
    
	private final static int TIMEOUT = 5000;
	private final static int WAIT = 100;
	
	
	private FileLock(java.nio.channels.FileLock fl,FileChannel c,String filename)
	{
		this.fl = fl;
		this.c = c;
		this.filename = filename;
	}
	static public FileLock getLock(String file)
	{
		return getLock(file,TIMEOUT);
	}
	/**
	 * remaining is the budget in milliseconds, and each retry subtracts the time its attempt took.
	 * At roughly 100 ms per pass, the default 5000 ms allows about 50 retries before the check
	 * throws.
	 */
	static public FileLock getLock(String file,int remaining)
	{
		long startwait = System.currentTimeMillis();
		String lockfile = file+"lock";
		File f = new File(lockfile);
		FileChannel c;
		try {
			c = new RandomAccessFile(f,"rw").getChannel();
		} catch (FileNotFoundException e) {
			throw new Error(e);		
		}
		java.nio.channels.FileLock l;
		try {
			// lock() blocks while another process holds the lock; only an overlapping lock within
			// this JVM throws and reaches the retry path.
			l = c.lock();
		} catch(OverlappingFileLockException le) {
			// Each attempt opens its own channel, so a failed one is closed before the retry.
			close(c);
			if(remaining < 0)
			{
				throw new Error("Timeout acquiring lock for file \""+file+"\".");
			}
			try {
				Thread.sleep(WAIT);
			} catch (InterruptedException e) {
				int actualwait = (int) (System.currentTimeMillis() - startwait);
				return getLock(file,remaining-actualwait);				
			} catch (Throwable e) {
				int actualwait = (int) (System.currentTimeMillis() - startwait);
				return getLock(file,remaining-actualwait);				
			}
			int actualwait = (int) (System.currentTimeMillis() - startwait);
			return getLock(file,remaining-actualwait);
		} catch(IOException e) {
			close(c);
			throw new Error(e);
		}
		return new FileLock(l,c,lockfile);
	}
	private static void close(FileChannel c)
	{
		try {
			c.close();
		} catch(IOException e) {
		}
	}
	public void release()
	{
		try {
			fl.release();
			c.close();
			new File(filename).delete();		
		} catch(Exception e) {
		}
	}

}
