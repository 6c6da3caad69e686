/*
 * Carries the settings of a SortUnique action, which mirrors Sort field for field: source file,
 * target file, optional target directory, createDir flag, column and order. Path fields get token
 * substitution from the action properties. checkObject passes the directory to
 * checkAndCreateDirectory, then requires the two file names, a positive column and an A or D
 * order. The object is written out as a SortUnique element or as a one-line status record.
 * toStringArray dereferences srcFilename, so it expects checkObject to have succeeded.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class SortUniqueObject extends FMFileObject
{
	public String srcFilename;
	public String toFile;
	public String toDir;
	public boolean createDir;
	public int column;
	public char order;

	public SortUniqueObject()
	{
		super();
		
		this.srcFilename  = null;
		this.toFile       = null;
		this.toDir        = null;
		this.createDir    = false;
		// Column 1 and order 'A' are valid defaults, leaving srcFilename and toFile as the only
		// mandatory inputs.
		this.column       = 1;
		this.order        = 'A';
	}

	public void performTokenization()
	{
		if (this.srcFilename != null)
		{
			this.srcFilename = Tokens.replace(this.srcFilename, this.paClass.actionProperties);
		}
		if (this.toDir != null)
		{
			this.toDir = Tokens.replace(this.toDir, this.paClass.actionProperties);
		}
		if (this.toFile != null)
		{
			this.toFile = Tokens.replace(this.toFile, this.paClass.actionProperties);
		}
	}

	public void checkObject()
	{
		// Called first, so the directory handling runs even if a required name turns out to be
		// missing below.
		checkAndCreateDirectory(this.createDir, this.toDir);

		if (this.srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the Unique action.");
		}
		if (this.toFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a toFilename for the Unique action.");
		}
		if (this.column < 1)
		{
			throw new IllegalArgumentException("Error: You must specify a sortColumn that is greater then zero for the SortUnique action.");
		}
		// Upper- or lower-case A and D are accepted. No normalisation takes place, so the status
		// line and the XML carry the original case.
		if ((this.order != 'A') && (this.order != 'a') && (this.order != 'D') && (this.order != 'd'))
		{
			throw new IllegalArgumentException("Error: You must specify 'A' or 'D' for order attribute for the SortUnique action.");
		}
	}
	
	public void printValues()
	{
		UFM.logger.info("     Source File          = "+ this.srcFilename);
		UFM.logger.info("     Target Directory     = "+ this.toDir);
		UFM.logger.info("     Target File          = "+ this.toFile);
		UFM.logger.info("     Sort Column          = "+ this.column);
		UFM.logger.info("     Sort Order           = "+ this.order);
		UFM.logger.info("     Create Directory     = "+ this.createDir);
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> sb = new ArrayList<String>();
		String fileNode;
		// The part after the last separator becomes the File text and the part before it the dir
		// attribute; for /in/list.txt that is dir="/in" and list.txt.
		if (this.srcFilename.indexOf(File.separator) != -1)
		{
			int idx = this.srcFilename.lastIndexOf(File.separator);
			String dirPart = this.srcFilename.substring(0, idx);
			String filePart = this.srcFilename.substring(idx+1);
			fileNode = "<File dir=\""+dirPart+"\">"+filePart+"</File>";
		}
		else
		{
			fileNode = "<File>"+this.srcFilename+"</File>";
		}

		// Without a target directory, only tofile, column and order appear on the opening tag.
		if (this.toDir == null)
		{
			sb.add(
					"<SortUnique tofile=\""+this.toFile+"\""+" "
					+"column=\""+this.column+"\""+" "
					+"order=\""+this.order+"\""+">"
					+LINE_SEPARATOR
					);
		}
		else
		{
			sb.add(
					"<SortUnique todir=\""+this.toDir+"\""+" "
					+"tofile=\""+this.toFile+"\""+" "
					+"column=\""+this.column+"\""+" "
					+"order=\""+this.order+"\""+">"
					+LINE_SEPARATOR
					);
		}
		sb.add("  "+fileNode+LINE_SEPARATOR);
		sb.add("</SortUnique>"+LINE_SEPARATOR);
		
		return sb;
	}

	public String toStringForStatusUpdate(String status)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SortUnique");
		sb.append(",");
		sb.append(" ");
		sb.append(this.labelName);
		sb.append(",");
		sb.append(" ");
		sb.append("SortUnique");
		sb.append(",");
		sb.append(" ");
		sb.append("createdir");
		sb.append("=");
		sb.append(this.createDir);
		sb.append(",");
		sb.append(" ");
		sb.append("column");
		sb.append("=");
		sb.append(this.column);
		sb.append(",");
		sb.append(" ");
		sb.append("order");
		sb.append("=");
		sb.append(this.order);
		sb.append(",");
		sb.append(" ");
		sb.append("srcFilename");
		sb.append("=");
		sb.append(this.srcFilename);
		sb.append(",");
		sb.append(" ");
		sb.append("todir");
		sb.append("=");
		sb.append(this.toDir);
		sb.append(",");
		sb.append(" ");
		sb.append("tofile");
		sb.append("=");
		sb.append(this.toFile);
		sb.append(LINE_SEPARATOR);
		return sb.toString();
	}
}
