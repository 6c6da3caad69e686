/*
 * Stand-in for the IBM MQ classes for Java: the client security exit interface (not IBM's code).
 * The stand-in queue manager accepts an exit and never calls it.
 */
package com.ibm.mq;

public interface MQSecurityExit
{
	byte[] securityExit(MQChannelExit channelExitParms, MQChannelDefinition channelDefParms, byte[] agentBuffer);
}
