/*
 * Stand-in for the IBM MQ classes for Java: the channel definition type named by MQSecurityExit
 * (not IBM's code). It has no members, since nothing reads them.
 */
package com.ibm.mq;

public class MQChannelDefinition
{
}
