/*
 * Abstract base of the ftp command objects: its constructor derives the command name from the
 * runtime class, and each subclass supplies token replacement, validation, logging and
 * serialization to element lines.
 */
package biz.calvovia.ufm.ftp.objects;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class FtpCmdObject
{
	/**
	 * Platform line ending appended to each line that subclasses emit in toStringArray.
	 */
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public String cmdName = null;
	
	public FtpCmdObject()
	{
		// Command name is the simple class name without the "Object" suffix, e.g. CdObject -> Cd
		int pkgIndex = this.getClass().getName().lastIndexOf(".");
		int suffixIndex = this.getClass().getName().lastIndexOf("Object");
		if (pkgIndex != -1)
		{
			this.cmdName = this.getClass().getName().substring(pkgIndex + 1, suffixIndex);
		}
		else
		{
			this.cmdName = this.getClass().getName().substring(0, suffixIndex);
		}
	}
	
	public abstract void performTokenization(Hashtable<String, String> tokens);
	
	public abstract void checkObject();
	
	public abstract void printValues();
	
	public abstract ArrayList<String> toStringArray();
}
