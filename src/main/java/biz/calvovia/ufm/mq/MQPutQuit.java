/*
 * Sends one quit message to an MQ queue. It opens the queue named by the inherited settings for
 * output, puts a string datagram that carries the quit feedback code, and then closes the queue
 * again. MQ and I/O failures are logged and copied into the shared global error text instead of
 * being passed on.
 */
package biz.calvovia.ufm.mq;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.MQPutQuitObject;
import biz.calvovia.ufm.mq.objects.MQObject;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.UFMException;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;

import java.io.IOException;

public class MQPutQuit extends MyMQ
{
	/*
	 * MQPutQuit
	 */
	public MQPutQuit(MQObject mqo)
	{
		super(mqo);
	}
		
	/*
	 * simplePut1
	 */
	public void simplePut1(MQPutQuitObject pqo)
		throws UFMException
	{
		MQQueue quitQueue = null;
		MQPutMessageOptions pmo=new MQPutMessageOptions();
        // Makes the put fail rather than wait when the queue manager is shutting down.
        pmo.options = CMQC.MQPMO_FAIL_IF_QUIESCING;

		try
		{
			quitQueue = openOutQ(mqo.qObject, false);
			UFM.logger.info("Successfully opened queue: " + mqo.qObject);

			MQMessage msg = new MQMessage();
            // No message or correlation id is supplied, so the queue manager generates a unique
            // message id.
            msg.messageId = CMQC.MQMI_NONE;
            msg.correlationId = CMQC.MQCI_NONE;
            msg.feedback = CMQC.MQFB_QUIT;
            msg.format = CMQC.MQFMT_STRING;
            msg.messageType = CMQC.MQMT_DATAGRAM;
							
			// getBytes() encodes the text with the platform default charset.
			msg.write(CWConstants.QUIT_MSG.getBytes());
							
			quitQueue.put(msg, pmo);
			UFM.logger.info("Put 'QUIT' message to " + mqo.qObject);
		}
		catch(MQException mqex)
		{
			UFM.logger.fatal("MQException: " + mqex.getMessage() + " : QName=" + mqo.qObject);
			UFM.logger.fatal("MQCC=" + mqex.completionCode + " : MQRC=" + mqex.reasonCode);
			UFM.globalErrorText = mqex.getLocalizedMessage();
		}
		catch(IOException ioex)
		{
			UFM.logger.fatal("IOException: " + ioex.getMessage());
			UFM.globalErrorText = ioex.getLocalizedMessage();
		}
		finally
		{
			try
			{
				// The queue stays null when openOutQ threw, so there is nothing to close.
				if (quitQueue != null)
				{
					quitQueue.close(); 
					UFM.logger.info("Successfully closed the queue.");
				}
			}
			catch(MQException mqex)
			{
				UFM.logger.fatal("MQException: " + mqex.getMessage() + " : QName=" + mqo.qObject);
				UFM.logger.fatal("MQCC=" + mqex.completionCode + " : MQRC=" + mqex.reasonCode);
				UFM.globalErrorText = mqex.getLocalizedMessage();
			}
		}
	}
}
