/*
 * Loads an email definition file into a set of SMTP and message settings, then exposes them
 * through getters. readXMLFile parses and validates the file against its DTD, copies each optional
 * element into a field, logs the resulting values, and then rejects the definition if required
 * values are missing. All getters read the fields filled by that call, so readXMLFile must run
 * first or they return the initial defaults. getToAddress splits the stored recipient text into
 * separate addresses at call time.
 */
package biz.calvovia.ufm.xml;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.ResolveLocalDTD;
import biz.calvovia.ufm.objects.CWConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The EmailXml class is used as a helper class for the Unified File Mover email definition XML file.
 *
 */
public class EmailXml
	extends FMXml
{
	/**
	 * Stays null until a Hostname element is read; readXMLFile throws when it is still null after
	 * parsing.
	 */
	private String _smtpHost         = null;
	/**
	 * Kept as text and not checked as a number here; "25" remains when the file has no Port
	 * element.
	 */
	private String _smtpPort         = "25";
	private String _smtpUserID       = null;
	private String _smtpPassword     = null;
	private String _fromEmailAddress = null;
	private String _toEmailAddress   = null;
	private String _subject          = null;
	private String _messageText      = null;
	/**
	 * Both flags stay false unless the Hostname element carries the attribute. Fields are not
	 * reset at the start of readXMLFile, so a second call on the same instance keeps earlier
	 * values for any element the new file lacks.
	 */
	private boolean _ssl             = false;
	private boolean _auth            = false;

	/**
	 * Read the Unified File Mover email definition XML file.
	 * 
	 * @param filename the filename of the email definition
	 * @throws JDOMException
	 * @throws IOException
	 */
	public void readXMLFile(String filename)
		throws JDOMException, IOException
	{
        SAXBuilder parser  = null;
        Document   doc     = null;
        Element    root    = null;
        
        // Build a new validating SAX parser and load up the email definition as a Document
        parser = new SAXBuilder(true);
        // The parser is validating, and the resolver built from CWConstants.EMAIL_DTD is consulted
        // for the DTD reference.
        parser.setEntityResolver(new ResolveLocalDTD(CWConstants.EMAIL_DTD));
        // The path is plain concatenation, so filename is taken relative to EMAIL_PATH. A parse or
        // validation failure propagates before any field is set.
        doc = parser.build(CWConstants.EMAIL_PATH + filename);
        root = doc.getRootElement();

        Element eHost = root.getChild("Hostname");
        if (eHost != null)
        {
        	this._smtpHost = eHost.getTextTrim();
        	
        	// check for ssl settings (default is no)
        	if (eHost.getAttribute("ssl") != null)
        	{
        		// Only the first non-blank character decides, so "Yes", "y" and "YES" give true,
        		// and "No" or "x" give false. An empty or all-blank value makes charAt(0) throw
        		// StringIndexOutOfBoundsException.
        		char ssl = eHost.getAttribute("ssl").getValue().trim().charAt(0);
        		if ((ssl == 'Y') || (ssl == 'y'))
        		{
        			this._ssl = true;
        		}
        		else
        		{
        			this._ssl = false;
        		}
        	}
        	
        	// check for authentication requirement
        	if (eHost.getAttribute("authentication") != null)
        	{
        		// Follows the same first-character rule as ssl, including the exception on an
        		// empty value.
        		char authentication = eHost.getAttribute("authentication").getValue().trim().charAt(0);
        		if ((authentication == 'Y') || (authentication == 'y'))
        		{
        			this._auth = true;
        		}
        		else
        		{
        			this._auth = false;
        		}
        	}
        }
        
        // Each element overwrites its field only when present, and getTextTrim strips surrounding
        // whitespace, so "<Subject>  Hi </Subject>" is stored as "Hi".
        if (root.getChild("Port") != null)
        {
        	this._smtpPort = root.getChild("Port").getTextTrim();
        }
        if (root.getChild("UserID") != null)
        {
        	this._smtpUserID = root.getChild("UserID").getTextTrim();
        }
        if (root.getChild("Password") != null)
        {
        	this._smtpPassword = root.getChild("Password").getTextTrim();
        }
        if (root.getChild("FromEmailAddress") != null)
        {
        	this._fromEmailAddress = root.getChild("FromEmailAddress").getTextTrim();
        }
        if (root.getChild("ToEmailAddress") != null)
        {
        	this._toEmailAddress = root.getChild("ToEmailAddress").getTextTrim();
        }
        if (root.getChild("Subject") != null)
        {
        	this._subject = root.getChild("Subject").getTextTrim();
        }
        if (root.getChild("MessageText") != null)
        {
        	this._messageText = root.getChild("MessageText").getTextTrim();
        }
        
        // Logging happens before validation, so the settings of a rejected file still appear in
        // the log.
        UFM.logger.info("Values used for this email");
        UFM.logger.info("     SMTP Host            = "+this._smtpHost);
        UFM.logger.info("     SMTP Port            = "+this._smtpPort);
        UFM.logger.info("     SMTP SSL             = "+(this._ssl ? "Y" : "N"));
        UFM.logger.info("     SMTP Authentication  = "+(this._auth ? "Y" : "N"));
        UFM.logger.info("     SMTP UserID          = "+this._smtpUserID);
        // only the length of the password is logged ("null" when none is set)
        Integer len = null;
        if (this._smtpPassword != null)
        {
        	len = Integer.valueOf(this._smtpPassword.length());
        }
        UFM.logger.info("     SMTP Password Length = "+len);
        UFM.logger.info("     From Email Address   = "+this._fromEmailAddress);
        UFM.logger.info("     To Email Address     = "+this._toEmailAddress);
        UFM.logger.info("     Subject              = "+this._subject);
        UFM.logger.info("     Message Text         = "+this._messageText);

        // These checks test only for null. An element that is present but empty gives "" and
        // passes.
        if (this._smtpHost == null)
        {
        	throw new JDOMException("Error: The SMTP host name cannot be blank.");
        }
        // UserID and Password are required only when authentication is enabled; without it either
        // may stay null.
        if (this._auth == true)
        {
        	if (this._smtpUserID == null)
        	{
        		throw new JDOMException("Error: The SMTP UserID cannot be blank.");
        	}
        	if (this._smtpPassword == null)
        	{
        		throw new JDOMException("Error: The SMTP Password cannot be blank.");
        	}
        }
        if (this._fromEmailAddress == null)
        {
        	throw new JDOMException("Error:  The From Email Address cannot be blank.");
        }
        if (this._toEmailAddress == null)
        {
        	throw new JDOMException("Error:  The To Email Address cannot be blank.");
        }
        if (this._subject == null)
        {
        	throw new JDOMException("Error:  The email Subject cannot be blank.");
        }
        if (this._messageText == null)
        {
        	throw new JDOMException("Error:  The email Message Text cannot be blank.");
        }
	}

	/**
	 * Get the smtp host name.
	 * 
	 * @return the smtpHost
	 */
	public String getSmtpHost() 
	{
		return this._smtpHost;
	}

	/**
	 * Get the smtp port.
	 * 
	 * @return the smtpPort
	 */
	public String getSmtpPort() 
	{
		return this._smtpPort;
	}

	/**
	 * @return the _smtpUserID
	 */
	public String getSmtpUserID() 
	{
		return _smtpUserID;
	}

	/**
	 * @return the _smtpPassword
	 */
	public String getSmtpPassword() 
	{
		return _smtpPassword;
	}

	/**
	 * @return the _fromEmailAddress
	 */
	public String getFromEmailAddress() 
	{
		return _fromEmailAddress;
	}

	/**
	 * @return the comma separated _toEmailAddress split into a list of addresses
	 */
	public ArrayList<String> getToAddress() 
	{
		ArrayList<String> toAddressesAL = new ArrayList<String>();
		if (this._toEmailAddress != null)
		{
		    StringTokenizer st = new StringTokenizer(this._toEmailAddress, ",");
		    while (st.hasMoreTokens())
		    {
		    	toAddressesAL.add(st.nextToken().trim());
		    }
		}
		return toAddressesAL;
	}

	/**
	 * @return the _subject
	 */
	public String getSubject() 
	{
		return _subject;
	}

	/**
	 * @return the _messageText
	 */
	public String getMessageText() 
	{
		return _messageText;
	}

	/**
	 * @return the _ssl
	 */
	public boolean isSsl() 
	{
		return this._ssl;
	}

	/**
	 * @return the _auth
	 */
	public boolean isAuth() 
	{
		return this._auth;
	}
}
