/*
 * Holds the settings for a Merge action: an array of source files, a target file name and an
 * optional target directory that may be created. performTokenization rewrites the target fields
 * and every source name through Tokens.replace. checkObject hands the directory to the inherited
 * checkAndCreateDirectory and then requires sources and a target file. The remaining methods log
 * the settings, render a Merge XML element with one File child per source in array order, and
 * build a status line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class MergeObject extends FMFileObject 
{
	/**
	 * Source paths, in the order they are rendered; each is split at its last File.separator when
	 * written as XML.
	 */
	public String[]			srcFilenames = null;
	public String			toFile = null;	
	public String			toDir = null;	
	/**
	 * Passed, together with toDir, to checkAndCreateDirectory in checkObject.
	 */
	public boolean			createDir = false;
	
	/**
	 * The default constructor.
	 */
	public MergeObject()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#performTokenization()
	 */
	@Override
	public void performTokenization()
	{
		if (toDir != null) 
		{
			toDir = Tokens.replace(toDir, paClass.actionProperties);
		}
		if (toFile != null) 
		{
			toFile = Tokens.replace(toFile, paClass.actionProperties);
		}
		// Every source name is tokenized and written back into the same array slot.
		for (int i = 0; i < srcFilenames.length; i++)
		{
			srcFilenames[i] = Tokens.replace(srcFilenames[i], paClass.actionProperties);
		}
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#checkObject()
	 */
	@Override
	public void checkObject()
	{
		// The directory step runs before the required-field checks, so it is reached even when one
		// of those checks then throws.
		checkAndCreateDirectory(createDir, toDir);
		if (srcFilenames == null)
		{
			throw new IllegalArgumentException("Error: You must specify at least one source FileName for the Merge action.");
		}
		if (toFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a ToFileName for the Merge action.");
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#printValues()
	 */
	@Override
	public void printValues()
	{
		// The first name shares the labeled line, and later names are padded to line up under it.
		UFM.logger.info("     Source File Names    = " + this.srcFilenames[0]);
		for (int i = 1; i < this.srcFilenames.length; i++)
		{
			UFM.logger.info("                            " + this.srcFilenames[i]);
		} 
		UFM.logger.info("     Target Directory     = " + this.toDir);
		UFM.logger.info("     Target File          = " + this.toFile);
		UFM.logger.info("     Create Directory     = " + this.createDir);
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#toStringArray()
	 */
	@Override
	public ArrayList<String> toStringArray() 
	{
		ArrayList<String> xml_text = new ArrayList<String>();
		int i;

        // The todir attribute is omitted when toDir is null, leaving only tofile.
        if (toDir == null)
        {
        	xml_text.add("<" + "Merge" + " " +
    	                "tofile" + "=\"" +        this.toFile  + "\">" + LINE_SEPARATOR);
        }
        else
        {
            xml_text.add("<" + "Merge" + " " + 
                    "todir" + "=\"" +        this.toDir  + "\" " +                  
                    "tofile" + "=\"" +        this.toFile  + "\">" + LINE_SEPARATOR);
        }
   
        for (i = 0; i < this.srcFilenames.length; i++)
        {
        	// 'in/a.txt' becomes dir 'in' with text 'a.txt'; a name without a separator becomes
        	// plain element text.
        	int from = this.srcFilenames[i].indexOf(File.separator);
        	if (from != -1)
        	{
        		int last = this.srcFilenames[i].lastIndexOf(File.separator);
	            xml_text.add("  <" + "File" + " dir=\"" + this.srcFilenames[i].substring(0, last) + "\">" + this.srcFilenames[i].substring(last + 1) + "</" + "File" + ">" + LINE_SEPARATOR);
        	}
        	else
        	{
	            xml_text.add("  <" + "File" + ">" + this.srcFilenames[i] + "</" + "File" + ">" + LINE_SEPARATOR);
        	}
        }
        
        xml_text.add("</" + "Merge" + ">" + LINE_SEPARATOR);
    
		return xml_text;
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#toStringForStatusUpdate(java.lang.String)
	 */
	@Override
	public String toStringForStatusUpdate(String status) 
	{
		// The sources are flattened by StringUtilities.toStringFromArrayOfString, and createdir
		// prints as true or false rather than Y or N.
		return ("Merge, " + this.labelName + ", " + 
				"Merge" + ", " + 
				"createdir" + "=" + this.createDir + ", " + 
	            "srcFilenames" + "=" + StringUtilities.toStringFromArrayOfString(this.srcFilenames) + ", " + 
	            "todir" + "=" + this.toDir + ", " +
				"tofile" + "=" + this.toFile + LINE_SEPARATOR);
	}
}
