package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.ExecuteObject;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.handlers.RunJob;
import biz.calvovia.ufm.internal.messages.UpdateStatus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.JDOMException;

/**
 * This class handles the Execute action: it runs the job defined in the job definition XML file
 * (under the jobs folder). ProcessActions posts no completion status for Execute, so this
 * action posts its own.
 *
 */
public class ExecuteAction extends FMAction
{
	private ExecuteObject  eo      = null;
	/**
	 * The queue is handed on to RunJob and used for this action's own status line. It may be null,
	 * in which case no status is posted.
	 */
	private MessageQueue   iq      = null;

	/**
	 * Constructor
	 * 
	 * @param eo An ExecuteObject instance
	 * @param iq The status queue, or null
	 */
	public ExecuteAction(ExecuteObject eo, MessageQueue iq)
	{
		super(eo.actionName);
		
		this.eo = eo;
		this.iq = iq;
	}
	
	@Override
	public int doWork()
	{
		// This is the timestamp format at the start of the status line.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		int rc = 0;
		
		this.eo.printValues();
		
		try
		{
			// With wait="Y" the job has ended when launch returns; otherwise it runs on in its own
			// thread.
			RunJob rj = new RunJob(this.iq);
			rj.launch(this.eo.xmlFile, this.eo.paClass.actionProperties, this.eo.actionName, this.eo.labelName);
		}
		catch (JDOMException e)
		{
			UFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
			// The cause, when there is one, is logged as a second fatal line.
			if (e.getCause() != null)
			{
				UFM.logger.fatal(e.getCause().toString());
			}
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		
		// The status is posted before the onErrorFail override, so it shows the real rc. A failed
		// launch gives a line like "<time>, 8, ...Error" even when the action returns 0.
		if (this.iq != null)
		{
			this.iq.addMessage(new UpdateStatus(rc + "", sdf.format(new Date()) + ", " + 
			                                             rc + ", " + 
			                                             this.eo.toStringForStatusUpdate(rc == 0 ? "Ended" : "Error")));
		}
		
		if (this.eo.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}
}
