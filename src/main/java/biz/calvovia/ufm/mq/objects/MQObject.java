/*
 * Holds the settings for reaching a queue manager: the target queue or distribution list, the
 * client connection details (host, channel and port, or a CCDT file), credentials, and security
 * exit and TLS store settings. The constructors set only the queue manager name, the queue and the
 * file paths; callers assign every other public field directly. checkQM checks how these fields
 * combine and throws IllegalArgumentException on the first bad combination. DumpUserParms logs the
 * values with passwords masked, and it reads qObject when no distribution list is set, so it
 * relies on the check that checkQM makes.
 */
package biz.calvovia.ufm.mq.objects;

import biz.calvovia.ufm.UFM;

import java.io.File;
import java.util.ArrayList;

public class MQObject
{
	public String		qMgrName				= null;
	public QueueObject	qObject					= null;
	/**
	 * Each entry may name its own queue manager; DumpUserParms prints such entries as "qmgr /
	 * queue".
	 */
	public ArrayList<QueueObject> disListOfQNames	= null;  // distribution list of remote Q Names
	public String 		hostname				= null;
	public String 		channelName				= null;
	/**
	 * -1 marks an unset port; checkQM does not look at it, and DumpUserParms logs it as is.
	 */
	public int 			port					= -1;
	/**
	 * Defaults to the operating system user running the JVM, so the password-without-user check
	 * fires only when a caller sets this to null.
	 */
	public String 		userID					= System.getProperty("user.name");
	public String 		password				= null;
	public String		securityExit			= null;
	public String		securityExitPath		= null;
	public String		securityExitData		= null;
	public String		cipherSuiteName			= null;
	public String		distinguishedName		= null;
	public String		trustedStore			= null;
	public String 		trustedStorePasswd		= null;
	public String		keyStore				= null;
	public String 		keyStorePasswd			= null;
	public String 		ldapServer				= null;
	public int 			ldapServerPort			= -1;
	public String		CCDTFile				= null;
	public String		mqXmlFile				= null;

    /**
     * Constructor.
     * 
     * @param qMgrName String
     * @param qObject QueueObject
     * @param ccdtFile String
     */
    public MQObject(String qMgrName, QueueObject qObject, String ccdtFile)
    {
    	// No validation happens here; checkQM must be called once the public fields have been
    	// filled in.
    	this.qMgrName = qMgrName;
    	this.qObject = qObject;
    	this.CCDTFile = ccdtFile;
    }

    /**
     * Constructor.
     * 
     * @param qMgrName String
     * @param qObject QueueObject
     * @param mqXmlFile String
     * @param ccdtFile String
     */
    public MQObject(String qMgrName, QueueObject qObject, String mqXmlFile, String ccdtFile)
    {
    	this.qMgrName = qMgrName;
    	this.qObject = qObject;
    	this.mqXmlFile = mqXmlFile;
    	this.CCDTFile = ccdtFile;
    }

	/**
	 * Check object.
	 */
	public void checkQM()
	{
		// Comparing the literal first keeps a null name from throwing NullPointerException, so
		// null and empty are both rejected.
		if ("".equals(this.qMgrName) || this.qMgrName == null)
		{
			throw new IllegalArgumentException("Missing a required XML tag: QMgrName within MQ");
		}
		
		// At least one target is required, either a single queue or a distribution list.
		if (this.qObject == null && this.disListOfQNames == null)
		{
			throw new IllegalArgumentException("Missing value. Specify either a queue name or a distribution list.");
		}
		
		// A queue with an empty name is accepted only when a distribution list is also present;
		// for example, qName "" with a null list throws the QueueName error.
		if (this.qObject == null || "".equals(this.qObject.qName))
		{
			if (this.disListOfQNames == null)
			{
				throw new IllegalArgumentException("Missing a required XML tag: QueueName within MQ");
			}
		}
		
    	if (this.userID == null && this.password != null)
    	{
    		throw new IllegalArgumentException("Cannot have a Password without a UserID: UserID within MQ");
    	}
    	
    	// With neither hostname nor channel set, a connection by CCDT file (or by no connection
    	// details at all) is assumed; a CCDT path, if given, must exist on disk.
    	if (this.hostname == null && this.channelName == null)
    	{
        	if (this.CCDTFile != null)
        	{
	    		File file = new File(this.CCDTFile);
	    		if (file.exists() == false)
	    		{
	    			throw new IllegalArgumentException("Error: The CCDT file does not exists : " + this.CCDTFile);
	    		}
        	}
    	}
    	else
    	{
        	// Once either hostname or channel is given, both become mandatory and a CCDT file is
        	// not allowed.
        	if (this.hostname == null)
        	{
        		throw new IllegalArgumentException("Missing the XML tag: Hostname within UFM_MQ.");
        	}
        	
        	if (this.channelName == null)
        	{
        		throw new IllegalArgumentException("Missing the XML tag: ChannelName within UFM_MQ.");
        	}

        	if (this.CCDTFile != null)
        	{
        		throw new IllegalArgumentException("The user cannot specify both channelname/hostname/port and CCDTFile.  Please specify only one method of connecting to the remote queue manager.");
        	}
    	}
	}

	/**
	 * Dump User Parameters.
	 */
	public void DumpUserParms()
	{
		StringBuffer temp = null;
		
		UFM.logger.info("     Queue Manager Name   = " + this.qMgrName);
		
		// A distribution list takes precedence in the log output when both it and qObject are set.
		if (this.disListOfQNames != null)
		{
			temp = new StringBuffer();
			for (int x = 0; x < this.disListOfQNames.size(); x++)
			{
				// A separator goes before every entry but the first; for example, entries (QM1, A)
				// and (null, B) give "QM1 / A, B".
				if (x != 0)
				{
					temp.append(", ");
				}
				QueueObject qo = this.disListOfQNames.get(x);
				if (qo.qMgrName != null)
				{
					temp.append(qo.qMgrName + " / " + qo.qName);
				}
				else
				{
					temp.append(qo.qName);
				}
			}
			UFM.logger.info("     Distribution List    = " + temp.toString());
		}
		else
		{
			UFM.logger.info("     Queue Name           = " + this.qObject.qName);
			if (this.qObject.qMgrName != null)
			{
				UFM.logger.info("     Remote QMgr Name     = " + this.qObject.qMgrName);
			}
		}
		
        // A non-null channel selects the client-connection block; after checkQM passes, hostname
        // is then also non-null.
        if (this.channelName != null)
        {
	        UFM.logger.info("     Channel Name         = " + this.channelName);

	        UFM.logger.info("     Hostname             = " + this.hostname);

	        UFM.logger.info("     Port Number          = " + this.port);

        	if (this.userID != null)
	        {
		        UFM.logger.info("     UserID               = " + this.userID);
	        }
        			
    		if (this.password != null)
	        {
		        // Only the presence of each password is logged, never its text.
		        UFM.logger.info("     Password             = *****");
	        }
    		
    		if (this.securityExit != null)
	        {
		        UFM.logger.info("     SecurityExit         = " + this.securityExit);
	        }
    		
    		if (this.securityExitPath != null)
	        {
		        UFM.logger.info("     SecurityExitPath     = " + this.securityExitPath);
	        }
    		
    		if (this.securityExitData != null)
	        {
		        UFM.logger.info("     SecurityExitData     = " + this.securityExitData);
	        }
    		
    		if (this.cipherSuiteName != null)
	        {
		        UFM.logger.info("     Cipher Suite Name    = " + this.cipherSuiteName);
	        }
    		
    		if (this.distinguishedName != null)
	        {
		        UFM.logger.info("     Distinguished Name   = " + this.distinguishedName);
	        }
    		
    		if (this.trustedStore != null)
	        {
		        UFM.logger.info("     Trusted Store        = " + this.trustedStore);
	        }
    		
    		if (this.trustedStorePasswd != null)
	        {
		        UFM.logger.info("     Trusted StorePasswd  = *****");
	        }
    		
    		if (this.keyStore != null)
	        {
		        UFM.logger.info("     Key Store            = " + this.keyStore);
	        }
    		
    		if (this.keyStorePasswd != null)
	        {
		        UFM.logger.info("     Key Store Passwd     = *****");
	        }
    		
    		if (this.ldapServer != null)
	        {
		        UFM.logger.info("     LDAP Server          = " + this.ldapServer);
		        UFM.logger.info("     LDAP ServerPort      = " + this.ldapServerPort);
	        }
    		
    		// JVM-wide javax.net.ssl system properties are reported as well, since they can be set
    		// outside this object and still affect the TLS setup.
    		if (System.getProperty("javax.net.ssl.trustStore") != null)
	        {
		        UFM.logger.info("     javax.net.ssl.trustStore = " + System.getProperty("javax.net.ssl.trustStore"));
	        }
    		
    		if (System.getProperty("javax.net.ssl.trustStorePassword") != null)
	        {
		        UFM.logger.info("     javax.net.ssl.trustStorePassword = *****");
	        }
    		
    		if (System.getProperty("javax.net.ssl.keyStore") != null)
	        {
		        UFM.logger.info("     javax.net.ssl.keyStore = " + System.getProperty("javax.net.ssl.keyStore"));
	        }
    		
    		if (System.getProperty("javax.net.ssl.keyStorePassword") != null)
	        {
		        UFM.logger.info("     javax.net.ssl.keyStorePassword = *****");
	        }
        }
        else
        {
        	// With neither a channel nor a CCDT file, only the queue manager and queue lines are
        	// logged.
        	if (this.CCDTFile != null)
            {
    	        UFM.logger.info("     CCDT File            = " + this.CCDTFile);
    	        
            	if (this.userID != null)
    	        {
    		        UFM.logger.info("     UserID               = " + this.userID);
    	        }
            			
        		if (this.password != null)
    	        {
    		        UFM.logger.info("     Password             = *****");
    	        }
            }
        }
	}
}
