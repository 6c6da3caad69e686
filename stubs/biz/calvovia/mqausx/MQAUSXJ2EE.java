/*
 * Stand-in for the security exit class MQAUSXJ2EE that mq/CWSX creates for a client connection (not
 * its code): a plain sign-in exit holding the exit data or user id and password it is given.
 * The stand-in queue manager never calls exits; this one grants no access of its own and hands
 * the agent buffer back unchanged.
 */
package biz.calvovia.mqausx;

import com.ibm.mq.MQChannelDefinition;
import com.ibm.mq.MQChannelExit;
import com.ibm.mq.MQSecurityExit;

public class MQAUSXJ2EE implements MQSecurityExit
{
	private String exitData = null;
	private String userID = null;
	private String password = null;

	public MQAUSXJ2EE()
	{
	}

	public MQAUSXJ2EE(String exitData)
	{
		this.exitData = exitData;
	}

	public MQAUSXJ2EE(String userID, String password)
	{
		this.userID = userID;
		this.password = password;
	}

	public byte[] securityExit(MQChannelExit channelExitParms, MQChannelDefinition channelDefParms, byte[] agentBuffer)
	{
		return agentBuffer;
	}
}
