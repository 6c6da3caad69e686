package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.MQPutQuitObject;
import biz.calvovia.ufm.mq.MQPutQuit;
import biz.calvovia.ufm.mq.objects.MQObject;
import biz.calvovia.ufm.xml.MQXml;

/**
 * This class handles the MQPutQuit action: a quit message is put onto the queue, which ends a
 * receive that reads it. ProcessActions posts its status.
 *
 */
public class MQPutQuitAction extends FMAction
{
	private MQPutQuitObject o  = null;

	/**
	 * Constructor
	 * 
	 * @param o An MQPutQuitObject instance
	 */
	public MQPutQuitAction(MQPutQuitObject o)
	{
		super(o.actionName);
		
		this.o  = o;
	}
	
	@Override
	public int doWork()
	{
		int rc = 0;
		MQPutQuit mqpq = null;
		
		this.o.printValues();
		
		try
		{
			// An MQ XML file, when given, supplies the MQ settings. Otherwise they come straight
			// from the action.
			if (this.o.mqXMLFile != null)
			{
				MQXml xml = new MQXml(this.o.qMgrName, this.o.qObject, this.o.CCDTFile);
				xml.readXMLFile(this.o.mqXMLFile);
				this.o.mqo = xml.getMQObject();
			}
			else
			{
				this.o.mqo = new MQObject(this.o.qMgrName, this.o.qObject, this.o.CCDTFile);
			}
			// The queue manager settings are checked before any connection is made.
			this.o.mqo.checkQM();
			this.o.mqo.DumpUserParms();
			
			mqpq = new MQPutQuit(this.o.mqo);
			mqpq.connect();
			
			// The put's outcome is read only from globalErrorText, so any non-null value at this
			// point counts as a failure.
			mqpq.simplePut1(this.o);
			// The helper logs a failed put and records it in globalErrorText.
			if (UFM.globalErrorText != null)
			{
				rc = 8;
			}
		}
		catch (Exception e)
		{
			// Any failure, including reading the MQ XML file, is logged with its exception class
			// name and returned as 8.
			UFM.logger.fatal(e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		finally
		{
			// Disconnect runs whenever the helper was created, even if connect threw.
			if (mqpq != null)
			{
				mqpq.disconnect();
			}
		}
		
		// With onErrorFail off, a failed put is still logged but the action reports 0.
		if (this.o.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}
}
