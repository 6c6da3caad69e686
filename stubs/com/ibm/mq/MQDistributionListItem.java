/*
 * Stand-in for the IBM MQ classes for Java: com.ibm.mq.MQDistributionListItem (not IBM's code).
 * One target queue of a distribution list.
 */
package com.ibm.mq;

public class MQDistributionListItem
{
	public String queueName = "";
	/** Blank means the connected queue manager. */
	public String queueManagerName = "";
}
