/*
 * A one-shot signal guarded by a ReentrantLock and its Condition. Threads block in await() until
 * signal() sets the flag and wakes them all. The flag is never cleared, so any wait after a signal
 * returns at once. Creation and signal times are recorded so the elapsed interval can be read.
 */
package com.brilabex.communications.common.utils;

import com.brilabex.communications.common.ObjectToString;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class implements a timed lock that can wait for a signal to be set.
 */
public class TimedLock {
	private Lock	lock		= null;
	private Condition		flag		= null;
	private boolean			signalled	= false;
	private long			createTime;
	private long			signalTime;

	public TimedLock() {
		super();

		lock = new ReentrantLock();
		flag = lock.newCondition();
		signalled = false;

		createTime = System.currentTimeMillis();
		signalTime = 0;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getSignalTime() {
		return signalTime;
	}

	public long getDuration() {
		// Zero until signalled; for example, created at 1000 and signalled at 1250 gives 250.
		return (getSignalTime() > 0 ? getSignalTime() - getCreateTime() : 0);
	}

	public boolean signaled() {
		lock.lock();
		try {
			return signalled;
		} finally {
			lock.unlock();
		}
	}

	public boolean await() {
		lock.lock();
		try {
			// Returns true if already signalled or after being woken, and false on interrupt,
			// restoring the thread's interrupt status.
			if (signalled == false)
				flag.await();
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} finally {
			lock.unlock();
		}
	}

	public boolean await(long timeout, TimeUnit unit) {
		boolean result = false;
		lock.lock();
		try {
			// The flag check skips the wait when already signalled; result stays false on timeout
			// or interrupt.
			if (signalled || flag.await(timeout, unit))
				result = true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			lock.unlock();
		}

		return result;
	}

	public void signal() {
		lock.lock();
		try {
			signalTime = System.currentTimeMillis();

			signalled = true;
			// Wakes all waiting threads; later callers see signalled set and return without
			// waiting.
			flag.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public String toString() {
		ObjectToString buf = new ObjectToString(TimedLock.class.getSimpleName());
		buf.append("createTime", getCreateTime());
		buf.append("signalTime", getSignalTime());
		buf.append("duration", getDuration());
		buf.append("signaled", signaled());

		return buf.toString();
	}
}
