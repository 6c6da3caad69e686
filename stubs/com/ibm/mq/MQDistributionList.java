/*
 * Stand-in for the IBM MQ classes for Java: com.ibm.mq.MQDistributionList (not IBM's code).
 * A put places the same message on every queue of the list.
 */
package com.ibm.mq;

public class MQDistributionList
{
	private final MQQueue queues;

	/**
	 * alternateUserId is ignored here, unlike IBM's class.
	 */
	public MQDistributionList(MQQueueManager qMgr, MQDistributionListItem[] items, int openOptions, String alternateUserId) throws MQException
	{
		String[] names = new String[items.length];
		String[] qMgrNames = new String[items.length];
		for (int i = 0; i < items.length; i++)
		{
			names[i] = items[i].queueName;
			qMgrNames[i] = items[i].queueManagerName;
		}
		queues = qMgr.open(names, qMgrNames, openOptions, null);
	}

	public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException
	{
		queues.put(message, pmo);
	}

	public void close() throws MQException
	{
		queues.close();
	}
}
