package biz.calvovia.ufm.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Parses a request that arrives as a byte buffer rather than a file under a definition path; the
 * String overload does nothing.
 */
public class EmbeddedMsgXml
	extends FMXml
{
	private String _jobFile     = null;
	private String _directory	= null;
	private String _filename	= null;
	
	public void readXMLFile(byte[] buffer) 
		throws JDOMException, IOException
	{
        SAXBuilder parser  = null;
        Document   doc     = null;
        Element    root    = null;
        
        // Build a new SAX parser and load up the received xml as a Document
        parser = new SAXBuilder(false);
        // the content comes from outside, so external entities are not resolved
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Non-validating parse, so no DTD check is made on the received content.
        doc = parser.build(new ByteArrayInputStream(buffer));
        root = doc.getRootElement();

        // the remote request element
        Element eResult = root.getChild("Remote");
        
        // A missing Remote element makes eResult null and this line throws NullPointerException.
        if (eResult.getChild("Execute") != null)
        {
        	Element eValue = eResult.getChild("Execute");
        	
        	if (eValue.getAttribute("xmlfile") != null)
        	{
        		// Unlike Directory and File, the xmlfile value is not trimmed.
        		this._jobFile = eValue.getAttribute("xmlfile").getValue();
        	}        	
        }
        if (eResult.getChild("Directory") != null)
        {
        	this._directory = eResult.getChild("Directory").getTextTrim();
        }
        if (eResult.getChild("File") != null)
        {
        	this._filename = eResult.getChild("File").getTextTrim();
        }
	}

	/**
	 * Reading by filename is not supported for this type and leaves all fields null.
	 */
	@Override
	public void readXMLFile(String filename) throws JDOMException, IOException
	{
		// no op
	}

	/**
	 * @return the _jobFile
	 */
	public String getJobFile()
	{
		return this._jobFile;
	}

	/**
	 * @return the _directory
	 */
	public String getDirectory()
	{
		return this._directory;
	}
	
	/**
	 * @return the _filename
	 */
	public String getFilename()
	{
		return this._filename;
	}
}
