/*
 * Holds the settings of an HttpPutFile action: the URL, the source file, and the form-data name
 * under which the file is sent. After token substitution, checkObject requires all three, and
 * toStringArray splits the source path into directory and file name.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class HttpPutFileObject extends FMFileObject
{
	public String			url				= null;

	public String			srcFilename		= null;
	/**
	 * Defaults to "upload", so checkObject fails on it only if it was set to null.
	 */
	public String			formDataName	= "upload";
	
	public HttpPutFileObject()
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
		if (this.srcFilename != null)
		{
			this.srcFilename = Tokens.replace(this.srcFilename, this.paClass.actionProperties);
		}
		// The default value also goes through substitution.
		if (this.formDataName != null)
		{
			this.formDataName = Tokens.replace(this.formDataName, this.paClass.actionProperties);
		}
	}
	
	@Override
	public void checkObject() 
	{
		if (this.url == null)
		{
			throw new IllegalArgumentException("Error: You must specify a URL for the HttpPutFile action.");
		}

		if (this.srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a Source File for the HttpPutFile action.");
		}
		if (this.formDataName == null)
		{
			throw new IllegalArgumentException("Error: You must specify a \"form-data name\" for the HttpPutFile action.");
		}
	}

	@Override
	public void printValues() 
	{
		UFM.logger.info("     URL                  = " + this.url);
		UFM.logger.info("     Source FileName      = " + (this.srcFilename == null ? "" : this.srcFilename));
		UFM.logger.info("     form-data name       = " + this.formDataName);
	}
	
	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		String t_fileName;
		
		// Needs a non-null srcFilename, which checkObject ensures. With "/" as separator,
		// "/out/report.csv" gives <File dir="/out">report.csv</File>, and a name without a
		// separator gives <File>report.csv</File>.
		if (this.srcFilename.indexOf(File.separator) != -1)
		{
			int dirSepIndex = this.srcFilename.lastIndexOf(File.separator);
			String dir = this.srcFilename.substring(0, dirSepIndex);
			String fname = this.srcFilename.substring(dirSepIndex+1);
			t_fileName = "<File " +
                   	  "dir=\"" + dir +"\">" +
					  fname + 
                   	  "</File>";
		}
		else
		{
			t_fileName = "<File>" +
							   this.srcFilename + 
							   "</File>";
		}
		
		list.add("<HttpPutFile url=\"" + this.url +
				     "\" form-data-name=\"" + this.formDataName + "\">" + FMObject.LINE_SEPARATOR);
		list.add("  " + t_fileName + FMObject.LINE_SEPARATOR);
		list.add("</HttpPutFile>" + FMObject.LINE_SEPARATOR);
		
		return list;
	}

	@Override
	public String toStringForStatusUpdate(final String status)
	{
		String line;
		
		// The source file field is dropped from the status line when unset; the status argument is
		// not used.
		if (this.srcFilename == null)
		{
			line = "HttpPutFile, " +
				      this.labelName + ", " +
					  "HttpPutFile, " +
					  "url=" + this.url + ", " +
				      "form-data-name=" + this.formDataName + FMObject.LINE_SEPARATOR;
		}
		else
		{
			line = "HttpPutFile, " +
				      this.labelName + ", " +
					  "HttpPutFile, " +
					  "url=" + this.url + ", " +
					  "form-data-name=" + this.formDataName + ", " +
					  "srcFilename=" + this.srcFilename + FMObject.LINE_SEPARATOR;
		}
		
		return line;
	}
}
