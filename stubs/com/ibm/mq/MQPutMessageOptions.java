/*
 * Stand-in for the IBM MQ classes for Java: com.ibm.mq.MQPutMessageOptions (not IBM's code).
 */
package com.ibm.mq;

import com.ibm.mq.constants.CMQC;

public class MQPutMessageOptions
{
	/** MQPMO_* flags; without MQPMO_SYNCPOINT a put is visible at once. */
	public int options = CMQC.MQPMO_NONE;
}
