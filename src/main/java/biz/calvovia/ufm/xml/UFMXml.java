/*
 * Reads a validated workflow XML document into a tree of action objects, a table of ${name}
 * properties, log settings, error handlers and MQ defaults. readXMLFile drives the parse: it seeds
 * the property table with the host name and address, reads the optional Global element, then hands
 * the Actions element to extractActions, which dispatches each child tag to a retrieve method that
 * builds one FMObject. Container actions (If, Else, Loop, MQReceive, Watch) call extractActions
 * again on their own Actions child, so nesting is handled by recursion. Global must be read first
 * because later retrieve methods read the default fields and the property table it fills. The MQ
 * actions share four scratch fields that retrieveMQ resets from the defaults on every call, so
 * each MQ builder copies them into its result straight after that call.
 */
package biz.calvovia.ufm.xml;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.AppendObject;
import biz.calvovia.ufm.action.objects.ConvertObject;
import biz.calvovia.ufm.action.objects.CopyObject;
import biz.calvovia.ufm.action.objects.DecryptFileObject;
import biz.calvovia.ufm.action.objects.DeleteObject;
import biz.calvovia.ufm.action.objects.EchoObject;
import biz.calvovia.ufm.action.objects.ElseObject;
import biz.calvovia.ufm.action.objects.EncryptFileObject;
import biz.calvovia.ufm.action.objects.ExecuteObject;
import biz.calvovia.ufm.action.objects.FMObject;
import biz.calvovia.ufm.action.objects.FtpObject;
import biz.calvovia.ufm.action.objects.HttpGetFileObject;
import biz.calvovia.ufm.action.objects.HttpPutFileObject;
import biz.calvovia.ufm.action.objects.IfObject;
import biz.calvovia.ufm.action.objects.LaunchObject;
import biz.calvovia.ufm.action.objects.LoopObject;
import biz.calvovia.ufm.action.objects.MQPutQuitObject;
import biz.calvovia.ufm.action.objects.MQReceiveObject;
import biz.calvovia.ufm.action.objects.MQSendObject;
import biz.calvovia.ufm.action.objects.MakeDirObject;
import biz.calvovia.ufm.action.objects.MergeObject;
import biz.calvovia.ufm.action.objects.MergeSortObject;
import biz.calvovia.ufm.action.objects.MoveObject;
import biz.calvovia.ufm.action.objects.OnErrorObject;
import biz.calvovia.ufm.action.objects.ReEncodeObject;
import biz.calvovia.ufm.action.objects.RemoveDirObject;
import biz.calvovia.ufm.action.objects.RenameObject;
import biz.calvovia.ufm.action.objects.ReplaceTextObject;
import biz.calvovia.ufm.action.objects.SFtpObject;
import biz.calvovia.ufm.action.objects.ScheduleObject;
import biz.calvovia.ufm.action.objects.ScpObject;
import biz.calvovia.ufm.action.objects.SendEmailObject;
import biz.calvovia.ufm.action.objects.SleepObject;
import biz.calvovia.ufm.action.objects.SortObject;
import biz.calvovia.ufm.action.objects.SortUniqueObject;
import biz.calvovia.ufm.action.objects.SplitObject;
import biz.calvovia.ufm.action.objects.TarObject;
import biz.calvovia.ufm.action.objects.TouchObject;
import biz.calvovia.ufm.action.objects.UnTarObject;
import biz.calvovia.ufm.action.objects.UnZipObject;
import biz.calvovia.ufm.action.objects.UniqueObject;
import biz.calvovia.ufm.action.objects.WatchObject;
import biz.calvovia.ufm.action.objects.WriteTextObject;
import biz.calvovia.ufm.action.objects.ZipObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.ResolveLocalDTD;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.mq.objects.QueueObject;
import biz.calvovia.ufm.mq.objects.StatusObject;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.Cryptography;
import biz.calvovia.ufm.watch.DirectoryWatch;
import biz.calvovia.ufm.watch.FileWatch;
import biz.calvovia.ufm.watch.Watch;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * One instance holds the state of one parse; the getters at the end hand out its results once
 * readXMLFile has returned.
 */
public class UFMXml extends FMXml 
{
	/**
	 * Top-level actions in document order; it stays null until readXMLFile reaches its last step,
	 * so getActions returns null before a parse or after one that threw.
	 */
	private ArrayList<FMObject> _actionAL;
	/**
	 * Substitution table, filled first with the host tokens and then with Global Property entries
	 * under keys of the form ${name}; it is passed to Tokens.replace wherever a value is expanded,
	 * and nothing in this class ever clears it.
	 */
	private Hashtable<String, String> _properties = new Hashtable<String, String>();
	/**
	 * Created only when Global/OnError has an Execute or a SendEmail child; otherwise getOnError
	 * returns null.
	 */
	private OnErrorObject _onError = null;
	
	/**
	 * Per-action MQ scratch values. retrieveMQ overwrites all four from the defaults on each call
	 * and then applies the action's own MQ child, so overrides from one action do not carry into
	 * the next; the MQ builders copy them into their result right after that call.
	 */
	private String 		mqXMLFile = null;
	private String		CCDTFile = null;
	private String		qMgrName = null;
	private QueueObject qObject = null;
	
	/**
	 * Defaults from Global/MQ, read once in retrieveGlobal and used as the starting values of
	 * every MQ action and of the Status object.
	 */
	private String 		defaultMQXmlFile = null;
	private String		defaultCCDTFile = null;
	private String		defaultQMgrName = null;
	private QueueObject defaultQObject = null;
	/**
	 * Backout and reply-to queue defaults; MQReceive and MQSend start with these very objects and
	 * replace them only when their own MQ child names a queue.
	 */
	private QueueObject defaultBackOutQObject = null;
	private QueueObject defaultReplyToQObject = null;
	/**
	 * Starts true and may be changed by the Global element's attribute; every action builder
	 * passes it as the fallback argument when reading that action's own on-error setting.
	 */
	private	boolean 	defaultOnErrorFail = true;
	/**
	 * Built only when Global/Status has an MQ child; null otherwise.
	 */
	private StatusObject statusObject = null;
	
	/**
	 * Must be set through setLogger before readXMLFile when the workflow has a Global/LogFile
	 * element, because retrieveGlobal looks up an appender on it.
	 */
	private Logger logger;

	/**
	 * No setup of its own beyond the superclass; the logger is supplied separately through
	 * setLogger.
	 */
	public UFMXml()
	{
		super();
	}
	
	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}
	
	/**
	 * Parses one workflow file end to end. Calling it twice on one instance keeps the properties
	 * from the first call in the table, because _properties is never cleared, while the action
	 * list is replaced.
	 */
	public void readXMLFile(String filename) throws JDOMException, IOException 
	{
		// The true argument turns on DTD validation, so a document that breaks the workflow DTD
		// fails here with a JDOMException before any action is built.
		SAXBuilder builder = new SAXBuilder(true);
		// DTD lookups are handed to ResolveLocalDTD, given the workflow DTD constant.
		builder.setEntityResolver(new ResolveLocalDTD(CWConstants.WORKFLOW_DTD));
		// the DTD is still loaded for validation, but external general entities are not expanded
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Read and validation errors surface as JDOMException and file access errors as
		// IOException; nothing is stored on this instance yet when either is thrown.
		Document doc = builder.build(filename);
		// Host tokens are added before Global is read so that Property values, log paths and MQ
		// names can use them, and Global is read before Actions because every action builder reads
		// the defaults and properties it sets.
		Element rootElement = doc.getRootElement();

		// add server settings
		addServerSettings();
		
		// parse Global
		if (rootElement.getChild("Global") != null)
		{
			// Without a Global element the defaults stay at their starting values: on-error fail
			// true, no MQ settings and no status object. The Actions child below is fetched
			// without a null check, so extractActions needs the document to have one.
			retrieveGlobal(rootElement);
		}
		
		// parse Actions
		_actionAL = extractActions(rootElement.getChild("Actions"));
	}

	/**
	 * Builds one FMObject per child element of actions, in document order, by matching the tag
	 * name exactly and case-sensitively and calling the matching retrieve method. If, Else, Loop,
	 * MQReceive and Watch call it again on their own Actions child, so the depth of the result
	 * follows the document. An Actions element with no children gives an empty list; actions
	 * itself must not be null.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<FMObject> extractActions(Element actions) throws JDOMException, IOException 
	{
		Element child;
		String tagName;
		ArrayList<FMObject> resultAL = new ArrayList<FMObject>();
		
		// getChildren returns element children only, so text and comments between actions are not
		// visited.
		List<Element> actionsList = actions.getChildren();
		for (Iterator<Element> it = actionsList.iterator(); it.hasNext();) 
		{
			child = it.next();
			tagName = child.getName();
			// Each MQ builder starts by calling retrieveMQ, which resets the shared MQ scratch
			// fields; builders copy those fields before parsing any nested actions, so an MQ
			// action inside a receive does not change values already stored in the outer result.
			if ("MQSend".equals(tagName))
			{
				FMObject action = retrieveMQSend(child);
				resultAL.add(action);
			}
			else if ("MQReceive".equals(tagName))
			{
				FMObject action = retrieveMQReceive(child);
				resultAL.add(action);
			}
			else if ("MQPutQuit".equals(tagName))
			{
				FMObject action = retrieveMQPutQuit(child);
				resultAL.add(action);
			}
			else if ("Echo".equals(tagName))
			{
				FMObject action = retrieveEcho(child);
				resultAL.add(action);
			}
			else if ("Execute".equals(tagName))
			{
				FMObject action = retrieveExecute(child);
				resultAL.add(action);
			}
			else if ("Ftp".equals(tagName))
			{
				FMObject action = retrieveFtp(child);
				resultAL.add(action);
			}
			else if ("SFtp".equals(tagName))
			{
				FMObject action = retrieveSFtp(child);
				resultAL.add(action);
			}
			else if ("If".equals(tagName))
			{
				// If, Loop, MQReceive and Watch recurse into this method; an exception from any
				// nested action propagates out and aborts the whole list.
				FMObject action = retrieveIf(child);
				resultAL.add(action);
			}
			else if ("HttpGetFile".equals(tagName))
			{
				FMObject action = retrieveHttpGetFile(child);
				resultAL.add(action);
			}
			else if ("HttpPutFile".equals(tagName))
			{
				FMObject action = retrieveHttpPutFile(child);
				resultAL.add(action);
			}
			else if ("Loop".equals(tagName))
			{
				FMObject action = retrieveLoop(child);
				resultAL.add(action);
			}
			else if ("Launch".equals(tagName))
			{
				FMObject action = retrieveLaunch(child);
				resultAL.add(action);
			}
			else if ("Schedule".equals(tagName))
			{
				FMObject action = retrieveSchedule(child);
				resultAL.add(action);
			}
			else if ("SendEmail".equals(tagName))
			{
				FMObject action = retrieveSendEmail(child);
				resultAL.add(action);
			}
			else if ("Sleep".equals(tagName))
			{
				FMObject action = retrieveSleep(child);
				resultAL.add(action);
			}
			else if ("Append".equals(tagName))
			{
				FMObject action = retrieveAppend(child);
				resultAL.add(action);
			}
			else if ("Convert".equals(tagName))
			{
				FMObject action = retrieveConvert(child);
				resultAL.add(action);
			}
			else if ("Copy".equals(tagName))
			{
				FMObject action = retrieveCopy(child);
				resultAL.add(action);
			}
			else if ("DecryptFile".equals(tagName))
			{
				FMObject action = retrieveDecryptFile(child);
				resultAL.add(action);
			}
			else if ("Delete".equals(tagName))
			{
				FMObject action = retrieveDelete(child);
				resultAL.add(action);
			}
			else if ("EncryptFile".equals(tagName))
			{
				FMObject action = retrieveEncryptFile(child);
				resultAL.add(action);
			}
			else if ("MakeDir".equals(tagName))
			{
				FMObject action = retrieveMakeDir(child);
				resultAL.add(action);
			}
			else if ("Merge".equals(tagName))
			{
				FMObject action = retrieveMerge(child);
				resultAL.add(action);
			}
			else if ("MergeSort".equals(tagName))
			{
				FMObject action = retrieveMergeSort(child);
				resultAL.add(action);
			}
			else if ("Move".equals(tagName))
			{
				FMObject action = retrieveMove(child);
				resultAL.add(action);
			}
			else if ("ReEncode".equals(tagName))
			{
				FMObject action = retrieveReEncode(child);
				resultAL.add(action);
			}
			else if ("RemoveDir".equals(tagName))
			{
				FMObject action = retrieveRemoveDir(child);
				resultAL.add(action);
			}
			else if ("Rename".equals(tagName))
			{
				FMObject action = retrieveRename(child);
				resultAL.add(action);
			}
			else if ("ReplaceText".equals(tagName))
			{
				FMObject action = retrieveReplaceText(child);
				resultAL.add(action);
			}
			else if ("Scp".equals(tagName))
			{
				FMObject action = retrieveScp(child);
				resultAL.add(action);
			}
			else if ("Sort".equals(tagName))
			{
				FMObject action = retrieveSort(child);
				resultAL.add(action);
			}
			else if ("SortUnique".equals(tagName))
			{
				FMObject action = retrieveSortUnique(child);
				resultAL.add(action);
			}
			else if ("Split".equals(tagName))
			{
				FMObject action = retrieveSplit(child);
				resultAL.add(action);
			}
			else if ("Tar".equals(tagName))
			{
				FMObject action = retrieveTar(child);
				resultAL.add(action);
			}
			else if ("Touch".equals(tagName))
			{
				FMObject action = retrieveTouch(child);
				resultAL.add(action);
			}
			else if ("Unique".equals(tagName))
			{
				FMObject action = retrieveUnique(child);
				resultAL.add(action);
			}
			else if ("UnTar".equals(tagName))
			{
				FMObject action = retrieveUnTar(child);
				resultAL.add(action);
			}
			else if ("UnZip".equals(tagName))
			{
				FMObject action = retrieveUnZip(child);
				resultAL.add(action);
			}
			else if ("Watch".equals(tagName))
			{
				FMObject action = retrieveWatch(child);
				resultAL.add(action);
			}
			else if ("WriteText".equals(tagName))
			{
				FMObject action = retrieveWriteText(child);
				resultAL.add(action);
			}
			else if ("Zip".equals(tagName))
			{
				FMObject action = retrieveZip(child);
				resultAL.add(action);
			}
			else
			{
				// Any tag not listed above stops the whole parse; no partial list is returned.
				throw new JDOMException("Unknown Action tag '" + tagName + "'");
			}
		}
		
		return resultAL;
	}
	
	/**
	 * Reads the Global element in a fixed order: on-error default, file locking, Log4J file, log
	 * file, Property entries, OnError, MQ defaults, Status. The order matters for expansion: both
	 * log paths are expanded before any Property is stored, so they can use only the host tokens,
	 * while the OnError and Status values see every Property. Each step is skipped when its child
	 * is absent.
	 */
	@SuppressWarnings("unchecked")
	private void retrieveGlobal(Element root) throws JDOMException
	{
		Element globalRoot = root.getChild("Global");
		Element globalChild;
		Element section = null;
		char   useFileLocking = ' ';
		
		// The current default, true on a fresh instance, is the fallback, so a Global element
		// without the attribute leaves it unchanged.
		defaultOnErrorFail = getOnErrorFailAttribute(globalRoot, defaultOnErrorFail);
		
		// Only the first letter counts, after upper-casing: the yes flag turns locking on, N turns
		// it off, and any other letter leaves UFM.useFileLocking as it was. An empty value throws
		// StringIndexOutOfBoundsException from charAt.
		Attribute attrib_override = globalRoot.getAttribute("usefilelocking");
		if (attrib_override != null)
		{
			useFileLocking = attrib_override.getValue().toUpperCase().charAt(0);
		}
		else
		{
			useFileLocking = ' ';
		}
		if (useFileLocking == CWConstants.YES_FLAG)
		{
			// This writes a static field on UFM, so the setting holds for the whole process and
			// the workflow parsed last decides it.
			UFM.useFileLocking = true;
		}
		else if (useFileLocking == 'N')
		{
			UFM.useFileLocking = false;
		}
		
		// log4j is reconfigured from the named properties file; the name is expanded with the host
		// tokens only, since no Property has been read yet at this point.
		section = globalRoot.getChild("Log4JFile");
		if (section != null)
		{
			String logXMLFile = section.getTextTrim();
	        logXMLFile = Tokens.replace(logXMLFile, _properties);
			PropertyConfigurator.configure(logXMLFile);
		}
		
		// Redirects the appender registered under LOG4J_APPENDER_UFM on this.logger; that appender
		// must exist and be a FileAppender or the cast below fails.
		section = globalRoot.getChild("LogFile");
		if (section != null)
		{
			String logFilename = section.getTextTrim();
	        logFilename = Tokens.replace(logFilename, _properties);
			Appender appender = logger.getAppender(CWConstants.LOG4J_APPENDER_UFM);
			// A bare name is placed under the log directory relative to the working directory; a
			// name that holds the platform separator is used as written. Example on Unix: ufm.log
			// becomes log/ufm.log, while /var/tmp/ufm.log stays as it is. activateOptions then
			// reopens the appender on the new file.
			if (logFilename.indexOf(File.separator) == -1)
			{
				((FileAppender) appender).setFile("log" + File.separator + logFilename);
			}
			else
			{
				((FileAppender) appender).setFile(logFilename);
			}
			((FileAppender) appender).activateOptions();
		}
		
		// Properties are stored in document order, and each value is expanded with Tokens.replace
		// against the table as it stands at that moment, so a value can use the host tokens and
		// any Property stored above it but none below it. With base listed before inbox, inbox's
		// value can refer to ${base}; listed after, it cannot.
		List<Element> children = globalRoot.getChildren("Property");
		for (Iterator<Element> it = children.iterator(); it.hasNext();) 
		{
			globalChild = it.next();
			
			String name = null;
			String value = null;
			Attribute attrib  = globalChild.getAttribute("name");
			if (attrib != null)
			{
				name = attrib.getValue().trim();
			}
			attrib  = globalChild.getAttribute("value");
			if (attrib != null)
			{
				value = attrib.getValue().trim();
			}
			// Entries missing either attribute, or whose trimmed name or value is empty, are
			// skipped without an error. A repeated name replaces the earlier value, since
			// Hashtable.put overwrites an existing key.
			if (name != null && value != null && ("".equals(name) == false) && ("".equals(value) == false) )
			{
		        // The key is the name wrapped as ${name}, the form in which it appears inside
		        // other values.
		        _properties.put("${" + name + "}", Tokens.replace(value, _properties));
			}
		}
		
		// OnError may hold an Execute, a SendEmail or both; whichever is found first creates the
		// OnErrorObject and the second reuses it. Their xmlfile values are expanded with the full
		// property table, unlike the xmlfile of ordinary actions.
		section = globalRoot.getChild("OnError");
		if (section != null)
		{
			Element execute = section.getChild("Execute");
			if (execute != null)
			{
				if (_onError == null)
				{
					_onError = new OnErrorObject();
				}
				_onError.eo = new ExecuteObject();
				
				Attribute attrib = execute.getAttribute("xmlfile");
				if (attrib != null)
				{
					_onError.eo.xmlFile = Tokens.replace(attrib.getValue().trim(), _properties);
				}
			}
			Element sendEmail = section.getChild("SendEmail");
			if (sendEmail != null)
			{
				if (_onError == null)
				{
					_onError = new OnErrorObject();
				}
				_onError.seo = new SendEmailObject();
				
				Attribute attrib = sendEmail.getAttribute("xmlfile");
				if (attrib != null)
				{
					_onError.seo.xmlFile = Tokens.replace(attrib.getValue().trim(), _properties);
				}
			}
		}
		
		// Global MQ defaults. At most one of MQFile and CCDTFile may be given, and the check runs
		// before QMgrName and the queues are read. These values are stored as written; retrieveMQ
		// and the Status block below expand their own copies of them.
		section = globalRoot.getChild("MQ");
		if (section != null)
		{
			if (section.getChild("MQFile") != null)
			{
				defaultMQXmlFile = section.getChild("MQFile").getTextTrim();
			}
			if (section.getChild("CCDTFile") != null)
			{
				defaultCCDTFile = section.getChild("CCDTFile").getTextTrim();
			}
			if ((defaultMQXmlFile != null) && (defaultCCDTFile != null))
			{
				throw new JDOMException("Error: Do not specify both MQFile and CCDTFile elements.");
			}
			if (section.getChild("QMgrName") != null)
			{
				defaultQMgrName = section.getChild("QMgrName").getTextTrim();
			}
			Element queue = section.getChild("QueueName");
			// The optional qmgrname attribute qualifies this queue with its own queue manager;
			// without it the queue's qMgrName is null.
			if (queue != null)
			{
				defaultQObject = new QueueObject();
				defaultQObject.qName = queue.getTextTrim();
				
				Attribute attrib  = queue.getAttribute("qmgrname"); 
				if (attrib != null)
				{
					defaultQObject.qMgrName = attrib.getValue().trim();
				}
				else
				{
					defaultQObject.qMgrName = null;
				}
			}

			// Backout and reply-to defaults follow the same pattern as QueueName: element text for
			// the name, optional qmgrname attribute for the manager.
			Element backoutQueue = section.getChild("BackOutQName");
			if (backoutQueue != null)
			{
				defaultBackOutQObject = new QueueObject();
				defaultBackOutQObject.qName = backoutQueue.getTextTrim();
				
				Attribute attrib  = backoutQueue.getAttribute("qmgrname"); 
				if (attrib != null)
				{
					defaultBackOutQObject.qMgrName = attrib.getValue().trim();
				}
				else
				{
					defaultBackOutQObject.qMgrName = null;
				}
			}

			Element replytoQueue = section.getChild("ReplyToQName");
			if (replytoQueue != null)
			{
				defaultReplyToQObject = new QueueObject();
				defaultReplyToQObject.qName = replytoQueue.getTextTrim();
				
				Attribute attrib  = replytoQueue.getAttribute("qmgrname"); 
				if (attrib != null)
				{
					defaultReplyToQObject.qMgrName = attrib.getValue().trim();
				}
				else
				{
					defaultReplyToQObject.qMgrName = null;
				}
			}
		}
		
		// Status reporting. timetolive starts at TIME_TO_LIVE_DEFAULT, which is also the fallback
		// when the attribute cannot be read as an int. Without an MQ child no status object is
		// built and the time to live is discarded.
		section = globalRoot.getChild("Status");
		if (section != null)
		{
			int statustimeToLive = CWConstants.TIME_TO_LIVE_DEFAULT;

			Attribute attrib  = section.getAttribute("timetolive"); 
			if (attrib != null)
			{
				String timeToLive = attrib.getValue().trim();
				statustimeToLive = StringUtilities.stringToInt(timeToLive, statustimeToLive);
			}
			Element mq = section.getChild("MQ");
			if (mq != null)
			{
				// The status object starts from the global MQ defaults, and each child of
				// Status/MQ replaces one of them.
				statusObject = new StatusObject();
				statusObject.timeToLive = statustimeToLive;
				statusObject.mqXMLFile = defaultMQXmlFile;
				statusObject.CCDTFile = defaultCCDTFile;
				statusObject.qMgrName = defaultQMgrName;
				statusObject.qObject = defaultQObject;
				
				if (mq.getChild("MQFile") != null)
				{
					statusObject.mqXMLFile = mq.getChild("MQFile").getTextTrim();
				}
				if (mq.getChild("CCDTFile") != null)
				{
					statusObject.CCDTFile = mq.getChild("CCDTFile").getTextTrim();
				}
				// This check sees inherited values too: a global CCDTFile together with a
				// Status/MQ MQFile throws, even though Status itself named only one file.
				if ((statusObject.mqXMLFile != null) && (statusObject.CCDTFile != null))
				{
					throw new JDOMException("Error: Do not specify both MQFile and CCDTFile elements.");
				}
				if (mq.getChild("QMgrName") != null)
				{
					statusObject.qMgrName = mq.getChild("QMgrName").getTextTrim();
				}
				Element queue = mq.getChild("QueueName");
				if (queue != null)
				{
					// Naming a queue here gives the status its own QueueObject; without it
					// statusObject.qObject is the same object as defaultQObject, so the expansion
					// below writes into that shared object's fields.
					statusObject.qObject = new QueueObject();
					statusObject.qObject.qName = queue.getTextTrim();
					
					attrib  = queue.getAttribute("qmgrname"); 
					if (attrib != null)
					{
						statusObject.qObject.qMgrName = attrib.getValue().trim();
					}
					else
					{
						statusObject.qObject.qMgrName = null;
					}
				}
				
			    // Expansion runs after every override has been applied, so property tokens work
			    // both in inherited values and in values given under Status.
			    if (statusObject.mqXMLFile != null)
			    {
			    	statusObject.mqXMLFile = Tokens.replace(statusObject.mqXMLFile, _properties);
			    }
			    if (statusObject.CCDTFile != null)
			    {
			    	statusObject.CCDTFile = Tokens.replace(statusObject.CCDTFile, _properties);
			    }
			    if (statusObject.qMgrName != null)
			    {
			    	statusObject.qMgrName = Tokens.replace(statusObject.qMgrName, _properties);
			    }
			    if (statusObject.qObject != null)
			    {
			    	if (statusObject.qObject.qName != null)
			    	{
			    		statusObject.qObject.qName = Tokens.replace(statusObject.qObject.qName, _properties);
			    	}
			    	if (statusObject.qObject.qMgrName != null)
			    	{
			    		statusObject.qObject.qMgrName = Tokens.replace(statusObject.qObject.qMgrName, _properties);
			    	}
			    }
			}
		}
	}

	/**
	 * Builds a send action. retrieveMQ first resets and fills the MQ scratch fields, which become
	 * the starting values; the MQ element it returns is used here only for ReplyToQName. The
	 * attributes usev7prop, format, persistence and delete are read with no null check, so each
	 * must be present and non-empty or the parse fails with an unchecked exception.
	 */
	private FMObject retrieveMQSend(Element send) throws JDOMException
	{
		Element mq = retrieveMQ(send);
		String usev7prop = null;
		String priority = null;
		String format = null;
		String persistent = null;
		
		MQSendObject result = new MQSendObject();

		// set the default objects
		result.mqXMLFile = mqXMLFile;
		result.CCDTFile = CCDTFile;
		result.qMgrName = qMgrName;
		result.qObject = qObject;
		// Reply-to starts as the global default object itself; a ReplyToQName under this action's
		// MQ child replaces it with a new object.
		result.replyToQName = defaultReplyToQObject;
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(send);
		
		result.onErrorFail = getOnErrorFailAttribute(send, defaultOnErrorFail);
		
		// First letter after upper-casing decides: the yes flag gives true, anything else false.
		Attribute attrib = send.getAttribute("usev7prop");
		usev7prop = attrib.getValue().toUpperCase();
		if (usev7prop.charAt(0) == CWConstants.YES_FLAG)
		{
			result.usev7prop = true;
		}
		else
		{
			result.usev7prop = false;
		}
		attrib = send.getAttribute("priority");
		if (attrib != null)
		{
			priority = attrib.getValue().trim();
			// A value stringToInt cannot read gives -1; without the attribute priority keeps
			// MQSendObject's starting value.
			result.priority = StringUtilities.stringToInt(priority, -1);
		}
		attrib = send.getAttribute("format");
		format = attrib.getValue().toUpperCase();
		// Only the first letter of format is kept, upper-cased, so any value beginning with s is
		// stored as S.
		result.format = format.charAt(0);
		attrib = send.getAttribute("persistence");
		persistent = attrib.getValue().toUpperCase();
		if (persistent.charAt(0) == CWConstants.YES_FLAG)
		{
			result.persistence = true;
		}
		else
		{
			result.persistence = false;
		}
		
		attrib = send.getAttribute("ccsid");
		if (attrib != null)
		{
			String ccsidS = attrib.getValue().trim();
			// A ccsid that cannot be read as an int gives 0; without the attribute the field keeps
			// its starting value.
			result.ccsid = StringUtilities.stringToInt(ccsidS, 0);
		}
		
		attrib = send.getAttribute("delete");
		// Only the yes flag sets deleteFile; any other first letter leaves its starting value.
		char ch = attrib.getValue().toUpperCase().charAt(0);
		if (ch == CWConstants.YES_FLAG)
		{
			result.deleteFile = true;
		}

		// A passphrase creates the Cryptography object; keysize is read only in that case and
		// falls back to 128 when it cannot be read, so a keysize without a passphrase has no
		// effect.
		attrib  = send.getAttribute("passphrase");
		if (attrib != null)
		{
			result.crypto = new Cryptography();
			result.crypto.passPhrase = attrib.getValue().trim();
			
			attrib  = send.getAttribute("keysize");
			if (attrib != null)
			{
				String keySize = attrib.getValue().trim();
				result.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
			}
		}

		// The File child's text is the file name; a dir attribute, when present, is joined in
		// front of it with IO.apendFileToPath.
		Element record = send.getChild("File");
		if (record != null)
		{
			String filename = record.getTextTrim();
			Attribute dir  = record.getAttribute("dir"); 
			if (dir != null)
			{
				String seqDir = dir.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		if (mq != null)
		{
			record  = mq.getChild("ReplyToQName");
			if (record != null)
			{
				result.replyToQName = new QueueObject();
				result.replyToQName.qName = record.getTextTrim();
				
				attrib  = record.getAttribute("qmgrname"); 
				if (attrib != null)
				{
					result.replyToQName.qMgrName = attrib.getValue().trim();
				}
				else
				{
					result.replyToQName.qMgrName = null;
				}
			}
		}
		
		// Execute names a job file that is recorded on the send; its path is stored as written,
		// without expansion.
		record = send.getChild("Execute");
		if (record != null)
		{
			attrib  = record.getAttribute("xmlfile"); 
			if (attrib != null)
			{
				result.jobXmlFile = attrib.getValue().trim();
			}
		}
		// Any Archive child sets archiveFile true, even without todir or tofile. The createdir
		// flag for the archive is looked up on the MQSend element itself.
		record = send.getChild("Archive");
		if (record != null)
		{
			attrib  = record.getAttribute("todir");
			if (attrib != null)
			{
				result.archiveDirectory = attrib.getValue().trim();
			}
			attrib  = record.getAttribute("tofile");
			if (attrib != null)
			{
				result.archiveFileName = attrib.getValue().trim();
			}
			attrib = send.getAttribute("createdir");
			if (attrib != null)
			{
				char createDir = attrib.getValue().toUpperCase().charAt(0);
				if (createDir == CWConstants.YES_FLAG)
				{
					result.archiveCreateDir = true;
				}
			}
			result.archiveFile = true;
		}
		
		// Remote holds three optional values recorded on the send: a job file from Execute, a
		// directory and a file name.
		record = send.getChild("Remote");
		if (record != null)
		{
			Element child = record.getChild("Execute");
			if (child != null)
			{
				attrib  = child.getAttribute("xmlfile"); 
				if (attrib != null)
				{
					result.remoteJobXmlFile = attrib.getValue().trim();
				}
			}
			child = record.getChild("Directory");
			if (child != null)
			{
				result.remoteDirectory = child.getTextTrim();
			}
			child = record.getChild("FileName");
			if (child != null)
			{
				result.remoteFilename = child.getTextTrim();
			}
		}

		return result;
	}
	
	/**
	 * Builds a receive action. Defaults are copied from the scratch fields before the nested
	 * Actions are parsed, because any MQ action inside them calls retrieveMQ again and overwrites
	 * those fields. getwithconvert is required; run, append, createdir, passphrase and the Default
	 * children are optional.
	 */
	private FMObject retrieveMQReceive(Element receive) throws JDOMException, IOException
	{
		Element mq = retrieveMQ(receive);
		String getWithConvert = null;
		Attribute attrib; 
		
		MQReceiveObject result = new MQReceiveObject();
		
		// set the default MQ objects
		result.mqXMLFile = mqXMLFile;
		result.CCDTFile = CCDTFile;
		result.qMgrName = qMgrName;
		result.qObject = qObject;
		// Backout starts as the global default object itself and is replaced only by a
		// BackOutQName under this action's MQ child.
		result.backOutQName = defaultBackOutQObject;
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(receive);
		
		result.onErrorFail = getOnErrorFailAttribute(receive, defaultOnErrorFail);
		
		// Read with no null check, so a missing getwithconvert attribute throws
		// NullPointerException; the yes flag gives true, anything else false.
		attrib = receive.getAttribute("getwithconvert");
		getWithConvert = attrib.getValue().toUpperCase();
		if (getWithConvert.charAt(0) == CWConstants.YES_FLAG)
		{
			result.getWithConvert = true;
		}
		else
		{
			result.getWithConvert = false;
		}

		// Run mode defaults to S and is upper-cased when given; the mapping to a process type
		// happens at the end. An empty run value throws when its first character is read.
		String mode = "S";
		attrib  = receive.getAttribute("run"); 
		if (attrib != null)
		{
			mode = attrib.getValue().toUpperCase();
		}
		
		// append and createdir are set only when their first letter, upper-cased, equals the yes
		// flag.
		attrib = receive.getAttribute("append");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.append = true;
			}
		}
		
		attrib = receive.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		// Same encryption rule as for a send: a passphrase creates the Cryptography object, and
		// keysize is read only then, falling back to 128.
		attrib  = receive.getAttribute("passphrase");
		if (attrib != null)
		{
			result.crypto = new Cryptography();
			result.crypto.passPhrase = attrib.getValue().trim();
			
			attrib  = receive.getAttribute("keysize");
			if (attrib != null)
			{
				String keySize = attrib.getValue().trim();
				result.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
			}
		}

		// A BackOutQName under this action's MQ child gives the receive its own queue object with
		// an optional qmgrname.
		if (mq != null)
		{
			Element backoutQueue = mq.getChild("BackOutQName");
			if (backoutQueue != null)
			{
				result.backOutQName = new QueueObject();
				result.backOutQName.qName = backoutQueue.getTextTrim();
				
				attrib  = backoutQueue.getAttribute("qmgrname"); 
				if (attrib != null)
				{
					result.backOutQName.qMgrName = attrib.getValue().trim();
				}
				else
				{
					result.backOutQName.qMgrName = null;
				}
			}
		}
		
		// Default holds a fallback job file, directory and file name. Each has an override flag
		// that is set only when its first letter, upper-cased, equals the yes flag; a missing or
		// other value leaves MQReceiveObject's starting value.
		Element defaults = receive.getChild("Default");
		if (defaults != null)
		{
			Element def = null;
			
			def  = defaults.getChild("Execute");
			if (def != null)
			{
				attrib  = def.getAttribute("xmlfile"); 
				if (attrib != null)
				{
					result.defaultJobXmlFile = attrib.getValue().trim();
				}
				Attribute overrideAttrib = def.getAttribute("override"); 
				if (overrideAttrib != null)
				{
					char override = overrideAttrib.getValue().trim().toUpperCase().charAt(0);
					if (override == CWConstants.YES_FLAG)
					{
						result.overrideJobName = true;
					}
				}
			}
			def  = defaults.getChild("Directory");
			if (def != null)
			{
				result.defaultDirectory = def.getTextTrim();
				Attribute overrideAttrib = def.getAttribute("override"); 
				if (overrideAttrib != null)
				{
					char override = overrideAttrib.getValue().trim().toUpperCase().charAt(0);
					if (override == CWConstants.YES_FLAG)
					{
						result.overrideDirectoryName = true;
					}
				}
			}
			def  = defaults.getChild("FileName");
			if (def != null)
			{
				result.defaultFilename = def.getTextTrim();
				Attribute overrideAttrib = def.getAttribute("override"); 
				if (overrideAttrib != null)
				{
					char override = overrideAttrib.getValue().trim().toUpperCase().charAt(0);
					if (override == CWConstants.YES_FLAG)
					{
						result.overrideFileName = true;
					}
				}
			}
		}
		
		// Nested actions are parsed only now, after every MQ field of this receive has been copied
		// out of the shared scratch fields.
		Element actions = receive.getChild("Actions");
		if (actions != null)
		{
			ArrayList<FMObject> eAL = extractActions(actions);
			result.actionAL = eAL;
		}
		
		// Mode mapping by first letter: RUN_UNTIL_EMPTY or DAEMON select those process types, and
		// anything else, including the default S, gives ONE_PASS.
		if (mode.charAt(0) == CWConstants.RUN_UNTIL_EMPTY)
		{
			result.processType = CWConstants.RUN_UNTIL_EMPTY;
		}
		else if (mode.charAt(0) == CWConstants.DAEMON)
		{
			result.processType = CWConstants.DAEMON;
		}
		else
		{
			result.processType = CWConstants.ONE_PASS;
		}
		
		return result;
	}

	/**
	 * Needs no MQ values beyond what retrieveMQ sets; it is called for its effect on the scratch
	 * fields, which are copied straight after, and the element it returns is not used.
	 */
	private FMObject retrieveMQPutQuit(Element putQuit) throws JDOMException
	{
		retrieveMQ(putQuit);
		
		MQPutQuitObject result = new MQPutQuitObject();
		
		// set the default objects
		result.mqXMLFile = mqXMLFile;
		result.CCDTFile = CCDTFile;
		result.qMgrName = qMgrName;
		result.qObject = qObject;
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(putQuit);
		
		result.onErrorFail = getOnErrorFailAttribute(putQuit, defaultOnErrorFail);

		return result;
	}

	/**
	 * Keeps the element's text with leading and trailing whitespace trimmed; inner line breaks
	 * stay.
	 */
	private FMObject retrieveEcho(Element echo)
	{
		EchoObject result = new EchoObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(echo);
		
		result.onErrorFail = getOnErrorFailAttribute(echo, defaultOnErrorFail);
		
		result.text = echo.getTextTrim();
		
		return result;
	}
	
	/**
	 * Execute reads no label attribute, so its labelName is whatever ExecuteObject starts with,
	 * and xmlfile is stored unexpanded, unlike the Execute under Global/OnError.
	 */
	private FMObject retrieveExecute(Element record)
	{
		ExecuteObject result = new ExecuteObject();
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib = record.getAttribute("xmlfile");
		if (attrib != null)
		{
			result.xmlFile = attrib.getValue().trim();
		}
		
		return result;
	}

	/**
	 * Takes only a label, the on-error flag and the path given by xmlfile, stored trimmed and
	 * unexpanded; a missing xmlfile leaves the field at FtpObject's starting value.
	 */
	private FMObject retrieveFtp(Element record)
	{
		FtpObject result = new FtpObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib = record.getAttribute("xmlfile");
		if (attrib != null)
		{
			result.xmlFile = attrib.getValue().trim();
		}
		
		return result;
	}

	/**
	 * Same three values as an Ftp action: label, on-error flag and an optional xmlfile path.
	 */
	private FMObject retrieveSFtp(Element record)
	{
		SFtpObject result = new SFtpObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib = record.getAttribute("xmlfile");
		if (attrib != null)
		{
			result.xmlFile = attrib.getValue().trim();
		}
		
		return result;
	}

	/**
	 * url is optional here. The File child gives the target name and its dir attribute the target
	 * directory; they are kept as two separate fields instead of being joined as source paths are
	 * elsewhere.
	 */
	private FMObject retrieveHttpGetFile(Element record)
	{
		Attribute attrib;
		Element child = null;
		
		HttpGetFileObject result = new HttpGetFileObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		attrib  = record.getAttribute("url"); 
		if (attrib != null)
		{
			result.url = attrib.getValue().trim();
		}
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		child = record.getChild("File");
		if (child != null)
		{
			result.toFile = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				result.toDir = attrib.getValue().trim();
			}
		}
		
		return result;
	}

	/**
	 * url is read without a null check, so it must be present; form-data-name is optional. The
	 * File child names the upload source, joined with its dir when given.
	 */
	private FMObject retrieveHttpPutFile(Element record)
	{
		Attribute attrib;
		Element child = null;
		
		HttpPutFileObject result = new HttpPutFileObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		attrib  = record.getAttribute("url"); 
		result.url = attrib.getValue().trim();
		
		attrib  = record.getAttribute("form-data-name"); 
		if (attrib != null)
		{
			result.formDataName = attrib.getValue().trim();
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			Attribute dir  = child.getAttribute("dir"); 
			if (dir != null)
			{
				String seqDir = dir.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}
		
		return result;
	}

	/**
	 * Builds a conditional action. Its "labelname" attribute is the label of the action it tests;
	 * the If takes no label attribute of its own, so it keeps the label IfObject starts with.
	 */
	private FMObject retrieveIf(Element record) throws JDOMException, IOException
	{
		IfObject result = new IfObject();
		
		Attribute attrib; 
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		// get the action label to compare against
		attrib  = record.getAttribute("labelname"); 
		if (attrib != null)
		{
			result.ifLabelName = attrib.getValue().trim();
		}

		// get the action name to compare against
		attrib  = record.getAttribute("actionname"); 
		if (attrib != null)
		{
			result.ifActionName = attrib.getValue().trim();
		}

		// get the field name to compare against
		attrib  = record.getAttribute("fieldname"); 
		if (attrib != null)
		{
			result.ifFieldName = attrib.getValue().trim();
		}

		// get the operator to use in the compare
		attrib = record.getAttribute("operator"); 
		if (attrib != null)
		{
			result.operator = attrib.getValue().trim();
		}
		
		// get the value to compare against
		attrib = record.getAttribute("value"); 
		if (attrib != null)
		{
			result.value = attrib.getValue().trim();
		}

		// Actions is the branch run for this If; without it actionAL keeps IfObject's starting
		// value.
		Element actions = record.getChild("Actions");
		if (actions != null)
		{
			ArrayList<FMObject> eAL = extractActions(actions);
			result.actionAL = eAL;
		}
		
		Element _else = record.getChild("Else");
		if (_else != null)
		{
			// retrieveElse builds an ElseObject in every case, so this cast holds.
			result.eo = (ElseObject) retrieveElse(_else);
		}
		
		return result;
	}

	/**
	 * Builds the Else branch of an If. It takes no label, exitrc falls back to 0 when it cannot be
	 * read as an int, and its Actions child is parsed recursively like the If's own.
	 */
	private FMObject retrieveElse(Element record) throws JDOMException, IOException
	{
		ElseObject result = new ElseObject();
		
		Attribute attrib; 
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		attrib  = record.getAttribute("exitrc");
		if (attrib != null)
		{
			String exitRC = attrib.getValue().trim();
			result.exitRC = StringUtilities.stringToInt(exitRC, 0);
		}
		
		Element actions = record.getChild("Actions");
		if (actions != null)
		{
			ArrayList<FMObject> eAL = extractActions(actions);
			result.actionAL = eAL;
		}
		
		return result;
	}

	/**
	 * Loop bounds: start, end and by each fall back to 1 when their value cannot be read as an int
	 * and keep LoopObject's starting values when absent. For example start=1 end=5 by=x stores
	 * start 1, end 5 and by 1.
	 */
	private FMObject retrieveLoop(Element record) throws JDOMException, IOException
	{
		LoopObject result = new LoopObject();
		
		Attribute attrib;
		String temp = "";
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		attrib  = record.getAttribute("start");
		if (attrib != null)
		{
			temp = attrib.getValue().trim();
			result.start = StringUtilities.stringToInt(temp, 1);
		}
		attrib  = record.getAttribute("end");
		if (attrib != null)
		{
			temp = attrib.getValue().trim();
			result.end = StringUtilities.stringToInt(temp, 1);
		}
		attrib = record.getAttribute("by");
		if (attrib != null)
		{
			temp = attrib.getValue().trim();
			result.by = StringUtilities.stringToInt(temp, 1);
		}

		Element actions = record.getChild("Actions");
		if (actions != null)
		{
			ArrayList<FMObject> eAL = extractActions(actions);
			result.actionAL = eAL;
		}
		
		return result;
	}

	/**
	 * Same shape as an Ftp action: label, on-error flag and the xmlfile path as written.
	 */
	private FMObject retrieveLaunch(Element record)
	{
		LaunchObject result = new LaunchObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);

		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);
		
		Attribute attrib = record.getAttribute("xmlfile");
		if (attrib != null)
		{
			result.xmlFile = attrib.getValue().trim();
		}
		
		return result;
	}

	/**
	 * Same shape as an Ftp action; the xmlfile path is stored without expansion.
	 */
	private FMObject retrieveSchedule(Element record)
	{
		ScheduleObject result = new ScheduleObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);
		
		Attribute attrib = record.getAttribute("xmlfile");
		if (attrib != null)
		{
			result.xmlFile = attrib.getValue().trim();
		}
		
		return result;
	}

	/**
	 * Builds a SendEmail action from its xmlfile path; unlike the SendEmail under Global/OnError,
	 * the path is not expanded here.
	 */
	private FMObject retrieveSendEmail(Element record)
	{
		SendEmailObject result = new SendEmailObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);
		
		Attribute attrib = record.getAttribute("xmlfile");
		if (attrib != null)
		{
			result.xmlFile = attrib.getValue().trim();
		}
		
		return result;
	}

	/**
	 * Each unit is read on its own and falls back to 0 when it cannot be read as an int; the four
	 * values are stored separately and not added together here.
	 */
	private FMObject retrieveSleep(Element record)
	{
		SleepObject result = new SleepObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);
		
		Attribute attrib  = record.getAttribute("hours");
		if (attrib != null)
		{
			result.hours = StringUtilities.stringToInt(attrib.getValue().trim(), 0);
		}
		
		attrib  = record.getAttribute("minutes");
		if (attrib != null)
		{
			result.minutes = StringUtilities.stringToInt(attrib.getValue().trim(), 0);
		}
		
		attrib  = record.getAttribute("seconds");
		if (attrib != null)
		{
			result.seconds = StringUtilities.stringToInt(attrib.getValue().trim(), 0);
		}
		
		attrib  = record.getAttribute("milliseconds");
		if (attrib != null)
		{
			result.milliseconds = StringUtilities.stringToInt(attrib.getValue().trim(), 0);
		}
		
		return result;
	}

	/**
	 * tofile is required and read without a null check; todir is optional.
	 */
	private FMObject retrieveAppend(Element record)
	{
		Element child = null;
		AppendObject result = new AppendObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();
		
		attrib  = record.getAttribute("todir"); 
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		// When tofile holds the platform separator it is split at the last one into directory and
		// name, replacing any todir. Example on Unix: tofile=out/day/a.txt gives toDir out/day and
		// toFile a.txt. On Windows the separator is a backslash, so a forward-slash path is not
		// split.
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}

		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		return result;
	}

	/**
	 * Here todir is required and tofile optional; a tofile holding the separator still overrides
	 * todir by the same split rule as in retrieveAppend.
	 */
	private FMObject retrieveConvert(Element record)
	{
		Element child = null;
		ConvertObject result = new ConvertObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("todir"); 
		result.toDir = attrib.getValue().trim();
		
		attrib  = record.getAttribute("tofile"); 
		if (attrib != null)
		{
			result.toFile = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}
		
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		// mode is matched case-insensitively against CONVERT_ARRAY and stored as the index of the
		// first match; an unmatched value leaves mode at ConvertObject's starting value.
		String mode = null;
		attrib = record.getAttribute("mode");
		if (attrib != null)
		{
			mode = attrib.getValue().trim();
			for (int i=0; i<CWConstants.CONVERT_ARRAY.length; i++)
			{
				if (CWConstants.CONVERT_ARRAY[i].equalsIgnoreCase(mode))
				{
					result.mode = i;
					break;
				}
			}
		}

		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		return result;
	}

	/**
	 * todir is required and tofile optional, with the same split of a tofile path into directory
	 * and name; the source comes from the File child.
	 */
	private FMObject retrieveCopy(Element record)
	{
		Element child = null;
		CopyObject result = new CopyObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("todir"); 
		result.toDir = attrib.getValue().trim();
		
		attrib  = record.getAttribute("tofile"); 
		if (attrib != null)
		{
			result.toFile = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}

		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		return result;
	}

	/**
	 * tofile is required and todir optional, with tofile's directory part taking precedence.
	 * passphrase and keysize are written into the Cryptography object held by the result; keysize
	 * falls back to 128 when it cannot be read.
	 */
	private FMObject retrieveDecryptFile(Element record)
	{
		Element child = null;
		DecryptFileObject result = new DecryptFileObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();
		
		attrib  = record.getAttribute("todir"); 
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}

		attrib  = record.getAttribute("passphrase");
		if (attrib != null)
		{
			result.crypto.passPhrase = attrib.getValue().trim();
		}

		attrib  = record.getAttribute("keysize");
		if (attrib != null)
		{
			String keySize = attrib.getValue().trim();
			result.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
		}
		
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		return result;
	}

	/**
	 * Every File child is one path to delete, in document order; with none, filenames is an empty
	 * array.
	 */
	private FMObject retrieveDelete(Element record)
	{
		DeleteObject result = new DeleteObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		result.filenames = getXMLFileTags(record);
	
		return result;
	}

	/**
	 * todir is optional and tofile required; here tofile is not split at separators. passphrase
	 * and keysize go into the result's Cryptography object as for decryption.
	 */
	private FMObject retrieveEncryptFile(Element record)
	{
		Element child = null;
		EncryptFileObject result = new EncryptFileObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("todir"); 
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		
		attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();
		
		attrib  = record.getAttribute("passphrase");
		if (attrib != null)
		{
			result.crypto.passPhrase = attrib.getValue().trim();
		}

		attrib  = record.getAttribute("keysize");
		if (attrib != null)
		{
			String keySize = attrib.getValue().trim();
			result.crypto.keySize = StringUtilities.stringToInt(keySize, 128);
		}
		
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		return result;
	}
	
	/**
	 * dir is required, read without a null check, and stored as written.
	 */
	private FMObject retrieveMakeDir(Element record)
	{
		MakeDirObject result = new MakeDirObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("dir"); 
		result.targetDir = attrib.getValue().trim();

		return result;
	}

	/**
	 * Source files come from every File child in order; the required tofile follows the usual
	 * split into directory and name.
	 */
	private FMObject retrieveMerge(Element record)
	{
		MergeObject result = new MergeObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.srcFilenames = getXMLFileTags(record);

		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();
		
		attrib = record.getAttribute("todir");
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}

		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		return result;
	}

	/**
	 * column falls back to 1 when it cannot be read as an int; order keeps only its first letter,
	 * upper-cased. Sources come from every File child, and the required tofile is split as usual.
	 */
	private FMObject retrieveMergeSort(Element record)
	{
		MergeSortObject result = new MergeSortObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("column"); 
		if (attrib != null)
		{
			String column = attrib.getValue().trim();
			result.column = StringUtilities.stringToInt(column, 1);
		}
		
		attrib  = record.getAttribute("order"); 
		if (attrib != null)
		{
			result.order = attrib.getValue().trim().toUpperCase().charAt(0);
		}
		
		result.srcFilenames = getXMLFileTags(record);
		
		attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();
		
		attrib = record.getAttribute("todir");
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}

		attrib = record.getAttribute("todir");
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}

		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		return result;
	}

	/**
	 * The source is read first from the File child, then the required todir and the optional
	 * tofile, which overrides todir when it holds a separator.
	 */
	private FMObject retrieveMove(Element record)
	{
		Element child = null;
		MoveObject result = new MoveObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			Attribute attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		Attribute attrib = record.getAttribute("todir");
		result.toDir = attrib.getValue().trim();
		
		attrib  = record.getAttribute("tofile"); 
		if (attrib != null)
		{
			result.toFile = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}

		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		return result;
	}

	/**
	 * todir is required. inputencoding and outputencoding are stored as given; without them the
	 * fields keep ReEncodeObject's starting values.
	 */
	private FMObject retrieveReEncode(Element record)
	{
		Element child = null;
		ReEncodeObject result = new ReEncodeObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("todir"); 
		result.toDir = attrib.getValue().trim();
		
		attrib  = record.getAttribute("tofile"); 
		if (attrib != null)
		{
			result.toFile = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}
		
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		attrib  = record.getAttribute("inputencoding"); 
		if (attrib != null)
		{
			result.inputEncoding = attrib.getValue().trim();
		}
		
		attrib  = record.getAttribute("outputencoding"); 
		if (attrib != null)
		{
			result.outputEncoding = attrib.getValue().trim();
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		return result;
	}

	/**
	 * removeall is compared without upper-casing: the yes flag gives true, N or an absent
	 * attribute false, and any other first character leaves RemoveDirObject's starting value. An
	 * empty value throws from charAt.
	 */
	private FMObject retrieveRemoveDir(Element record)
	{
		char removeAll = ' ';
		RemoveDirObject result = new RemoveDirObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("dir"); 
		result.targetDir = attrib.getValue().trim();

		attrib  = record.getAttribute("removeall"); 
		if (attrib != null)
		{
			removeAll = attrib.getValue().trim().charAt(0);
		}
		
		if (removeAll == ' ')
		{
			result.removeAll = false;
		}
		else if (removeAll == CWConstants.YES_FLAG)
		{
			result.removeAll = true;
		}
		else if (removeAll == 'N')
		{
			result.removeAll = false;
		}

		return result;
	}

	/**
	 * tofile is required and kept whole, with no split into directory and name; the source comes
	 * from the File child.
	 */
	private FMObject retrieveRename(Element record)
	{
		Element child = null;
		RenameObject result = new RenameObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		return result;
	}

	/**
	 * tofile is required with the usual split into directory and name; rows and columns are handed
	 * to convertRTValue together with the result's row and column fields.
	 */
	private FMObject retrieveReplaceText(Element record)
	{
		Element     child = null;
		Attribute   attrib = null;
		Element 	find = null;
		Element 	replace = null;
		
		ReplaceTextObject result = new ReplaceTextObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();
		
		attrib = record.getAttribute("todir");
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}
		
		attrib  = record.getAttribute("rows");
		if (attrib != null)
		{
			String rows = attrib.getValue().trim(); 
			result.convertRTValue(rows, result.row);
		}
		attrib  = record.getAttribute("columns");
		if (attrib != null)
		{
			String columns = attrib.getValue().trim();
			result.convertRTValue(columns, result.column);
		}
		
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		// Find and Replace are read with getText rather than getTextTrim, so leading and trailing
		// spaces and line breaks in the search and replacement text are kept.
		find = record.getChild("Find");
		if (find != null)
		{
			result.findText = find.getText();
		}
		
		replace = record.getChild("Replace");
		if (replace != null)
		{
			result.replaceText = replace.getText();
		}
		
		return result;
	}

	/**
	 * Same shape as an Ftp action: label, on-error flag and the xmlfile path as written.
	 */
	private FMObject retrieveScp(Element record)
	{
		ScpObject result = new ScpObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);
		
		Attribute attrib = record.getAttribute("xmlfile");
		if (attrib != null)
		{
			result.xmlFile = attrib.getValue().trim();
		}
		
		return result;
	}
	
	/**
	 * Reads the required tofile with the usual split, then column (1 when unreadable) and the
	 * upper-cased first letter of order, then the single File source.
	 */
	private FMObject retrieveSort(Element record)
	{
		Element 	child = null;
		SortObject result = new SortObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();
		
		attrib = record.getAttribute("todir");
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}
		
		attrib  = record.getAttribute("column");
		if (attrib != null)
		{
			String column = attrib.getValue().trim();
			result.column = StringUtilities.stringToInt(column, 1);
		}
		
		attrib  = record.getAttribute("order");
		if (attrib != null)
		{
			result.order = attrib.getValue().trim().toUpperCase().charAt(0);
		}
		
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		return result;
	}

	/**
	 * Same fields and rules as Sort: required tofile with the split, column falling back to 1,
	 * first letter of order upper-cased.
	 */
	private FMObject retrieveSortUnique(Element record)
	{
		Element child = null;
		SortUniqueObject result = new SortUniqueObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();
		
		attrib = record.getAttribute("todir");
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}
		
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		attrib  = record.getAttribute("column");
		if (attrib != null)
		{
			String column = attrib.getValue().trim();
			result.column = StringUtilities.stringToInt(column, 1);
		}
		
		attrib  = record.getAttribute("order");
		if (attrib != null)
		{
			result.order = attrib.getValue().trim().toUpperCase().charAt(0);
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		return result;
	}

	/**
	 * todir is optional and there is no tofile; output names are built from prefix and extension.
	 * type keeps its first letter upper-cased and size falls back to 1 when it cannot be read as
	 * an int.
	 */
	private FMObject retrieveSplit(Element record)
	{
		Element child = null;
		SplitObject result = new SplitObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib = record.getAttribute("todir");
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		attrib = record.getAttribute("type");
		if (attrib != null)
		{
			result.type = attrib.getValue().trim().toUpperCase().charAt(0);
		}
		
		attrib = record.getAttribute("size");
		if (attrib != null)
		{
			String size = attrib.getValue().trim();
			result.size = StringUtilities.stringToInt(size, 1);
		}
		
		attrib = record.getAttribute("prefix");
		if (attrib != null)
		{
			result.prefix = attrib.getValue().trim();
		}
		
		attrib  = record.getAttribute("extension"); 
		if (attrib != null)
		{
			result.extension = attrib.getValue().trim();
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		return result;
	}

	/**
	 * tofile is required with the usual split; the source comes from the File child.
	 */
	private FMObject retrieveTar(Element record)
	{
		Element child = null;
		TarObject result = new TarObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();
		
		attrib = record.getAttribute("todir");
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}
		
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}
	
		return result;
	}
	
	/**
	 * Every File child path is touched; createdir follows the usual yes-flag rule.
	 */
	private FMObject retrieveTouch(Element record)
	{
		TouchObject result = new TouchObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		result.filenames = getXMLFileTags(record);
		
		return result;
	}

	/**
	 * tofile is required with the usual split into directory and name; the source comes from the
	 * File child.
	 */
	private FMObject retrieveUnique(Element record)
	{
		Element child = null;
		UniqueObject result = new UniqueObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();
		
		attrib = record.getAttribute("todir");
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		if ((result.toFile != null) && (result.toFile.indexOf(File.separator) != -1))
		{
			int slashAt = result.toFile.lastIndexOf(File.separator);
			result.toDir = result.toFile.substring(0, slashAt);
			result.toFile = result.toFile.substring(slashAt + 1);
		}
		
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}

		return result;
	}

	/**
	 * todir is required. The archive path goes into tarFilename, joined with its dir when given.
	 */
	private FMObject retrieveUnTar(Element record)
	{
		Element child = null;
		UnTarObject result = new UnTarObject();

		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib = record.getAttribute("todir");
		result.toDir = attrib.getValue().trim();
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.tarFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.tarFilename = filename;
			}
		}
		
		return result;
	}

	/**
	 * todir is required. The archive path goes into zipFilename, joined with its dir when given.
	 */
	private FMObject retrieveUnZip(Element record)
	{
		Element child = null;
		UnZipObject result = new UnZipObject();

		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib = record.getAttribute("todir");
		result.toDir = attrib.getValue().trim();
		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.zipFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.zipFilename = filename;
			}
		}
		
		return result;
	}

	/**
	 * Builds a watcher with one Watch per WatchItem, each carrying its own nested actions. File
	 * and directory paths are expanded with the property table here, unlike most file names in
	 * this class. Any error in an item throws, so a partly filled watch object is never returned.
	 */
	@SuppressWarnings("unchecked")
	private FMObject retrieveWatch(Element record) throws JDOMException, IOException
	{
		WatchObject result = new WatchObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);
		
		Attribute attrib = record.getAttribute("pollinterval");
		if (attrib != null)
		{
			String pollInterval = attrib.getValue().trim();
			// pollinterval is given in seconds and stored in milliseconds; a value that cannot be
			// read uses 15, giving 15000. Example: 30 gives 30000. Without the attribute
			// pollInterval keeps WatchObject's starting value.
			result.pollInterval = (StringUtilities.stringToInt(pollInterval, 15) * 1000);
		}

		List<Element> watchItem = record.getChildren("WatchItem");
		// Sized for every WatchItem. A type other than F or D ends the parse.
		result.watches = new Watch[watchItem.size()];
		int i = 0;
		for (Iterator<Element> it = watchItem.iterator(); it.hasNext();) 
		{
			Element item = it.next();
	    	// type is required on every item and compared case-insensitively, so f and F both
	    	// select a file watch.
	    	String watchType = item.getAttribute("type").getValue();
	    	Watch watch = null;
	    	if ("F".equalsIgnoreCase(watchType))
	    	{
	        	// A file item needs a File child; its dir attribute is joined without trimming,
	        	// and the joined path is then expanded.
	        	Element child = item.getChild("File");
	    		String filename = child.getTextTrim();
				Attribute dir  = child.getAttribute("dir"); 
				if (dir != null)
				{
					String seqDir = dir.getValue();
					filename = IO.apendFileToPath(seqDir, filename);
				}
		        filename = Tokens.replace(filename, _properties);
	    		watch = new FileWatch(filename);
	    	}
	    	else if ("D".equalsIgnoreCase(watchType))
	    	{
	    		List<Element> extensions;
	    		
	    		Element child = item.getChild("Directory");
	    		String directory = child.getTextTrim();
	    		
	    		// sendonstartup is required on the Directory child; only a first letter equal to
	    		// the yes flag, after upper-casing, gives true.
	    		Attribute startupAttrib = child.getAttribute("sendonstartup");
	    		boolean sendOnStartup;
	    		char sendOnStartupChar = startupAttrib.getValue().toUpperCase().charAt(0);
				if (sendOnStartupChar == CWConstants.YES_FLAG)
	    		{
					sendOnStartup = true;
	    		}
				else
				{
	    			sendOnStartup = false;
				}

				// The directory must exist when the workflow is parsed, not only when it runs. The
				// check uses the path after properties are expanded.
	    		directory = Tokens.replace(directory, _properties);
				File testdir = new File(directory);
	    		if (testdir.exists() == false)
	    		{
		   			throw new IOException("Watch: " + directory + " not found!");
	    		}

	    		// Extensions are kept in document order; an item with none gets the single pattern
	    		// *.
	    		int j = 0;
	    		extensions = item.getChildren("Extension");
	    		String[] extStr;
	    		if (extensions.size() > 0)
	    		{
	    			extStr = new String[extensions.size()];
	    			for (Iterator<Element> extIterator = extensions.iterator(); extIterator.hasNext();) 
	    			{
	    				child = extIterator.next();
	    				extStr[j++] = child.getTextTrim();
	    			}
	    		}
	    		else
	    		{
	    			extStr = new String[1];
	    			extStr[j++] = "*";
	    		}
	    		watch = new DirectoryWatch(directory, extStr, sendOnStartup);
	    	}
	    	else
	    	{
	    		throw new IOException("Watch: type " + watchType + " is not F or D!");
	    	}
			// An item's nested Actions become that watch's actionAL; an item without one keeps the
			// Watch's starting list.
			Element actions = item.getChild("Actions");
			if (actions != null)
			{
				ArrayList<FMObject> eAL = extractActions(actions);
				watch.actionAL = eAL;
			}
	    	// i counts only stored watches; since every other path throws, it ends equal to the
	    	// array length.
	    	result.watches[i++] = watch;
		}
		
		return result;
	}

	/**
	 * append keeps its first letter upper-cased: the yes flag gives true, N or an absent attribute
	 * false, and any other letter keeps WriteTextObject's starting value. The text to write is the
	 * element's own trimmed text.
	 */
	private FMObject retrieveWriteText(Element record)
	{
		char append = ' ';
		WriteTextObject result = new WriteTextObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("todir"); 
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		
		attrib = record.getAttribute("tofile"); 
		if (attrib != null)
		{
			result.toFile = attrib.getValue().trim();
		}
		
		attrib  = record.getAttribute("append"); 
		if (attrib != null)
		{
			append = attrib.getValue().trim().toUpperCase().charAt(0);
		}
		
		if (append == ' ')
		{
			result.append = false;
		}
		else if (append == CWConstants.YES_FLAG)
		{
			result.append = true;
		}
		else if (append == 'N')
		{
			result.append = false;
		}

		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		
		result.text = record.getTextTrim();

		return result;
	}

	/**
	 * todir is optional and tofile required; tofile is not split at separators here. The source
	 * comes from the File child.
	 */
	private FMObject retrieveZip(Element record)
	{
		Element child = null;
		ZipObject result = new ZipObject();
		
		// Get the 'label' attribute
		result.labelName = getActionLabelAttribute(record);
		
		result.onErrorFail = getOnErrorFailAttribute(record, defaultOnErrorFail);

		Attribute attrib  = record.getAttribute("todir"); 
		if (attrib != null)
		{
			result.toDir = attrib.getValue().trim();
		}
		
		attrib  = record.getAttribute("tofile"); 
		result.toFile = attrib.getValue().trim();

		attrib = record.getAttribute("createdir");
		if (attrib != null)
		{
			if (attrib.getValue().toUpperCase().charAt(0) == CWConstants.YES_FLAG)
			{
				result.createDir = true;
			}
		}
		child = record.getChild("File");
		if (child != null)
		{
			String filename = child.getTextTrim();
			attrib  = child.getAttribute("dir"); 
			if (attrib != null)
			{
				String seqDir = attrib.getValue().trim();
				result.srcFilename = IO.apendFileToPath(seqDir, filename);
			}
			else
			{
				result.srcFilename = filename;
			}
		}
	
		return result;
	}
	
	/**
	 * Resets the four scratch fields to the Global defaults, applies the action's MQ child on top,
	 * then expands every value with the property table. Returns the MQ element, or null when the
	 * action has none, so callers can read extra queues from it. Callers must copy the fields
	 * before anything else calls this method.
	 */
	private Element retrieveMQ(Element record) throws JDOMException
	{
		Attribute attrib; 
		
		// Set the default values
		mqXMLFile = defaultMQXmlFile;
		CCDTFile = defaultCCDTFile;
		qMgrName = defaultQMgrName;
		qObject = defaultQObject;
		
		Element mq = record.getChild("MQ");
		if (mq != null)
		{
			// An MQFile must exist under MQ_PATH at parse time; the check uses the name as
			// written, before the token expansion below. Example: MQFile q1.xml is looked up as
			// MQ_PATH followed directly by q1.xml.
			if (mq.getChild("MQFile") != null)
			{
				mqXMLFile = mq.getChild("MQFile").getTextTrim();
				File xmlFile = new File(CWConstants.MQ_PATH + mqXMLFile);
				if (xmlFile.exists() == false)
				{
					throw new JDOMException("Error: The MQ XML file does not exists : " + CWConstants.MQ_PATH + mqXMLFile);
				}
			}
			if (mq.getChild("CCDTFile") != null)
			{
				CCDTFile = mq.getChild("CCDTFile").getTextTrim();
			}
			// Checked after both overrides, so an action's CCDTFile combined with a global MQFile
			// default also throws.
			if ((mqXMLFile != null) && (CCDTFile != null))
			{
				throw new JDOMException("Error: Do not specify both MQFile and CCDTFile elements.");
			}
			if (mq.getChild("QMgrName") != null)
			{
				qMgrName = mq.getChild("QMgrName").getTextTrim();
			}
			Element queue = mq.getChild("QueueName");
			if (queue != null)
			{
				// A named queue replaces the default with a new object; otherwise qObject is the
				// same object as defaultQObject, and the expansion below rewrites that shared
				// object's fields.
				qObject = new QueueObject();
				qObject.qName = queue.getTextTrim();
				
				attrib  = queue.getAttribute("qmgrname"); 
				if (attrib != null)
				{
					qObject.qMgrName = attrib.getValue().trim();
				}
				else
				{
					qObject.qMgrName = null;
				}
			}
		}
		
		// Expansion covers defaults and overrides alike, so tokens in Global/MQ values take effect
		// through this step.
		if (mqXMLFile != null)
		{
			mqXMLFile = Tokens.replace(mqXMLFile, _properties);
		}
		if (CCDTFile != null)
		{
			CCDTFile = Tokens.replace(CCDTFile, _properties);
		}
		if (qMgrName != null)
		{
			qMgrName = Tokens.replace(qMgrName, _properties);
		}
		if (qObject != null)
		{
			if (qObject.qName != null)
			{
				qObject.qName = Tokens.replace(qObject.qName, _properties);
			}
			if (qObject.qMgrName != null)
			{
				qObject.qMgrName = Tokens.replace(qObject.qMgrName, _properties);
			}
		}
		
		return mq;
	}
	
	/**
	 * Collects every File child as a path, joining a trimmed dir in front when present, in
	 * document order, and returns an empty array when there are none. Used by Delete, Merge,
	 * MergeSort and Touch.
	 */
	@SuppressWarnings("unchecked")
	private String[] getXMLFileTags(Element record)
	{
		Element child = null;
		String filename;
		
		Attribute attrib; 
		ArrayList<String> al = new ArrayList<String>();

		List<Element> filenames = record.getChildren("File");
		for (Iterator<Element> it = filenames.iterator(); it.hasNext();) 
		{
			child = it.next();
			filename = child.getTextTrim();
			attrib = child.getAttribute("dir");
			if (attrib != null)
			{
				al.add(IO.apendFileToPath(attrib.getValue().trim(), filename));
			}
			else
			{
				al.add(filename);
			}
		}

		String[] result = new String[al.size()];
		for (int i=0; i<al.size(); i++)
		{
			result[i] = al.get(i);
		}
		
		return result;
	}
	
	/**
	 * Returns the trimmed label attribute, or default when the attribute is absent; an attribute
	 * present but blank gives an empty label, not default.
	 */
	private String getActionLabelAttribute(Element record)
	{
		String action_label = "default";
		
		Attribute attrib  = record.getAttribute("label"); 
		if (attrib != null)
		{
			action_label = attrib.getValue().trim();
		}
		
		return action_label;
	}
	
	/**
	 * Adds the local host name and address under HOSTNAME_TOKEN and IPADDRESS_TOKEN. The two
	 * lookups are independent; if one throws UnknownHostException its token is left out of the
	 * table and the parse goes on.
	 */
	private void addServerSettings()
	{
		String hostname;
		try
		{
			hostname = InetAddress.getLocalHost().getHostName();
			_properties.put(CWConstants.HOSTNAME_TOKEN, hostname);
		}
		catch(UnknownHostException e)
		{
			// ignore
		}
		String ipaddress;
		try
		{
			ipaddress = InetAddress.getLocalHost().getHostAddress();
			_properties.put(CWConstants.IPADDRESS_TOKEN, ipaddress);
		}
		catch(UnknownHostException e)
		{
			// ignore
		}
	}
	
	/**
	 * null until readXMLFile has completed its last step.
	 */
	public ArrayList<FMObject> getActions()
	{
		return _actionAL;
	}
	
	/**
	 * null unless Global/OnError held an Execute or SendEmail child.
	 */
	public OnErrorObject getOnError()
	{
		return _onError;
	}
	
	/**
	 * null unless Global/Status had an MQ child.
	 */
	public StatusObject getStatusObject()
	{
		return statusObject;
	}
	
	/**
	 * Returns the live table rather than a copy, so changes made by a caller affect this instance
	 * and any later parse on it.
	 */
	public Hashtable<String, String> getProperties()
	{
		return _properties;
	}
}
