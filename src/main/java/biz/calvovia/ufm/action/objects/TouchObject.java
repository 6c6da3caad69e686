/*
 * Holds a list of file names for a Touch action plus a createDir flag. Each name gets token
 * substitution from the action properties. checkObject requires the array and passes the directory
 * part of every name that contains a separator to checkAndCreateDirectory. The output methods
 * write one File node per name inside a Touch element, or list all names on a status line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class TouchObject extends FMFileObject
{
	public String[] filenames;
	public boolean  createDir;

	public TouchObject()
	{
		super();
		
		this.filenames = null;
		this.createDir = false;
	}

	public void performTokenization()
	{
		// Reads filenames.length, so the array must already be set when this runs.
		for (int i=0; i < this.filenames.length; i++)
		{
			this.filenames[i] = Tokens.replace(this.filenames[i], this.paClass.actionProperties);
		}
	}

	public void checkObject()
	{
		if (this.filenames == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the Touch action.");
		}
		else
		{
			for (int i=0; i < this.filenames.length; i++)
			{
				// Names without a separator are skipped; for logs/run/a.txt the directory logs/run
				// is passed on.
				if (this.filenames[i].indexOf(File.separator) != -1)
				{
					checkAndCreateDirectory(this.createDir, this.filenames[i].substring(0, this.filenames[i].lastIndexOf(File.separator)));
				}
			}
		}
	}
	
	public void printValues()
	{
		// Expects at least one name: the first goes on the FileName line and the rest are indented
		// beneath it.
		UFM.logger.info("     FileName             = "+ this.filenames[0]);
		for (int i=1; i < this.filenames.length; i++)
		{
			UFM.logger.info("                            "+ this.filenames[i]);
		}
		UFM.logger.info("     Create Directory     = "+ this.createDir);
	}
	
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> sb = new ArrayList<String>();
		sb.add("<Touch>"+LINE_SEPARATOR);

		for (int i=0; i < this.filenames.length; i++)
		{
			String fileNode;
			if (this.filenames[i].indexOf(File.separator) != -1)
			{
				int idx = this.filenames[i].lastIndexOf(File.separator);
				String dirPart = this.filenames[i].substring(0, idx);
				String filePart = this.filenames[i].substring(idx+1);
				// The two-space indent is part of the node here, so the list line adds none.
				fileNode = "  <File dir=\""+dirPart+"\">"+filePart+"</File>";
			}
			else
			{
				fileNode = "  <File>"+this.filenames[i]+"</File>";
			}
			sb.add(fileNode+LINE_SEPARATOR);
		}

		sb.add("</Touch>"+LINE_SEPARATOR);
		return sb;
	}
	
	public String toStringForStatusUpdate(String status)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Touch");
		sb.append(",");
		sb.append(" ");
		sb.append(this.labelName);
		sb.append(",");
		sb.append(" ");
		sb.append("Touch");
		sb.append(",");
		sb.append(" ");
		sb.append("createdir");
		sb.append("=");
		sb.append(this.createDir);
		sb.append(",");
		sb.append(" ");
		sb.append("filenames");
		sb.append("=");
		sb.append(StringUtilities.toStringFromArrayOfString(this.filenames));
		sb.append(LINE_SEPARATOR);
		return sb.toString();
	}
}
