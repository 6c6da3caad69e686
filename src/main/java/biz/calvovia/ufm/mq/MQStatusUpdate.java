package biz.calvovia.ufm.mq;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.internal.messages.NewStatus;
import biz.calvovia.ufm.internal.messages.Quit;
import biz.calvovia.ufm.internal.messages.UpdateStatus;
import biz.calvovia.ufm.mq.objects.MQObject;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.UFMException;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Worker thread that keeps one status message per run on a queue: each update reads the current
 * message by correlation id, merges in the new text and puts it back.
 */
public class MQStatusUpdate extends MyMQ
{
	/**
	 * 10 * 60 * 60 * 24 = 864000 tenths of a second, one day in the unit MQ uses for expiry.
	 */
	private static final int		TENTHS_OF_A_SECOND_IN_A_DAY = 10 * 60 * 60 * 24;
	
	private MQQueue 				statusQ = null;
	private volatile boolean 		loopAgain = true;
	private volatile boolean 		running = true;
	/**
	 * Days before a status message expires; 7 gives an expiry of 6048000 tenths of a second.
	 */
	private int						timeToLive = CWConstants.TIME_TO_LIVE_DEFAULT;
	private MessageQueue			iq = null;
	
	/**
	 * Correlation id of the message currently being updated; it is replaced once a message grows
	 * too large.
	 */
	private byte[]					currentCorrelID = null;
	private String					headerMessage = null;
	
	/**
	 * Character length of the last text put, used to decide when to start a new message.
	 */
	private long					lastMessageSize = 0;
	
	public MQStatusUpdate(MQObject mqoa) 
	{
		super(mqoa);
	}
	
	public void setIQ (MessageQueue iqa)
	{
		iq = iqa;
	}
	
	public void setTimeToLive (int tta)
	{
		timeToLive = tta;
	}
	
	/**
	 * Only clears the flag; the loop sees it on its next pass, after up to 250 ms of sleep or
	 * after the message being handled.
	 */
	public synchronized void stopIt() 
	{
		loopAgain = false;
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	public void run()
	{
		// The id must exist before any put or get, so it is built even if the connection below
		// fails.
		createCorrelID();
		
		try
		{
			connect();
			statusQ = openInOutQ(mqo.qObject);
		}
		catch (MQException e)
		{
			UFM.logger.fatal("MQException: " + e.getMessage() + " : QName=" + mqo.qObject);
			UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
			UFM.globalErrorText = e.getLocalizedMessage();
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
		}
		catch (InvalidAlgorithmParameterException iape)
		{
			UFM.logger.fatal("InvalidAlgorithmParameterException: " + iape.getMessage());
			UFM.globalErrorText = iape.getLocalizedMessage();
		}
		catch (NoSuchAlgorithmException nsae)
		{
			UFM.logger.fatal("NoSuchAlgorithmException: " + nsae.getMessage());
			UFM.globalErrorText = nsae.getLocalizedMessage();
		}
		catch (ClassNotFoundException e1)
		{
			UFM.logger.fatal("ClassNotFoundException: " + e1.getMessage());
			UFM.globalErrorText = e1.getLocalizedMessage();
		}
		catch (InstantiationException ie)
		{
			UFM.logger.fatal("InstantiationException: " + ie.getMessage());
			UFM.globalErrorText = ie.getLocalizedMessage();
		}
		catch (IllegalAccessException iae)
		{
			UFM.logger.fatal("IllegalAccessException: " + iae.getMessage());
			UFM.globalErrorText = iae.getLocalizedMessage();
		}
		catch (UFMException e)
		{
			UFM.logger.fatal("UFMException: " + e.getMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
		}
		catch (Exception e)
		{
			UFM.logger.fatal("Exception: " + e.getMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
		}
		
		// Runs even when connect or open failed; statusQ then stays null and updates are skipped,
		// but queued messages are still drained until Quit or stopIt.
		doWork();
		
		closeQ(statusQ);
		disconnect();
		
		// Set only after close and disconnect, so isRunning returning false means the MQ resources
		// are released.
		running = false;
	}

	private void doWork()
	{
		while (loopAgain)
		{
			Object internalMsg = iq.getMessage();
			if (internalMsg == null)
			{
				try 
				{
					Thread.sleep(250);
				}
				catch (Exception e) 
				{
					// continue on
				}
				
				continue;
			}
			
			if (internalMsg instanceof UpdateStatus)
			{
				String status = ((UpdateStatus)internalMsg).getStatus();	
				String msg = ((UpdateStatus)internalMsg).getMsg();
				
				if (statusQ != null)
				{
					// Past the largest message that UFM puts, a new message is started rather than
					// growing the old one, beginning again from the last header text.
					if (lastMessageSize > CWConstants.MAX_GROUP_MSG_SIZE)
					{
						// Create a new CorrelID
						createCorrelID();
						
						// Write the header message;
						putStatusMessage(headerMessage + msg);
					}
					else
					{
						updateStatusMessage(status, msg);
					}
				}
			}
			else if (internalMsg instanceof NewStatus)
			{
				// Kept so a rollover message can repeat the header.
				headerMessage = internalMsg.toString();
				
				if (statusQ != null)
				{
					putStatusMessage(headerMessage);
				}
			}
			else if (internalMsg instanceof Quit)
			{
				loopAgain = false;
				
				UFM.logger.info("MQStatusUpdate: quit message received.");
			}
		}				
        // end of while-loop
	}

	/**
	 * 7 characters of the thread hash, padded with spaces when shorter, plus a 17-digit timestamp,
	 * giving a 24-byte id. For example a hash of 12345 gives "12345  " followed by the timestamp.
	 */
	private void createCorrelID()
	{
		SimpleDateFormat	sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String paddedHash = Thread.currentThread().hashCode() + "       ";
		currentCorrelID = (paddedHash.substring(0, 7) + sdf.format(new Date())).getBytes();
	}
	
	private void putStatusMessage(String msg)
	{
		MQPutMessageOptions pmo = new MQPutMessageOptions();
	    pmo.options = MQC.MQPMO_FAIL_IF_QUIESCING;

		MQMessage message = new MQMessage();
		message.messageId = MQC.MQMI_NONE;
		message.correlationId = currentCorrelID;
	    // Marker value; updateStatusMessage only rewrites the status field of messages whose
	    // feedback carries it.
	    message.feedback = CWConstants.UFM_STATUS_MSG;
		message.format = MQC.MQFMT_STRING;
	    message.messageType = MQC.MQMT_DATAGRAM;
	    message.expiry = TENTHS_OF_A_SECOND_IN_A_DAY * timeToLive;
	    
	    // Counts characters, not bytes, so the rollover limit is measured in characters.
	    lastMessageSize = msg.length();
	    
	    try
		{
			message.write(msg.getBytes());
			
			// put a message to queue
			statusQ.put(message, pmo);
			
			UFM.logger.info("Put status message on " + mqo.qObject);
		}
		catch (MQException e)
		{
			UFM.logger.fatal("MQException: " + e.getMessage() + " : QName=" + mqo.qObject);
			UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
			UFM.globalErrorText = e.getLocalizedMessage();
			// an update's get is put back, so the message it read is not lost
			backout();
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			backout();
		}
	}
	
	private void updateStatusMessage(String status, String msg)
	{
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		// Destructive get of the message with the current correlation id; the merged text is put
		// back as a new message below, and the get is committed only then (a failed put backs it
		// out). Without a wait option the get fails at once when no message matches.
		gmo.matchOptions = MQC.MQMO_MATCH_CORREL_ID;
		gmo.options = MQC.MQGMO_FAIL_IF_QUIESCING + MQC.MQGMO_CONVERT + MQC.MQGMO_SYNCPOINT;

		MQMessage message = new MQMessage();
		message.messageId = MQC.MQMI_NONE;
		message.correlationId = currentCorrelID;
		
		try
		{
			statusQ.get(message, gmo);
			
			byte[] response = new byte[message.getMessageLength()];
			message.readFully(response);
			String sMessage = new String(response);
			
			UFM.logger.info("Retrieved status message from " + mqo.qObject);
			
			// Only messages carrying the feedback value set by putStatusMessage get their status replaced
			if ((message.feedback & CWConstants.UFM_STATUS_MSG) == CWConstants.UFM_STATUS_MSG)
			{
				int idx = 0;
				
				// Finds the fifth comma; idx ends one past it, at the start of the old status
				// text.
				for (int i = 0; i < 5; ++i, ++idx)
				{
					idx = sMessage.indexOf(',', idx);
					if (idx == -1)
					{
						break;
					}
				}
				
				if (idx != -1)
				{
					String leading = sMessage.substring(0, idx);
					// The old status runs up to the next comma and is replaced by a space and the
					// new status, whatever the length of either.
					String trailing = sMessage.substring(sMessage.indexOf(',', idx));
					sMessage = leading + " " + status + trailing;
				}
			}
			
			// Write the merged message;
			putStatusMessage(sMessage + msg);
			_qMgr.commit();
		}
		catch (MQException e)
		{
			UFM.logger.fatal("MQException: " + e.getMessage() + " : QName=" + mqo.qObject);
			UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
			UFM.globalErrorText = e.getLocalizedMessage();
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
		}
	}
}
