/*
 * Stand-in for the IBM MQ classes for Java: the constants interface MQC (not IBM's code).
 * It carries the same constants as CMQC.
 */
package com.ibm.mq;

import com.ibm.mq.constants.CMQC;

public interface MQC extends CMQC
{
}
