/*
 * Describes a Sort action: a source file, a required target file, an optional target directory, a
 * column number and an A/D order. performTokenization substitutes action properties into the three
 * path fields. checkObject hands the directory and the createDir flag to checkAndCreateDirectory
 * and then validates the rest. toStringArray writes a Sort element wrapping a File node, while
 * toStringForStatusUpdate writes every field on one comma-separated line. toStringArray reads
 * srcFilename without a null check, so it relies on checkObject having passed.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class SortObject extends FMFileObject
{
	public String srcFilename;
	public String toDir;
	public String toFile;
	public int column;
	public char order;
	public boolean createDir;

	public SortObject()
	{
		super();
		
		this.srcFilename  = null;
		this.toDir        = null;
		this.toFile       = null;
		// The defaults, column 1 and ascending 'A', satisfy checkObject, so only the file names
		// must be supplied.
		this.column       = 1;
		this.order        = 'A';
		this.createDir    = false;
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
		// Runs before the field checks, so the directory step happens even when a later check
		// throws.
		checkAndCreateDirectory(this.createDir, this.toDir);

		if (this.srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the Sort action.");
		}
		if (this.toFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a toFilename for the Sort action.");
		}
		if (this.column < 1)
		{
			throw new IllegalArgumentException("Error: You must specify a column attribute that is greater then zero for the Sort action.");
		}
		// The check is case-insensitive: 'a' and 'd' pass too, and the value is kept and later
		// written exactly as given.
		if ((this.order != 'A') && (this.order != 'a') && (this.order != 'D') && (this.order != 'd'))
		{
			throw new IllegalArgumentException("Error: You must specify 'A' or 'D' for order attribute for the Sort action.");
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
		// Splits at the last separator. With separator / the path /data/in.txt gives <File
		// dir="/data">in.txt</File>, and a bare in.txt gives <File>in.txt</File>.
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

		// The todir attribute is left out when no directory is set; tofile, column and order are
		// always written.
		if (this.toDir == null)
		{
			sb.add(
					"<Sort tofile=\""+this.toFile+"\""+" "
					+"column=\""+this.column+"\""+" "
					+"order=\""+this.order+"\""+">"
					+LINE_SEPARATOR
					);
		}
		else
		{
			sb.add(
					"<Sort todir=\""+this.toDir+"\""+" "
					+"tofile=\""+this.toFile+"\""+" "
					+"column=\""+this.column+"\""+" "
					+"order=\""+this.order+"\""+">"
					+LINE_SEPARATOR
					);
		}
		sb.add("  "+fileNode+LINE_SEPARATOR);
		sb.add("</Sort>"+LINE_SEPARATOR);
		
		return sb;
	}

	public String toStringForStatusUpdate(String status)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Sort");
		sb.append(",");
		sb.append(" ");
		sb.append(this.labelName);
		sb.append(",");
		sb.append(" ");
		sb.append("Sort");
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
