/*
 * Builds an MQ connection description from an MQ definition file, starting from values given to
 * the constructor and overriding them with whatever the file supplies. readXMLFile validates and
 * parses the file, creates a fresh MQObject from the constructor values and the filename, then
 * copies each present element into it. The queue target comes either from a distribution list of
 * queues or from a single queue element. getMQObject hands back the object built by the latest
 * readXMLFile call.
 */
package biz.calvovia.ufm.xml;

import biz.calvovia.ufm.handlers.ResolveLocalDTD;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.mq.objects.MQObject;
import biz.calvovia.ufm.mq.objects.QueueObject;
import biz.calvovia.ufm.objects.CWConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The MQXml class is used as a helper class for the Unified File Mover mq request definition XML file.
 *
 */
public class MQXml
	extends FMXml
{
	/**
	 * Null until readXMLFile runs; each call replaces it with a new object.
	 */
	private MQObject _mqo = null;
	
	/**
	 * These public fields are read only when readXMLFile builds the MQObject, so values assigned
	 * after construction but before that call are the ones used.
	 */
	public String qMgrName    = null;
	public QueueObject qObject = null;
	public String CCDTFile    = null;
	
	/** 
	 * Constructor of class
	 * 
	 * @param aQMgrName the optional queue manager name
	 * @param aQObject the optional queue object
	 * @param aCCDTFile the optional ccdt client file
	 */
	public MQXml(String aQMgrName, QueueObject aQObject, String aCCDTFile)
	{
		this.qMgrName = aQMgrName;
		this.qObject  = aQObject;
		this.CCDTFile = aCCDTFile;
	}
	
	/** 
	 * Read the Unified File Mover mq definition XML file.
	 * 
	 * @param filename the filename of the mq definition
	 * @throws JDOMException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public void readXMLFile(String filename)
		throws JDOMException, IOException
	{
        SAXBuilder parser  = null;
        Document   doc     = null;
        Element    root    = null;
        String     tmp     = null;

        // Build a new validating SAX parser and load up the mq definition as a Document
        parser = new SAXBuilder(true);
        parser.setEntityResolver(new ResolveLocalDTD(CWConstants.MQ_DTD));
        doc = parser.build(CWConstants.MQ_PATH + filename);
        root = doc.getRootElement();

        // The elements read below overwrite fields of this object; any field whose element is
        // absent keeps what this constructor set.
        this._mqo = new MQObject(this.qMgrName, this.qObject, filename, this.CCDTFile); 

        // A QMgrName element overrides the queue manager name given to this class's constructor.
        Element eResult = root.getChild("QMgrName");
        if (eResult != null)
        {
        	this._mqo.qMgrName = root.getChild("QMgrName").getTextTrim();
        }
        
        // A DistributionList takes precedence. When it is present, any top-level QueueName is
        // ignored, and qObject stays as passed to the MQObject constructor.
        Element eList = root.getChild("DistributionList");
        if (eList != null)
        {
            String qName = null;
            
            this._mqo.disListOfQNames = new ArrayList<QueueObject>();
            
            List<Element> distributionList = eList.getChildren("QueueName");
            
            // Adds one QueueObject per QueueName child in document order. For two children, Q1
            // with qmgrname="QM2" and Q2 without it, the list holds (Q1, QM2) and (Q2, null).
            for (Element elem : distributionList)
            {
            	QueueObject queue = new QueueObject();
            	qName = elem.getTextTrim();
            	queue.qName = qName;
            	
                if (elem.getAttribute("qmgrname") != null)
                {
                	queue.qMgrName = elem.getAttribute("qmgrname").getValue().trim();
                }
                else
                {
                	// A missing qmgrname attribute is stored explicitly as null.
                	queue.qMgrName = null;
                }
                this._mqo.disListOfQNames.add(queue);
            }
        }
        else
        {
            // Without a distribution list, a QueueName element replaces the constructor's queue
            // object with a new one; if it is absent, the constructor's object stays.
            Element eQueueName = root.getChild("QueueName");
            if (eQueueName != null)
            {
            	this._mqo.qObject = new QueueObject();
            	this._mqo.qObject.qName = eQueueName.getTextTrim();
                if (eQueueName.getAttribute("qmgrname") != null)
                {
                	this._mqo.qObject.qMgrName = eQueueName.getAttribute("qmgrname").getValue().trim();
                }
                else
                {
                	this._mqo.qObject.qMgrName = null;
                }
            }
            
        }

        // A CCDTFile element overrides the CCDT file given to the constructor.
        if (root.getChild("CCDTFile") != null)
        {
        	this._mqo.CCDTFile = root.getChild("CCDTFile").getTextTrim();
        }
        if (root.getChild("Hostname") != null)
        {
        	this._mqo.hostname = root.getChild("Hostname").getTextTrim();
        }
        if (root.getChild("Port") != null)
        {
        	tmp = root.getChild("Port").getTextTrim();
        	// The trimmed text is converted by StringUtilities.stringToInt, with 1414 passed as
        	// its second argument. Without a Port element the port keeps whatever MQObject set.
        	this._mqo.port = StringUtilities.stringToInt(tmp, 1414);
        }
        if (root.getChild("ChannelName") != null)
        {
        	this._mqo.channelName = root.getChild("ChannelName").getTextTrim();
        }
        if (root.getChild("UserID") != null)
        {
        	this._mqo.userID = root.getChild("UserID").getTextTrim();
        }
        if (root.getChild("Password") != null)
        {
        	this._mqo.password = root.getChild("Password").getTextTrim();
        }
        // The remaining settings are copied as trimmed text only when their element exists.
        if (root.getChild("SecurityExit") != null)
        {
        	this._mqo.securityExit = root.getChild("SecurityExit").getTextTrim();
        }
        if (root.getChild("SecurityExitPath") != null)
        {
        	this._mqo.securityExitPath = root.getChild("SecurityExitPath").getTextTrim();
        }
        if (root.getChild("SecurityExitData") != null)
        {
        	this._mqo.securityExitData = root.getChild("SecurityExitData").getTextTrim();
        }
        if (root.getChild("CipherSuiteName") != null)
        {
        	this._mqo.cipherSuiteName = root.getChild("CipherSuiteName").getTextTrim();
        }
        if (root.getChild("DistinguishedName") != null)
        {
        	this._mqo.distinguishedName = root.getChild("DistinguishedName").getTextTrim();
        }
        if (root.getChild("TrustedStore") != null)
        {
        	this._mqo.trustedStore = root.getChild("TrustedStore").getTextTrim();
        }
        if (root.getChild("TrustedStorePasswd") != null)
        {
        	this._mqo.trustedStorePasswd = root.getChild("TrustedStorePasswd").getTextTrim();
        }
        if (root.getChild("KeyStore") != null)
        {
        	this._mqo.keyStore = root.getChild("KeyStore").getTextTrim();
        }
        if (root.getChild("KeyStorePasswd") != null)
        {
        	this._mqo.keyStorePasswd = root.getChild("KeyStorePasswd").getTextTrim();
        }
        if (root.getChild("LDAPServer") != null)
        {
        	this._mqo.ldapServer = root.getChild("LDAPServer").getTextTrim();
        }
        if (root.getChild("LDAPServerPort") != null)
        {
        	tmp = root.getChild("LDAPServerPort").getTextTrim();
        	// Handled like Port, with 389 as the second argument to stringToInt.
        	this._mqo.ldapServerPort = StringUtilities.stringToInt(tmp, 389);
        }	
	}
	
	/**
	 * @return the mqo
	 */
	public MQObject getMQObject()
	{
		// Returns null until readXMLFile has completed successfully at least once.
		return _mqo;
	}
}
