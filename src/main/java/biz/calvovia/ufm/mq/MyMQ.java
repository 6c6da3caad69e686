/*
 * Thread base class that owns one queue manager connection for its subclasses to use from their
 * run method; MQStatusUpdate, for example, connects, opens a queue, does its work, then closes the
 * queue and disconnects. connect picks one of three routes from the configuration: a client
 * channel with an options table, a CCDT file, or the queue manager name alone. The open and
 * backout helpers all use the _qMgr that connect sets, so connect must succeed first. The open
 * methods log an MQException, set UFM.globalErrorText and rethrow it as UFMException, while
 * closeQ, closeDL and backout only log it and set that text; disconnect only logs it.
 */
package biz.calvovia.ufm.mq;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.mq.objects.MQObject;
import biz.calvovia.ufm.mq.objects.QueueObject;
import biz.calvovia.ufm.objects.UFMException;

import com.ibm.mq.MQC;
import com.ibm.mq.MQDistributionList;
import com.ibm.mq.MQDistributionListItem;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQSecurityExit;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertStore;
import java.security.cert.LDAPCertStoreParameters;
import java.util.ArrayList;
import java.util.Hashtable;

public class MyMQ extends Thread 
{
	/**
	 * mqo is the configuration that every method reads. _qMgr stays null until connect succeeds;
	 * disconnect checks it for null, but the open methods and backout call it directly.
	 */
	protected MQObject mqo;
	protected MQQueueManager _qMgr = null;
	
	public MyMQ(MQObject mqoa)
	{
		super();
		
		mqo = mqoa;
	}
	
	public void connect() throws MQException, MalformedURLException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, Exception
	{
		UFM.logger.debug("Attempting to connect to queue manager '" + mqo.qMgrName + "'");
		// Setting the static log to null stops the MQ classes from printing exceptions themselves,
		// so errors reach the output only through UFM.logger.
		MQException.log = null;

		// This stays true unless one of the two MQAUSXJ exits is chosen and it has exit data, or
		// both a user ID and a password. In that case the credentials are not also put in the
		// options table. Example: exit MQAUSXJ, userID set, password null, no exit data gives
		// true, so userID is added alone.
		boolean addCredentials = true;

		// A channel name takes priority. Without one, a CCDT file is used if it is set; otherwise
		// only the queue manager name is passed.
		if (mqo.channelName != null)
		{
			Hashtable<String, Object> clientConnOptions = new Hashtable<String, Object>();
			clientConnOptions.put("channel", mqo.channelName);
			clientConnOptions.put("hostname", mqo.hostname);
			clientConnOptions.put("port", new Integer(mqo.port));
			
			// SecurityExit
			// ----------------------------------------------------------------------
			// Create an instance of the configured security exit.
			if (mqo.securityExit != null)
			{
				// The class names must match exactly. The exit object for these two comes from
				// CWSX.getMQAUSXJ and is never loaded from securityExitPath.
				if ("biz.calvovia.mqausx.MQAUSXJ".equals(mqo.securityExit) || "biz.calvovia.mqausx.MQAUSXJ2EE".equals(mqo.securityExit))
				{
					clientConnOptions.put("securityExit", CWSX.getMQAUSXJ(mqo));
					
					if (mqo.securityExitData != null || (mqo.userID != null && mqo.password != null))
					{
						addCredentials = false;
					}
				}
				else
				{
				    // The cast fails with ClassCastException if the loaded class does not
				    // implement MQSecurityExit. newInstance needs an accessible no-argument
				    // constructor, or it throws InstantiationException or IllegalAccessException,
				    // which connect passes up to the caller.
				    MQSecurityExit exit = (MQSecurityExit) getSEClass(mqo.securityExit, mqo.securityExitPath).newInstance();
					clientConnOptions.put("securityExit", exit);
				}
			}

			if (addCredentials)
			{
				if (mqo.userID != null)
				{
					clientConnOptions.put("userID", mqo.userID);
				}
				if (mqo.password != null)
				{
					clientConnOptions.put("password", mqo.password);
				}
			}
			
	        // CipherSuite
			if (mqo.cipherSuiteName != null)
			{
		        clientConnOptions.put("SSL Cipher Suite", mqo.cipherSuiteName);
			}
	        
			// DistinguishedName
			if (mqo.distinguishedName != null)
			{
				clientConnOptions.put("SSL Peer Name", mqo.distinguishedName);
			}

			// TrustedStore
			if (mqo.trustedStore != null)
			{
				// These set JVM-wide system properties. They stay in force after connect returns
				// and apply to every SSL connection in the process; a later connect with other
				// stores overwrites them.
				System.setProperty("javax.net.ssl.trustStore", mqo.trustedStore);
			}
			if (mqo.trustedStorePasswd != null)
			{
				System.setProperty("javax.net.ssl.trustStorePassword", mqo.trustedStorePasswd);
			}
			if (mqo.keyStore != null)
			{
				System.setProperty("javax.net.ssl.keyStore", mqo.keyStore);
			}
			if (mqo.keyStorePasswd != null)
			{
				System.setProperty("javax.net.ssl.keyStorePassword", mqo.keyStorePasswd);
			}

	        // CertStore - LDAP
			if ((mqo.ldapServer != null) && (mqo.ldapServerPort != 0))
			{
		        // The store is added only when both a server and a nonzero port are set.
		        // CertStore.getInstance can throw InvalidAlgorithmParameterException or
		        // NoSuchAlgorithmException, which is why connect declares them.
		        CertStore cs = CertStore.getInstance("LDAP", new LDAPCertStoreParameters(mqo.ldapServer, mqo.ldapServerPort));
		        ArrayList<CertStore> arrayList = new java.util.ArrayList<CertStore>();
		        arrayList.add(cs);
		        clientConnOptions.put("SSL CertStores", arrayList);
			}
			
	        // Create connection.
		    _qMgr = new MQQueueManager(mqo.qMgrName, clientConnOptions);
		    
			UFM.logger.info("Successfully connected to " + mqo.qMgrName + 
					" using " + mqo.channelName + " and " + mqo.hostname + "(" + mqo.port + ")");
		}
		else if (mqo.CCDTFile != null)
		{
            // On the CCDT route the trust store comes from the MQSSLKEYR environment variable with
            // ".jks" appended. For example, /opt/keys/client becomes /opt/keys/client.jks. If the
            // variable is unset, the existing property is left as it is.
            String key_repository = System.getenv("MQSSLKEYR");
            if (key_repository != null)
            {
                System.setProperty("javax.net.ssl.trustStore", key_repository + ".jks");
            }

			URL ccdt = new File(mqo.CCDTFile).toURL();
			// A user ID selects the constructor that takes properties. A password given without a
			// user ID is not passed on.
			if (mqo.userID != null)
			{
				Hashtable<String, Object> props = new Hashtable<String, Object>();
				if (mqo.userID != null)
				{
					props.put("userID", mqo.userID);
				}
				if (mqo.password != null)
				{
					props.put("password", mqo.password);
				}
				
				_qMgr = new MQQueueManager(mqo.qMgrName, props, ccdt);	
				
				UFM.logger.info("Successfully connected to " + mqo.qMgrName + " using " + mqo.CCDTFile + " with UserID");
			}
			else
			{
				_qMgr = new MQQueueManager(mqo.qMgrName, ccdt);	
				
				UFM.logger.info("Successfully connected to " + mqo.qMgrName + " using " + mqo.CCDTFile);
			}
		}
		else
		{
	        _qMgr = new MQQueueManager(mqo.qMgrName);	
			UFM.logger.info("Successfully connected to " + mqo.qMgrName);
		}
	}
	
	/**
	 * Each call builds a new loader over a single file or directory. The loader asks the system
	 * class loader first, so a class already on the application class path is taken from there
	 * rather than from path.
	 */
	private Class getSEClass(String cls, String path) throws MalformedURLException, ClassNotFoundException
	{
	 	URL seURL = new File(path).toURL();
        URL[] urls = new URL[] { seURL };

		URLClassLoader cl = new URLClassLoader(urls);

		return cl.loadClass(cls);
	}
	/**
	 * Does nothing when connect never set _qMgr. A failure here is logged only; globalErrorText is
	 * not updated.
	 */
	public void disconnect()
	{
		try
		{
			if (_qMgr != null)
			{
				UFM.logger.debug("Attempting to disconnect from queue manager '" + mqo.qMgrName + "'");
				_qMgr.disconnect();
				UFM.logger.info("Sucessfully disconnected.");
			}
		}
		catch (MQException e)
		{
			UFM.logger.fatal("MQException: " + e.getMessage());
			UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
		}
	}
	
	/**
	 * Opens a temporary dynamic queue from the default model queue; the queue manager completes
	 * the name from the "CALVOVIA.UFM.*" prefix.
	 */
	public MQQueue openTempDynQ() throws UFMException
	{
		String modelQName = "SYSTEM.DEFAULT.MODEL.QUEUE";
		// There is no output option, so this handle can only get and inquire. The actual generated
		// name is read back from tempDynQ.name.
		int openOptions = (MQC.MQOO_INPUT_SHARED | MQC.MQOO_INQUIRE | MQC.MQOO_FAIL_IF_QUIESCING);
		String dynamicQName = "CALVOVIA.UFM.*";
		MQQueue tempDynQ = null;

		try
		{
			UFM.logger.debug("Attempting to create/open temporary dynamic queue '" + dynamicQName + "'");
			
			tempDynQ = _qMgr.accessQueue(modelQName, openOptions, null, dynamicQName, null);
			
			UFM.logger.info("Successfully opened temporary dynamic queue: '" + tempDynQ.name + "'");
		}
		catch (MQException e)
		{
			UFM.logger.fatal("MQException: " + e.getLocalizedMessage() + " : QName=" + modelQName + " : DynamicQName=" + dynamicQName);
			UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
			UFM.globalErrorText = e.getLocalizedMessage();
			tempDynQ = null;
			throw new UFMException("openTempDynQ: MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode 
			                     + " : QName=" + modelQName + " : DynamicQName=" + dynamicQName);
		}
		
		return tempDynQ;
	}

	public MQQueue openInQ(QueueObject qo) throws UFMException
	{
		MQQueue inputQ = null;
		
		try
		{
			UFM.logger.debug("Attempting to open input queue '" + qo.qName + "'");
			
			// The queue manager name is passed as null, so the queue is always resolved on the
			// connected queue manager. INPUT_AS_Q_DEF takes shared or exclusive access from the
			// queue definition.
			inputQ = _qMgr.accessQueue(qo.qName,		// queue name
			
										MQC.MQOO_INPUT_AS_Q_DEF + 
										MQC.MQOO_FAIL_IF_QUIESCING,
										
										null, 			// queue manager name
										null, 			// dynamic Q name
										null);			// alternate user id
			
			UFM.logger.info("Successfully opened input queue: '" + qo + "'");
		}
		catch (MQException e)
		{
			UFM.logger.fatal("MQException: " + e.getLocalizedMessage() + " : QObject=" + qo);
			UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
			UFM.globalErrorText = e.getLocalizedMessage();
			inputQ = null;
			throw new UFMException("openInQ: MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode + " : QObject=" + qo);
		}

		return inputQ;
	}
	
	public MQQueue openOutQ(QueueObject qo, boolean setContext) throws UFMException
	{
		MQQueue outputQ = null;
		
		try
		{
			UFM.logger.debug("Attempting to open output queue '" + qo.qName + "'");
			
			// SET_IDENTITY_CONTEXT, asked for with setContext, lets messages that are put carry
			// identity fields set by the caller.
			outputQ = _qMgr.accessQueue(qo.qName,		// queue name
											 
										MQC.MQOO_OUTPUT  + 
										(setContext ? MQC.MQOO_SET_IDENTITY_CONTEXT : 0) + 
										MQC.MQOO_FAIL_IF_QUIESCING,
										
										qo.qMgrName, 	// queue manager name
										null, 			// dynamic Q name
										null);			// alternate user id
			
			UFM.logger.info("Successfully opened output queue: '" + qo + "'");
		}
		catch (MQException e)
		{
			UFM.logger.fatal("MQException: " + e.getLocalizedMessage() + " : QObject=" + qo);
			UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
			UFM.globalErrorText = e.getLocalizedMessage();
			outputQ = null;
			throw new UFMException("openOutQ: MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode + " : QObject=" + qo);
		}

		return outputQ;
	}
	
	public MQQueue openInOutQ(QueueObject qo) throws UFMException
	{
		MQQueue q = null;
		
		try
		{
			UFM.logger.debug("Attempting to open queue '" + qo.qName + "'");
			
			// Input and output on one handle let a caller get and put on the same queue, as
			// MQStatusUpdate does for its status messages.
			q = _qMgr.accessQueue(qo.qName,	// queue name
										 
							MQC.MQOO_INPUT_AS_Q_DEF + 
							MQC.MQOO_OUTPUT + 
							MQC.MQOO_FAIL_IF_QUIESCING,
							
							qo.qMgrName, 	// queue manager name
							null,			// dynamic Q name
							null);			// alternate user id
			
			UFM.logger.info("Successfully opened queue: '" + qo + "'");
		}
		catch (MQException e)
		{			
			UFM.logger.fatal("MQException: " + e.getLocalizedMessage() + " : QObject=" + qo);
			UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
			UFM.globalErrorText = e.getLocalizedMessage();
			q = null;
			throw new UFMException("openOutQ: MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode + " : QObject=" + qo);
		}

		return q;
	}
	
	public void closeQ (MQQueue q)
	{
		try
		{
			if (q != null)
			{
				// Queue names come back blank-padded from MQ, so they are trimmed before logging.
				String qName = q.name.trim();
				
				UFM.logger.debug("Attempting to close queue '" + qName + "'");
				
				q.close();
				
				UFM.logger.info("Successfully closed the queue '" + qName + "'");
			}
		}
		catch (MQException e)
		{
			UFM.logger.fatal("MQException: MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
			UFM.logger.fatal("MQException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
		}
	}
	
	public MQDistributionList openOutDL(ArrayList<QueueObject> qoArrayList, boolean setContext) throws UFMException
	{
		MQDistributionList outputDL = null;
		
		MQDistributionListItem[] dlArray = new MQDistributionListItem[qoArrayList.size()];
		
		MQDistributionListItem dli = null;
		
		// Items follow the list's order. An item whose qMgrName is null keeps the item's default
		// queue manager name.
		for (int i = 0; i < qoArrayList.size(); i++)
		{
			QueueObject qo = qoArrayList.get(i);
			
			dli = new MQDistributionListItem();

			dli.queueName = qo.qName;

			if (qo.qMgrName != null)
			{
				dli.queueManagerName = qo.qMgrName; 
			}

			dlArray[i] = dli; 
		}
		try
		{
			UFM.logger.debug("Attempting to open distribution list queue '" + qoArrayList.toString() + "'");

			// These are the same options as openOutQ, applied to every queue in the list through
			// one open call.
			int openOptions = MQC.MQOO_OUTPUT + (setContext ? MQC.MQOO_SET_IDENTITY_CONTEXT : 0) + MQC.MQOO_FAIL_IF_QUIESCING;
			
			outputDL = _qMgr.accessDistributionList(dlArray, openOptions); 	// options
			
			UFM.logger.info("Successfully opened distribution list of queues: '" + qoArrayList.toString() + "'");
		}
		catch (MQException e)
		{
			UFM.logger.fatal("MQException: " + e.getLocalizedMessage() + " : distribution list of queues '" + qoArrayList.toString() + "'");
			UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
			UFM.globalErrorText = e.getLocalizedMessage();
			outputDL = null;
			throw new UFMException("openOutQ: MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode + " : distribution list of queues '" + qoArrayList.toString() + "'");
		}
		
		return outputDL;
	}
	
	public void closeDL (MQDistributionList dl)
	{
		try
		{
			if (dl != null)
			{
				// These log lines show the configured mqo.disListOfQNames, not the names of the
				// list passed in.
				UFM.logger.debug("Attempting to close distribution list queue '" + mqo.disListOfQNames + "'");
				
				dl.close();
				
				UFM.logger.info("Successfully closed the distribution list '" + mqo.disListOfQNames + "'");
			}
		}
		catch (MQException e)
		{
			UFM.logger.fatal("MQException: MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
			UFM.logger.fatal("MQException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
		}	
	}

	public void backout()
	{
		try
		{
			UFM.logger.debug("Issuing backout.");
			
			// This rolls back all uncommitted syncpoint work on this connection. For example, the
			// syncpoint get in MQStatusUpdate that came before a failed put is undone, so the
			// message it read goes back on the queue. A failed backout is logged and recorded, not
			// thrown.
			_qMgr.backout();
			
			UFM.logger.info("Issued backout.");
		}
		catch (MQException e)
		{
			UFM.logger.fatal("MQException: " + e.getMessage() + " : QObject=" + mqo.qObject);
			UFM.logger.fatal("MQCC=" + e.completionCode + " : MQRC=" + e.reasonCode);
			UFM.globalErrorText = e.getLocalizedMessage();
		}
	}
}
