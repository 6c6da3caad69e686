/*
 * Stand-in for the IBM MQ classes for Java: com.ibm.mq.MQException (not IBM's code).
 * Carries the MQ completion code and reason code of a failed call.
 */
package com.ibm.mq;

import java.io.OutputStreamWriter;

public class MQException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** Where the MQ classes would log exceptions; the stand-in logs nothing. */
	public static OutputStreamWriter log = null;

	public int completionCode;
	public int reasonCode;

	public MQException(int completionCode, int reasonCode, Object source)
	{
		// IBM's message reads "MQJE001: Completion Code '2', Reason '2033'."; this text differs.
		super("MQ call failed: completion code " + completionCode + ", reason " + reasonCode + reasonName(reasonCode));
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
	}

	private static String reasonName(int rc)
	{
		switch (rc)
		{
			case 2033: return " (MQRC_NO_MSG_AVAILABLE)";
			case 2037: return " (MQRC_NOT_OPEN_FOR_INPUT)";
			case 2039: return " (MQRC_NOT_OPEN_FOR_OUTPUT)";
			case 2058: return " (MQRC_Q_MGR_NAME_ERROR)";
			case 2085: return " (MQRC_UNKNOWN_OBJECT_NAME)";
			case 2087: return " (MQRC_UNKNOWN_REMOTE_Q_MGR)";
			case 2095: return " (MQRC_NOT_OPEN_FOR_SET_ALL)";
			case 2096: return " (MQRC_NOT_OPEN_FOR_SET_IDENT)";
			case 2195: return " (MQRC_UNEXPECTED_ERROR)";
			case 2471: return " (MQRC_PROPERTY_NOT_AVAILABLE)";
			default: return "";
		}
	}
}
