/*
 * Stand-in for the IBM MQ classes for Java: com.ibm.mq.MQQueue (not IBM's code).
 * An open queue handle (one folder, or several for a distribution list) of an MQQueueManager,
 * which does the work; the handle keeps the logical-order position of message groups.
 */
package com.ibm.mq;

import java.io.File;

public class MQQueue
{
	public String name;

	final MQQueueManager qMgr;
	final File[] dirs;
	final int openOptions;
	final boolean temporary;

	// Logical order: group being read (null when none) and its last sequence number, group being
	// put (null when none) and its last sequence number.
	byte[] getGroup = null;
	int getSeq = 0;
	byte[] putGroup = null;
	int putSeq = 0;

	MQQueue(MQQueueManager qMgr, String name, File[] dirs, int openOptions, boolean temporary)
	{
		this.qMgr = qMgr;
		this.name = name;
		this.dirs = dirs;
		this.openOptions = openOptions;
		this.temporary = temporary;
	}

	public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException
	{
		qMgr.put(this, message, pmo);
	}

	public void get(MQMessage message, MQGetMessageOptions gmo) throws MQException
	{
		qMgr.get(this, message, gmo);
	}

	/** Closing a temporary dynamic queue deletes it with its messages. */
	public void close() throws MQException
	{
		qMgr.close(this);
	}
}
