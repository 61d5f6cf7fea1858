/*
 * A TimedLock that also carries an id and an idle timeout in milliseconds. touch() records the
 * current time, and isExpired() turns true once more than timeout milliseconds have passed since
 * the last touch. The constructor without an id generates one through UniqueID. Both constructors
 * touch at once, so a new job starts fresh.
 */
package com.brilabex.communications.common.utils;

import com.brilabex.common.utils.UniqueID;
import com.brilabex.communications.common.ObjectToString;

/**
 * This class represents a timed job with an id that expires when it has not
 * been touched within its timeout.
 */
public class Job extends TimedLock {
	private String	id;
	private long	lastTouch;
	private int		timeout;

	public Job(int timeout) {
		this(UniqueID.generateGUID(), timeout);
	}

	public Job(String id, int timeout) {
		this.id = id;
		this.timeout = timeout;

		touch();
	}

	public String getId() {
		return id;
	}

	public long getLastTouch() {
		return lastTouch;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void touch() {
		lastTouch = System.currentTimeMillis();
	}

	public boolean isExpired() {
		return (lastTouch + timeout) < System.currentTimeMillis();
	}

	public String toString() {
		ObjectToString buf = new ObjectToString(Job.class.getSimpleName());

		buf.append("id", id);
		buf.append("lastTouch", lastTouch);
		buf.append("timeout", timeout);
		buf.append(super.toString());

		return buf.toString();
	}
}
