/*
 * Holds the settings for a MergeSort action: source files, a target file and an optional target
 * directory, plus a sort column and order. performTokenization rewrites the target fields and each
 * source name through Tokens.replace. checkObject passes the directory to the inherited
 * checkAndCreateDirectory, then requires sources and a target file and checks the column and
 * order. The output methods log these values, emit a MergeSort XML element with one File child per
 * source, and build a status line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class MergeSortObject extends FMFileObject 
{
	public String[]			srcFilenames = null;
	public String			toFile = null;	
	public String			toDir = null;	
	/**
	 * Sort column, 1 by default; checkObject rejects values below 1.
	 */
	public int				column = 1;	
	/**
	 * Sort order letter; upper or lower case A and D are accepted, and the letter is written out
	 * exactly as given.
	 */
	public char				order = 'A';
	public boolean			createDir = false;
	
	/**
	 * The default constructor.
	 */
	public MergeSortObject()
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
			this.toDir = Tokens.replace(this.toDir, this.paClass.actionProperties);
		}
		if (toFile != null) 
		{
			this.toFile = Tokens.replace(this.toFile, this.paClass.actionProperties);
		}
		// Each source name is tokenized and stored back in the same array slot.
		for (int i = 0; i < this.srcFilenames.length; i++)
		{
			this.srcFilenames[i] = Tokens.replace(this.srcFilenames[i], this.paClass.actionProperties);
		}
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#checkObject()
	 */
	@Override
	public void checkObject()
	{
		// The directory step comes before the field checks, so it runs even when a later check
		// throws.
		checkAndCreateDirectory(this.createDir, this.toDir);
		if (this.srcFilenames == null)
		{
			throw new IllegalArgumentException("Error: You must specify at least one source FileName for the MergeSort action.");
		}
		if (this.toFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a ToFileName for the MergeSort action.");
		}
		
		// For example, a column of 0 or -3 throws, and 1 passes.
		if (this.column < 1)
		{
			throw new IllegalArgumentException("Error: You must specify a sortColumn that is greater then zero for the Sort action.");
		}
		
		// The comparison is case-insensitive only through the four listed letters; for example,
		// 'd' passes and 'x' throws.
		if (this.order != 'A' && this.order != 'a' && this.order != 'D' && this.order != 'd')
		{
			throw new IllegalArgumentException("Error: You must specify 'A' or 'D' for order attribute for the Sort action.");
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#printValues()
	 */
	@Override
	public void printValues()
	{
		// The first source goes on the labeled line, and later ones are padded to align beneath
		// it.
		UFM.logger.info("     Source File Names    = " + this.srcFilenames[0]);
		for (int i = 1; i < this.srcFilenames.length; i++)
		{
			UFM.logger.info("                            " + this.srcFilenames[i]);
		} 
		UFM.logger.info("     Target Directory     = " + this.toDir);
		UFM.logger.info("     Target File          = " + this.toFile);
		UFM.logger.info("     Sort Column          = " + this.column);
		UFM.logger.info("     Sort Order           = " + this.order);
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

        // column and order are written in both branches; todir appears only when toDir is set.
        if (this.toDir == null)
        {
        	xml_text.add("<" + "MergeSort" + " " +
        			"tofile" + "=\"" + this.toFile + "\"" +
        			" column=\"" + this.column + "\"" +
        			" order=\"" + this.order + "\">" + LINE_SEPARATOR);
        }
        else
        {
            xml_text.add("<" + "MergeSort" + " " + 
                    "todir" + "=\"" +        this.toDir  + "\" " +                  
                    "tofile" + "=\"" + this.toFile + "\"" +
					" column=\"" + this.column + "\"" +
					" order=\"" + this.order + "\">" + LINE_SEPARATOR);
        }
   
        for (i = 0; i < this.srcFilenames.length; i++)
        {
        	// 'in/a.txt' is written with dir 'in' and text 'a.txt'; a name with no separator
        	// becomes plain element text.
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
        
        xml_text.add("</" + "MergeSort" + ">" + LINE_SEPARATOR);
    
		return xml_text;
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#toStringForStatusUpdate(java.lang.String)
	 */
	@Override
	public String toStringForStatusUpdate(String status) 
	{
		// Column and order are listed ahead of the sources, which are flattened by
		// StringUtilities.toStringFromArrayOfString; createdir prints as true or false.
		return ("MergeSort, " + this.labelName + ", " + 
				"MergeSort" + ", " + 
				"createdir" + "=" + this.createDir + ", " + 
                "column" + "=" + this.column + ", " + 
                "order" + "=" + this.order + ", " + 
	            "srcFilenames" + "=" + StringUtilities.toStringFromArrayOfString(this.srcFilenames) + ", " + 
	            "todir" + "=" + this.toDir + ", " +
				"tofile" + "=" + this.toFile + LINE_SEPARATOR);
	}
}
