/*
 * Works out, for one received MQ message, whether a job is to run, which job XML file to use and
 * the full path where the message data is written. processValues resets every field and reads any
 * remote values the message carries. It then chooses, item by item, between the message's value
 * and the receive action's default, replacing tokens with the given properties. The getters read
 * the results afterwards, and these reflect only the last message processed.
 */
package biz.calvovia.ufm.handlers;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.MQReceiveObject;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.xml.EmbeddedMsgXml;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Hashtable;

import org.jdom.JDOMException;

public class RemoteValuesInMsg
{
	private int xmlDataLength = 0;
	private String jobFileInMsg = null;
	private String directoryInMsg = null;
	private String filenameInMsg = null;

	private boolean _runJob = false;
	private String _jobXmlFile = null;
	private String _toPathAndFilename = null;
	private String _directory = null;

	public RemoteValuesInMsg()
	{
		super();
	}

	/**
	 * Returns 0 in every case, and the outcome is left in the fields. seq_nbr is zero-based and is
	 * used one higher.
	 */
	public int processValues(MQReceiveObject mqObj, MQMessage msg, int seq_nbr, Hashtable<String, String> props) throws JDOMException, IOException
	{
		DecimalFormat df = new DecimalFormat("0000");

		boolean overrideJobName = mqObj.overrideJobName;
		boolean overrideDirectory = mqObj.overrideDirectoryName;
		boolean overrideFilename = mqObj.overrideFileName;

		// set default values
		_directory = mqObj.defaultDirectory;
		_runJob = false;
		_jobXmlFile = mqObj.defaultJobXmlFile;
		_toPathAndFilename = null;
		xmlDataLength = 0;
		jobFileInMsg = null;
		directoryInMsg = null;
		filenameInMsg = null;
		
		if ((msg.feedback & CWConstants.UFM_MSG) == CWConstants.UFM_MSG)
		{
			// read remote values out of message
			extractRemoteValues(msg);
		}
		else
		{
			// no remote values in message
			overrideJobName = true;
			overrideDirectory = true;
			overrideFilename = true;
		}

		// With the default, a job runs whenever a default job file is set. With the message's
		// value, a job runs only when the message named a non-empty job file.
		if (overrideJobName == true)
		{
			if (mqObj.defaultJobXmlFile != null)
			{
				_runJob = true;
			}
		}
		else
		{
			_jobXmlFile = jobFileInMsg;
			if ("".equals(_jobXmlFile) == false && _jobXmlFile != null)
			{
				_runJob = true;
			}
		}

		if (overrideDirectory == false)
		{
			_directory = directoryInMsg;
		}
		// Tokens are replaced after the choice, so they work in both the default and the message
		// directory.
		_directory = Tokens.replace(_directory, props);

		if (overrideFilename == true)
		{
			if (mqObj.defaultFilename != null && "".equals(mqObj.defaultFilename) == false)
			{
				_toPathAndFilename = IO.apendFileToPath(_directory, mqObj.defaultFilename);
			}
			else
			{
				// Fallback name built from the sequence: seq_nbr 41 gives "UFM_0042.txt".
				_toPathAndFilename = IO.apendFileToPath(_directory, "UFM_" + df.format(seq_nbr + 1) + ".txt");
			}
		}
		else
		{
			_toPathAndFilename = IO.apendFileToPath(_directory, filenameInMsg);
		}

		// substitute the tokens in the target file name
		_toPathAndFilename = Tokens.replace(mqObj.actionName, _toPathAndFilename, null, (seq_nbr + 1), props);
		
		// substitute the tokens in the job file name
		if (_runJob == true)
		{
			_jobXmlFile = Tokens.replace(mqObj.actionName, _jobXmlFile, props);			
		}
		return 0;
	}

	/**
	 * Extract the remote values that were passed in the message
	 * 
	 * @param msg
	 * @throws IOException
	 * @throws JDOMException
	 */
	private void extractRemoteValues(MQMessage msg) throws IOException, JDOMException
	{
		// check if the length of the embedded XML data is in the correlationId
		if ((msg.feedback & CWConstants.UFM_XML_EMBEDDED_MSG) == CWConstants.UFM_XML_EMBEDDED_MSG)
		{
			// The first four correlationId bytes hold the XML length, big-endian: bytes 00 00 01
			// 2C give 300, and that many body bytes are then read.
			xmlDataLength = ((msg.correlationId[0] & 0xFF) << 24) | ((msg.correlationId[1] & 0xFF) << 16) | ((msg.correlationId[2] & 0xFF) << 8) | (msg.correlationId[3] & 0xFF);

			byte[] xmlData = new byte[xmlDataLength];
			msg.readFully(xmlData);
			EmbeddedMsgXml xmlFile = new EmbeddedMsgXml();
			xmlFile.readXMLFile(xmlData);
			// The job file is taken only when the message also carries the start-job flag.
			if ((msg.feedback & CWConstants.UFM_START_JOB) == CWConstants.UFM_START_JOB)
			{
				jobFileInMsg = xmlFile.getJobFile();
			}
			directoryInMsg = xmlFile.getDirectory();
			filenameInMsg = xmlFile.getFilename();
		}
		else if ((msg.feedback & CWConstants.UFM_V7_PROPERTIES) == CWConstants.UFM_V7_PROPERTIES)
		{
			// the values were sent as message properties; the job property is only there when a
			// remote job was named
			try
			{
				// A missing job property just means no remote job, but a missing directory or file
				// name fails the whole message.
				jobFileInMsg = msg.getStringProperty(CWConstants.UFM_PROP_EXECUTE);
			}
			catch (MQException e)
			{
				jobFileInMsg = null;
			}
			try
			{
				directoryInMsg = msg.getStringProperty(CWConstants.UFM_PROP_DIRECTORY);
				filenameInMsg = msg.getStringProperty(CWConstants.UFM_PROP_FILENAME);
			}
			catch (MQException e)
			{
				throw new IOException("Message property missing: MQRC=" + e.reasonCode);
			}
		}
		else
		{
			if ((msg.feedback & CWConstants.UFM_START_JOB) == CWConstants.UFM_START_JOB)
			{
				// In this layout the MQMD fields carry the values: correlationId holds the job
				// name without its suffix, accountingToken the directory and applicationIdData the
				// file name. The byte fields are decoded with the platform charset.
				jobFileInMsg = new String(msg.correlationId).trim() + CWConstants.XML_SUFFIX;
			}
			directoryInMsg = new String(msg.accountingToken).trim();
			filenameInMsg = msg.applicationIdData.trim();
		}

		// Makes the directory end with a separator, whichever layout supplied it.
		if (directoryInMsg.endsWith(File.separator) == false)
		{
			directoryInMsg += File.separator;
		}

		UFM.logger.info("Remote values:");
		UFM.logger.info("    JobFile             = " + (jobFileInMsg != null ? jobFileInMsg : ""));
		UFM.logger.info("    Directory           = " + directoryInMsg);
		UFM.logger.info("    File Name           = " + filenameInMsg);
	}

	public boolean isRunJob()
	{
		return _runJob;
	}

	public String getJobXmlFile()
	{
		return _jobXmlFile;
	}

	public String getToPathAndFilename()
	{
		return _toPathAndFilename;
	}

	public String getDirectory()
	{
		return _directory;
	}
	
	public int getXmlDataLength()
	{
		return xmlDataLength;
	}
}
