package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.handlers.ProcessActions;
import biz.calvovia.ufm.action.objects.FMObject;
import biz.calvovia.ufm.action.objects.MQReceiveObject;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.internal.messages.UpdateStatus;
import biz.calvovia.ufm.mq.MQGetMsg;
import biz.calvovia.ufm.mq.objects.MQObject;
import biz.calvovia.ufm.xml.MQXml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class handles the MQReceive action: messages (and message groups) are taken from a queue
 * and written to files, then the nested actions run.
 *
 */
public class MQReceiveAction extends FMAction
{
	private MQReceiveObject o  = null;
	/**
	 * The queue is handed to the receive helper and to the nested actions, and it carries this
	 * action's status line. It may be null.
	 */
	private MessageQueue iq = null;

	/**
	 * Constructor
	 * 
	 * @param o An MQReceiveObject instance
	 * @param iq The status queue, or null
	 */
	public MQReceiveAction(MQReceiveObject o, MessageQueue iq)
	{
		super(o.actionName);
		
		this.o  = o;
		this.iq = iq;
	}
	
	@Override
	public int doWork()
	{
		int rc = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		MQGetMsg mqgm = null;
		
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
			this.o.mqo.checkQM();
			this.o.mqo.DumpUserParms();
			
			mqgm = new MQGetMsg(this.o.mqo);
			mqgm.connect();
			
			// A non-zero rc from the helper, or any non-null globalErrorText, is normalised to 8.
			rc = mqgm.retrieveMsg(this.o, this.iq);
			// The helper logs a failed get and records it in globalErrorText.
			if (rc != 0 || UFM.globalErrorText != null)
			{
				rc = 8;
			}
		}
		catch (Exception e)
		{
			UFM.logger.fatal(e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
			// Any failure, including reading the MQ XML file, is logged with its exception class
			// name and returned as 8.
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		finally
		{
			if (mqgm != null)
			{
				// Disconnect runs whenever the helper was created, even if connect threw.
				mqgm.disconnect();
			}
		}
		
		// The nested actions run once the messages are received, as Loop runs its actions.
		if (rc == 0 && this.o.actionAL != null)
		{
			// The nested actions run on clones, so state they change is not written back into this
			// action's list.
			ArrayList<FMObject> copy_of_actionAL = new ArrayList<FMObject>();
			for (int s = 0; s < this.o.actionAL.size(); s++)
			{
				copy_of_actionAL.add((FMObject)this.o.actionAL.get(s).clone());
			}
			ProcessActions pa = new ProcessActions(this.iq);
			// The rc of the nested actions replaces the receive rc, and it decides the status
			// line.
			rc = pa.doWork(copy_of_actionAL, this.o.paClass.actionProperties);
		}
		
		// The status line names the queue manager and queue, so it needs the MQ object.
		if (this.iq != null && this.o.mqo != null)
		{
			// The status is posted before the onErrorFail override, so it shows the real rc.
			this.iq.addMessage(new UpdateStatus(rc + "", sdf.format(new Date()) + ", " + rc + ", " + 
			                                    this.o.toStringForStatusUpdate(rc == 0 ? "Done" : "Error")));
		}
		
		// With onErrorFail off, the action reports 0 even when receiving or a nested action
		// failed.
		if (this.o.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}
}
