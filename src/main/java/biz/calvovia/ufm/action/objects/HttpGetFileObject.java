/*
 * Holds the settings of an HttpGetFile action: the URL, the target directory, an optional target
 * file name, and whether to create the directory. checkObject prepares the directory before it
 * checks the required values, and the serializers fall back to an empty file name when none is
 * set.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class HttpGetFileObject extends FMFileObject
{
	public String			url			= null;

	public String			toFile		= null;
	public String			toDir		= null;
	
	public boolean			createDir	= false;
	
	public HttpGetFileObject()
	{
		super();
	}

	@Override
	public void performTokenization()
	{
		if (this.url != null)
		{
			this.url = Tokens.replace(this.url, this.paClass.actionProperties);
		}
		if (this.toFile != null)
		{
			this.toFile = Tokens.replace(this.toFile, this.paClass.actionProperties);
		}
		if (this.toDir != null)
		{
			this.toDir = Tokens.replace(this.toDir, this.paClass.actionProperties);
		}
	}

	@Override
	public void checkObject()
	{
		// A missing target directory is reported by the check below
		if (this.toDir != null)
		{
			// Uses the same logic as checkAndCreateDirectory in the base class: create a missing
			// directory when allowed, otherwise fail if it does not exist.
			if (this.createDir)
			{
				if ((new File(this.toDir)).exists() == false)
				{
					boolean success = (new File(this.toDir)).mkdirs();
					if (success == false)
					{
						throw new IllegalArgumentException("Error: Cannot create directory: " + this.toDir);
					}
					else
					{
						UFM.logger.info("Successfully created directory: " + this.toDir);
					}
				}
			}
			else
			{
				if ((new File(this.toDir)).exists() == false)
				{
					throw new IllegalArgumentException("Target directory '" + this.toDir +"' does not exit.");
				}
			}
		}
		// These checks come after the directory step, so a directory may already have been created
		// by the time a missing URL is reported.
		if (this.url == null)
		{
			throw new IllegalArgumentException("Error: You must specify a URL for the HttpGetFile action.");
		}
		if (this.toDir == null)
		{
			throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the HttpGetFile action.");
		}
	}

	@Override
	public void printValues()
	{
		UFM.logger.info("     URL                  = " + this.url);
		UFM.logger.info("     Target Directory     = " + this.toDir);
		// The target file is optional; when unset it is logged as an empty value.
		UFM.logger.info("     Target File          = " + (this.toFile == null ? "" : this.toFile));
		UFM.logger.info("     Create Directory     = " + this.createDir);
	}

	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();
		String t_toFile;
		
		if (this.toDir != null)
		{
			// With toDir "/tmp/in" and no toFile, this gives <File dir="/tmp/in"></File>.
			t_toFile = "<File " +
                   	        "dir=\"" + this.toDir +"\">" +
			  (this.toFile == null ? "" : this.toFile) + 
			  "</File>";
		}
		else
		{
			t_toFile = "<File>" +
							   (this.toFile == null ? "" : this.toFile) + 
							   "</File>";
		}
		
		// createdir is written as Y or N here, whereas the status line uses true or false.
		list.add("<HttpGetFile url=\"" + this.url +
				     "\" createdir=\"" + (this.createDir ? "Y" : "N") + "\">" + FMObject.LINE_SEPARATOR);
		list.add("  " + t_toFile + FMObject.LINE_SEPARATOR);
		list.add("</HttpGetFile>" + FMObject.LINE_SEPARATOR);
		
		return list;
	}

	@Override
	public String toStringForStatusUpdate(final String status)
	{
		String line;
		// The tofile field is left out of the status line when no target file is set; the status
		// argument is not used.
		if (this.toFile == null)
		{
			line = "HttpGetFile, " +
				      this.labelName + ", " +
					  "HttpGetFile, " +
					  "createdir=" + this.createDir + ", " +
					  "url=" + this.url + ", " +
				      "todir=" + this.toDir + FMObject.LINE_SEPARATOR;
		}
		else
		{
			line = "HttpGetFile, " +
				      this.labelName + ", " +
					  "HttpGetFile, " +
					  "createdir=" + this.createDir + ", " +
					  "url=" + this.url + ", " +
					  "todir=" + this.toDir + ", " +
					  "tofile=" + this.toFile + FMObject.LINE_SEPARATOR;
		}
		
		return line;
	}
}
