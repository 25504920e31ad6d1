/*
 * Extends ReadWriteLock with queries on whether the current thread holds the read lock, the write
 * lock, or either.
 */
package com.altabex.util;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;

public interface SDReadWriteLock extends ReadWriteLock {
	public boolean holdsLock();	

	public boolean holdsWriteLock();

	public boolean holdsReadLock();	
}
