/*
 * Stand-in for the IBM MQ classes for Java: com.ibm.mq.MQGetMessageOptions (not IBM's code).
 */
package com.ibm.mq;

import com.ibm.mq.constants.CMQC;

public class MQGetMessageOptions
{
	/** MQGMO_* flags. */
	public int options = CMQC.MQGMO_NO_WAIT;
	/** Milliseconds to wait with MQGMO_WAIT; a negative value waits for ever. */
	public int waitInterval = 0;
	/** MQMO_* flags; an id field of the message left at its NONE value matches any. */
	public int matchOptions = CMQC.MQMO_MATCH_MSG_ID | CMQC.MQMO_MATCH_CORREL_ID;
}
