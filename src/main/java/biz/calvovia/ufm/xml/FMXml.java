package biz.calvovia.ufm.xml;

import biz.calvovia.ufm.objects.CWConstants;

import java.io.IOException;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The FMXml class is used as an abstract class for doing XML parsing of Unified File Mover definition files.
 *
 */
public abstract class FMXml 
{
	/**
	 * Read the XML input file for parsing.
	 * 
	 * @param xmlfile Name of the XML file.
	 * 
	 * @throws JDOMException
	 * @throws IOException
	 */
	public abstract void readXMLFile(String xmlfile) throws JDOMException, IOException;
	
	/**
	 * Convert the on error attribute into a boolean.
	 * 
	 * @param element The element to extract the attributes from.
	 * @param result The value to use when the attribute is not present.
	 * 
	 * @return The boolean value of the on error attribute (true for unrecognised values).
	 */
	protected boolean getOnErrorFailAttribute(Element element, boolean result)
	{
		// Starts as true, so a value not beginning with Y or N (after upper-casing) gives true,
		// not the supplied default.
		boolean onErrorFail = true;
		char onerror = ' ';
		
		if (element.getAttribute("onerrorfail") != null)
		{
			// Only the first character counts, so "yes" and "Y" both mean fail; an empty value
			// throws StringIndexOutOfBoundsException.
			onerror = element.getAttribute("onerrorfail").getValue().toUpperCase().charAt(0);
		}
		// A space means the attribute was absent, or its value begins with a space; either way the
		// caller's default is used.
		if (onerror == ' ')
		{
			onErrorFail = result;
		}
		else
		{
			if (onerror == CWConstants.YES_FLAG)
			{
				onErrorFail = true;
			}
			else
			{
				if (onerror == 'N')
				{
					onErrorFail = false;
				}
			}
		}
		
		return onErrorFail;
	}
}
