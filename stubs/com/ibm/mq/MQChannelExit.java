/*
 * Stand-in for the IBM MQ classes for Java: the channel exit parameters type named by
 * MQSecurityExit (not IBM's code). It has no members, since nothing reads them.
 */
package com.ibm.mq;

public class MQChannelExit
{
}
