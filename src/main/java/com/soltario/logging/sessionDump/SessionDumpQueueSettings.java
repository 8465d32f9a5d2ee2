/*
 * Holds the maximum data queue size, filled through setQueueSize.
 */
package com.soltario.logging.sessionDump;

/**
 * Session dump queue settings
 * 
 */
public class SessionDumpQueueSettings {

	public static final int DEFAULT_DATA_QUEUE_SIZE = 20;

	protected int queueSize;

	public SessionDumpQueueSettings() {
	}

	public int getQueueSize() {
		// A negative value, such as -1, yields 20; zero is returned as is.
		return (queueSize < 0) ? DEFAULT_DATA_QUEUE_SIZE : queueSize;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}
}
