/*
 * Builds the MQ security exit for an MQObject: MQAUSXJ2EE when securityExit names exactly that
 * class, otherwise MQAUSXJ. Either one is built from securityExitData when it is set, else from
 * userID and password when both are set, else with no arguments.
 */
package biz.calvovia.ufm.mq;

import biz.calvovia.mqausx.MQAUSXJ;
import biz.calvovia.mqausx.MQAUSXJ2EE;
import biz.calvovia.ufm.mq.objects.MQObject;

import com.ibm.mq.MQSecurityExit;

public class CWSX 
{	
	/**
	 * Private, so the class is used only through its static method.
	 */
	private CWSX() 
	{	
		super();		
	}

	public static MQSecurityExit getMQAUSXJ(MQObject mqo)
	{
		MQSecurityExit mqsx = null;
		
		if ("biz.calvovia.mqausx.MQAUSXJ2EE".equals(mqo.securityExit))
		{
			if (mqo.securityExitData != null)
			{
				mqsx = new MQAUSXJ2EE(mqo.securityExitData);
			}
			else if (mqo.userID != null && mqo.password != null)
			{
				mqsx = new MQAUSXJ2EE(mqo.userID, mqo.password);
			}
			else
			{
				mqsx = new MQAUSXJ2EE();				
			}
		}
		else
		{
			if (mqo.securityExitData != null)
			{
				mqsx = new MQAUSXJ(mqo.securityExitData);
			}
			else if (mqo.userID != null && mqo.password != null)
			{
				mqsx = new MQAUSXJ(mqo.userID, mqo.password);
			}
			else
			{
				mqsx = new MQAUSXJ();				
			}
		}
		
		return mqsx;
	}

}
