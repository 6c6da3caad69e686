package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.MQSendObject;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.internal.messages.UpdateStatus;
import biz.calvovia.ufm.mq.MQPutFile;
import biz.calvovia.ufm.mq.objects.MQObject;
import biz.calvovia.ufm.xml.MQXml;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class handles the MQSend action: each file is put as a message (or a message group) onto
 * a queue or distribution list.
 *
 */
public class MQSendAction extends FMAction
{
	private MQSendObject o  = null;
	private MessageQueue iq = null;

	/**
	 * Constructor
	 * 
	 * @param o An MQSendObject instance
	 * @param iq The status queue, or null
	 */
	public MQSendAction(MQSendObject o, MessageQueue iq)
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
		// Disconnecting in finally needs the helper to be declared outside the try.
		MQPutFile mqpf = null;
		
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
			
			mqpf = new MQPutFile(this.o.mqo);
			mqpf.connect();
			
			// A '*' anywhere in the source name puts every matching file. Otherwise exactly one
			// file is put.
			if (this.o.srcFilename.indexOf('*') != -1)
			{
				rc = mqpf.putManyMsgs(this.o, this.iq);
			}
			else
			{
				rc = mqpf.simplePut1(this.o, this.iq);
			}
			// The helper logs a failed put and records it in globalErrorText.
			if (rc != 0 || UFM.globalErrorText != null)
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
			if (mqpf != null)
			{
				// Disconnect runs whenever the helper was created, even if connect threw.
				mqpf.disconnect();
			}
		}
		
		// The status line names the queue manager and queue, so it needs the MQ object.
		if (this.iq != null && this.o.mqo != null)
		{
			// The status is posted before the onErrorFail override, so it shows the real rc.
			this.iq.addMessage(new UpdateStatus(rc + "", sdf.format(new Date()) + ", " + rc + ", " + 
			                                    this.o.toStringForStatusUpdate(rc == 0 ? "Done" : "Error")));
		}
		
		// With onErrorFail off, the action reports 0 even when a put failed.
		if (this.o.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}
}
