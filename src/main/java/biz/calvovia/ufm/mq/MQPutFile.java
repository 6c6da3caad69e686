/*
 * Sends local files as UFM messages to an MQ queue or distribution list, optionally compressed and
 * AES-encrypted. simplePut1 and putManyMsgs open the target once, with identity-context authority
 * taken from isSetContextRequired, pass each file to putMsg, and close the target in a finally
 * block. putMsg sends a file of at most MAX_GROUP_MSG_SIZE bytes as one message; a larger file
 * goes as a message group put under syncpoint and committed through the inherited _qMgr.
 * createUFMMessage fills the MQMD and carries the remote name, directory and optional job file,
 * and its choice must agree with isSetContextRequired. After a file is put, handlePostCommon runs
 * the post job, then archives or deletes the source.
 */
package biz.calvovia.ufm.mq;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.MQSendObject;
import biz.calvovia.ufm.handlers.AES;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.JZip;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.handlers.RunJob;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.internal.messages.UpdateStatus;
import biz.calvovia.ufm.mq.objects.MQObject;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.UFMException;

import com.ibm.mq.MQDistributionList;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;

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
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Puts files as messages onto an MQ queue or distribution list.
 * 
 */
public class MQPutFile extends MyMQ
{
   /**
    * Constructor
    * @param mqObject
    */
   public MQPutFile(MQObject mqObject)
   {
      super(mqObject);
   }
   
   /**
    * Put a single file.
    * 
    * @param sendObject
    * @param statusQueue
    * @return
    * @throws UFMException
    * @throws InvalidKeyException
    * @throws NoSuchAlgorithmException
    * @throws NoSuchPaddingException
    * @throws InvalidAlgorithmParameterException
    * @throws IllegalBlockSizeException
    * @throws BadPaddingException
    */
   public int simplePut1(MQSendObject sendObject, MessageQueue statusQueue) throws UFMException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException 
   {
      // Stays 0 unless no target could be opened; a put that fails with MQException or IOException
      // is logged and stored in UFM.globalErrorText inside the put methods, so it does not change
      // this value.
      int         result = 0;
      
      MQQueue	          queue    = null;
      MQDistributionList dl_queue = null;
      // Only one target is opened, and a distribution list wins when its names are set; the
      // context flag is fixed here, before any message is built.
      if (this.mqo.disListOfQNames != null) // we have a dist list.
      {
         UFM.logger.info("simplePut1: Attempting to open distribution list '" + mqo.disListOfQNames + "'");
         dl_queue = openOutDL(mqo.disListOfQNames, isSetContextRequired(sendObject));
      }
      else
      {
         UFM.logger.info("simplePut1: Attempting to open queue '" + mqo.qObject + "'");
         queue = openOutQ(mqo.qObject, isSetContextRequired(sendObject));
      }
      try 
      {
         // A null from the open call leaves nothing to put on, reported to the caller as 99.
         if ((queue != null) || (dl_queue != null))
         {
            putMsg(sendObject, queue, dl_queue, statusQueue);
         }
         else
         {
            result = 99;
         }
      }
      catch (JDOMException e)
      {
         UFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
         
         if (e.getCause() != null)
         {
            UFM.logger.fatal(e.getCause().toString());
         }
         
         UFM.globalErrorText = e.getLocalizedMessage();
         
         // Returning from the catch still runs the finally block, so the target is closed on this
         // path too.
         return 99;
      }
      finally
      {
         // Closes whichever target was opened, on normal exit, on an exception escaping this
         // method, and after the early return.
         if (queue != null)
         {
            closeQ(queue);
         }
         if (dl_queue != null)
         {
            closeDL(dl_queue);
         }
      }
      
      return result;
   }
   
   /**
    * Put each file matching the source filename.
    * 
    * @param sendObject
    * @param statusQueue
    * @return
    * @throws UFMException
    * @throws InvalidKeyException
    * @throws NoSuchAlgorithmException
    * @throws NoSuchPaddingException
    * @throws InvalidAlgorithmParameterException
    * @throws IllegalBlockSizeException
    * @throws BadPaddingException
    */
   public int putManyMsgs(MQSendObject sendObject, MessageQueue statusQueue) throws UFMException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException 
   {
      // Stays 0 when the filter matches no files at all, because the loop then puts nothing.
      int         result = 0;
      
      MQQueue	          queue    = null;
      MQDistributionList dl_queue = null;
      if (this.mqo.disListOfQNames != null) // we have a dist list.
      {
         UFM.logger.info("putManyMsgs: Attempting to open distribution list '" + mqo.disListOfQNames + "'");
         dl_queue = openOutDL(mqo.disListOfQNames, isSetContextRequired(sendObject));
      }
      else
      {
         UFM.logger.info("putManyMsgs: Attempting to open queue '" + mqo.qObject + "'");
         queue = openOutQ(mqo.qObject, isSetContextRequired(sendObject));
      }
      try 
      {
         if ((queue != null) || (dl_queue != null))
         {
            // srcFilename is used as a filter pattern here; the IOException catch below exists for
            // this call, since putMsg does not declare IOException.
            File fileSet[] = IO.getFilteredFileList(sendObject.srcFilename);
            
            for (int i = 0; i < fileSet.length; i++)
            {
               
               // Overwrites the send object per file, so each message names its own file and,
               // after the loop, the object holds the last file's names; the counters in it
               // accumulate across all files.
               sendObject.srcFilename = fileSet[i].toString();
               sendObject.remoteFilename = fileSet[i].getName();
            
               putMsg(sendObject, queue, dl_queue, statusQueue);
            }
         }
         else
         {
            result = 99;
         }
      }
      catch (JDOMException e)
      {
         UFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
         
         if (e.getCause() != null)
         {
            UFM.logger.fatal(e.getCause().toString());
         }
         
         UFM.globalErrorText = e.getLocalizedMessage();
         
         return 99;
      }
      catch (IOException e) 
      {
         UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
         
         if (e.getCause() != null)
         {
            UFM.logger.fatal(e.getCause().toString());
         }
         
         UFM.globalErrorText = e.getLocalizedMessage();
         
         return 99;
      }
      finally
      {
        if (queue != null)
        {
           closeQ(queue);
        }
        if (dl_queue != null)
        {
           closeDL(dl_queue);
        }
      }
      
      return result;
   }

   /**
    * Put a msg onto the MQ queue or Distribution list.
    * 
    * @param sendObject
    * @param queue
    * @param dl_queue
    * @param statusQueue
    * @throws JDOMException 
    * @throws BadPaddingException 
    * @throws IllegalBlockSizeException 
    * @throws InvalidAlgorithmParameterException 
    * @throws NoSuchPaddingException 
    * @throws NoSuchAlgorithmException 
    * @throws InvalidKeyException 
    * @throws UFMException 
    */
   private void putMsg(final MQSendObject  sendObject,
                       final MQQueue       queue, 
                       final MQDistributionList dl_queue,
                       final MessageQueue  statusQueue) 
      throws JDOMException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UFMException 
   {
	  // File.length() gives 0 for a missing file, so such a file takes the single-message path and
	  // fails inside IO.readFile; a file of exactly MAX_GROUP_MSG_SIZE bytes also goes as one
	  // message.
	  File srcFile = new File(sendObject.srcFilename);
	  long filesize = srcFile.length();
	  if (filesize <= CWConstants.MAX_GROUP_MSG_SIZE)
	  {
	     putMsgLess4MB(sendObject, queue, dl_queue, statusQueue);
	  }
	  else
	  {
         putMsgGreater4MB(sendObject, queue, dl_queue, statusQueue);
      }
   }
   
   /**
    * Synchronized on this instance, so two threads sharing one MQPutFile never interleave puts or
    * share a half-built message.
    */
   private synchronized void putMsgLess4MB(final MQSendObject  sendObject,
                                  final MQQueue       queue, 
                                  final MQDistributionList dl_queue,
                                  final MessageQueue  statusQueue) 
      throws JDOMException, InvalidKeyException, NoSuchAlgorithmException, 
             NoSuchPaddingException, InvalidAlgorithmParameterException, 
             IllegalBlockSizeException, BadPaddingException, UFMException 
   {
      SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

      MQPutMessageOptions pmo =  new MQPutMessageOptions();
      // No syncpoint option is set, unlike the group path, so no commit is issued for this single
      // message.
      pmo.options = CMQC.MQPMO_FAIL_IF_QUIESCING;
      
      UFM.logger.info("putMsgLess4MB: Attempting to send a file '" + sendObject.srcFilename + "'");
      
      try 
      {
         MQMessage mqMessage = new MQMessage();
      
         // Must run before the file bytes are written: in the XML-embedded case it writes the XML
         // header into the body first and the file data follows it. A true result adds
         // SET_IDENTITY_CONTEXT so the identity fields it filled are kept, which needs the target
         // opened with context authority.
         if (createUFMMessage(mqMessage, sendObject))
         {
            pmo.options += CMQC.MQPMO_SET_IDENTITY_CONTEXT;
         }
       
         // The branch order decides the encoding: with both crypto and zip, data is compressed
         // first and then encrypted, so the reader must decrypt before decompressing; the same
         // choice sets the feedback flags in createUFMMessage. The whole file is read into memory.
         if (sendObject.crypto != null && sendObject.format == CWConstants.FORMAT_ZIP)
         {
            AES aes = new AES(sendObject.crypto.passPhrase, sendObject.crypto.keySize);  
            mqMessage.write(aes.encrypt(JZip.compressData(IO.readFile(sendObject.srcFilename))));
         }
         else if (sendObject.crypto != null)
         {
            AES aes = new AES(sendObject.crypto.passPhrase, sendObject.crypto.keySize);  
            mqMessage.write(aes.encrypt(IO.readFile(sendObject.srcFilename)));
         }
         else if (sendObject.format == CWConstants.FORMAT_ZIP)
         {
        	 mqMessage.write(JZip.compressData(IO.readFile(sendObject.srcFilename)));
         }
         else
         {
        	 mqMessage.write(IO.readFile(sendObject.srcFilename));
         }

         if (dl_queue != null)
         {           
            dl_queue.put(mqMessage, pmo);
            UFM.logger.info("Put file '" + sendObject.srcFilename + "' as a message to distribution list: " + "'" + mqo.disListOfQNames + "'");
         }
         else
         {
            queue.put(mqMessage, pmo);
            UFM.logger.info("Put file '" + sendObject.srcFilename + "' as a message to queue: " + "'" + mqo.qObject + "'");
         }
         if (statusQueue != null)
         {
            // Each status line begins with the send time and a zero code, followed by the send
            // object's own status text.
            statusQueue.addMessage(new UpdateStatus("0", df.format(new Date()) + ", 0, " + sendObject.toStringForStatusUpdate("MQPut")));
         }
         
         // Counters and post-processing are reached only after the put returns, so a failed put
         // never archives or deletes the source.
         sendObject.fileCount++;
         sendObject.msgCount++;
         
         // An IOException from archiving or deleting lands in the IOException catch below, after
         // the message has already been put and counted.
         handlePostCommon(sendObject);
      }
      catch (MQException e) 
      {
         // Exceptions are logged and stored but not rethrown, so callers continue with the next
         // file.
         UFM.logger.fatal("MQException: " + e.getLocalizedMessage() + " : QObject: " + mqo.qObject);
         UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
         UFM.globalErrorText = e.getLocalizedMessage();
      }
      catch (IOException e) 
      {
         UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
         UFM.globalErrorText = e.getLocalizedMessage();
      }
   }
   
   /**
    * Sends one file as an MQ message group; all segments go into one unit of work and become
    * visible together at commit, or are rolled back by backout.
    */
   private synchronized void putMsgGreater4MB(final MQSendObject  sendObject,
                                      final MQQueue       queue, 
                                      final MQDistributionList dl_queue,
                                      final MessageQueue  statusQueue) 
      throws JDOMException, InvalidKeyException, NoSuchAlgorithmException, 
             NoSuchPaddingException, InvalidAlgorithmParameterException, 
             IllegalBlockSizeException, BadPaddingException, UFMException 
   {
      SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      boolean committed = false;
      RandomAccessFile srcFile = null;
      FileChannel  fc = null;
      FileLock lock = null;
      long sizeQueued = 0;

      MQPutMessageOptions pmo =  new MQPutMessageOptions();
      // SYNCPOINT holds the segments uncommitted until _qMgr.commit; LOGICAL_ORDER lets the queue
      // manager assign the group id and sequence numbers in put order. The flags are distinct
      // bits, so adding them equals OR-ing them.
      pmo.options = CMQC.MQPMO_SYNCPOINT + CMQC.MQPMO_FAIL_IF_QUIESCING + CMQC.MQPMO_LOGICAL_ORDER;
      
      UFM.logger.info("putMsgGreater4MB: Attempting to send a file '" + sendObject.srcFilename);

      long   fileSize = (new File(sendObject.srcFilename)).length();
      // With M = MAX_GROUP_MSG_SIZE, a file of 2M + 100 bytes gives quotient 2 and remainder 100,
      // so three messages with the third marked last; a file of 3M gives quotient 3, remainder 0,
      // and the third full message is marked last. The remainder is below M, so it fits in an int.
      long   quotient = fileSize / CWConstants.MAX_GROUP_MSG_SIZE;
      int    remainder = (int)(fileSize % CWConstants.MAX_GROUP_MSG_SIZE);
      byte[] readBuffer = new byte[CWConstants.MAX_GROUP_MSG_SIZE];
                                                   
      try 
      {
         MQMessage mqMessage = new MQMessage();

         if (createUFMMessage(mqMessage, sendObject))
         {
            pmo.options += CMQC.MQPMO_SET_IDENTITY_CONTEXT;
         }
 
         // Only a starting value; the loop sets the group flag again for every segment.
         mqMessage.messageFlags = CMQC.MQMF_MSG_IN_GROUP;
         
         srcFile = new RandomAccessFile(sendObject.srcFilename, "r");
         fc = srcFile.getChannel();
         
         // Takes a shared lock over the whole file without waiting; null means another process
         // holds a conflicting lock. The UFMException is not caught by the catches below, nothing
         // has been put yet, and the finally block still closes the file.
         lock = fc.tryLock(0L, fileSize, true);
         if (lock == null)
         {
            UFM.logger.fatal("putMsgGreater4MB cannot acquire lock for file: " + sendObject.srcFilename);
            UFM.globalErrorText = "putMsgGreater4MB cannot acquire lock for file: " + sendObject.srcFilename;
            throw new UFMException("putMsgGreater4MB cannot acquire lock for file: " + sendObject.srcFilename);
         }
         
         for (int i = 0; i < quotient; i++)
         {
            // When the size divides evenly there is no remainder message, so the last full segment
            // must carry LAST_MSG_IN_GROUP.
            if (i == (quotient - 1) && remainder == 0) // it's the last full MQMessage
            {
               mqMessage.messageFlags = CMQC.MQMF_LAST_MSG_IN_GROUP;
            }
            else
            {
               mqMessage.messageFlags = CMQC.MQMF_MSG_IN_GROUP;
            }
            srcFile.read(readBuffer);
                       
            // Each segment is compressed and encrypted on its own, with a fresh AES object, so the
            // receiver must decode each message separately rather than the joined stream.
            if (sendObject.crypto != null && sendObject.format == CWConstants.FORMAT_ZIP)
            {
               AES aes = new AES(sendObject.crypto.passPhrase, sendObject.crypto.keySize);  
               mqMessage.write(aes.encrypt(JZip.compressData(readBuffer)));
            }
            else if (sendObject.crypto != null)
            {
               AES aes = new AES(sendObject.crypto.passPhrase, sendObject.crypto.keySize);  
               mqMessage.write(aes.encrypt(readBuffer));
            }
            else if (sendObject.format == CWConstants.FORMAT_ZIP)
            {
           	   mqMessage.write(JZip.compressData(readBuffer));
            }
            else
            {
           	   mqMessage.write(readBuffer);
            }
            // Counts raw file bytes, not the encoded size sent.
            sizeQueued += readBuffer.length;
            if (dl_queue != null)
            {           
               dl_queue.put(mqMessage, pmo);
            }
            else
            {
               queue.put(mqMessage, pmo);
            }
            sendObject.msgCount++;
            UFM.logger.info("Putting message # " + (i + 1) + " in group from file '" + sendObject.srcFilename);
            // clearMessage discards the body but keeps the MQMD, so later segments reuse the
            // identity and correlation fields; an XML header written by createUFMMessage goes only
            // in the first segment. Resetting messageId lets the queue manager give each segment a
            // new id.
            mqMessage.clearMessage();
            mqMessage.messageId = CMQC.MQMI_NONE;
            
            if (statusQueue != null)
            {
               statusQueue.addMessage(new UpdateStatus("0", df.format(new Date()) + ", 0, MessageNumber=" + (i + 1) + ", " + sendObject.toStringForStatusUpdate("MQPut")));
            }
        }
         
        //
        // Handle the final, partial message of the group.
        //
        if (remainder != 0) // need to send the remainder
        {
           // The remainder buffer is sized exactly to the bytes left, so the last segment carries
           // no padding.
           mqMessage.messageFlags = CMQC.MQMF_LAST_MSG_IN_GROUP;
           
           byte[] rbuffer = new byte[remainder];
           srcFile.read(rbuffer);
           
           if (sendObject.crypto != null && sendObject.format == CWConstants.FORMAT_ZIP)
           {
              AES aes = new AES(sendObject.crypto.passPhrase, sendObject.crypto.keySize);  
              mqMessage.write(aes.encrypt(JZip.compressData(rbuffer)));
           }
           else if (sendObject.crypto != null)
           {
              AES aes = new AES(sendObject.crypto.passPhrase, sendObject.crypto.keySize);  
              mqMessage.write(aes.encrypt(rbuffer));
           }
           else if (sendObject.format == CWConstants.FORMAT_ZIP)
           {
          	   mqMessage.write(JZip.compressData(rbuffer));
           }
           else
           {
          	   mqMessage.write(rbuffer);
           }
           sizeQueued += rbuffer.length;
           if (dl_queue != null)
           {           
              dl_queue.put(mqMessage, pmo);
           }
           else
           {
              queue.put(mqMessage, pmo);
           }
           sendObject.msgCount++;
           UFM.logger.info("Putting message # " + (quotient + 1) + " (last) in group from file '" + sendObject.srcFilename);
           if (statusQueue != null)
           {
              statusQueue.addMessage(new UpdateStatus("0", df.format(new Date()) + ", 0, MessageNumber=" + (quotient + 1) + ", " +  sendObject.toStringForStatusUpdate("MQPut")));
           }
        }
        // A file counts once however many segments it took.
        sendObject.fileCount++;
        UFM.logger.info("Put group of messages to queue " + mqo.qObject + " : Filesize is " + sizeQueued);
        // Only this commit makes the group visible; committed gates the post-processing below so
        // archive or delete happens only after it.
        _qMgr.commit();
        UFM.logger.info("Issued commit.");
        committed = true;
      }
      catch (MQException e) 
      {
         UFM.logger.fatal("MQException: " + e.getLocalizedMessage() + " : QName=" + mqo.qObject);
         UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
         UFM.globalErrorText = e.getLocalizedMessage();
         // Rolls back every segment already put under syncpoint, so no partial group remains on
         // the queue.
         backout();
      }
      catch (IOException e) 
      {
         UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
         UFM.globalErrorText = e.getLocalizedMessage();
         backout();
      }
      finally
      {
          // The lock is released before the channel and file are closed, each in its own try so
          // one failure does not skip the rest.
          try
          {
             if (lock != null)
             {
                lock.release();
             }
           }
           catch (IOException e)
           {
              UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
           }
           try
           {
              if (fc != null)
              {
                 fc.close();
              }
            }
            catch (IOException e)
            {
               UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
            }
            try
            {
                if (srcFile != null)
                {
                   srcFile.close();
                }
            }
            catch (IOException e)
            {
                UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
            } 
      }
      try 
      {
	     // Runs after the finally block, so the file is unlocked and closed before it is archived
	     // or deleted.
	     if (committed) 
	     {
	        handlePostCommon(sendObject);
	     }
      }
      catch (IOException e) 
      {
         UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
         UFM.globalErrorText = e.getLocalizedMessage();
      }
   }
   
   /**
    * Returns true only when the names go in MQMD identity fields, which the queue manager keeps
    * only if the put uses SET_IDENTITY_CONTEXT; the v7-property and XML-embedded cases return
    * false.
    */
   private synchronized boolean createUFMMessage(MQMessage mqMessage, MQSendObject sendObject) throws JDOMException, IOException, MQException
   {
	   boolean setContext = false; 
       String xml = null;
       String fName = null;
       String dir = null;
       
       UFM.logger.debug("Creating MQMessage for UFM.");
	   mqMessage.messageId = CMQC.MQMI_NONE;
       // Cloned because bytes are written into correlationId below; writing into the shared
       // MQCI_NONE array would change it for every later message.
       mqMessage.correlationId = CMQC.MQCI_NONE.clone();
       mqMessage.groupId = CMQC.MQGI_NONE;
       mqMessage.persistence = (sendObject.persistence) ? CMQC.MQPER_PERSISTENT : CMQC.MQPER_NOT_PERSISTENT;
       mqMessage.priority = sendObject.priority;
       mqMessage.characterSet = sendObject.ccsid;
       mqMessage.messageType = CMQC.MQMT_DATAGRAM;
       mqMessage.format = CMQC.MQFMT_NONE;
       // UFM flags are carried in the feedback field.
       mqMessage.feedback = CWConstants.UFM_MSG;
       
       if (mqo.userID != null)
       {
          mqMessage.userId = mqo.userID;
       }
       else
       {
          // The JVM user name is the fallback; the queue manager keeps a userId set here only when
          // identity context is set.
          mqMessage.userId = System.getProperty("user.name");
       }
       if (sendObject.crypto != null && sendObject.format == CWConstants.FORMAT_ZIP)
       {
		  mqMessage.feedback = CWConstants.UFM_ZIP_ENCRYPT_MSG;
       }
       else if (sendObject.crypto != null)
       {
		  mqMessage.feedback = CWConstants.UFM_ENCRYPT_MSG;
       }
       else if (sendObject.format == CWConstants.FORMAT_ZIP)
       {
		  mqMessage.feedback = CWConstants.UFM_ZIP_MSG;
       }
       else if (sendObject.format == CWConstants.FORMAT_STRING)
       {
    	  // The string format is set only when there is neither crypto nor zip, since those bodies
    	  // are binary.
    	  mqMessage.format = CMQC.MQFMT_STRING;
       }
	   
	   if(sendObject.remoteJobXmlFile != null)
	   {
		   xml = Tokens.replace(sendObject.actionName, sendObject.remoteJobXmlFile, sendObject.remoteJobXmlFile);
	   }
	   
	   // The same token substitutions are repeated in isSetContextRequired and must stay identical
	   // there, or the open authority and the message would disagree.
	   fName = Tokens.replace(sendObject.actionName, sendObject.remoteFilename, sendObject.srcFilename);
       dir   = Tokens.replace(sendObject.actionName, sendObject.remoteDirectory, IO.getPath(sendObject.srcFilename));
      
       //
       // If only the V7 properties are set then set them.
       //
       if (sendObject.usev7prop)
       {
          // Properties carry the names, so the MQMD identity fields stay untouched and setContext
          // remains false.
          mqMessage.feedback |= CWConstants.UFM_V7_PROPERTIES;
          
          if(xml != null)
          {
        	 mqMessage.setStringProperty(CWConstants.UFM_PROP_EXECUTE, xml);
          }
          mqMessage.setStringProperty(CWConstants.UFM_PROP_DIRECTORY, dir);
          mqMessage.setStringProperty(CWConstants.UFM_PROP_FILENAME, fName);
       }
       else
       {
          //
          // Determine if we can use just the MQMD fields for setting the XML info or 
          // send an XML block as the msg payload.
          //
          boolean useMQMDforXML = false;
          // The limits follow the MQMD field sizes: applicationIdData and accountingToken hold 32
          // and correlationId 24. For example, a name of 10 characters and a directory of 8 with
          // no job file use MQMD; a name of 40 characters forces the XML block.
          if (fName.length() <= 32 &&
                 dir.length() <= 32 &&
                 (xml == null || ((xml.length() - CWConstants.XML_SUFFIX.length()) <= 24)))
          {
                 useMQMDforXML = true;
          }
              
          if (useMQMDforXML)
          {
             mqMessage.applicationIdData = fName;
             // Padding with 32 spaces and copying up to 32 characters fills the whole
             // accountingToken, with spaces after the directory; each char cast to byte keeps only
             // its low 8 bits.
             String paddeddir = dir + "                                ";
             for (int i = 0; i < paddeddir.length() && i < 32; i++) 
             {
                mqMessage.accountingToken[i] = (byte)paddeddir.charAt(i);
             }
             if (xml != null)
             {
                mqMessage.feedback |= CWConstants.UFM_START_JOB;
                if (sendObject.remoteJobXmlFile.endsWith(CWConstants.XML_SUFFIX))
                {
            	   // The suffix is cut before copying so only the bare job name, at most 24 bytes,
            	   // goes into correlationId; unused bytes keep their MQCI_NONE values.
            	   xml = xml.substring(0, xml.lastIndexOf(CWConstants.XML_SUFFIX));
                }
                for (int i = 0; i < xml.length() && i < 24; i++) 
                {
                   mqMessage.correlationId[i] = (byte)xml.charAt(i);
                }
             }
             setContext = true;
          }
          else
          {
              // The XML header becomes the start of the payload, and the file data written by the
              // caller follows it.
              mqMessage.feedback |= CWConstants.UFM_XML_EMBEDDED_MSG;
              // The names are escaped for XML, and a character that ISO-8859-1 lacks goes as a
              // character reference, so the header is read back as the encoding it declares.
              XMLOutputter xmlOut = new XMLOutputter(Format.getRawFormat().setEncoding("ISO-8859-1"));
              StringBuffer xmlData = new StringBuffer();
              xmlData.append(CWConstants.XML_PROLOG);
              xmlData.append("<UFM_Msg>");
              xmlData.append("<Remote>");
              if(xml != null)
              {
            	 xmlData.append("<Execute xmlfile=\""+ xmlOut.escapeAttributeEntities(xml) +"\" />");
                 mqMessage.feedback |= CWConstants.UFM_START_JOB;
              }
              xmlData.append("<" + CWConstants.DIRECTORY_ELEMENT + ">" + xmlOut.escapeElementEntities(dir) + "</" + CWConstants.DIRECTORY_ELEMENT + ">");
              xmlData.append("<" + CWConstants.FILE_ELEMENT + ">" + xmlOut.escapeElementEntities(fName) + "</" + CWConstants.FILE_ELEMENT + ">");
              xmlData.append("</Remote>");
              xmlData.append("</UFM_Msg>");
              // Encoded in ISO-8859-1, so the length stored below counts bytes of exactly this
              // header as the reader will meet it.
              byte[] xmlByteData = xmlData.toString().getBytes("ISO-8859-1");              
              // Store the XML length big-endian in the first 4 bytes of the CorrelId.
              int len = xmlByteData.length;
              // A length of 300 is stored as bytes 0, 0, 1, 44; the reader uses it to split the
              // header from the file data that follows, and bytes 4 to 23 keep their MQCI_NONE
              // values.
              mqMessage.correlationId[0] = (byte)((len >>> 24) & 0xff);
              mqMessage.correlationId[1] = (byte)((len >>> 16) & 0xff);
              mqMessage.correlationId[2] = (byte)((len >>> 8) & 0xff);
              mqMessage.correlationId[3] = (byte)(len & 0xff);
              UFM.logger.debug("xmlData.length()=" + xmlData.length() + " : xmlByteData.length=" + xmlByteData.length + " : len=" + len + " : CorrelID_HEX=" + StringUtilities.byteArrayToHexString(mqMessage.correlationId));
              mqMessage.write(xmlByteData);
          }
       }
       
       return setContext;
   }
   
   /**
    * This must match the choice made in createUFMMessage, because the queue is opened with context
    * authority based on this answer before the message is built. A wildcard send opens the queue
    * once for all its files, so its name is taken as short: any matched file may need the context.
    */
   private boolean isSetContextRequired(MQSendObject sendObject)
   {
	   boolean setContext = false;     
       String xml = null;
       String fName = null;
       String dir = null;

       UFM.logger.debug("isSetContextRequired()");

	   if(sendObject.remoteJobXmlFile != null)
	   {
		   xml = Tokens.replace(sendObject.actionName, sendObject.remoteJobXmlFile, sendObject.remoteJobXmlFile);
	   }
	   
	   fName = Tokens.replace(sendObject.actionName, sendObject.remoteFilename, sendObject.srcFilename);
       dir   = Tokens.replace(sendObject.actionName, sendObject.remoteDirectory, IO.getPath(sendObject.srcFilename));
      
       //
       // V7 properties need no identity context.
       //
       if (sendObject.usev7prop)
       {
       }
       else
       {
          //
          // Only the MQMD fields variant needs the identity context set.
          //
          boolean useMQMDforXML = false;
          // Same limits as createUFMMessage, except that with a '*' in srcFilename the name length
          // is not tested, because the file names are only known after the queue is opened.
          if ((fName.length() <= 32 || sendObject.srcFilename.indexOf('*') != -1) &&
                 dir.length() <= 32 &&
                 (xml == null || ((xml.length() - CWConstants.XML_SUFFIX.length()) <= 24)))
          {
                 useMQMDforXML = true;
          }
              
          if (useMQMDforXML)
          {
             // Only the MQMD-fields case asks for the queue to be opened with identity-context
             // authority.
             setContext = true;
          }
       }
       
       return setContext;
   }
   
   /**
    * Handle the post job, archiving and deletion.
    * 
    * @param sendObject
    * @throws JDOMException
    * @throws IOException
    * @throws UFMException
    */
   private void handlePostCommon(final MQSendObject  sendObject) throws JDOMException, IOException, UFMException 
   {
      /*
       * If there is some cleanup to handle
       */
      if (sendObject.jobXmlFile != null) 
      {
         // The post job runs before any archive or delete, while the source file is still in
         // place.
         new RunJob().launch(sendObject.jobXmlFile, sendObject.paClass.actionProperties, sendObject.actionName, sendObject.labelName);
      }
    
      // Archive takes precedence: when both flags are set the file is archived, not deleted.
      if (sendObject.archiveFile == true)
      {
         // The archive directory is resolved from action properties, while the archive name is
         // resolved per action against the source file name.
         String archiveDirectory = Tokens.replace(sendObject.archiveDirectory, sendObject.paClass.actionProperties);
         String archiveFilename = null;
         
         if (sendObject.archiveFileName != null)
         {
            archiveFilename = Tokens.replace(sendObject.actionName, sendObject.archiveFileName, IO.getFileName(sendObject.srcFilename));
         }
         else
         {
            archiveFilename = IO.getFileName(sendObject.srcFilename);
         }
         // This only creates the directory when asked; if it is missing and cannot be made, the
         // send fails here; if it is missing and not to be made, the archive call handles it.
         handleDirectoryCheck(sendObject.archiveCreateDir, archiveDirectory);
         // Any IOException from the check or the archive propagates, skipping the notification
         // below.
         IO.archiveFile(sendObject.srcFilename, archiveDirectory, archiveFilename);
      }
      else if (sendObject.deleteFile == true)
      {
    	 IO.deleteFile(sendObject.srcFilename);
      }
      if (sendObject.archiveFile || sendObject.deleteFile)
      {
         // Tells the action that the watched file is gone, reached only after the archive or
         // delete call returns.
         sendObject.paClass.handleDeletedWatchFoundFile();
      }
   }
   
   private void handleDirectoryCheck(boolean createDir, String dir) throws IOException
   {
      // An existing path, or a missing one with createDir false, leaves everything to the caller.
      if (!(new File(dir)).exists())
      {
         if (createDir)
         {
            if ((new File(dir)).mkdirs())
            {
               UFM.logger.info("Successfully created archive directory: " + dir);
            }
            else
            {
                String errorMsg = "Cannot create archive directory: " + dir;
                UFM.logger.fatal(errorMsg);
                UFM.globalErrorText = errorMsg;
                throw new IOException("createArchiveDirectory: " + errorMsg);
            }
         }
      }
   }
}
