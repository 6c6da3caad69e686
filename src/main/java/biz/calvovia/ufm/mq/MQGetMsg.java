/*
 * Reads messages from the queue named by mqo.qObject under syncpoint and writes their contents to
 * files, one file for each single message or message group. retrieveMsg opens the input queue and
 * the optional backout queue, then loops over gets, passing grouped messages to handleGroupOfMsgs
 * and the rest to handleOutputtingSingleFile; each handler commits after its write. Failures go
 * through handleProblem, which moves the current message to the backout queue and commits, or
 * backs out and stops the loop when there is no backout queue or the put fails. msgCounter is
 * shared by all three methods and is never reset, so it runs on across calls.
 */
package biz.calvovia.ufm.mq;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.MQReceiveObject;
import biz.calvovia.ufm.handlers.AES;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.JZip;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.handlers.RemoteValuesInMsg;
import biz.calvovia.ufm.handlers.RunJob;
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

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.jdom.JDOMException;

public class MQGetMsg extends MyMQ 
{
	/**
	 * Volatile, so a stopIt call from another thread is seen at the next loop test; quit messages,
	 * an empty queue and a failed handleProblem also clear it.
	 */
	private volatile boolean loopAgain = true;
	/**
	 * Counts each group part read and each single message written on this instance; it feeds
	 * RemoteValuesInMsg.processValues and the final log line.
	 */
	private int            msgCounter = 0;

	/** 
	 * Constructor for MQ Get Msg class
	 * 
	 * @param mqo
	 */
	public MQGetMsg(MQObject mqo)
	{ 
		super(mqo);
	}
	
	/**
	 * This method is to stop an MQ GET msg listener.
	 *
	 */
	public void stopIt()
	{
		// Takes effect only at the next loop test, so a daemon get already waiting finishes its
		// wait first; retrieveMsg sets the flag back to true on entry, so a call made before it
		// starts is lost.
		loopAgain = false;
	}

	/**
	 * This method is to retrieve a single or a group of MQ messages.
	 * 
	 * @param receiveAction
	 * @param statusQueue
	 * @return int
	 * @throws UFMException
	 */
	public int retrieveMsg(MQReceiveObject receiveAction, MessageQueue statusQueue) 
	throws UFMException
	{
		// Stays 0 unless handleProblem returns false after a failure, which sets 99.
		int exitCode   = 0;
		// Each receive starts the flag afresh, as an earlier pass may have ended the loop.
		loopAgain = true;
		MQQueue getQueue    = null;
		MQQueue backoutQueue = null;
    	MQGetMessageOptions getOptions = new MQGetMessageOptions();
    	getOptions.matchOptions = MQC.MQMO_NONE;
    	// Syncpoint keeps each get uncommitted until a handler commits after writing the file, or
    	// handleProblem commits after moving the message; logical order hands over a group's parts
    	// in sequence.
    	getOptions.options = MQC.MQGMO_LOGICAL_ORDER + MQC.MQGMO_FAIL_IF_QUIESCING + MQC.MQGMO_SYNCPOINT;
    	if (receiveAction.getWithConvert)
    		getOptions.options += MQC.MQGMO_CONVERT;
		// Only daemon mode waits; every other mode gets MQRC_NO_MSG_AVAILABLE at once on an empty
		// queue, which ends its loop below.
		if (receiveAction.processType == CWConstants.DAEMON)
		{
	    	getOptions.options  += MQC.MQGMO_WAIT;
	    	getOptions.waitInterval = 60000;  // 1 minute
		}
    	
    	getQueue = openInQ(mqo.qObject);
    	if (receiveAction.backOutQName != null)
    	{
    		// A backout queue is used only when backOutQName is set; without it, handleProblem
    		// backs out and stops the loop.
    		backoutQueue = openOutQ(receiveAction.backOutQName, true);
    	}
    	
    	// If either queue failed to open, the loop never runs and exitCode stays 0; the finally
    	// block still calls closeQ on both.
    	if (getQueue == null || (receiveAction.backOutQName != null && backoutQueue == null))
    	{
    		loopAgain = false;
    	}
    	
    	// One message object is reused for every get, so its IDs are set to NONE here and after
    	// each message to keep values from the last get from carrying over.
    	MQMessage mqMsg = new MQMessage();
    	mqMsg.messageId         = MQC.MQMI_NONE;
    	mqMsg.correlationId     = MQC.MQCI_NONE;
    	mqMsg.groupId           = MQC.MQGI_NONE;
    	
		try 
		{
			while (loopAgain)
			{
				try
				{
					getQueue.get(mqMsg, getOptions);

					// Counted before the quit check, so a quit message is counted too.
					receiveAction.msgCount++;

					// A quit feedback ends the loop with no write and no commit for that message.
					if (mqMsg.feedback == MQC.MQFB_QUIT)
					{
				    	loopAgain = false;
				    	break;
					}
					
					// A message flagged as in a group starts that group; handleGroupOfMsgs then
					// gets the group's other parts itself from the same queue.
					if ((mqMsg.messageFlags & MQC.MQMF_MSG_IN_GROUP) == MQC.MQMF_MSG_IN_GROUP)
					{
						// handleGroupOfMsgs - message group
						handleGroupOfMsgs(receiveAction, mqMsg, getQueue, backoutQueue, statusQueue);						
					}
					else 
					{
						// handleOutputtingSingleFile - only 1 message in group
						handleOutputtingSingleFile(receiveAction, mqMsg, backoutQueue, statusQueue);
					}
					
					// commit after a getting a good message and successfully writing out to a file
					// commit is done within handleOutputtingSingleFile() or handleGroupOfMsgs()

			    	mqMsg.clearMessage();
			    	mqMsg.messageId         = MQC.MQMI_NONE;
			    	mqMsg.correlationId     = MQC.MQCI_NONE;
			    	// groupId is reset here, unlike inside handleGroupOfMsgs, so the next get is
			    	// free to start a new group.
			    	mqMsg.groupId           = MQC.MQGI_NONE;
				}
				catch (JDOMException jde)
				{
					UFM.logger.fatal("JDOMException: " + jde.getLocalizedMessage());
					if (jde.getCause() != null)
						UFM.logger.fatal(jde.getCause().toString());
					UFM.globalErrorText = jde.getLocalizedMessage();
					// handleProblem returns true after moving the message to the backout queue, so
					// the loop goes on, or false after a backout, which ends the receive with exit
					// code 99; each catch below follows the same pattern.
					loopAgain = handleProblem(receiveAction, mqMsg, backoutQueue);
					if (!loopAgain)
					{
						exitCode = 99;
					}										
				}
				catch (MQException mqe)
				{
					// An empty queue ends the triggered, one-pass and run-until-empty modes with
					// no error; in daemon mode it is only logged and the loop waits again.
					if (receiveAction.processType == CWConstants.TRIGGERED &&
						mqe.completionCode == MQC.MQCC_FAILED && 
						mqe.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE)
					{
						UFM.logger.info("Triggering loop : no more messages.");
						loopAgain = false;
					}
					else if (receiveAction.processType == CWConstants.ONE_PASS &&
							mqe.completionCode == MQC.MQCC_FAILED && 
							mqe.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE)
					{
						UFM.logger.info("One Pass loop : no more messages.");
						loopAgain = false;
					}
					else if (receiveAction.processType == CWConstants.RUN_UNTIL_EMPTY &&
							mqe.completionCode == MQC.MQCC_FAILED && 
							mqe.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE)
					{
						UFM.logger.info("RunUntilEmpty loop : no more messages.");
						loopAgain = false;
					}
					else if (receiveAction.processType == CWConstants.DAEMON &&
							mqe.completionCode == MQC.MQCC_FAILED && 
							mqe.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE)
					{
						UFM.logger.info("Daemon loop : no message found.");
					}
					else
					{
						UFM.logger.fatal("MQException: " + mqe.getMessage() + " : QName=" + mqo.qObject);
						UFM.logger.fatal("MQCC=" + mqe.completionCode + " : MQRC=" + mqe.reasonCode);
						UFM.globalErrorText = mqe.getLocalizedMessage();
						// Any other MQ failure, in any mode, is treated like the errors below.
						loopAgain = handleProblem(receiveAction, mqMsg, backoutQueue);
						if (!loopAgain)
						{
							exitCode = 99;
						}										
					}			
				}
				catch (UFMException e)
				{
					// Not logged here, unlike the cases around it.
					loopAgain = handleProblem(receiveAction, mqMsg, backoutQueue);
					if (!loopAgain)
					{
						exitCode = 99;
					}										
				}
				catch (IOException ioe)
				{
					UFM.logger.fatal("IOException: " + ioe.getMessage());
					UFM.globalErrorText = ioe.getLocalizedMessage();
					loopAgain = handleProblem(receiveAction, mqMsg, backoutQueue);
					if (!loopAgain)
					{
						exitCode = 99;
					}										
				}
				catch (InvalidKeyException ike)
				{
					UFM.logger.fatal("InvalidKeyException: " + ike.getMessage());
					UFM.globalErrorText = ike.getLocalizedMessage();
					loopAgain = handleProblem(receiveAction, mqMsg, backoutQueue);
					if (!loopAgain)
					{
						exitCode = 99;
					}										
				}
				catch (NoSuchAlgorithmException e)
				{
					UFM.logger.fatal("NoSuchAlgorithmException: " + e.getMessage());
					UFM.globalErrorText = e.getLocalizedMessage();
					loopAgain = handleProblem(receiveAction, mqMsg, backoutQueue);
					if (!loopAgain)
					{
						exitCode = 99;
					}										
				}
				catch (NoSuchPaddingException e)
				{
					UFM.logger.fatal("NoSuchPaddingException: " + e.getMessage());
					UFM.globalErrorText = e.getLocalizedMessage();
					loopAgain = handleProblem(receiveAction, mqMsg, backoutQueue);
					if (!loopAgain)
					{
						exitCode = 99;
					}										
				}
				catch (InvalidAlgorithmParameterException e)
				{
					UFM.logger.fatal("InvalidAlgorithmParameterException: " + e.getMessage());
					UFM.globalErrorText = e.getLocalizedMessage();
					loopAgain = handleProblem(receiveAction, mqMsg, backoutQueue);
					if (!loopAgain)
					{
						exitCode = 99;
					}										
				}
				catch (IllegalBlockSizeException e)
				{
					UFM.logger.fatal("IllegalBlockSizeException: " + e.getMessage());
					UFM.globalErrorText = e.getLocalizedMessage();
					loopAgain = handleProblem(receiveAction, mqMsg, backoutQueue);
					if (!loopAgain)
					{
						exitCode = 99;
					}										
				}
				catch (BadPaddingException e)
				{
					UFM.logger.fatal("BadPaddingException: " + e.getMessage());
					UFM.globalErrorText = e.getLocalizedMessage();
					loopAgain = handleProblem(receiveAction, mqMsg, backoutQueue);
					if (!loopAgain)
					{
						exitCode = 99;
					}										
				}
				
				// One-pass mode stops after one message whatever happened, even after a successful
				// get.
				if (receiveAction.processType == CWConstants.ONE_PASS)
				{
					loopAgain = false;
				}
			} // while
		}
		finally
		{
			// Runs even when an exception not caught above leaves the loop.
			closeQ(getQueue);
			closeQ(backoutQueue);
		}
		
		// msgCounter spans every receive on this instance and counts group parts one by one, so
		// this figure can exceed the messages of this call.
		UFM.logger.info("Receive Action processed " + msgCounter + " messages.");
		return exitCode;
	}

	/**
	 * This method handles MQ messages that were part of an MQ messages group. It writes the
	 * contents of the group of messages to one file.
	 * 
	 * @param receiveAction
	 * @param mqMsg
	 * @param getQueue
	 * @param backoutQueue
	 * @param statusQueue
	 * @throws JDOMException
	 * @throws IOException
	 * @throws UFMException
	 */
	private void handleGroupOfMsgs(MQReceiveObject receiveAction, MQMessage mqMsg, 
			MQQueue getQueue, MQQueue backoutQueue, MessageQueue statusQueue) 
	throws JDOMException, IOException, UFMException
	{
		SimpleDateFormat  sdf      = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		boolean           doGet    = true;
		// False means the part now in mqMsg went to the backout queue and must not be written.
		boolean           process  = true;
		// Set only when a get for the next part finds no message, which is how the end of the
		// group is found.
		boolean           complete = false;
		boolean           skipped  = false;
		// One-based number of the part now in mqMsg; the first part comes from retrieveMsg.
		int               msgCount = 1;
		// Bytes written so far; 0 means nothing is written yet, which decides the
		// append-or-truncate step and the cleanup at the end.
		long              fileSize = 0;
		// Target directory, file name and XML data length are taken from the first part alone;
		// every later part goes to that same file.
		RemoteValuesInMsg rvim     = new RemoteValuesInMsg();
		rvim.processValues(receiveAction, mqMsg, msgCounter, 
				receiveAction.paClass.actionProperties);

    	MQGetMessageOptions getOptions = new MQGetMessageOptions();
    	// Matches the group ID left in mqMsg by the first get, so only parts of this group are
    	// read.
    	getOptions.matchOptions = MQC.MQMO_MATCH_GROUP_ID;
    	// Every group ends with one wait of up to this length, since only an empty get ends the
    	// loop.
    	getOptions.waitInterval = 5000; // 5 seconds
    	getOptions.options      = MQC.MQGMO_LOGICAL_ORDER + MQC.MQGMO_FAIL_IF_QUIESCING + 
    			MQC.MQGMO_SYNCPOINT + MQC.MQGMO_WAIT;
    	if (receiveAction.getWithConvert)
    		getOptions.options += MQC.MQGMO_CONVERT;

    	if (receiveAction.createDir && !new File(rvim.getDirectory()).exists())
		{
			if (!new File(rvim.getDirectory()).mkdirs())
			{
				throw new IOException("handleGroupOfMsgs(): Cannot create directory: " + rvim.getDirectory());
			}
			else
			{
				UFM.logger.info("Successfully created directory: " + rvim.getDirectory());
			}
		}

    	// Checked before the rw open creates the file, so a file made here can be removed when
    	// nothing gets written.
    	boolean          existed          = new File(rvim.getToPathAndFilename()).exists();
    	RandomAccessFile randomAccessFile = new RandomAccessFile(rvim.getToPathAndFilename(), "rw");
    	FileChannel      fileChannel      = randomAccessFile.getChannel();
    	// tryLock returns null instead of waiting when another program holds the lock; the receive
    	// then fails before any part is read.
    	FileLock         fileLock         = fileChannel.tryLock();
    	if (fileLock == null)
    	{
    		UFM.logger.fatal("handleGroupOfMsgs cannot acquire lock for file: " + rvim.getToPathAndFilename());
    		UFM.globalErrorText = "handleGroupOfMsgs cannot acquire lock for file: " + rvim.getToPathAndFilename();
    		randomAccessFile.close();
    		throw new UFMException("handleGroupOfMsgs cannot acquire lock for file: " + rvim.getToPathAndFilename());    		
    	}
		// An encrypted first part with no crypto settings either ends the receive, when
		// handleProblem backs out, or is skipped after being moved.
		if (((mqMsg.feedback & CWConstants.UFM_ENCRYPT_MSG) == CWConstants.UFM_ENCRYPT_MSG) && 
			receiveAction.crypto == null)
		{
			UFM.logger.error("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
			if (!handleProblem(receiveAction, mqMsg, backoutQueue))
			{
				// closing the file also closes its channel and releases the lock
				randomAccessFile.close();
				throw new UFMException("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
			}
			// message was moved to the backout queue, skip it
			process = false;
		}

		// Each pass writes the part now in mqMsg unless it is skipped, then gets the next part;
		// the loop ends when that get finds nothing or handleProblem returns false.
		while (doGet)
		{
			try
			{
				if (process)
				{
					// A part that fails below is moved by handleProblem(): it is skipped, not read again.
					process = false;
					byte[] inBuffer = null;
					// first message carries the XML data, exclude it
					if ((msgCount == 1) && 
						((mqMsg.feedback & CWConstants.UFM_XML_EMBEDDED_MSG) == CWConstants.UFM_XML_EMBEDDED_MSG))
					{
						// Example: a 1500-byte first part with 300 bytes of XML data gives a
						// 1200-byte buffer, which readFully fills from the message's current read
						// position.
						inBuffer = new byte[mqMsg.getMessageLength()-rvim.getXmlDataLength()];
					}
					else
					{
						inBuffer = new byte[mqMsg.getMessageLength()];						
					}

					mqMsg.readFully(inBuffer);
					// Counted before decoding, so a part that then fails to decode is still
					// counted.
					msgCounter++;

					// Only the first matching branch runs; a zip-and-encrypt part is decrypted
					// first and then decompressed.
					if ((mqMsg.feedback & CWConstants.UFM_ZIP_ENCRYPT_MSG) == CWConstants.UFM_ZIP_ENCRYPT_MSG)
					{
						AES aes = new AES(receiveAction.crypto.passPhrase, receiveAction.crypto.keySize);
						inBuffer = JZip.decompressData(aes.decrypt(inBuffer));
					}
					else if ((mqMsg.feedback & CWConstants.UFM_ENCRYPT_MSG) == CWConstants.UFM_ENCRYPT_MSG)
					{
						AES aes = new AES(receiveAction.crypto.passPhrase, receiveAction.crypto.keySize);
						inBuffer = aes.decrypt(inBuffer);
					}
					else if ((mqMsg.feedback & CWConstants.UFM_ZIP_MSG) == CWConstants.UFM_ZIP_MSG)
					{
						inBuffer = JZip.decompressData(inBuffer);
					}

					// An existing file is either added to or written afresh, never left with its old
					// tail, once the first part is written.
					if (fileSize == 0)
					{
						// Example: with append, parts written to an existing 100-byte file start
						// at byte 100; without it the file is cut to 0 bytes first.
						if (receiveAction.append)
							randomAccessFile.seek(randomAccessFile.length());
						else
							randomAccessFile.setLength(0);
					}
					// Later parts go in at the file pointer left by the last write, so the parts
					// are joined in logical order.
					randomAccessFile.write(inBuffer);
					fileSize += inBuffer.length;
					// Each part is committed as soon as it is written, so parts already written
					// stay consumed and in the file even if a later part fails.
					_qMgr.commit();

					if ((mqMsg.messageFlags & MQC.MQMF_LAST_MSG_IN_GROUP) == MQC.MQMF_LAST_MSG_IN_GROUP)
					{
						UFM.logger.info("Retrieved last message # " + msgCount +
							" and wrote it to '" + rvim.getToPathAndFilename() + "'");
					}
					else
					{
						UFM.logger.info("Retrieved message # " + msgCount +
							" and wrote it to '" + rvim.getToPathAndFilename() + "'");
					}

					if (statusQueue != null)
					{
						statusQueue.addMessage(new UpdateStatus("0", sdf.format(new Date()) + ", " + 
								"0, " + receiveAction.actionName + ", " + receiveAction.labelName + ", MQGet, " +
								"Event=MQ Message " + msgCount + " written to " + rvim.getToPathAndFilename() + ", \n"));
					}
				}
				else
				{
					skipped = true;
				}
				// Reset for the next part; the check after the get may clear it again.
				process = true;
		    	mqMsg.clearMessage();
		    	// groupId is left as it is, so the match-group-ID get stays on this group.
		    	mqMsg.messageId = MQC.MQMI_NONE;
		    	mqMsg.correlationId = MQC.MQCI_NONE;
		    	getQueue.get(mqMsg, getOptions);
		    	msgCount++;
		    	receiveAction.msgCount++;

		    	if (((mqMsg.feedback & CWConstants.UFM_ENCRYPT_MSG) == CWConstants.UFM_ENCRYPT_MSG) && 
			   		receiveAction.crypto == null)
				{
					UFM.logger.error("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
					if (!handleProblem(receiveAction, mqMsg, backoutQueue))
					{
						randomAccessFile.close();
						throw new UFMException("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
					}
					// message was moved to the backout queue, skip it
					process = false;
				}
			}
			catch (MQException mqe)
			{
				// A no-message reason is the normal end of the group, whatever the completion
				// code.
				if (mqe.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE)
				{
					doGet = false;
					complete = true;
				}
				else
				{
					UFM.logger.fatal("MQException: " + mqe.getMessage() + " : QName=" + mqo.qObject);
					UFM.logger.fatal("MQCC=" + mqe.completionCode + " : MQRC=" + mqe.reasonCode);
					UFM.globalErrorText = mqe.getLocalizedMessage();
					// A false result ends the loop with complete still false, so the method throws
					// after closing the file.
					doGet = handleProblem(receiveAction, mqMsg, backoutQueue); 
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getMessage());
				UFM.globalErrorText = ioe.getLocalizedMessage();
				// When handleProblem moved the part, process is still false from the top of the
				// pass, so the next pass marks the group skipped and gets the next part.
				doGet = handleProblem(receiveAction, mqMsg, backoutQueue);
			}
			catch (InvalidKeyException ike)
			{
				UFM.logger.fatal("InvalidKeyException: " + ike.getMessage());
				UFM.globalErrorText = ike.getLocalizedMessage();
				doGet = handleProblem(receiveAction, mqMsg, backoutQueue);
			}
			catch (NoSuchAlgorithmException e)
			{
				UFM.logger.fatal("NoSuchAlgorithmException: " + e.getMessage());
				UFM.globalErrorText = e.getLocalizedMessage();
				doGet = handleProblem(receiveAction, mqMsg, backoutQueue);
			}
			catch (NoSuchPaddingException e)
			{
				UFM.logger.fatal("NoSuchPaddingException: " + e.getMessage());
				UFM.globalErrorText = e.getLocalizedMessage();
				doGet = handleProblem(receiveAction, mqMsg, backoutQueue);
			}
			catch (InvalidAlgorithmParameterException e)
			{
				UFM.logger.fatal("InvalidAlgorithmParameterException: " + e.getMessage());
				UFM.globalErrorText = e.getLocalizedMessage();
				doGet = handleProblem(receiveAction, mqMsg, backoutQueue);
			}
			catch (IllegalBlockSizeException e)
			{
				UFM.logger.fatal("IllegalBlockSizeException: " + e.getMessage());
				UFM.globalErrorText = e.getLocalizedMessage();
				doGet = handleProblem(receiveAction, mqMsg, backoutQueue);
			}
			catch (BadPaddingException e)
			{
				UFM.logger.fatal("BadPaddingException: " + e.getMessage());
				UFM.globalErrorText = e.getLocalizedMessage();
				doGet = handleProblem(receiveAction, mqMsg, backoutQueue);
			}
		}
				
		if(fileLock != null)
		{
		    fileLock.release();
		}
		if (fileChannel != null)
		{
			fileChannel.close();
		}
		randomAccessFile.close(); 
		// A target that no part was written to is left as it was.
		if ((!complete || skipped) && fileSize == 0 && !existed)
		{
			// Example: a new file whose only part went to the backout queue has fileSize 0 and is
			// removed, while a file that existed before is kept.
			new File(rvim.getToPathAndFilename()).delete();
		}
		// A group left unfinished by a problem ends the receive, as for a single message; else the
		// backed-out group would be read again without end.
		if (!complete)
		{
			throw new UFMException("handleGroupOfMsgs: the group for '" + rvim.getToPathAndFilename() + "' could not be received.");
		}
		// A group with parts moved to the backout queue is not received.
		if (skipped)
		{
			UFM.logger.error("The group for '" + rvim.getToPathAndFilename() + "' was moved to the backout queue.");
			return;
		}
		
		// Only a complete group with no skipped part counts as a received file.
		receiveAction.fileCount++;
		UFM.logger.info("Retrieved group of messages and they were written to '" + rvim.getToPathAndFilename() + 
			"' and filesize is " +  fileSize);			
	}

	/**
	 * This method handles MQ messages that are NOT part of an MQ message group. It writes 
	 * the contents of the MQ message to one file.
	 * 
	 * @param receiveAction
	 * @param mqMsg
	 * @param backoutQueue
	 * @param statusQueue
	 * @throws IOException
	 * @throws MQException
	 * @throws JDOMException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws UFMException
	 */
	private void handleOutputtingSingleFile(MQReceiveObject receiveAction, MQMessage mqMsg, MQQueue backoutQueue,
											MessageQueue statusQueue) 
	throws IOException, MQException, JDOMException, InvalidKeyException, NoSuchAlgorithmException, 
	NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, 
	BadPaddingException, UFMException
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// just 1 message in the group
		boolean process = true;
		RemoteValuesInMsg rvim = new RemoteValuesInMsg();
		rvim.processValues(receiveAction, mqMsg, msgCounter, 
				receiveAction.paClass.actionProperties);

		// When the message is moved, the method returns with no write; handleProblem has already
		// committed the move.
		if (((mqMsg.feedback & CWConstants.UFM_ENCRYPT_MSG) == CWConstants.UFM_ENCRYPT_MSG) && 
			receiveAction.crypto == null)
		{
			UFM.logger.error("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
			if (!handleProblem(receiveAction, mqMsg, backoutQueue))
			{
				throw new UFMException("Message is encrypted but the Receive Action is does not contain KeySize and Passphrase.");
			}
			// message was moved to the backout queue, skip it
			process = false;
		}

		if (process)
		{
	    	if (receiveAction.createDir && !new File(rvim.getDirectory()).exists())
			{
				if (!new File(rvim.getDirectory()).mkdirs())
				{
					throw new IOException("handleOutputtingSingleFile(): Cannot create directory: " + rvim.getDirectory());
				}
				else
				{
					UFM.logger.info("Successfully created directory: " + rvim.getDirectory());
				}
			}

			byte[] inBuffer = null;
			// Same sizing as a group's first part: the XML data length is taken off the buffer.
			if ((mqMsg.feedback & CWConstants.UFM_XML_EMBEDDED_MSG) == CWConstants.UFM_XML_EMBEDDED_MSG)
			{
				// exclude the XML data
				inBuffer = new byte[mqMsg.getMessageLength()-rvim.getXmlDataLength()];
			}
			else
			{
				inBuffer = new byte[mqMsg.getMessageLength()];						
			}
			mqMsg.readFully(inBuffer);

			// Only one branch runs; a zip-and-encrypt message is decrypted first and then
			// decompressed, and IO.writeFile gets the append flag in every branch.
			if ((mqMsg.feedback & CWConstants.UFM_ZIP_ENCRYPT_MSG) == CWConstants.UFM_ZIP_ENCRYPT_MSG)
			{
				AES aes = new AES(receiveAction.crypto.passPhrase, receiveAction.crypto.keySize);
				IO.writeFile(rvim.getToPathAndFilename(), JZip.decompressData(aes.decrypt(inBuffer)), receiveAction.append);
			}
			else if ((mqMsg.feedback & CWConstants.UFM_ENCRYPT_MSG) == CWConstants.UFM_ENCRYPT_MSG)
			{
				AES aes = new AES(receiveAction.crypto.passPhrase, receiveAction.crypto.keySize);
				IO.writeFile(rvim.getToPathAndFilename(), aes.decrypt(inBuffer), receiveAction.append);
			}
			else if ((mqMsg.feedback & CWConstants.UFM_ZIP_MSG) == CWConstants.UFM_ZIP_MSG)
			{
				IO.writeFile(rvim.getToPathAndFilename(), JZip.decompressData(inBuffer), receiveAction.append);
			}
			else
			{
				IO.writeFile(rvim.getToPathAndFilename(), inBuffer, receiveAction.append);
			}

			if (statusQueue != null)
			{
				statusQueue.addMessage(new UpdateStatus("0", sdf.format(new Date()) + ", " + 
						"0, " + receiveAction.actionName + ", " + receiveAction.labelName + ", MQGet, " +
						"Event=MQ Message written to " + rvim.getToPathAndFilename() + "\n"));
			}

			UFM.logger.info("Retrieved message written to '" + rvim.getToPathAndFilename() + "'");
			// Counted only after the file is written, unlike group parts.
			msgCounter++;
			receiveAction.fileCount++;
			// The commit follows the write and the status message, so a failure before it leaves
			// the get uncommitted for handleProblem.
			_qMgr.commit();

			// The job starts after the commit, so the message has already left the queue when it
			// runs.
			if (rvim.isRunJob())
			{
				RunJob runJob = new RunJob(statusQueue);
				runJob.launch(rvim.getJobXmlFile(), receiveAction.paClass.actionProperties, 
						receiveAction.actionName, receiveAction.labelName);
			}
		}
	}
	
	/**
	 * This method handles issues when retrieving MQ messages.
	 * 
	 * @param receiveAction
	 * @param mqMsg
	 * @param backoutQueue
	 * @return boolean true = continue, false = exit
	 */
	private boolean handleProblem(MQReceiveObject receiveAction, MQMessage mqMsg, MQQueue backoutQueue)
	{
		// Stays true only when the message reaches the backout queue and the commit succeeds.
		boolean            process = true;
		MQPutMessageOptions pmo    = null;
		
		if (backoutQueue != null)
		{
			UFM.logger.info("Attempting to move the message to the backout queue: " + 
					            		receiveAction.backOutQName);
			pmo = new MQPutMessageOptions();
			// SET_IDENTITY_CONTEXT keeps the identity fields from mqMsg on the backout copy;
			// FAIL_IF_QUIESCING fails the put while the queue manager is quiescing.
			pmo.options = MQC.MQPMO_SET_IDENTITY_CONTEXT + MQC.MQPMO_FAIL_IF_QUIESCING;
			
			try
			{
				backoutQueue.put(mqMsg, pmo);
				// This commit also ends the get still pending under syncpoint, so the message
				// leaves the input queue.
				_qMgr.commit();
				
				UFM.logger.info("Successfully moved the message to the backout queue: " + 
	            		receiveAction.backOutQName);					
			}
			catch (MQException mqe)
			{
				UFM.logger.fatal("MQException: " + mqe.getMessage() + " : QName=" + mqo.qObject);
				UFM.logger.fatal("MQCC=" + mqe.completionCode + " : MQRC=" + mqe.reasonCode);
				UFM.globalErrorText = mqe.getLocalizedMessage();
				// A failed put ends the same way as having no backout queue: backout and stop.
				backout();
				process = false;
			}
		}
		else
		{
			// Without a backout queue, every problem stops the caller's loop.
			backout();
			process = false;
		}
		
		return process;
	}
}
