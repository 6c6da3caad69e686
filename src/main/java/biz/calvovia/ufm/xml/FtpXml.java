package biz.calvovia.ufm.xml;

import biz.calvovia.ufm.ftp.objects.CdObject;
import biz.calvovia.ufm.ftp.objects.DeleteObject;
import biz.calvovia.ufm.ftp.objects.FtpCmdObject;
import biz.calvovia.ufm.ftp.objects.GetObject;
import biz.calvovia.ufm.ftp.objects.MkDirObject;
import biz.calvovia.ufm.ftp.objects.PutObject;
import biz.calvovia.ufm.ftp.objects.RmDirObject;
import biz.calvovia.ufm.ftp.objects.TypeObject;
import biz.calvovia.ufm.handlers.ResolveLocalDTD;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.objects.ConnectionObject;
import biz.calvovia.ufm.objects.CWConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The FtpXml class is used as a helper class for the Unified File Mover ftp definition XML file.
 *
 */
public class FtpXml
	extends FMXml
{
	/**
	 * Both fields are null until readXMLFile has run.
	 */
	private ConnectionObject _fco = null;
	private ArrayList<FtpCmdObject> _cmdsAL = null;
	
	/** 
	 * Read the Unified File Mover ftp definition XML file.
	 * 
	 * @param filename the filename of the ftp definition
	 * @throws JDOMException
	 * @throws IOException
	 */
    public void readXMLFile(String filename)
    	throws JDOMException, IOException
    {
        SAXBuilder parser  = null;
        Document   doc     = null;
        Element    root    = null;
        
        // Build a new validating SAX parser and load up the ftp definition as a Document
        parser = new SAXBuilder(true);
        parser.setEntityResolver(new ResolveLocalDTD(CWConstants.FTP_DTD));
        doc = parser.build(CWConstants.FTP_PATH + filename);
        root = doc.getRootElement();

        // extract out all the FTP connection settings
        _fco = new ConnectionObject();
        // Default FTP port, used when no Port element is given.
        _fco.port = CWConstants.FTP_DEFAULT_PORT;
        Element eResult = root.getChild("Hostname");
        if (eResult != null)
        {
        	_fco.hostname = eResult.getTextTrim();
        }
        if (root.getChild("Port") != null)
        {
        	String port = root.getChild("Port").getTextTrim();
        	// stringToInt with 21 as fallback, so a non-numeric Port keeps the default.
        	_fco.port = StringUtilities.stringToInt(port, CWConstants.FTP_DEFAULT_PORT);
        }
        if (root.getChild("UserID") != null)
        {
        	_fco.userID = root.getChild("UserID").getTextTrim();
        }
        if (root.getChild("Password") != null)
        {
        	_fco.password = root.getChild("Password").getTextTrim();
        }

        // Get the ftp commands to execute
        _cmdsAL = extractFtpCmds(root.getChild("FtpCmds"));
    }

	/**
	 * Extract all ftp commands.
	 * 
	 * @param root the FtpCmds element
	 * @return the list of ftp commands in document order
	 * @throws JDOMException if an unknown command tag is found
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<FtpCmdObject> extractFtpCmds(Element root) 
		throws JDOMException
	{
		//	the list of commands
		ArrayList<FtpCmdObject> cmdsAL = new ArrayList<FtpCmdObject>();

		// Children are handled in document order, and that order is the order of the returned
		// commands.
		for (Element element : (List<Element>) root.getChildren())
		{
			String elementName = element.getName();
			
			if ("Get".equals(elementName))
			{
				FtpCmdObject cmd = retrieveGet(element);
				
				// add the command to the list
				cmdsAL.add(cmd);
			}
			else if ("Put".equals(elementName))
			{
				FtpCmdObject cmd = retrievePut(element);
				
				// add the command to the list
				cmdsAL.add(cmd);
			}
			else if ("Cd".equals(elementName))
			{
				FtpCmdObject cmd = retrieveCd(element);
				
				// add the command to the list
				cmdsAL.add(cmd);
			}
			else if ("Type".equals(elementName))
			{
				FtpCmdObject cmd = retrieveType(element);
				
				// add the command to the list
				cmdsAL.add(cmd);
			}
			else if ("MkDir".equals(elementName))
			{
				FtpCmdObject cmd = retrieveMkDir(element);
				
				// add the command to the list
				cmdsAL.add(cmd);
			}
			else if ("RmDir".equals(elementName))
			{
				FtpCmdObject cmd = retrieveRmDir(element);
				
				// add the command to the list
				cmdsAL.add(cmd);
			}
			else if ("Delete".equals(elementName))
			{
				FtpCmdObject cmd = retrieveDelete(element);
				
				// add the command to the list
				cmdsAL.add(cmd);
			}
			else
			{
				// Any tag not listed above rejects the whole definition rather than being skipped.
				throw new JDOMException("Unknown FtpCmds tag '"+elementName+"'");
			}
		}
		
		return cmdsAL;
	}

	/**
	 * Extract the get command.
	 * 
	 * @param element the Get element
	 * @return the get command
	 */
	private FtpCmdObject retrieveGet(Element element) 
	{
		String localDir       = null;
		String remoteDir      = null;
		String localFilename  = null;
		String remoteFilename = null;
		GetObject get         = new GetObject();

		// retrieve the local file element
		Element localFile = element.getChild("File");
		
		// retrieve all the attributes
		if (localFile != null)
		{
			localFilename = localFile.getTextTrim();
			// An empty File element leaves localFilename at whatever default GetObject sets.
			if ((localFilename != null) && (!"".equals(localFilename)))
			{
				get.localFilename = localFilename;
			}
	        // The local dir comes from the File child; the remote values are attributes of the Get
	        // element itself.
	        if (localFile.getAttribute("dir") != null)
	        {
	        	localDir = localFile.getAttribute("dir").getValue().trim();
	        	get.localDir = localDir;
	        }
		}
        if (element.getAttribute("remotedir") != null)
        {
        	remoteDir = element.getAttribute("remotedir").getValue().trim();
        	get.remoteDir = remoteDir;
        }
        if (element.getAttribute("remotefile") != null)
        {
        	remoteFilename = element.getAttribute("remotefile").getValue().trim();
        	get.remoteFilename = remoteFilename;
        }

		return get;
	}

	/**
	 * Extract the put command.
	 * 
	 * @param element the Put element
	 * @return the put command
	 */
	private FtpCmdObject retrievePut(Element element) 
	{
		String localDir       = null;
		String remoteDir      = null;
		String localFilename  = null;
		String remoteFilename = null;
		PutObject put         = new PutObject();

		// retrieve the local file element
		Element localFile = element.getChild("File");
		
		// retrieve all the attributes
		if (localFile != null)
		{
			localFilename = localFile.getTextTrim();
			// Same rule as Get: an empty File text leaves PutObject's default filename unchanged.
			if ((localFilename != null) && (!"".equals(localFilename)))
			{
				put.localFilename = localFilename;
			}
	        if (localFile.getAttribute("dir") != null)
	        {
	        	localDir = localFile.getAttribute("dir").getValue().trim();
	        	put.localDir = localDir;
	        }
		}
        if (element.getAttribute("remotedir") != null)
        {
        	remoteDir = element.getAttribute("remotedir").getValue().trim();
        	put.remoteDir = remoteDir;
        }
        if (element.getAttribute("remotefile") != null)
        {
        	remoteFilename = element.getAttribute("remotefile").getValue().trim();
        	put.remoteFilename = remoteFilename;
        }
		
		return put;
	}

	/**
	 * Extract the cd command.
	 * 
	 * @param element the Cd element
	 * @return the cd command
	 */
	private FtpCmdObject retrieveCd(Element element) 
	{
		CdObject cd    = new CdObject();

        // remotedir is required here; when it is absent getAttribute returns null and this throws
        // NullPointerException.
        cd.targetDir = element.getAttribute("remotedir").getValue().trim();

		return cd;
	}

	/**
	 * Extract the type command.
	 * 
	 * @param element the Type element
	 * @return the type command (binary unless ascii is requested)
	 */
	private FtpCmdObject retrieveType(Element element) 
	{
		TypeObject type = new TypeObject();

		// Only the first character is used; a missing mode attribute throws NullPointerException
		// and an empty one StringIndexOutOfBoundsException.
		char mode = element.getAttribute("mode").getValue().trim().charAt(0);
        if ((mode == 'I') || (mode == 'i'))
        {
        	type.mode = CWConstants.FTP_MODE_BINARY;
        }
        else
        {
            if ((mode == 'A') || (mode == 'a'))
            {
            	type.mode = CWConstants.FTP_MODE_ASCII;
            }
            else
            {
            	// Any mode other than A/a falls back to binary ('I').
            	type.mode = CWConstants.FTP_MODE_BINARY;
            }
        }

		return type;
	}

	/**
	 * Extract the mkdir command.
	 * 
	 * @param element the MkDir element
	 * @return the mkdir command
	 */
	private FtpCmdObject retrieveMkDir(Element element) 
	{
		MkDirObject mkdir = new MkDirObject();
		
        // remotedir is required here; a missing attribute throws NullPointerException.
        mkdir.remoteDir = element.getAttribute("remotedir").getValue().trim();

		return mkdir;
	}

	/**
	 * Extract the rmdir command.
	 * 
	 * @param element the RmDir element
	 * @return the rmdir command
	 */
	private FtpCmdObject retrieveRmDir(Element element) 
	{
		RmDirObject rmdir = new RmDirObject();

        // remotedir is required here; a missing attribute throws NullPointerException.
        rmdir.remoteDir = element.getAttribute("remotedir").getValue().trim();

		return rmdir;
	}

	/**
	 * Extract the delete command.
	 * 
	 * @param element the Delete element
	 * @return the delete command
	 */
	private FtpCmdObject retrieveDelete(Element element) 
	{
		DeleteObject delete = new DeleteObject();

        // Both attributes are optional for Delete; absent ones leave the DeleteObject defaults.
        if (element.getAttribute("remotedir") != null)
        {
        	delete.remoteDir = element.getAttribute("remotedir").getValue().trim();
        }
        if (element.getAttribute("remotefile") != null)
        {
        	delete.remoteFile = element.getAttribute("remotefile").getValue().trim();
        }

		return delete;
	}

	/**
	 * Gets the ftp connection object
	 * 
	 * @return _fco
	 */
	public ConnectionObject getFtpConnection()
	{
		return _fco;
	}

	/**
	 * Gets the list of ftp commands to execute
	 * 
	 * @return _cmdsAL
	 */
	public ArrayList<FtpCmdObject> getFtpCmds()
	{
		return _cmdsAL;
	}
}
