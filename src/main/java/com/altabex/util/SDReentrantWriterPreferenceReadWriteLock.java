/*
 * Answers lock-ownership queries for the current thread using the base lock's own fields:
 * activeWriter_ for the write lock, and an entry in readers_ for a held read lock.
 */
package com.altabex.util;

import EDU.oswego.cs.dl.util.concurrent.ReentrantWriterPreferenceReadWriteLock;

public class SDReentrantWriterPreferenceReadWriteLock extends ReentrantWriterPreferenceReadWriteLock  implements SDReadWriteLock {
	public synchronized boolean holdsLock() {
		return activeWriter_ == Thread.currentThread() 
		|| readers_.get(Thread.currentThread()) != null;
	}	

	public synchronized boolean holdsWriteLock() {
		return activeWriter_ == Thread.currentThread();
	}

	public synchronized boolean holdsReadLock() {
		return readers_.get(Thread.currentThread()) != null;
	}	
}
